/*
 * Implements PostgreSQL data access on top of one PgConnection that open creates and close
 * releases. Every other connection-bound call fetches it through openConnection, which throws
 * while no connection is open, and driver failures are converted into DataAccessException by
 * wrapError. Statements are either rendered to SQL by SqlRenderer or sent as their stored text.
 * prepare caches a PgCommand and a ParameterInfo per CommandKey, which execute and addBatch later
 * consume. Batching groups rows into one BatchItem per distinct key, runs the items in
 * executeBatch, and maps flat batch indexes back to items for counts, errors and parameters.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The data access for PostgreSQL.
 * 
 */
public class PgsqlDataAccess implements DataAccess, AccessHandler, BatchAccess {
	/**
	 * Returned by getTransactionIsolation, since isolation levels are neither read nor set here.
	 */
	public static final int NONE = -1;
	/**
	 * Supplies the connection string and options for open and testConnection, and the
	 * KEEP_ORIGINAL_SQL flag read by execute, so it must be set before open.
	 */
	private ConnectionProperties properties;
	/**
	 * The one live connection, non-null only between a successful open and close; it is read or
	 * written only while holding lock.
	 */
	private PgConnection connection;
	/**
	 * Guards connection so that open, close, terminate and openConnection see a consistent value;
	 * work done on a returned connection runs outside it.
	 */
	private Object lock = new Object();
	private EntityKey defaultEntityKey;
	/**
	 * Holds one BatchItem per distinct command key, in the order keys were first added; null until
	 * the first addBatch.
	 */
	private List<BatchItem> batchItems;
	/**
	 * Total rows added across all batch items; sizes the executeBatch result and bounds the index
	 * lookups.
	 */
	private int batchCount = 0;
	/**
	 * Only stored and returned; nothing in this class sends notifications to it.
	 */
	private AccessHandler handler;
	/**
	 * Holds a PgCommand per key, put by prepare and removed again by execute or addBatch, so an
	 * entry lives only until the key's next use.
	 */
	private Hashtable<CommandKey, PgCommand> commands = new Hashtable<CommandKey, PgCommand>();
	/**
	 * Holds a ParameterInfo per key, replaced each time buildSql runs with metadata; addBatch
	 * checks it to decide whether to prepare, then stores each row's values in it.
	 */
	private Hashtable<CommandKey, ParameterInfo> infos = new Hashtable<CommandKey, ParameterInfo>();

	/**
	 * Builds the SQL code from the specified SQL statement.
	 * 
	 * @param stmt
	 *            the SQL statement.
	 * @param generateMetadata
	 *            if metadata for prepared statement is need to generate.
	 * @return the SQL code.
	 * @throws Exception
	 *             if the operation failed.
	 */
	private String buildSql(StatementRequest stmt, boolean generateMetadata) throws Exception {
		// The system renderer is chosen only when metadata is requested for a SELECT whose FROM
		// touches a system schema; every other call renders with the plain PgSQL dialect.
		boolean sys = false;
		if (generateMetadata) {
			// Generate the parameter info.
			ParameterInfo info = new ParameterInfo();
			// Registering the info replaces any earlier one for the same key, so a re-prepared
			// statement starts from a fresh ParameterInfo.
			info.setKey(stmt.getKey());
			infos.put(stmt.getKey(), info);

			if (stmt.getKey().getKind() == StatementKind.SELECT) {
				// For example, a SELECT joining a user table to a system-schema table picks the
				// PgSQLSys renderer, because the join search returns true on either side.
				sys = referencesSystemSchema(stmt.getKey().getFrom());
			}
		}

		SqlRenderer builder = SqlRenderer.create(sys ? "PgSQLSys"
				: "PgSQL");
		builder.render(stmt.getKey().getStatement());

		// Return the SQL code.
		return builder.getText();
	}

	/**
	 * Determines whether the table source references a system schema.
	 */
	private boolean referencesSystemSchema(TableSource node) {
		// Handles a table list.
		if (node instanceof TableList) {
			// Returns at the first system-schema table, so later entries in the list are not
			// inspected.
			for (TableReference table : ((TableList) node).getTables()) {
				if (PgConnection.isSystemSchema(table.getSchema())) {
					return true;
				}
			}
		}

		// Handles a join.
		if (node instanceof JoinSource) {
			// Recurses into both join sides with short-circuiting, so nested joins are searched to
			// any depth and the right side is skipped once the left matches.
			return referencesSystemSchema(((JoinSource) node).getLeft())
					|| referencesSystemSchema(((JoinSource) node).getRight());
		}

		// Any other node type, including null, counts as not referencing a system schema.
		return false;
	}

	/**
	 * Gets the opened connection.
	 * 
	 * @return the connection.
	 * @throws Exception
	 *             if the connection is not open.
	 */
	private PgConnection openConnection() throws Exception {
		// Only the read of the field happens under the lock; the caller works with the returned
		// reference after the lock is released.
		synchronized (lock) {
			if (connection == null) {
				throw new DataAccessException("PgsqlDataAccess",
						"The connection is not open.");
			}

			return connection;
		}
	}

	/**
	 * Throws the specified exception wrapped as a data access exception.
	 * 
	 * @param e
	 *            the original exception thrown.
	 * @throws Exception
	 *             always.
	 */
	private void wrapError(Exception e) throws Exception {
		// Always throws with a message from PgExceptionTranslator; the return statements after
		// wrapError in callers exist only to satisfy the compiler.
		throw new DataAccessException("PgsqlDataAccess", PgExceptionTranslator.translate(e));
	}

	/**
	 * Sets the handler to receive notifications.
	 * 
	 * @param h
	 *            the handler.
	 */
	@Override
	public void setHandler(AccessHandler h) {
		this.handler = h;
	}

	/**
	 * Gets the handler to receive notifications.
	 * 
	 * @return the handler.
	 */
	@Override
	public AccessHandler getHandler() {
		return handler;
	}

	/**
	 * Gets the default entity key.
	 * 
	 * @return the default entity key.
	 */
	@Override
	public EntityKey getDefaultEntityKey() {
		// Created on the first call from the default provider and cached, so later calls return
		// the same instance.
		if (defaultEntityKey == null) {
			defaultEntityKey = EntityKeyProvider.DEFAULT.create();
		}

		return defaultEntityKey;
	}

	/**
	 * Sets the properties of the connection.
	 * 
	 * @param p
	 *            the properties.
	 */
	@Override
	public void setProperties(ConnectionProperties p) {
		this.properties = p;
	}

	/**
	 * Returns a value indicating whether the autocommit mode is enabled.
	 * 
	 * @return <b>true</b> if autocommit mode is enabled, otherwise <b>false</b>
	 *         .
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public boolean getAutoCommit() throws Exception {
		// Called before the try, so the not-open error is thrown as is rather than passed through
		// wrapError.
		PgConnection con = openConnection();

		try {
			return con.getAutoCommit();
		} catch (Exception e) {
			wrapError(e);
			return false;
		}
	}

	/**
	 * Sets a value indicating whether autocommit mode is enabled.
	 * 
	 * @param mode
	 *            <b>true</b> if autocommit mode is enabled, otherwise
	 *            <b>false</b>.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void setAutoCommit(boolean mode) throws Exception {
		PgConnection con = openConnection();

		try {
			con.setAutoCommit(mode);
		} catch (Exception e) {
			wrapError(e);
		}
	}

	/**
	 * Begins a transaction.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void beginTransaction() throws Exception {
		PgConnection con = openConnection();

		try {
			con.begin();
		} catch (Exception e) {
			wrapError(e);
		}
	}

	/**
	 * Commits a transaction.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void commit() throws Exception {
		PgConnection con = openConnection();

		try {
			con.commit();
		} catch (Exception e) {
			wrapError(e);
		}
	}

	/**
	 * Rolls back a transaction.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void rollback() throws Exception {
		PgConnection con = openConnection();

		try {
			con.rollback();
		} catch (Exception e) {
			wrapError(e);
		}
	}

	/**
	 * Gets the current transaction isolation level.
	 * 
	 * @return always -1.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public int getTransactionIsolation() throws Exception {
		// Always NONE (-1); setTransactionIsolation ignores its argument, so levels cannot be
		// changed through this class.
		return NONE;
	}

	/**
	 * Sets the current transaction isolation level. This does nothing.
	 * 
	 * @param level
	 *            the transaction isolation level.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void setTransactionIsolation(int level) throws Exception {
	}

	/**
	 * Gets the table names in the database.
	 * 
	 * @return the table names in the database.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public String[] getTableNames() throws Exception {
		PgConnection con = openConnection();

		try {
			return con.getTableNames();
		} catch (Exception e) {
			wrapError(e);
			return new String[0];
		}
	}

	/**
	 * Gets the names of available schemas.
	 * 
	 * @return the names of available schemas.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public CatalogSchema[] getSchemas(String pattern) throws Exception {
		PgConnection con = openConnection();

		try {
			return con.getSchemas(pattern);
		} catch (Exception e) {
			wrapError(e);
			return new CatalogSchema[0];
		}
	}

	/**
	 * Gets the tables by catalog and schema.
	 * 
	 * @param catalogPattern
	 *            the name of a catalog.
	 * @param schemaPattern
	 *            the name of a schema.
	 * @param tableNamePattern
	 *            a string of the table name as a search pattern. This parameter
	 *            is ignored.
	 * @return a list of tables that match the specified criteria.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public TableInfo[] getTables(String catalogPattern, String schemaPattern,
			String tableNamePattern) throws Exception {
		PgConnection con = openConnection();

		try {
			// Passing false asks for tables and getViews passes true; tableNamePattern is not
			// forwarded, so every table in the matching schemas is returned.
			return con.getTablesOrViews(catalogPattern, schemaPattern, false);
		} catch (Exception e) {
			wrapError(e);
			return new TableInfo[0];
		}
	}

	/**
	 * Gets the views by catalog and schema.
	 * 
	 * @param catalogPattern
	 *            the name of a catalog.
	 * @param schemaPattern
	 *            the name of a schema.
	 * @param tableNamePattern
	 *            a string of the view name as a search pattern. This parameter
	 *            is ignored.
	 * @return a list of views that match the specified criteria.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public TableInfo[] getViews(String catalogPattern, String schemaPattern,
			String tableNamePattern) throws Exception {
		PgConnection con = openConnection();
		try {
			return con.getTablesOrViews(catalogPattern, schemaPattern, true);
		} catch (Exception e) {
			wrapError(e);
			return new TableInfo[0];
		}
	}

	/**
	 * Gets the columns of the matching tables.
	 * 
	 * @param catalogPattern
	 *            the name of a catalog.
	 * @param schemaPattern
	 *            the name of a schema.
	 * @param tableNamePattern
	 *            a string of the table name as a search pattern.
	 * @return the columns of the matching tables.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public ColumnInfo[] getColumns(String catalogPattern, String schemaPattern,
			String tableNamePattern) throws Exception {
		PgConnection con = openConnection();
		try {
			// Both names are lowercased only for a system schema with a non-empty table pattern;
			// for example, table pattern Orders becomes orders, while user schemas keep their
			// case.
			if (PgConnection.isSystemSchema(schemaPattern)
					&& !StringUtil.isNullOrEmpty(tableNamePattern)) {
				schemaPattern = schemaPattern.toLowerCase();
				tableNamePattern = tableNamePattern.toLowerCase();
			}

			return con.getColumns(catalogPattern, schemaPattern,
					tableNamePattern, null, false, false);
		} catch (Exception e) {
			wrapError(e);
			return new ColumnInfo[0];
		}
	}

	/**
	 * Getting indexes is not supported.
	 * 
	 * @param catalogPattern
	 *            the name of a catalog.
	 * @param schemaPattern
	 *            the name of a schema.
	 * @param tableName
	 *            the name of a table.
	 * @return never returns.
	 * @throws Exception
	 *             always.
	 */
	@Override
	public IndexInfo[] getIndexes(String catalogPattern, String schemaPattern,
			String tableName) throws Exception {
		throw new NotSupportedException("Get_indexes is not supported.");
	}

	/**
	 * Gets the information of all functions in a schema.
	 * 
	 * @param catalogPattern
	 *            the name of a catalog.
	 * @param schemaPattern
	 *            the name of a schema.
	 * @param functionNamePattern
	 *            a string of the function name as a search pattern.
	 * @return always an empty array.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public FunctionInfo[] getFunctions(String catalogPattern, String schemaPattern,
			String functionNamePattern) throws Exception {
		return new FunctionInfo[0];
	}

	/**
	 * Gets the information of stored-procedures in a database.
	 * 
	 * @param catalogPattern
	 *            the name of a catalog.
	 * @param schemaPattern
	 *            the name of a schema.
	 * @param procedureNamePattern
	 *            a string of the procedure name as a search pattern.
	 * @return always an empty array.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public ProcedureInfo[] getProcedures(String catalogPattern, String schemaPattern,
			String procedureNamePattern) throws Exception {
		return new ProcedureInfo[0];
	}

	/**
	 * Prepares an SQL statement.
	 * 
	 * @param stmt
	 *            the SQL statement.
	 * @return the prepared statement.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public CommandResult prepare(StatementRequest stmt) throws Exception {
		PgConnection con = openConnection();

		try {
			// Building with metadata also registers a fresh ParameterInfo for the key, which
			// addBatch relies on.
			String sql = buildSql(stmt, true);
			boolean isSelect = stmt.getKey().getKind() == StatementKind.SELECT;

			// Populates the data types.
			if (isSelect) {
				// Runs for SELECT only, before the PgCommand is created and prepared; execute
				// makes the same call again.
				con.getTypeOidNames(true);
			}

			PgCommand command = new PgCommand(sql, con);
			command.prepare();
			// Cached so a later addBatch for the same key can hand the command to a new
			// UpdateBatchItem; execute removes it again.
			this.commands.put(stmt.getKey(), command);
			return command;
		} catch (Exception e) {
			wrapError(e);
			return null;
		}
	}

	/**
	 * Executes an SQL statement.
	 * 
	 * @param stmt
	 *            the SQL statement.
	 * @param args
	 *            the parameter values. It can be a null reference if the
	 *            statement has no parameter.
	 * @param behavior
	 *            the command behavior if there are results.
	 * @return the query result.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public CommandResult execute(StatementRequest stmt, ParameterValues args, int behavior)
			throws Exception {
		// Cleared only when an exception is caught, so the finally block calls commitIfNeeded
		// after every successful path, including the early returns.
		boolean succeeded = true;
		PgConnection con = openConnection();

		try {
			boolean isSelect = stmt.getKey().getKind() == StatementKind.SELECT;
			// A command already attached to the request wins; otherwise one is prepared only when
			// there are parameter values, and parameterless statements go through the text path.
			CommandResult statement = stmt.getCommand();

			// Prepares the statement when parameters are given but it is not
			// prepared yet.
			if (statement == null && args != null && args.size() > 0) {
				statement = prepare(stmt);
			}

			// Populates the data types.
			if (isSelect) {
				con.getTypeOidNames(true);
			}

			// The inner finally drops the cached command for this key whichever path follows, so
			// the commands table keeps no entry after execution.
			try {
				// A null or non-PgCommand result falls through to sending SQL text on the
				// connection.
				if (statement instanceof PgCommand) {
					PgCommand command = (PgCommand) statement;
					command.execute(args, isSelect);
					return statement;
				}
			} finally {
				this.commands.remove(stmt.getKey());
			}

			String text = stmt.getKey().getText();
			// The stored text is kept when native text exists or KEEP_ORIGINAL_SQL is true;
			// otherwise it is re-rendered without touching the parameter info.
			if (stmt.getKey().getNativeText() == null
					&& !PgConnection.isPropertyTrue(properties,
							PropertyKeys.KEEP_ORIGINAL_SQL)) {
				text = buildSql(stmt, false);
			}

			// The second argument is true only when behavior equals 2.
			return con.executeQuery(text,
					behavior == 2, args, isSelect);
		} catch (Exception e) {
			// Skips the commit so a failed statement is not followed by commitIfNeeded.
			succeeded = false;
			wrapError(e);
			return null;
		} finally {
			if (succeeded) {
				con.commitIfNeeded();
			}
		}
	}

	/**
	 * Stops the statement running on the open connection through the server's cancel request.
	 * 
	 * @throws Exception
	 *             if no connection is open or the request failed.
	 */
	public void cancel() throws Exception {
		PgConnection con = openConnection();
		try {
			con.beginCancelableQuery().cancel();
		} finally {
			con.endCancelableQuery();
		}
	}

	/**
	 * Tests the connection by opening and closing a separate connection.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void testConnection() throws Exception {
		PgConnection con = null;

		try {
			// Uses its own PgConnection and never touches the shared field, so it works whether or
			// not open was called; finish runs even when startup throws, because con is assigned
			// before startup.
			con = new PgConnection(this.properties.getLogger(), this.properties, 0);
			con.startup();
		} finally {
			if (con != null) {
				con.finish();
			}
		}
	}

	/**
	 * Connects to a backend server.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void open() throws Exception {
		PgConnection con = null;

		synchronized (lock) {
			// The check and the assignment share the lock, so two concurrent opens cannot both
			// create a connection.
			if (connection != null) {
				throw new DataAccessException("PgsqlDataAccess",
						"The connection is already open.");
			}

			try {
				con = new PgConnection(this.properties.getLogger(), this.properties, 0);
				con.startup();
				// Assigned only after startup succeeds, so a failed open leaves the object closed.
				connection = con;
			} catch (DataAccessException e) {
				wrapError(e);
			} finally {
				// A connection whose startup failed is finished, so its socket does not stay open.
				if (con != null && connection != con) {
					con.finish();
				}
			}
		}
	}

	/**
	 * Ends a backend server connection.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void close() throws Exception {
		synchronized (lock) {
			PgConnection con = connection;
			try {
				if (con != null) {
					con.finish();
				}
			} catch (Exception e) {
				wrapError(e);
			} finally {
				// Cleared in finally so the object counts as closed, and can be reopened, even
				// when finish fails.
				connection = null;
			}
		}
	}

	/**
	 * Terminates the network communication.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void terminate() throws Exception {
		synchronized (lock) {
			try {
				// Shuts the connection down but leaves the field set, so openConnection still
				// returns it until close runs.
				if (connection != null) {
					connection.shutdown();
				}
			} catch (Exception e) {
				wrapError(e);
			}
		}
	}

	/**
	 * Gets the statement processor.
	 * 
	 * @return always null.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public DataAccess getProcessor() throws Exception {
		return null;
	}

	/**
	 * Adds the SQL statement to a batch of statements.
	 * 
	 * @param key
	 *            the SQL statement.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void addBatch(CommandKey key) throws Exception {
		this.addBatch(key, null);
	}

	/**
	 * Adds the SQL statement to a batch of statements.
	 * 
	 * @param key
	 *            the command key that represents an INSERT or UPDATE statement.
	 * @param values
	 *            the parameter values. It can be a null reference if the
	 *            statement has no parameter.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void addBatch(CommandKey key, ParameterValues values)
			throws Exception {
		// A key carrying an error is rejected before any batch state changes.
		if (key.error != null) {
			throw key.error;
		}

		if (this.batchItems == null) {
			this.batchItems = new ArrayList<BatchItem>();
		}

		BatchItem item = null;
		// A SQL statement may appear one in the batch.
		for (BatchItem it : batchItems) {
			// Rows for an already batched key join that key's existing item, keeping one item per
			// distinct key.
			if (it.matches(key)) {
				item = it;
				break;
			}
		}

		// Generates the parameter info.
		if (!infos.containsKey(key)
				&& values != null
				&& values.size() > 0) {
			// Runs only the first time a key arrives with values, creating its ParameterInfo and
			// caching a PgCommand.
			this.prepare(new StatementRequest(key, 1));
		}

		StatementKind kind = key.getKind();

		if (infos.containsKey(key)) {
			// Stores the current row's values, null included, overwriting those of the previous
			// row for this key.
			infos.get(key).setValues(values);
		}

		ColumnValues set = null;
		PgCommand command = null;
		// The cached command is always removed here, but it is used only when a new
		// UpdateBatchItem is created; inserts and existing items drop it.
		if (commands.containsKey(key)) {
			command = commands.get(key);
			commands.remove(key);
		}

		switch (kind) {
		case INSERT:
			if (item == null) {
				item = new InsertBatchItem(key);
				this.batchItems.add(item);
			}
			set = key.getInsertValues();
			break;
		case UPDATE:
			if (item == null) {
				item = new UpdateBatchItem(key, command);
				this.batchItems.add(item);
			}
			set = key.getUpdateValues();
			break;
		// Kinds other than INSERT and UPDATE return without batching or counting, though a prepare
		// above may already have run.
		default:
			return;
		}

		// Adds it to the batch item.
		item.add(set, values);
		// One per added row, which keeps the flat indexes used by executeBatch and the lookup
		// methods aligned with the items.
		this.batchCount += 1;
	}

	/**
	 * Clears all SQL statements in the batch.
	 * 
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public void clearBatch() throws Exception {
		// Only batch state is reset; cached commands and parameter infos stay.
		if (this.batchItems != null) {
			this.batchItems.clear();
		}
		this.batchCount = 0;
	}

	/**
	 * Executes all SQL statements in the batch.
	 * 
	 * @return an array of update count containing one element for each command
	 *         in the batch. The array is ordered according to the order in
	 *         which commands were inserted into the batch.
	 * @throws Exception
	 *             if an error occurred.
	 */
	@Override
	public int[] executeBatch() throws Exception {
		// Called first, so a closed connection fails even when the batch is empty.
		PgConnection con = openConnection();
		if (this.batchItems == null) {
			return new int[0];
		}

		// Executes all SQL statements and get the update count.
		int length = 0;
		// Sized from batchCount; item counts are expected to sum to it so each item's results land
		// at offset length, e.g. items of 3 and 2 rows fill slots 0 to 2, then 3 to 4.
		int[] counts = new int[this.batchCount];
		for (BatchItem item : this.batchItems) {
			// Items run in the order their keys were first added, so rows of alternating keys are
			// grouped by key; the batch is not cleared afterward. The items after a failing row do
			// not run.
			item.execute(con);
			int count = item.getCount();
			boolean failed = false;
			for (int i = 0; i < count; i++) {
				counts[length + i] = item.getUpdateCount(i);
				failed |= item.getError(i) != null;
			}

			length += count;
			if (failed) {
				break;
			}
		}

		return counts;
	}

	/**
	 * Gets the update count of the specified command.
	 * 
	 * @param index
	 *            the command index in the batch.
	 * @return the integer of the update count.
	 */
	@Override
	public int getUpdateCount(int index) {
		// The range check also avoids touching a null batchItems, since batchCount stays 0 until a
		// row is added. Subtracting each item's count walks the flat index into one item: with
		// counts 3 and 2, index 4 becomes row 1 of the second item.
		if (index > -1 && index < this.batchCount) {
			int row = index;
			for (int i = 0; i < this.batchItems.size(); i++) {
				BatchItem item = this.batchItems.get(i);
				if (row < item.getCount()) {
					return item.getUpdateCount(row);
				}

				row -= item.getCount();
			}
		}

		// Out-of-range indexes yield 0 rather than an exception.
		return 0;
	}

	/**
	 * Gets the error of the specified command.
	 * 
	 * @param index
	 *            the command index in the batch.
	 * @return the exception that occurs.
	 */
	@Override
	public Exception getBatchError(int index) {
		// Uses the same index walk as getUpdateCount; out-of-range indexes return null.
		if (index > -1 && index < this.batchCount) {
			int row = index;
			for (int i = 0; i < this.batchItems.size(); i++) {
				if (row < this.batchItems.get(i).getCount()) {
					return this.batchItems.get(i).getError(row);
				}

				row -= this.batchItems.get(i).getCount();
			}
		}

		return null;
	}

	/**
	 * Gets parameters of the specified command.
	 * 
	 * @param index
	 *            the command index in the batch.
	 * @return the parameters of the specified command.
	 */
	public ParameterValues paramsAt(
			int index) {
		// Uses the same index walk, returning the values the item kept for that row, or null when
		// out of range.
		if (index > -1 && index < this.batchCount) {
			int row = index;
			for (int i = 0; i < this.batchItems.size(); i++) {
				if (row < this.batchItems.get(i).getCount()) {
					return this.batchItems.get(i).getParameters(row);
				}

				row -= this.batchItems.get(i).getCount();
			}
		}

		return null;
	}

	/**
	 * Gets the SQL statement count in the batch.
	 * 
	 * @return the SQL statement count.
	 */
	@Override
	public int getBatchCount() {
		return this.batchCount;
	}
}
