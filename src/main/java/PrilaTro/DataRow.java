/*
 * A row of values read by column name, over the columns of a RowMapper.
 */
package PrilaTro;

import java.util.List;

public class DataRow {
	private final ColumnDef[] columns;
	private final List values;

	public DataRow(ColumnDef[] columns, List values) {
		this.columns = columns;
		this.values = values;
	}

	/** The value of the named column (any case); null when there is no such column. */
	public Object get(String name) {
		for (ColumnDef c : columns) {
			if (c.name.equalsIgnoreCase(name)) {
				return c.index < values.size() ? values.get(c.index) : null;
			}
		}
		return null;
	}
}
