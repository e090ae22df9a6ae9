/*
 * Writes a parsed statement back as SQL text in a dialect. "PgSQL" quotes the names the model
 * holds as PgConnection.clientQuoteFormat says (tables and columns, not schemas or aliases);
 * "PgSQLSys", for queries on the system schemas, follows clientSpaceFormat. Both number the ?
 * markers $1, $2, ... in order, so the values travel as parameters; the rest of the text is written
 * as it was given.
 */
package PrilaTro;

import java.util.List;

public class SqlRenderer implements StatementVisitor {
	/**
	 * The quoting rules of the chosen dialect; they decide which names name() rewrites and which
	 * it writes as given.
	 */
	private final QuoteFormat format;
	private final StringBuilder text = new StringBuilder();
	/**
	 * Counts the ? markers written so far by this renderer; each marker becomes $ and the count
	 * after incrementing, so the first is $1.
	 */
	private int parameters;

	private SqlRenderer(QuoteFormat format) {
		this.format = format;
	}

	/**
	 * Creates a renderer for the dialect "PgSQL" or "PgSQLSys".
	 */
	public static SqlRenderer create(String dialect) throws DataAccessException {
		if (!"PgSQL".equals(dialect) && !"PgSQLSys".equals(dialect)) {
			throw new DataAccessException("SqlRenderer", "Unknown SQL dialect: " + dialect + ".");
		}
		return new SqlRenderer(dialect.equals("PgSQLSys") ? PgConnection.clientSpaceFormat
				: PgConnection.clientQuoteFormat);
	}

	public void render(SqlStatement statement) throws DataAccessException {
		visit(statement);
	}

	@Override
	public void visit(SqlStatement statement) throws DataAccessException {
		// A command is rebuilt from its table and rows; any other statement writes its head tokens
		// and then its FROM source, which is null when the statement was kept as written.
		if (statement instanceof SqlCommand) {
			command((SqlCommand) statement);
		} else {
			write(statement.head);
			source(statement.getFrom());
		}
		write(statement.tail);
	}

	public String getText() {
		return text.toString();
	}

	private void command(SqlCommand command) {
		StatementKind kind = command.getKind();
		// The verb is followed by " ", " FROM " or " INTO " by kind; for example DELETE on t gives
		// "DELETE FROM t", and a verb of kind OTHER takes " INTO ".
		text.append(command.verb).append(kind == StatementKind.UPDATE ? " "
				: kind == StatementKind.DELETE ? " FROM " : " INTO ");
		table(command.table);
		for (int r = 0; r < command.rows.size(); r++) {
			ColumnValues row = command.rows.get(r);
			if (kind == StatementKind.UPDATE) {
				text.append(" SET");
				// Each value's tokens keep their own leading space, so "a = ?" renders as "a =
				// $1".
				for (int i = 0; i < row.values.size(); i++) {
					text.append(i == 0 ? " " : ", ");
					name(row.columns.get(i), format.quoteColumns);
					text.append(" =");
					write(row.values.get(i));
				}
				continue;
			}
			// The column list and VALUES are written once, before the first row; with no columns
			// only " VALUES" is written.
			if (r == 0) {
				for (int i = 0; i < row.columns.size(); i++) {
					text.append(i == 0 ? " (" : ", ");
					name(row.columns.get(i), format.quoteColumns);
				}
				text.append(row.columns.isEmpty() ? "" : ")").append(" VALUES");
			}
			text.append(r == 0 ? " (" : ", (");
			for (int i = 0; i < row.values.size(); i++) {
				text.append(i == 0 ? "" : ",");
				write(row.values.get(i));
			}
			text.append(')');
		}
	}

	private void source(TableSource source) {
		if (source instanceof TableList) {
			TableList list = (TableList) source;
			for (int i = 0; i < list.getTables().size(); i++) {
				if (i > 0) {
					write(list.commas.subList(i - 1, i));
				}
				// table() writes no leading space of its own, so the space of the table's first
				// part is written here.
				text.append(list.getTables().get(i).parts.get(0).space);
				table(list.getTables().get(i));
			}
		} else if (source instanceof JoinSource) {
			JoinSource join = (JoinSource) source;
			source(join.getLeft());
			write(join.join);
			source(join.getRight());
			write(join.condition);
		}
	}

	private void table(TableReference table) {
		// Parts alternate name and dot: odd indices become '.', and the last name is a table while
		// earlier names are schemas, as in [s, ., t].
		for (int i = 0; i < table.parts.size(); i++) {
			if (i % 2 == 1) {
				text.append('.');
			} else {
				name(table.parts.get(i), i + 1 < table.parts.size() ? format.quoteSchemas
						: format.quoteTables);
			}
		}
		write(table.alias);
	}

	private void name(StatementSource.Token name, boolean quote) {
		String plain = name.name();
		// A name is written as given unless quoting applies; a name such as my col, which has a
		// space, takes the pattern under spacesOnly.
		text.append(!quote || (format.spacesOnly && plain.indexOf(' ') < 0) ? name.text
				: String.format(format.pattern, plain.replace("\"", "\"\"")));
	}

	private void write(List<StatementSource.Token> tokens) {
		for (StatementSource.Token t : tokens) {
			text.append(t.space).append(t.type == StatementSource.PARAM ? "$" + ++parameters : t.text);
		}
	}
}
