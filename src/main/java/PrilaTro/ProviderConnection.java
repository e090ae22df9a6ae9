/*
 * What the JDBC objects ask of a provider connection: its properties (names in any case), open
 * and close, statements with their parameters, batches, transactions, cancel and the catalog.
 */
package PrilaTro;

import java.util.List;

public interface ProviderConnection {
	String getProperty(String name);

	void setProperty(String name, String value);

	void setProperty(String name, Object value);

	void open() throws Exception;

	/** Closes the session, or hands a pooled connection back to its pool. */
	void close() throws Exception;

	/** Parses the text; prepares it on the server when asked and AllowPreparedStatement allows. */
	StatementRequest prepare(String sql, boolean onServer) throws Exception;

	RowSource execute(StatementRequest request, List<Object> parameters) throws Exception;

	/** Runs the rows in submissions of at most BatchSize rows; one count per row. */
	int[] executeBatch(List<StatementRequest> requests, List<List<Object>> parameters) throws Exception;

	boolean getAutoCommit() throws Exception;

	void setAutoCommit(boolean on) throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	void cancel() throws Exception;

	CatalogSchema[] getSchemas(String pattern) throws Exception;

	TableInfo[] getTables(String catalog, String schema, String pattern, boolean views) throws Exception;

	ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
