/*
 * The columns of an INSERT row or an UPDATE SET list and the value written for each, as tokens.
 * An INSERT without a column list has values only.
 */
package PrilaTro;

import java.util.List;

public class ColumnValues {
	final List<StatementSource.Token> columns;
	final List<List<StatementSource.Token>> values;

	ColumnValues(List<StatementSource.Token> columns, List<List<StatementSource.Token>> values) {
		this.columns = columns;
		this.values = values;
	}
}
