/*
 * Identifies one statement: its kind, the parsed statement and its FROM source, the text as given,
 * the native text when the statement passes through unparsed, the INSERT or UPDATE column values,
 * and the error that kept the text from being parsed. Keys with the same text are equal, so the
 * rows of one statement share its batch item, parameter info and prepared command.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.Collections;

public class CommandKey {
	private final String text;
	private final SqlStatement statement;
	/**
	 * Set when the text could not be split into tokens; such a key is sent as written and refused
	 * by addBatch.
	 */
	public final Exception error;

	public CommandKey(String sql) {
		SqlStatement parsed;
		Exception failure = null;
		try {
			parsed = SqlStatement.parse(sql);
		} catch (DataAccessException e) {
			failure = e;
			parsed = new SqlStatement(StatementKind.OTHER, Collections.singletonList(
					new StatementSource.Token("", sql, StatementSource.OTHER)), null,
					new ArrayList<StatementSource.Token>());
		}
		this.text = sql;
		this.statement = parsed;
		this.error = failure;
	}

	public StatementKind getKind() {
		return statement.getKind();
	}

	public TableSource getFrom() {
		return statement.getFrom();
	}

	public SqlStatement getStatement() {
		return statement;
	}

	public String getText() {
		return text;
	}

	/**
	 * Gets the text as written when the model holds no part of it to render anew (a statement
	 * other than a query with a FROM clause or a row command), else null.
	 */
	public String getNativeText() {
		return statement instanceof SqlCommand || statement.getFrom() != null ? null : text;
	}

	public ColumnValues getInsertValues() {
		return getKind() == StatementKind.INSERT ? values() : null;
	}

	public ColumnValues getUpdateValues() {
		return getKind() == StatementKind.UPDATE ? values() : null;
	}

	private ColumnValues values() {
		return statement instanceof SqlCommand && !((SqlCommand) statement).rows.isEmpty()
				? ((SqlCommand) statement).rows.get(0) : null;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CommandKey && ((CommandKey) other).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}
