/*
 * A data access: the connection to one data source and the statements, transactions and catalog
 * calls a provider runs through it. setProperties comes before open; every other call that needs
 * the connection is refused until open.
 */
package PrilaTro;

public interface DataAccess {
	void setHandler(AccessHandler h);

	AccessHandler getHandler();

	EntityKey getDefaultEntityKey();

	void setProperties(ConnectionProperties p);

	boolean getAutoCommit() throws Exception;

	void setAutoCommit(boolean mode) throws Exception;

	void beginTransaction() throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	int getTransactionIsolation() throws Exception;

	void setTransactionIsolation(int level) throws Exception;

	String[] getTableNames() throws Exception;

	CatalogSchema[] getSchemas(String pattern) throws Exception;

	TableInfo[] getTables(String catalogPattern, String schemaPattern, String tableNamePattern)
			throws Exception;

	TableInfo[] getViews(String catalogPattern, String schemaPattern, String tableNamePattern)
			throws Exception;

	ColumnInfo[] getColumns(String catalogPattern, String schemaPattern, String tableNamePattern)
			throws Exception;

	IndexInfo[] getIndexes(String catalogPattern, String schemaPattern, String tableName)
			throws Exception;

	FunctionInfo[] getFunctions(String catalogPattern, String schemaPattern,
			String functionNamePattern) throws Exception;

	ProcedureInfo[] getProcedures(String catalogPattern, String schemaPattern,
			String procedureNamePattern) throws Exception;

	CommandResult prepare(StatementRequest stmt) throws Exception;

	CommandResult execute(StatementRequest stmt, ParameterValues args, int behavior) throws Exception;

	void testConnection() throws Exception;

	void open() throws Exception;

	void close() throws Exception;

	void terminate() throws Exception;
}
