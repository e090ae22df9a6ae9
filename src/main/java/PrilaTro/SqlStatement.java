/*
 * A parsed SQL statement. A query keeps the text before its FROM clause, the FROM source and the
 * text after it; a row command is a SqlCommand; any other statement, and any the model does not
 * cover, keeps its tokens as written.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlStatement {
	private final StatementKind kind;
	final List<StatementSource.Token> head;
	private final TableSource from;
	final List<StatementSource.Token> tail;

	SqlStatement(StatementKind kind, List<StatementSource.Token> head, TableSource from,
			List<StatementSource.Token> tail) {
		this.kind = kind;
		this.head = head;
		this.from = from;
		this.tail = tail;
	}

	public StatementKind getKind() {
		return kind;
	}

	public TableSource getFrom() {
		return from;
	}

	/**
	 * Parses the text.
	 * 
	 * @throws DataAccessException
	 *             if a quote or comment is not closed.
	 */
	static SqlStatement parse(String sql) throws DataAccessException {
		StatementSource src = new StatementSource(sql);
		StatementSource.Token first = src.peek();
		StatementKind kind = StatementKind.OTHER;
		for (StatementKind k : StatementKind.values()) {
			if (first != null && (first.is(k.name()) || (k == StatementKind.SELECT && first.is("WITH")))) {
				kind = k;
			}
		}
		try {
			if (kind == StatementKind.SELECT) {
				List<StatementSource.Token> head = src.collect(Collections.singleton("FROM"));
				if (src.peek() != null) {
					head.add(src.next());
					TableSource from = TableSource.parse(src);
					return new SqlStatement(kind, head, from, src.rest());
				}
			} else if (kind != StatementKind.OTHER) {
				src.next();
				if (kind != StatementKind.UPDATE) {
					src.expect(kind == StatementKind.INSERT ? "INTO" : "FROM");
				}
				SqlCommand command = new SqlCommand(src, new TableReference(src));
				command.verb = kind.name();
				return command;
			}
		} catch (DataAccessException e) {
			// Not covered by the model: the statement is kept as written.
		}
		src.reset();
		return new SqlStatement(kind, src.rest(), null, new ArrayList<StatementSource.Token>());
	}
}
