/*
 * The provider connection's state and rules over its data access. Properties are named in any
 * case, with or without spaces and underscores, and start from DriverPropertyCatalog's defaults.
 * open makes the PgsqlDataAccess with ConnectionProperties and connects it at once when
 * ConnectOnOpen is set, else at first use. Readonly refuses all but queries; QueryPassthrough
 * sends the text as given, else it is rendered again from the parsed statement; Tables and Views
 * restrict the tables and views the catalog reports; BatchSize bounds one batch submission;
 * AllowPreparedStatement prepares a statement once on the server. The connection's properties go
 * to its log with the passwords left out.
 */
package PrilaTro;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.BatchUpdateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

class ProviderBase {
	private final Hashtable<String, Object> properties = new Hashtable<String, Object>();
	private final Hashtable<String, String> names = new Hashtable<String, String>();
	private PgsqlDataAccess access;
	private ConnectionProperties connectionProperties;
	private boolean connected;
	private boolean autoCommit = true;
	private ConnectionPoolManager.Pool pool;

	ProviderBase() {
		PropertyInfoSet catalog = DriverPropertyCatalog.buildPropertyList();
		for (int i = 0; i < catalog.size(); i++) {
			setProperty(catalog.get(i, PropertyInfoSet.KEY), catalog.get(i, PropertyInfoSet.DEFAULT_VALUE));
		}
	}

	private static String normalize(String name) {
		return name.replace(" ", "").replace("_", "").toLowerCase();
	}

	public String getProperty(String name) {
		Object value = properties.get(normalize(name));
		return value == null ? null : value.toString();
	}

	public void setProperty(String name, String value) {
		setProperty(name, (Object) value);
	}

	/** A property keeps the first spelling it was set with; the catalog's come first. */
	public void setProperty(String name, Object value) {
		if (value instanceof InputStream) {
			// A store given as a stream goes on as the Base64 text that the blob store types read.
			try {
				value = Base64.getEncoder().encodeToString(((InputStream) value).readAllBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		String key = normalize(name);
		if (!names.containsKey(key)) {
			names.put(key, name);
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	void setPool(ConnectionPoolManager.Pool pool) {
		this.pool = pool;
	}

	private boolean isTrue(String name, boolean defaultValue) {
		return TypeConverter.toBoolean(properties.get(normalize(name)), defaultValue);
	}

	public synchronized void open() throws Exception {
		if (access != null) {
			return;
		}
		connectionProperties = new ConnectionProperties();
		for (String key : properties.keySet()) {
			// An empty value counts as not set, so that it cannot hide its alias (User, username).
			if (getProperty(key).length() > 0) {
				connectionProperties.setProperty(names.get(key), getProperty(key));
			}
		}
		// The engine's session reads the proxy's host under this name.
		connectionProperties.setProperty("FirewallHost", getProperty("FirewallServer"));
		// The store type goes on even when empty, which the engine reads as the PFX file store.
		connectionProperties.setProperty("SSLClientCertType", getProperty("SSLClientCertType"));
		access = new PgsqlDataAccess();
		access.setProperties(connectionProperties);
		if (isTrue("ConnectOnOpen", false)) {
			connect();
		}
	}

	/**
	 * Connects the data access on first use, with the auto-commit mode set so far.
	 */
	private synchronized PgsqlDataAccess connect() throws Exception {
		if (access == null) {
			throw new ProviderException("The connection is not open.");
		}
		if (!connected) {
			log("Connecting with: %s", 1, loggedProperties());
			access.open();
			connected = true;
			access.setAutoCommit(autoCommit);
			if (!autoCommit) {
				access.beginTransaction();
			}
		}
		return access;
	}

	/** The properties with a value, the passwords' values left out. */
	private String loggedProperties() {
		List<String> passwords = new ArrayList<String>();
		for (String name : DriverPropertyCatalog.getPasswordPropertyNames()) {
			passwords.add(normalize(name));
		}
		StringBuilder text = new StringBuilder();
		for (String key : properties.keySet()) {
			String value = getProperty(key);
			if (value.length() > 0) {
				text.append(names.get(key)).append('=').append(passwords.contains(key) ? "********" : value).append(';');
			}
		}
		return text.toString();
	}

	private void log(String format, int level, String... args) {
		TraceLogger logger = connectionProperties.getLogger();
		if (logger != null && TypeConverter.toInt(getProperty("Verbosity"), 0) >= level) {
			logger.log(format, level, args);
		}
	}

	public synchronized void close() throws Exception {
		if (pool == null) {
			end();
			return;
		}
		if (connected && !autoCommit) {
			access.rollback();
			access.setAutoCommit(true);
		}
		autoCommit = true;
		pool.release(this);
	}

	/** Ends the session; a failure to say goodbye to the server is of no use to anyone. */
	void end() {
		try {
			if (access != null && connected) {
				access.close();
			}
		} catch (Exception e) {
			log("Closing the connection failed: %s", 2, String.valueOf(e.getMessage()));
		}
		access = null;
		connected = false;
	}

	private void checkWrite(StatementRequest request) throws ProviderException {
		if (request.getKey().getKind() != StatementKind.SELECT && isTrue("Readonly", false)) {
			throw new ProviderException("The connection is read-only (Readonly=true): the statement was refused.");
		}
	}

	public StatementRequest prepare(String sql, boolean onServer) throws Exception {
		StatementRequest request = new StatementRequest(sql);
		if (onServer && isTrue("AllowPreparedStatement", true) && request.getKey().error == null) {
			request.setCommand(connect().prepare(request));
		}
		return request;
	}

	private static ParameterValues values(List<Object> parameters) {
		if (parameters == null) {
			return null;
		}
		ParameterValues values = new ParameterValues();
		for (Object value : parameters) {
			values.add(value);
		}
		return values;
	}

	public RowSource execute(StatementRequest request, List<Object> parameters) throws Exception {
		checkWrite(request);
		CommandResult result = connect().execute(request, values(parameters), 0);
		return result == null ? null : result.getRowSource();
	}

	public int[] executeBatch(List<StatementRequest> requests, List<List<Object>> parameters) throws Exception {
		for (StatementRequest request : requests) {
			checkWrite(request);
		}
		PgsqlDataAccess a = connect();
		int batchSize = TypeConverter.toInt(properties.get("batchsize"), 0);
		List<Integer> counts = new ArrayList<Integer>();
		a.clearBatch();
		for (int i = 0; i < requests.size(); i++) {
			StatementKind kind = requests.get(i).getKey().getKind();
			if (kind == StatementKind.INSERT || kind == StatementKind.UPDATE) {
				a.addBatch(requests.get(i).getKey(), values(parameters.get(i)));
				if (batchSize > 0 && a.getBatchCount() >= batchSize) {
					submit(a, counts);
				}
			} else {
				submit(a, counts);
				try {
					RowSource rows = execute(requests.get(i), parameters.get(i));
					counts.add(rows == null ? 0 : rows.getUpdateCount());
				} catch (Exception e) {
					throw failed(e.getMessage(), counts);
				}
			}
		}
		submit(a, counts);
		return toArray(counts);
	}

	/** Sends the rows added so far as one submission and appends their counts. */
	private void submit(PgsqlDataAccess a, List<Integer> counts) throws Exception {
		if (a.getBatchCount() == 0) {
			return;
		}
		try {
			int[] result = a.executeBatch();
			for (int i = 0; i < result.length; i++) {
				Exception error = a.getBatchError(i);
				if (error != null) {
					throw failed("Batch row " + (counts.size() + 1) + " failed: " + error.getMessage(), counts);
				}
				counts.add(result[i]);
			}
		} finally {
			a.clearBatch();
		}
	}

	private static BatchUpdateException failed(String message, List<Integer> counts) {
		return new BatchUpdateException(message, toArray(counts));
	}

	private static int[] toArray(List<Integer> list) {
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	public synchronized boolean getAutoCommit() {
		return autoCommit;
	}

	public synchronized void setAutoCommit(boolean on) throws Exception {
		if (on == autoCommit) {
			return;
		}
		if (connected) {
			if (on) {
				access.commit();
			}
			access.setAutoCommit(on);
			if (!on) {
				access.beginTransaction();
			}
		}
		autoCommit = on;
	}

	public synchronized void commit() throws Exception {
		connect().commit();
		access.beginTransaction();
	}

	public synchronized void rollback() throws Exception {
		connect().rollback();
		access.beginTransaction();
	}

	/**
	 * Stops what this connection's session runs through the server's cancel request.
	 */
	public void cancel() throws Exception {
		if (connected) {
			access.cancel();
		}
	}

	public CatalogSchema[] getSchemas(String pattern) throws Exception {
		return connect().getSchemas(pattern);
	}

	public TableInfo[] getTables(String catalog, String schema, String pattern, boolean views) throws Exception {
		TableInfo[] tables = views ? connect().getViews(catalog, schema, pattern) : connect().getTables(catalog, schema, pattern);
		String only = getProperty(views ? "Views" : "Tables");
		if (StringUtil.isNullOrEmpty(only)) {
			return tables;
		}
		List<String> allowed = new ArrayList<String>();
		for (String name : StringUtil.split(only, ",")) {
			allowed.add(name.toLowerCase());
		}
		List<TableInfo> result = new ArrayList<TableInfo>();
		for (TableInfo table : tables) {
			if (allowed.contains(table.getName().toLowerCase())
					|| allowed.contains((table.getSchema() + "." + table.getName()).toLowerCase())) {
				result.add(table);
			}
		}
		return result.toArray(new TableInfo[result.size()]);
	}

	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
		return connect().getColumns(catalog, schema, table);
	}
}
