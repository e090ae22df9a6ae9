/*
 * A RowSource over rows the driver builds itself, such as the answers of DatabaseMetaData. Values
 * are kept as given; asked for as text they come back as their string form.
 */
package cdata.jdbc.redshift;

import PrilaTro.ColumnInfo;
import PrilaTro.Notice;
import PrilaTro.RowSource;

import java.sql.Types;
import java.util.List;

class ListRowSource implements RowSource {
	private final ColumnInfo[] columns;
	private final List<Object[]> rows;
	private int position = -1;

	/** names[i] is a column's label, types[i] its java.sql.Types code. */
	ListRowSource(String[] names, int[] types, List<Object[]> rows) {
		this.columns = new ColumnInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			columns[i] = new ColumnInfo(i, names[i], null, null, null, names[i], names[i], names[i], types[i], 0, 0, 0,
					types[i] == Types.VARCHAR ? "varchar" : "int4", types[i] != Types.VARCHAR, true, true, true, true,
					false, false, null, null, null);
		}
		this.rows = rows;
	}

	public RowSource getRowSource() {
		return this;
	}

	public boolean isBeforeFirst() {
		return position < 0;
	}

	public boolean next() {
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	public boolean moveTo(int position) {
		this.position = position;
		return position + 1 < rows.size();
	}

	public void clear() {
		rows.clear();
		position = -1;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	public Object getRowValue(int index) {
		return rows.get(position)[index];
	}

	public Object getValue(int index, int targetType) {
		Object value = getRowValue(index);
		return value != null && targetType == Types.VARCHAR ? value.toString() : value;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public int getUpdateCount() {
		return -1;
	}

	public void onNotice(Notice notice) {
	}

	public void close() {
	}
}
