/*
 * Describes one column of a table or a result: its names, java.sql.Types code, size, precision and
 * scale, flags, description, foreign-key reference text and extra attributes (such as
 * "native type" and "table OID").
 */
package PrilaTro;

import java.util.Hashtable;

/**
 * Holds the metadata of one column. Every field is final and set only by the constructors, so an
 * instance never changes after it is built, apart from the attributes map it shares with whoever
 * passed it in.
 */
public class ColumnInfo {
	private final int index;
	private final String key, catalogName, schemaName, tableName, label, columnName, originalColumnName;
	private final int sqlType, columnSize, precision, scale;
	private final String typeName;
	private final boolean signed, caseSensitive, readOnly, nullable, searchable, primaryKey, autoIncrement;
	private final String description, casePattern, reference;
	private final Hashtable<String, String> attributes;

	/**
	 * Delegates to the full constructor with a null casePattern. Its parameter list is the full
	 * one's, minus casePattern, which sits between description and reference.
	 */
	public ColumnInfo(int index, String key, String catalogName, String schemaName, String tableName, String label,
			String columnName, String originalColumnName, int sqlType, int columnSize, int precision, int scale,
			String typeName, boolean signed, boolean caseSensitive, boolean readOnly, boolean nullable,
			boolean searchable, boolean primaryKey, boolean autoIncrement, String description, String reference,
			Hashtable<String, String> attributes) {
		this(index, key, catalogName, schemaName, tableName, label, columnName, originalColumnName, sqlType,
				columnSize, precision, scale, typeName, signed, caseSensitive, readOnly, nullable, searchable,
				primaryKey, autoIncrement, description, null, reference, attributes);
	}

	/**
	 * Stores each argument as given and copies none of them. The one exception is attributes,
	 * which gets a default when it is null.
	 */
	public ColumnInfo(int index, String key, String catalogName, String schemaName, String tableName, String label,
			String columnName, String originalColumnName, int sqlType, int columnSize, int precision, int scale,
			String typeName, boolean signed, boolean caseSensitive, boolean readOnly, boolean nullable,
			boolean searchable, boolean primaryKey, boolean autoIncrement, String description, String casePattern,
			String reference, Hashtable<String, String> attributes) {
		this.index = index;
		this.key = key;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.label = label;
		this.columnName = columnName;
		this.originalColumnName = originalColumnName;
		this.sqlType = sqlType;
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.typeName = typeName;
		this.signed = signed;
		this.caseSensitive = caseSensitive;
		this.readOnly = readOnly;
		this.nullable = nullable;
		this.searchable = searchable;
		this.primaryKey = primaryKey;
		this.autoIncrement = autoIncrement;
		this.description = description;
		this.casePattern = casePattern;
		this.reference = reference;
		// A null map becomes an empty Hashtable, so getAttributes never returns null and
		// getAttribute and getProperty can look up a name without a null check. A map passed in is
		// stored by reference, so later changes the caller makes to it show through these getters.
		this.attributes = attributes == null ? new Hashtable<String, String>() : attributes;
	}

	public int getIndex() { return index; }
	public String getKey() { return key; }
	public String getCatalogName() { return catalogName; }
	public String getSchemaName() { return schemaName; }
	public String getTableName() { return tableName; }
	public String getLabel() { return label; }
	/**
	 * getName and getColumnName both return columnName, not label; the display label comes only
	 * from getLabel.
	 */
	public String getName() { return columnName; }
	public String getColumnName() { return columnName; }
	public String getOriginalColumnName() { return originalColumnName; }
	/**
	 * getType and getSqlType return the same java.sql.Types code.
	 */
	public int getType() { return sqlType; }
	public int getSqlType() { return sqlType; }
	public int getColumnSize() { return columnSize; }
	public int getPrecision() { return precision; }
	public int getScale() { return scale; }
	public String getTypeName() { return typeName; }
	public boolean isSigned() { return signed; }
	public boolean isCaseSensitive() { return caseSensitive; }
	public boolean isReadOnly() { return readOnly; }
	public boolean isNullable() { return nullable; }
	public boolean isSearchable() { return searchable; }
	public boolean isPrimaryKey() { return primaryKey; }
	public boolean isAutoIncrement() { return autoIncrement; }
	public String getDescription() { return description; }
	/**
	 * Null for any instance built through the shorter constructor.
	 */
	public String getCasePattern() { return casePattern; }
	/** The foreign-key reference text, such as "[FK0_cust_id]=[dev].[public].[orders].[id]"; null when none. */
	public String getReference() { return reference; }
	public Hashtable<String, String> getAttributes() { return attributes; }
	/**
	 * getAttribute and getProperty do the same lookup in attributes. Each answers null for a name
	 * not present, such as "table OID" on a column that never had it set. A null name throws
	 * NullPointerException, since Hashtable refuses null keys.
	 */
	public String getAttribute(String name) { return attributes.get(name); }
	public String getProperty(String name) { return attributes.get(name); }
}
