/*
 * The driver's DatabaseMetaData. Catalogs, schemas, tables, views, columns, primary keys and
 * foreign-key references come from the provider connection's catalog calls, filtered here by the
 * JDBC name patterns (% and _); the capability answers follow DriverPropertyCatalog's supported
 * keywords. Calls the engine has nothing for throw SQLFeatureNotSupportedException.
 */
package cdata.jdbc.redshift;

import PrilaTro.CatalogSchema;
import PrilaTro.ColumnInfo;
import PrilaTro.DriverPropertyCatalog;
import PrilaTro.ProductInfo;
import PrilaTro.ProviderConnection;
import PrilaTro.TableInfo;
import PrilaTro.TypeConverter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RedshiftDatabaseMetaData {
	private static final int S = Types.VARCHAR, I = Types.INTEGER;
	/** One foreign-key reference as ColumnMetadataQuery writes it: [FK0_a]=[cat].[sch].[t].[x]. */
	private static final Pattern REFERENCE = Pattern.compile(
			"\\[(FK[^\\]]*)\\]=\\[([^\\]]*)\\]\\.\\[([^\\]]*)\\]\\.\\[([^\\]]*)\\]\\.\\[([^\\]]*)\\]");

	private final Connection connection;
	/**
	 * Every catalog call goes here, and so do the User and Readonly property lookups.
	 */
	private final ProviderConnection provider;
	/**
	 * Supplies the driver's major and minor version numbers.
	 */
	private final RedshiftDriver driver;
	private final String url;

	private RedshiftDatabaseMetaData(Connection connection, ProviderConnection provider, RedshiftDriver driver, String url) {
		this.connection = connection;
		this.provider = provider;
		this.driver = driver;
		this.url = url;
	}

	/**
	 * The class does not implement DatabaseMetaData itself. Callers get the object returned by
	 * Unsupported.wrap, typed as that interface, so this is the way to build one.
	 */
	static DatabaseMetaData create(Connection connection, ProviderConnection provider, RedshiftDriver driver, String url) {
		return Unsupported.wrap(new RedshiftDatabaseMetaData(connection, provider, driver, url), DatabaseMetaData.class);
	}

	/** Whether a name matches a JDBC search pattern; a null pattern matches every name. */
	static boolean like(String pattern, String name) {
		if (pattern == null) {
			return true;
		}
		// Each pattern character becomes one regex piece: % is any run, _ is one character, and a
		// backslash quotes the next character. Everything else is quoted, so . or ( match
		// literally. Example: "ord\_%" gives o, r, d, a literal _, then .*, which matches
		// "ord_items" but not "orders".
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A backslash as the last character has nothing to escape, so it falls to the else
			// branch and matches a literal backslash.
			if (c == '\\' && i + 1 < pattern.length()) {
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			} else if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// matches needs the whole name to fit, so an empty pattern matches only the empty name. A
		// null name never matches a non-null pattern.
		return name != null && name.matches(regex.toString());
	}

	/**
	 * Builds the in-memory result. names is split on commas, so the count of names, the length of
	 * types and each row's length must stay equal. No statement is attached, and 0 leaves the row
	 * count unlimited.
	 */
	private static ResultSet result(String names, int[] types, List<Object[]> rows) throws SQLException {
		return RedshiftResultSet.create(new ListRowSource(names.split(","), types, rows), null, 0);
	}

	// Catalog calls

	public ResultSet getCatalogs() throws SQLException {
		// The TreeSet drops a catalog that appears under several schemas and hands the catalogs
		// back sorted.
		TreeSet<String> catalogs = new TreeSet<String>();
		for (CatalogSchema schema : schemas()) {
			catalogs.add(schema.getCatalog());
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String catalog : catalogs) {
			rows.add(new Object[] { catalog });
		}
		return result("TABLE_CAT", new int[] { S }, rows);
	}

	public ResultSet getSchemas() throws SQLException {
		// Null for both arguments means every catalog and schema.
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (CatalogSchema schema : schemas()) {
			// The catalog is compared exactly, not as a pattern; only the schema is a pattern.
			// Rows keep the provider's order.
			if ((catalog == null || catalog.equals(schema.getCatalog())) && like(schemaPattern, schema.getSchema())) {
				rows.add(new Object[] { schema.getSchema(), schema.getCatalog() });
			}
		}
		return result("TABLE_SCHEM,TABLE_CATALOG", new int[] { S, S }, rows);
	}

	private CatalogSchema[] schemas() throws SQLException {
		try {
			// The null argument goes to the provider as is; callers filter the result themselves.
			return provider.getSchemas(null);
		} catch (Exception e) {
			// Any exception from the provider, checked or not, is converted by
			// RedshiftConnection.toSQLException before leaving.
			throw RedshiftConnection.toSQLException(e);
		}
	}

	public ResultSet getTableTypes() throws SQLException {
		return result("TABLE_TYPE", new int[] { S }, Arrays.asList(new Object[] { "TABLE" }, new Object[] { "VIEW" }));
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// A null types array means both kinds. Otherwise only exact, case-sensitive TABLE or VIEW
		// entries count, so {"table"} or {"SYSTEM TABLE"} gives an empty result.
		List<String> wanted = types == null ? Arrays.asList("TABLE", "VIEW") : Arrays.asList(types);
		try {
			// Looping over this fixed array, not the caller's, puts every table before every view
			// and asks the provider once per kind, even if the caller repeats a type.
			for (String type : new String[] { "TABLE", "VIEW" }) {
				if (!wanted.contains(type)) {
					continue;
				}
				// Only the catalog goes to the provider; the schema and table patterns are applied
				// here with like. The last argument is true only on the VIEW pass.
				for (TableInfo table : provider.getTables(catalog, null, null, type.equals("VIEW"))) {
					if ((catalog == null || catalog.equals(table.getCatalog())) && like(schemaPattern, table.getSchema())
							&& like(tablePattern, table.getName())) {
						// The five trailing nulls fill TYPE_CAT through REF_GENERATION.
						rows.add(new Object[] { table.getCatalog(), table.getSchema(), table.getName(), type,
								table.getDescription(), null, null, null, null, null });
					}
				}
			}
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
				+ "SELF_REFERENCING_COL_NAME,REF_GENERATION", new int[] { S, S, S, S, S, S, S, S, S, S }, rows);
	}

	/**
	 * getColumns, getPrimaryKeys and getImportedKeys all use this. The patterns go to the provider
	 * and are applied again here with like, so kept columns follow the JDBC pattern rules, and the
	 * catalog must match exactly.
	 */
	private List<ColumnInfo> columns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
			throws SQLException {
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		try {
			for (ColumnInfo column : provider.getColumns(catalog, schemaPattern, tablePattern)) {
				if ((catalog == null || catalog.equals(column.getCatalogName())) && like(schemaPattern, column.getSchemaName())
						&& like(tablePattern, column.getTableName())
						&& like(columnPattern, column.getColumnName())) {
					list.add(column);
				}
			}
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
		return list;
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
			throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (ColumnInfo c : columns(catalog, schemaPattern, tablePattern, columnPattern)) {
			// The 24 values line up with the 24 names below. COLUMN_SIZE is the precision for
			// DECIMAL and the column size otherwise, and NUM_PREC_RADIX is always 10.
			// CHAR_OCTET_LENGTH repeats the column size, and ORDINAL_POSITION adds 1 to getIndex,
			// so an index of 0 becomes position 1.
			rows.add(new Object[] { c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getColumnName(),
					c.getSqlType(), c.getTypeName(), c.getSqlType() == Types.DECIMAL ? c.getPrecision() : c.getColumnSize(), null, c.getScale(), 10,
					c.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, c.getDescription(), null, null, null,
					c.getColumnSize(), c.getIndex() + 1, c.isNullable() ? "YES" : "NO", null, null, null, null,
					c.isAutoIncrement() ? "YES" : "NO", "NO" });
		}
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,"
				+ "DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,"
				+ "CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
				+ "SOURCE_DATA_TYPE,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN",
				new int[] { S, S, S, S, I, S, I, I, I, I, I, S, S, I, I, I, I, S, S, S, S, I, S, S }, rows);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// The table argument is passed on as a pattern, so % or _ in it widen the match.
		for (ColumnInfo c : columns(catalog, schema, table, null)) {
			if (c.isPrimaryKey()) {
				// KEY_SEQ counts key columns in the order columns returns them. With id (key),
				// name, code (key), id gets 1 and code gets 2. The count runs over the whole call,
				// not per table.
				rows.add(new Object[] { c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getColumnName(),
						rows.size() + 1, null });
			}
		}
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME", new int[] { S, S, S, S, I, S }, rows);
	}

	/** The columns' foreign-key references, as the column metadata carries them. */
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// Holds, per foreign-key name, the last KEY_SEQ handed out.
		Hashtable<String, Integer> sequence = new Hashtable<String, Integer>();
		for (ColumnInfo c : columns(catalog, schema, table, null)) {
			// A null reference becomes "" and so yields no matches. One reference string can hold
			// several matches, and each becomes its own row.
			Matcher m = REFERENCE.matcher(c.getReference() == null ? "" : c.getReference());
			while (m.find()) {
				// Numbers run per FK name across columns. Column a with [FK0_a]=[c].[s].[t].[x]
				// gets KEY_SEQ 1, and column b with [FK0_a]=[c].[s].[t].[y] gets 2.
				int seq = sequence.containsKey(m.group(1)) ? sequence.get(m.group(1)) + 1 : 1;
				sequence.put(m.group(1), seq);
				// Groups 2 to 5 are the referenced catalog, schema, table and column, and group 1
				// is FK_NAME. The referencing side comes from the column itself.
				rows.add(new Object[] { m.group(2), m.group(3), m.group(4), m.group(5), c.getCatalogName(),
						c.getSchemaName(), c.getTableName(), c.getColumnName(), seq, DatabaseMetaData.importedKeyNoAction,
						DatabaseMetaData.importedKeyNoAction, m.group(1), null, DatabaseMetaData.importedKeyNotDeferrable });
			}
		}
		return result("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,"
				+ "FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY",
				new int[] { S, S, S, S, S, S, S, S, I, I, I, S, S, I }, rows);
	}

	// What the driver is

	public Connection getConnection() {
		return connection;
	}

	public String getURL() {
		return url;
	}

	public String getUserName() {
		return provider.getProperty("User");
	}

	public boolean isReadOnly() {
		// false is passed to TypeConverter.toBoolean as the fallback.
		return TypeConverter.toBoolean(provider.getProperty("Readonly"), false);
	}

	public String getDatabaseProductName() {
		return ProductInfo.productName;
	}

	public String getDriverName() {
		return ProductInfo.productName + " JDBC driver";
	}

	public String getDriverVersion() {
		// For example, major 2 and minor 5 give "2.5".
		return driver.getMajorVersion() + "." + driver.getMinorVersion();
	}

	public int getDriverMajorVersion() {
		return driver.getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return driver.getMinorVersion();
	}

	public int getJDBCMajorVersion() {
		return 4;
	}

	public int getJDBCMinorVersion() {
		return 2;
	}

	public String getIdentifierQuoteString() {
		return "\"";
	}

	public String getCatalogTerm() {
		return "database";
	}

	public String getSchemaTerm() {
		return "schema";
	}

	public String getSearchStringEscape() {
		// The backslash is the escape that like honours, so names escaped with it work in these
		// filters.
		return "\\";
	}

	// Capabilities, from the driver's supported keywords

	private static boolean keyword(String name) {
		// Every capability answer below goes through this check. Methods sharing one keyword
		// therefore change together; for example, all three outer-join answers follow joinsfull.
		return DriverPropertyCatalog.isSupportedKeyword(name);
	}

	public boolean supportsGroupBy() {
		return keyword("groupby");
	}

	public boolean supportsGroupByUnrelated() {
		return keyword("groupbynorelation");
	}

	public boolean supportsGroupByBeyondSelect() {
		return keyword("groupbynorelation");
	}

	public boolean supportsOrderByUnrelated() {
		return keyword("orderby");
	}

	public boolean supportsExpressionsInOrderBy() {
		return keyword("orderby");
	}

	public boolean supportsLikeEscapeClause() {
		return keyword("like");
	}

	public boolean supportsOuterJoins() {
		return keyword("joinsfull");
	}

	public boolean supportsFullOuterJoins() {
		return keyword("joinsfull");
	}

	public boolean supportsLimitedOuterJoins() {
		return keyword("joinsfull");
	}

	public boolean supportsSubqueriesInComparisons() {
		return keyword("subqueriesfull");
	}

	public boolean supportsSubqueriesInExists() {
		return keyword("subqueriesfull");
	}

	public boolean supportsSubqueriesInIns() {
		return keyword("subqueriesfull");
	}

	public boolean supportsSubqueriesInQuantifieds() {
		return keyword("subqueriesfull");
	}

	public boolean supportsCorrelatedSubqueries() {
		return keyword("subqueriesfull");
	}

	public boolean supportsBatchUpdates() {
		// True when either bulk keyword is supported.
		return keyword("bulkinsert") || keyword("bulkupdate");
	}

	public boolean supportsTransactions() {
		return true;
	}

	public boolean supportsResultSetType(int type) {
		// Only forward-only is supported, matching RedshiftResultSet, which reports
		// TYPE_FORWARD_ONLY and CONCUR_READ_ONLY.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) {
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean allTablesAreSelectable() {
		return keyword("select");
	}
}
