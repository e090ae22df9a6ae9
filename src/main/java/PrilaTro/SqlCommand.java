/*
 * A command on one table under its verb: INSERT with its column list and VALUES row, UPDATE with
 * its SET list, DELETE. The text after the body (WHERE, RETURNING, ...) is kept as written. The
 * parsing constructor reads the body from the tokens that follow the table; the verb is set after.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

public class SqlCommand extends SqlStatement {
	protected String verb;
	final TableReference table;
	/**
	 * The VALUES rows, or the one SET list; empty when the body has neither.
	 */
	final List<ColumnValues> rows = new ArrayList<ColumnValues>();

	public SqlCommand(TableReference table) {
		super(StatementKind.OTHER, new ArrayList<StatementSource.Token>(), null,
				new ArrayList<StatementSource.Token>());
		this.table = table;
	}

	public SqlCommand(StatementSource src, TableReference table) throws DataAccessException {
		this(table);
		List<StatementSource.Token> columns = new ArrayList<StatementSource.Token>();
		List<List<StatementSource.Token>> values = new ArrayList<List<StatementSource.Token>>();
		if (src.peek() != null && src.peek().is("(")) {
			src.next();
			do {
				columns.add(src.name());
			} while (src.accept(","));
			src.expect(")");
			src.expect("VALUES");
		}
		if (!columns.isEmpty() || src.accept("VALUES")) {
			src.expect("(");
			do {
				values.add(src.collect(StatementSource.STOPS));
			} while (src.accept(","));
			src.expect(")");
			if (src.peek() != null && src.peek().is(",")) {
				throw new DataAccessException("StatementSource", "More than one VALUES row.");
			}
			rows.add(new ColumnValues(columns, values));
		} else if (src.accept("SET")) {
			do {
				columns.add(src.name());
				src.expect("=");
				values.add(src.collect(StatementSource.STOPS));
			} while (src.accept(","));
			rows.add(new ColumnValues(columns, values));
		}
		tail.addAll(src.rest());
	}

	/**
	 * The kind that the verb names; OTHER for a verb such as UPSERT.
	 */
	@Override
	public StatementKind getKind() {
		for (StatementKind k : StatementKind.values()) {
			if (k.name().equals(verb)) {
				return k;
			}
		}
		return StatementKind.OTHER;
	}
}
