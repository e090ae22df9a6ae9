/*
 * The driver's Statement and, when made with SQL text, its PreparedStatement. Each execution goes
 * through the provider connection; a result with columns becomes a RedshiftResultSet, anything
 * else an update count. Batches are kept here and sent together by executeBatch. A query timeout
 * cancels the running statement through the server, as cancel does.
 */
package cdata.jdbc.redshift;

import PrilaTro.ColumnInfo;
import PrilaTro.ProviderConnection;
import PrilaTro.ProviderException;
import PrilaTro.RowSource;
import PrilaTro.StatementRequest;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class RedshiftStatement {
	/**
	 * One daemon timer thread serves every statement; as a daemon it does not keep the JVM
	 * running.
	 */
	private static final Timer timeouts = new Timer("Redshift query timeout", true);

	private final Connection connection;
	private final ProviderConnection provider;
	/**
	 * The wrapped object handed to callers and to each result set, so getStatement on a result
	 * returns this wrapper, not the raw object.
	 */
	private final Statement self;
	/**
	 * Null for a plain Statement, and the prepared request otherwise.
	 */
	private final StatementRequest prepared;
	/**
	 * Zero-based parameter values; a slot that was never set stays null.
	 */
	private final List<Object> parameters = new ArrayList<Object>();
	/**
	 * Parallel with batchParameters: entry i of both lists describes one batch command. Plain SQL
	 * entries have null parameters.
	 */
	private final List<StatementRequest> batchRequests = new ArrayList<StatementRequest>();
	private final List<List<Object>> batchParameters = new ArrayList<List<Object>>();
	private ResultSet resultSet;
	/**
	 * -1 means no update count, either because a result set came back or because nothing has run.
	 */
	private int updateCount = -1;
	private int queryTimeout;
	private int maxRows;
	/**
	 * Only stored and returned; result sets are created without it.
	 */
	private int fetchSize;
	private boolean closed;

	private RedshiftStatement(Connection connection, ProviderConnection provider, String sql) throws Exception {
		this.connection = connection;
		this.provider = provider;
		// Prepared text goes to provider.prepare with true, while per-call text in parse goes with
		// false.
		this.prepared = sql == null ? null : provider.prepare(sql, true);
		this.self = sql == null ? Unsupported.wrap(this, Statement.class) : Unsupported.wrap(this, PreparedStatement.class);
	}

	static Statement create(Connection connection, ProviderConnection provider) throws SQLException {
		return open(connection, provider, null);
	}

	static PreparedStatement prepare(Connection connection, ProviderConnection provider, String sql) throws SQLException {
		// The cast holds because open wraps the object as PreparedStatement whenever sql is
		// non-null.
		return (PreparedStatement) open(connection, provider, sql);
	}

	private static Statement open(Connection connection, ProviderConnection provider, String sql) throws SQLException {
		try {
			return new RedshiftStatement(connection, provider, sql).self;
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
	}

	private boolean run(StatementRequest request, List<Object> values) throws SQLException {
		checkOpen();
		// Closing the previous result first keeps at most one open result per statement and resets
		// the update count.
		closeResult();
		TimerTask timer = null;
		if (queryTimeout > 0) {
			timer = new TimerTask() {
				public void run() {
					try {
						provider.cancel();
					} catch (Exception e) {
						// The statement ends on its own when the cancel cannot be sent.
					}
				}
			};
			// Seconds become milliseconds in long arithmetic, so large timeouts do not overflow
			// int; 30 gives 30000 ms.
			timeouts.schedule(timer, queryTimeout * 1000L);
		}
		try {
			RowSource rows = provider.execute(request, values);
			ColumnInfo[] columns = rows == null ? null : rows.getColumns();
			// Only a result with at least one column becomes a result set. A null result, or one
			// without columns, gives an update count, with 0 for null.
			if (columns != null && columns.length > 0) {
				// maxRows is read at execution time, so setMaxRows affects only later executions.
				resultSet = RedshiftResultSet.create(rows, self, maxRows);
				return true;
			}
			updateCount = rows == null ? 0 : rows.getUpdateCount();
			return false;
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		} finally {
			if (timer != null) {
				// The timer is cancelled whether the run succeeded or failed, so a finished
				// statement's timer cannot cancel a later one.
				timer.cancel();
			}
		}
	}

	private StatementRequest parse(String sql) throws SQLException {
		checkOpen();
		try {
			return provider.prepare(sql, false);
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new ProviderException("The statement is closed.");
		}
		// A pooled connection's session goes on to the next caller once the connection is closed.
		if (connection.isClosed()) {
			throw new ProviderException("The connection is not open.");
		}
	}

	/**
	 * Runs on each new execution, on getMoreResults and on close.
	 */
	private void closeResult() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}
		updateCount = -1;
	}

	// Statement

	public ResultSet executeQuery(String sql) throws SQLException {
		// The result check comes after execution, so a statement without rows has already run when
		// this error is thrown.
		if (!run(parse(sql), null)) {
			throw new ProviderException("The statement returned no result set.");
		}
		return resultSet;
	}

	public int executeUpdate(String sql) throws SQLException {
		if (run(parse(sql), null)) {
			throw new ProviderException("The statement returned a result set.");
		}
		return updateCount;
	}

	public boolean execute(String sql) throws SQLException {
		return run(parse(sql), null);
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		// Each execution has one result. This closes it and, with updateCount back at -1, tells
		// the caller there are no more results.
		closeResult();
		return false;
	}

	public void addBatch(String sql) throws SQLException {
		// Parsing at add time means bad SQL fails here rather than in executeBatch.
		batchRequests.add(parse(sql));
		batchParameters.add(null);
	}

	public void clearBatch() {
		batchRequests.clear();
		batchParameters.clear();
	}

	public int[] executeBatch() throws SQLException {
		checkOpen();
		try {
			return provider.executeBatch(batchRequests, batchParameters);
		} catch (BatchUpdateException e) {
			// Passed through unchanged so the caller keeps its per-command counts; other failures
			// are converted.
			throw e;
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		} finally {
			// The batch is emptied whether it succeeded or failed.
			clearBatch();
		}
	}

	public void cancel() throws SQLException {
		try {
			// Same call as the timeout task makes, but here a failure is reported to the caller.
			provider.cancel();
		} catch (Exception e) {
			throw RedshiftConnection.toSQLException(e);
		}
	}

	public void close() throws SQLException {
		if (!closed) {
			// If closing the result throws, closed stays false and the exception propagates.
			closeResult();
			closed = true;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setQueryTimeout(int seconds) {
		// A value of 0 or less means run schedules no timer.
		queryTimeout = seconds;
	}

	public int getQueryTimeout() {
		return queryTimeout;
	}

	public void setMaxRows(int max) {
		maxRows = max;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setFetchSize(int rows) {
		fetchSize = rows;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public int getResultSetType() {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getResultSetConcurrency() {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public SQLWarning getWarnings() {
		return null;
	}

	public void clearWarnings() {
	}

	// PreparedStatement

	public ResultSet executeQuery() throws SQLException {
		// The parameters are copied so later setter calls do not change the values handed to the
		// provider.
		if (!run(prepared, new ArrayList<Object>(parameters))) {
			throw new ProviderException("The statement returned no result set.");
		}
		return resultSet;
	}

	public int executeUpdate() throws SQLException {
		if (run(prepared, new ArrayList<Object>(parameters))) {
			throw new ProviderException("The statement returned a result set.");
		}
		return updateCount;
	}

	public boolean execute() throws SQLException {
		return run(prepared, new ArrayList<Object>(parameters));
	}

	public void addBatch() throws SQLException {
		checkOpen();
		batchRequests.add(prepared);
		// The parameters are snapshotted but not cleared, so values carry over to the next batch
		// row unless set again.
		batchParameters.add(new ArrayList<Object>(parameters));
	}

	public void clearParameters() {
		parameters.clear();
	}

	public void setObject(int index, Object value) throws SQLException {
		if (index < 1) {
			throw new ProviderException("Parameter index out of range: " + index);
		}
		// The list grows with nulls up to the index: setObject(3, x) on an empty list gives [null,
		// null, x].
		while (parameters.size() < index) {
			parameters.add(null);
		}
		parameters.set(index - 1, value);
	}

	public void setObject(int index, Object value, int sqlType) throws SQLException {
		// The type code is not used; the value is stored as given.
		setObject(index, value);
	}

	public void setNull(int index, int sqlType) throws SQLException {
		setObject(index, null);
	}

	public void setString(int index, String value) throws SQLException {
		setObject(index, value);
	}

	public void setInt(int index, int value) throws SQLException {
		// Primitives are boxed, so setInt stores an Integer.
		setObject(index, value);
	}

	public void setLong(int index, long value) throws SQLException {
		setObject(index, value);
	}

	public void setShort(int index, short value) throws SQLException {
		setObject(index, value);
	}

	public void setDouble(int index, double value) throws SQLException {
		setObject(index, value);
	}

	public void setFloat(int index, float value) throws SQLException {
		setObject(index, value);
	}

	public void setBigDecimal(int index, BigDecimal value) throws SQLException {
		setObject(index, value);
	}

	public void setBoolean(int index, boolean value) throws SQLException {
		setObject(index, value);
	}

	public void setDate(int index, Date value) throws SQLException {
		setObject(index, value);
	}

	public void setTime(int index, Time value) throws SQLException {
		setObject(index, value);
	}

	public void setTimestamp(int index, Timestamp value) throws SQLException {
		setObject(index, value);
	}

	public void setBytes(int index, byte[] value) throws SQLException {
		setObject(index, value);
	}
}
