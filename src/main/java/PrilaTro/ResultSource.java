/*
 * What a catalog query's rows are read from: the query's SQL and bound values, the connection that
 * runs them and whether the RowSource finishes with the connection when it is closed.
 * RowReaders.create runs it.
 */
package PrilaTro;

class ResultSource {
	final boolean closeOnEnd;
	final String sql;
	final PgConnection connection;
	final QueryOptions parameters;

	ResultSource(boolean closeOnEnd, String sql, PgConnection connection, MetadataQuery query) {
		this.closeOnEnd = closeOnEnd;
		this.sql = sql;
		this.connection = connection;
		this.parameters = query.parameters;
	}

	/** The columns are those of the query's last result; the run reads its own. */
	ResultSource(boolean closeOnEnd, ColumnInfo[] columns, PgConnection connection, MetadataQuery query) {
		this(closeOnEnd, query.getSql(), connection, query);
	}

	/** The logger is the connection's own, which the run logs through. */
	ResultSource(boolean closeOnEnd, PgConnection connection, TraceLogger logger, MetadataQuery query) {
		this(closeOnEnd, query.getSql(), connection, query);
	}
}
