/*
 * A forward-only, read-only ResultSet over the engine's RowSource. Getters ask the row source for
 * the value converted to the java.sql.Types code they return (padded CHAR comes back trimmed),
 * by 1-based index or by column label; numbers and text are then brought to the getter's Java
 * type.
 */
package cdata.jdbc.redshift;

import PrilaTro.ColumnInfo;
import PrilaTro.ProviderException;
import PrilaTro.RowSource;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

class RedshiftResultSet {
	private final RowSource rows;
	private final ColumnInfo[] columns;
	private final Statement statement;
	/**
	 * The row limit from the statement; 0 or less means no limit.
	 */
	private final int maxRows;
	/**
	 * 0 before the first next, the 1-based number of the current row after it, and -1 once next
	 * has returned false.
	 */
	private int row;
	/**
	 * Every value read sets this, so wasNull reports only the most recent getter.
	 */
	private boolean wasNull;
	private boolean closed;

	private RedshiftResultSet(RowSource rows, Statement statement, int maxRows) throws Exception {
		this.rows = rows;
		// The columns are read once here. getColumns may throw, which create turns into a
		// SQLException.
		this.columns = rows.getColumns();
		this.statement = statement;
		this.maxRows = maxRows;
	}

	/**
	 * The class does not implement ResultSet itself; callers get the object from Unsupported.wrap.
	 */
	static ResultSet create(RowSource rows, Statement statement, int maxRows) throws SQLException {
		try {
			return Unsupported.wrap(new RedshiftResultSet(rows, statement, maxRows), ResultSet.class);
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
	}

	public boolean next() throws SQLException {
		checkOpen();
		try {
			// A result already past its end (row -1) or at its limit returns false without asking
			// the row source again. With maxRows 2, the third call sees row 2 and stops before
			// reading a third row. Once row is -1, later calls stay false.
			if (row < 0 || (maxRows > 0 && row >= maxRows) || !rows.next()) {
				row = -1;
				return false;
			}
			row++;
			return true;
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
	}

	public void close() throws SQLException {
		if (!closed) {
			// closed is set before the row source is closed. If that close throws, the result
			// still counts as closed, and a second close does nothing.
			closed = true;
			try {
				rows.close();
			} catch (Exception e) {
				throw RedshiftConnection.toSQLException(e);
			}
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean wasNull() {
		return wasNull;
	}

	public int getRow() {
		// Both before the first row (0) and after the last (-1) give 0.
		return Math.max(row, 0);
	}

	public boolean isBeforeFirst() {
		// This is also true for a result with no rows, until next is first called.
		return row == 0;
	}

	public boolean isAfterLast() {
		return row < 0;
	}

	public ResultSetMetaData getMetaData() {
		// Each call builds a new metadata object over the same column array.
		return new RedshiftResultSetMetaData(columns);
	}

	public Statement getStatement() {
		return statement;
	}

	public int getType() {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getFetchDirection() {
		return ResultSet.FETCH_FORWARD;
	}

	public int getFetchSize() {
		return 0;
	}

	/**
	 * The hint has no effect; getFetchSize keeps reporting 0.
	 */
	public void setFetchSize(int rows) {
	}

	public SQLWarning getWarnings() {
		return null;
	}

	public void clearWarnings() {
	}

	public int findColumn(String label) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			// The match ignores case, and the label is tried before the column name for each
			// column. The first column matching either wins, so with duplicate names the lowest
			// index is returned.
			if (label.equalsIgnoreCase(columns[i].getLabel()) || label.equalsIgnoreCase(columns[i].getColumnName())) {
				return i + 1;
			}
		}
		throw new ProviderException("The column '" + label + "' is not in the result.");
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new ProviderException("The result set is closed.");
		}
	}

	/** The value of the current row's column, converted to the type code; Types.OTHER gives it unconverted. */
	private Object value(int index, int sqlType) throws SQLException {
		checkOpen();
		// Row 0 (before first) and -1 (after last) both mean there is no current row.
		if (row <= 0) {
			throw new ProviderException("No current row.");
		}
		if (index < 1 || index > columns.length) {
			throw new ProviderException("Column index out of range: " + index);
		}
		try {
			// The index goes from 1-based to 0-based here. Types.OTHER takes the raw row value;
			// any other code asks the row source to convert the value to that code.
			Object value = sqlType == Types.OTHER ? rows.getRowValue(index - 1) : rows.getValue(index - 1, sqlType);
			wasNull = value == null;
			return value;
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
	}

	private BigDecimal number(int index, int sqlType) throws SQLException {
		Object value = value(index, sqlType);
		if (value == null) {
			return null;
		}
		// A Boolean becomes 1 or 0, so getInt on true returns 1.
		if (value instanceof Boolean) {
			return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try {
			// Other values are parsed from their trimmed text: Integer 42 gives 42, and " 3.50 "
			// gives 3.50. Text such as "abc" raises the not-a-number error.
			return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new ProviderException("The value '" + value + "' of column " + index + " is not a number.");
		}
	}

	public Object getObject(int index) throws SQLException {
		return value(index, Types.OTHER);
	}

	public String getString(int index) throws SQLException {
		Object value = value(index, Types.VARCHAR);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(int index) throws SQLException {
		Object value = value(index, Types.BOOLEAN);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// A Number is true when its intValue is nonzero, so Double 0.5 gives false.
			return ((Number) value).intValue() != 0;
		}
		// Null gives false. Text is true only for "true" or "t" in any case, or exactly "1", so
		// "yes" and "2" give false.
		return value != null && (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("t")
				|| value.toString().equals("1"));
	}

	public int getInt(int index) throws SQLException {
		BigDecimal value = number(index, Types.NUMERIC);
		// SQL NULL gives 0, with wasNull true. intValue drops the fraction and keeps only the low
		// 32 bits, so 3.9 gives 3 and values past the int range wrap.
		return value == null ? 0 : value.intValue();
	}

	public long getLong(int index) throws SQLException {
		BigDecimal value = number(index, Types.NUMERIC);
		// As with getInt: NULL gives 0, the fraction is dropped, and values past the long range
		// keep only their low 64 bits.
		return value == null ? 0 : value.longValue();
	}

	public short getShort(int index) throws SQLException {
		BigDecimal value = number(index, Types.NUMERIC);
		return value == null ? 0 : value.shortValue();
	}

	public double getDouble(int index) throws SQLException {
		// The row source converts to DOUBLE first; the result then passes through BigDecimal
		// before doubleValue.
		BigDecimal value = number(index, Types.DOUBLE);
		return value == null ? 0 : value.doubleValue();
	}

	public float getFloat(int index) throws SQLException {
		BigDecimal value = number(index, Types.REAL);
		return value == null ? 0 : value.floatValue();
	}

	public BigDecimal getBigDecimal(int index) throws SQLException {
		return number(index, Types.NUMERIC);
	}

	public Date getDate(int index) throws SQLException {
		Object value = value(index, Types.DATE);
		// A java.sql.Date passes through unchanged. Any other java.util.Date, such as a Timestamp,
		// is rebuilt from its millisecond time.
		return value == null || value instanceof Date ? (Date) value : new Date(((java.util.Date) value).getTime());
	}

	public Time getTime(int index) throws SQLException {
		Object value = value(index, Types.TIME);
		return value == null || value instanceof Time ? (Time) value : new Time(((java.util.Date) value).getTime());
	}

	public Timestamp getTimestamp(int index) throws SQLException {
		Object value = value(index, Types.TIMESTAMP);
		// A value of another Date type is rebuilt from getTime, so anything finer than a
		// millisecond is lost.
		return value == null || value instanceof Timestamp ? (Timestamp) value
				: new Timestamp(((java.util.Date) value).getTime());
	}

	public byte[] getBytes(int index) throws SQLException {
		Object value = value(index, Types.VARBINARY);
		// A value that is not a byte array becomes the bytes of its text in the platform default
		// charset.
		return value == null || value instanceof byte[] ? (byte[]) value : value.toString().getBytes();
	}

	public Object getObject(String label) throws SQLException {
		// Each label overload finds the index with findColumn and then takes the same path as the
		// index getter.
		return getObject(findColumn(label));
	}

	public String getString(String label) throws SQLException {
		return getString(findColumn(label));
	}

	public boolean getBoolean(String label) throws SQLException {
		return getBoolean(findColumn(label));
	}

	public int getInt(String label) throws SQLException {
		return getInt(findColumn(label));
	}

	public long getLong(String label) throws SQLException {
		return getLong(findColumn(label));
	}

	public short getShort(String label) throws SQLException {
		return getShort(findColumn(label));
	}

	public double getDouble(String label) throws SQLException {
		return getDouble(findColumn(label));
	}

	public float getFloat(String label) throws SQLException {
		return getFloat(findColumn(label));
	}

	public BigDecimal getBigDecimal(String label) throws SQLException {
		return getBigDecimal(findColumn(label));
	}

	public Date getDate(String label) throws SQLException {
		return getDate(findColumn(label));
	}

	public Time getTime(String label) throws SQLException {
		return getTime(findColumn(label));
	}

	public Timestamp getTimestamp(String label) throws SQLException {
		return getTimestamp(findColumn(label));
	}

	public byte[] getBytes(String label) throws SQLException {
		return getBytes(findColumn(label));
	}
}
