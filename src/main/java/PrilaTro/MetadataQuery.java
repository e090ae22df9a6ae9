/*
 * The base of the catalog queries. A query is built as SQL text by static builders; the filter
 * helpers append a placeholder ($1, $2, ...) for every value and collect the value for the
 * constructor that follows in the same thread, so the values are bound through the extended query
 * protocol. execute takes the RowSource of the reader hook createRowReader, which runs the SQL on
 * the connection, and next, moveTo and the get...Value calls read its rows.
 */
package PrilaTro;

import java.util.Hashtable;

abstract class MetadataQuery {
	private static final ThreadLocal<QueryOptions> pending = new ThreadLocal<QueryOptions>();
	private final PgConnection connection;
	private String sql;
	QueryOptions parameters;
	private RowSource rows;

	protected MetadataQuery(String sql, PgConnection connection) {
		this.sql = sql;
		this.connection = connection;
		this.parameters = pending.get();
		pending.remove();
	}

	protected static String bind(Object value) {
		QueryOptions values = pending.get();
		if (values == null) {
			values = new QueryOptions();
			pending.set(values);
		}
		values.add(value);
		return "$" + values.size();
	}

	/** Without a schema value: every schema except the system ones (information_schema, pg_*). */
	protected static StringBuilder appendSchemaFilter(StringBuilder sb, String expression) {
		return sb.append(expression).append(" <> 'information_schema' AND ").append(expression)
				.append(" NOT LIKE 'pg\\_%'");
	}

	/** A column matching a pattern (LIKE, so % and _ are wildcards); no pattern matches all. */
	protected static StringBuilder appendColumnFilter(StringBuilder sb, String column, String pattern, String prefix) {
		if (StringUtil.isNullOrEmpty(pattern)) {
			return sb.append("TRUE");
		}
		return sb.append(prefix).append(column).append(" LIKE ").append(bind(pattern));
	}

	/** The table's OID, which type carries. */
	protected static StringBuilder appendTableFilter(StringBuilder sb, String catalog, String schema, String table,
			String type) {
		return sb.append(bind(type.trim())).append("::oid");
	}

	/** The type name of an OID from the connection's map; null when it is not known. */
	protected static String resolveTypeName(int oid, PgConnection connection, boolean dbTry) throws Exception {
		Hashtable<Integer, String> names = connection.getTypeOidNames(dbTry);
		return names == null ? null : names.get(oid);
	}

	protected PgConnection getConnection() {
		return connection;
	}

	protected TraceLogger getLogger() {
		return connection::logMessage;
	}

	protected String getSql() {
		return sql;
	}

	/** The columns of the query's result; null before the first run. */
	protected ColumnInfo[] getColumns() throws Exception {
		return rows == null ? null : rows.getColumns();
	}

	/** The reader hook: the rows of the SQL with the bound values; closeOnEnd is the RowSource's. */
	protected RowSource createRowReader(QueryOptions values, boolean closeOnEnd) throws Exception {
		return RowReaders.create(new ResultSource(closeOnEnd, sql, connection, this));
	}

	protected void execute(int maxRows) throws Exception {
		rows = createRowReader(parameters, false);
	}

	protected void execute(String text) throws Exception {
		sql = text;
		parameters = null;
		execute(-1);
	}

	protected boolean next() throws Exception {
		return rows.next();
	}

	/** Before the first execute, -1 runs the query; after it, -1 runs it again from the start. */
	protected boolean moveTo(int position) throws Exception {
		if (rows == null) {
			execute(-1);
			return true;
		}
		return rows.moveTo(position);
	}

	protected Object getValue(int index) throws Exception {
		return rows.getRowValue(index);
	}

	protected Object getTypedValue(int index, int sqlType) throws Exception {
		return rows.getValue(index, sqlType);
	}

	protected Object getRawValue(int index) throws Exception {
		return rows.getValue(index, -99);
	}
}
