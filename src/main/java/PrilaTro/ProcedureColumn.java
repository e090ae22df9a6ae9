/*
 * One return value, argument or result column of a procedure: its position, qualified key, names,
 * kind (1 IN, 2 INOUT, 3 result column, 4 OUT, 5 return value), java.sql.Types code, size, buffer
 * length, decimal digits, nullability, type name, remarks and default value.
 */
package PrilaTro;

public class ProcedureColumn {
	private final int index;
	private final String key, catalog, schema, procedureName, name;
	private final int columnType, sqlType, columnSize, bufferLength, decimalDigits;
	private final boolean nullable;
	private final String typeName, remarks, defaultValue;

	public ProcedureColumn(int index, String key, String catalog, String schema, String procedureName, String name,
			int columnType, int sqlType, int columnSize, int bufferLength, int decimalDigits, boolean nullable,
			String typeName, String remarks, String defaultValue) {
		this.index = index;
		this.key = key;
		this.catalog = catalog;
		this.schema = schema;
		this.procedureName = procedureName;
		this.name = name;
		this.columnType = columnType;
		this.sqlType = sqlType;
		this.columnSize = columnSize;
		this.bufferLength = bufferLength;
		this.decimalDigits = decimalDigits;
		this.nullable = nullable;
		this.typeName = typeName;
		this.remarks = remarks;
		this.defaultValue = defaultValue;
	}

	public int getIndex() { return index; }
	public String getKey() { return key; }
	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getName() { return name; }
	public int getColumnType() { return columnType; }
	public int getSqlType() { return sqlType; }
	public int getColumnSize() { return columnSize; }
	public int getBufferLength() { return bufferLength; }
	public int getDecimalDigits() { return decimalDigits; }
	public boolean isNullable() { return nullable; }
	public String getTypeName() { return typeName; }
}
