/*
 * The rows of one query or the count of one update, read forward with next. Values are read from
 * the current row by index, converted to a java.sql.Types code, or as their column's own type.
 */
package PrilaTro;

public interface RowSource extends CommandResult {
	boolean isBeforeFirst() throws Exception;

	boolean next() throws Exception;

	boolean moveTo(int position) throws Exception;

	void clear() throws Exception;

	ColumnInfo[] getColumns() throws Exception;

	Object getRowValue(int index) throws Exception;

	Object getValue(int index, int targetType) throws Exception;

	int getColumnCount();

	int getUpdateCount();

	void onNotice(Notice notice);

	void close() throws Exception;
}
