/*
 * Names and types the columns of a result from the engine's ColumnInfo, with 1-based indexes.
 */
package cdata.jdbc.redshift;

import PrilaTro.ColumnInfo;
import PrilaTro.ProviderException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * This class implements ResultSetMetaData directly and only reads the column array it is given.
 */
class RedshiftResultSetMetaData implements ResultSetMetaData {
	private final ColumnInfo[] columns;

	RedshiftResultSetMetaData(ColumnInfo[] columns) {
		this.columns = columns;
	}

	/**
	 * Column numbers are 1-based: 1 is columns[0], while 0 or the count plus one are out of range.
	 */
	private ColumnInfo column(int index) throws SQLException {
		if (index < 1 || index > columns.length) {
			throw new ProviderException("Column index out of range: " + index);
		}
		return columns[index - 1];
	}

	private static String text(String value) {
		// Null names and type names come back as "" rather than null.
		return value == null ? "" : value;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return column(column).isAutoIncrement();
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return column(column).isCaseSensitive();
	}

	public boolean isSearchable(int column) throws SQLException {
		return column(column).isSearchable();
	}

	public boolean isCurrency(int column) throws SQLException {
		// True only when the column's "native type" property is exactly "money"; a missing
		// property gives false.
		return "money".equals(column(column).getProperty("native type"));
	}

	public int isNullable(int column) throws SQLException {
		return column(column).isNullable() ? columnNullable : columnNoNulls;
	}

	public boolean isSigned(int column) throws SQLException {
		return column(column).isSigned();
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).getColumnSize();
	}

	public String getColumnLabel(int column) throws SQLException {
		String label = column(column).getLabel();
		// A null or empty label falls back to the column name, which in turn becomes "" when null.
		return label == null || label.isEmpty() ? getColumnName(column) : label;
	}

	public String getColumnName(int column) throws SQLException {
		return text(column(column).getColumnName());
	}

	public String getSchemaName(int column) throws SQLException {
		return text(column(column).getSchemaName());
	}

	public int getPrecision(int column) throws SQLException {
		return column(column).getPrecision();
	}

	public int getScale(int column) throws SQLException {
		return column(column).getScale();
	}

	public String getTableName(int column) throws SQLException {
		return text(column(column).getTableName());
	}

	public String getCatalogName(int column) throws SQLException {
		return text(column(column).getCatalogName());
	}

	public int getColumnType(int column) throws SQLException {
		return column(column).getSqlType();
	}

	public String getColumnTypeName(int column) throws SQLException {
		return text(column(column).getTypeName());
	}

	public boolean isReadOnly(int column) throws SQLException {
		return column(column).isReadOnly();
	}

	public boolean isWritable(int column) throws SQLException {
		// Always the opposite of isReadOnly for the same column.
		return !column(column).isReadOnly();
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	public String getColumnClassName(int column) throws SQLException {
		// Maps the type code to a Java class name. SMALLINT shares Integer with INTEGER, and FLOAT
		// shares Double with DOUBLE. Any code not listed, such as CHAR or VARBINARY, reports
		// String.
		switch (getColumnType(column)) {
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return Boolean.class.getName();
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
			return Integer.class.getName();
		case java.sql.Types.BIGINT:
			return Long.class.getName();
		case java.sql.Types.REAL:
			return Float.class.getName();
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			return Double.class.getName();
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return java.math.BigDecimal.class.getName();
		case java.sql.Types.DATE:
			return java.sql.Date.class.getName();
		case java.sql.Types.TIME:
			return java.sql.Time.class.getName();
		case java.sql.Types.TIMESTAMP:
			return java.sql.Timestamp.class.getName();
		default:
			return String.class.getName();
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap succeeds only for a type this object already is; any other type raises the error
		// below.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new ProviderException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
