/*
 * Runs one query on a PgConnection and buffers its answer: the simple query protocol for plain
 * text, the extended one (Parse, Bind, Describe, Execute, Sync) when the QueryOptions carry
 * parameter values, bound as $1, $2, ... in text form. RowDescription becomes the ColumnInfo list
 * (type names from the connection's OID map), each DataRow goes to addRow, CommandComplete to
 * setUpdateCount, ReadyForQuery's status to the connection's TransactionState, and an
 * ErrorResponse to an SQLException with the server's text once the server is ready again. A read
 * that times out sends a cancel request, lets the query end and then reports the timeout.
 */
package PrilaTro;

import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class QueryRowSource extends AbstractRowSource {
	private final String sql;
	private final QueryOptions options;
	private final boolean closeOnEnd;
	private boolean supportReconnect;

	QueryRowSource(String sql, QueryOptions options, PgConnection connection, boolean closeOnEnd) throws Exception {
		super(connection);
		this.sql = sql;
		this.options = options;
		this.closeOnEnd = closeOnEnd;
		open();
		start(false);
	}

	public void setSupportReconnect(boolean value) {
		this.supportReconnect = value;
	}

	@Override
	public RowSource getRowSource() {
		return this;
	}

	@Override
	protected void openImpl() throws Exception {
		ProtocolStream stream = getConnection().getStream();
		if (stream == null || !stream.isOpen()) {
			throw new SQLException(ErrorMessages.connectionNotOpen, "08003");
		}
	}

	/**
	 * When a run is repeated (moveTo(-1)) on a stream that was closed meanwhile, the stream is
	 * opened again with a new session if reconnecting is allowed.
	 */
	@Override
	protected QueryResult runQuery(QueryMode mode, boolean flag) throws Exception {
		PgConnection connection = getConnection();
		ProtocolStream stream = connection.getStream();
		if (!stream.isOpen()) {
			if (!supportReconnect) {
				throw new SQLException(ErrorMessages.connectionNotOpen, "08003");
			}
			stream.setConnecting(true);
			connection.startup();
		}
		Hashtable<Integer, String> typeNames = connection.getTypeOidNames(true);
		connection.logMessage("Executing query: %s", 3, sql);
		if (options != null && options.size() > 0) {
			stream.begin('P');
			stream.putString("");
			stream.putString(sql);
			stream.putShort(0);
			stream.end();
			stream.begin('B');
			stream.putString("");
			stream.putString("");
			stream.putShort(0);
			stream.putShort(options.size());
			for (int i = 0; i < options.size(); i++) {
				String text = connection.getTypeInfo().text(options.get(i));
				if (text == null) {
					stream.putInt(-1);
				} else {
					byte[] data = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
					stream.putInt(data.length);
					stream.putBytes(data);
				}
			}
			stream.putShort(0);
			stream.end();
			stream.begin('D');
			stream.putBytes(new byte[] { 'P', 0 });
			stream.end();
			stream.begin('E');
			stream.putString("");
			stream.putInt(0);
			stream.end();
			stream.begin('S');
		} else {
			stream.begin('Q');
			stream.putString(sql);
		}
		stream.send();
		String[] error = null;
		String tag = null;
		boolean timedOut = false;
		int rows = 0;
		while (true) {
			char type;
			try {
				type = stream.nextMessage();
			} catch (SocketTimeoutException e) {
				if (timedOut) {
					throw new SQLException(ErrorMessages.operationTimeout, "57014");
				}
				timedOut = true;
				connection.sendCancelRequest();
				continue;
			} catch (java.io.IOException e) {
				// A server that ends the session sends its reason first.
				throw error != null ? new SQLException(error[0], error[1])
						: new SQLException("The server closed the connection.", "08006", e);
			}
			switch (type) {
			case 'T':
				setColumns(describe(stream, typeNames));
				break;
			case 'D': {
				int count = stream.getShort();
				List<Object> row = new ArrayList<Object>(count);
				for (int i = 0; i < count; i++) {
					int length = stream.getInt();
					row.add(length < 0 ? null : stream.getText(length));
				}
				addRow(row);
				rows++;
				break;
			}
			case 'C':
			case 'I':
				tag = type == 'C' ? stream.getString() : "";
				if (getColumns() == null) {
					setColumns(new ColumnInfo[0]);
				}
				setUpdateCount(tag, sql);
				break;
			case 'E':
				error = stream.getError();
				break;
			case 'Z':
				connection.setTransactionState(stream.getByte() == 'I' ? TransactionState.OutOfBlock
						: TransactionState.InBlock);
				if (timedOut) {
					throw new SQLException(ErrorMessages.operationTimeout, "57014");
				}
				if (error != null) {
					connection.logMessage("Query failed: %s", 2, error[0]);
					throw new SQLException(error[0], error[1]);
				}
				return new QueryResult(tag, rows);
			default:
				// ParseComplete, BindComplete, NoData, ParameterStatus and notices need no answer.
				break;
			}
		}
	}

	private ColumnInfo[] describe(ProtocolStream stream, Hashtable<Integer, String> typeNames) {
		ColumnInfo[] columns = new ColumnInfo[stream.getShort()];
		for (int i = 0; i < columns.length; i++) {
			String name = stream.getString();
			int tableOid = stream.getInt();
			stream.getShort();
			int typeOid = stream.getInt();
			stream.getShort();
			int modifier = stream.getInt();
			stream.getShort();
			String typeName = typeNames == null ? null : typeNames.get(typeOid);
			if (typeName == null) {
				typeName = "";
			}
			boolean numeric = typeName.equals("numeric") && modifier >= 4;
			int length = !numeric && modifier >= 4 ? modifier - 4 : -1;
			int sqlType = ColumnMetadataQuery.getSqlType(typeName, length);
			int size = ColumnMetadataQuery.getColumnSize(length, typeName, sqlType);
			int scale = ColumnMetadataQuery.getScale(numeric ? (modifier - 4) & 0xffff : -1, typeName, sqlType);
			int precision = ColumnMetadataQuery.getPrecision(numeric ? (modifier - 4) >> 16 : -1, sqlType, size);
			Hashtable<String, String> attributes = new Hashtable<String, String>();
			attributes.put(ColumnMetadataQuery.NATIVE_TYPE_KEY, typeName);
			attributes.put(ColumnMetadataQuery.TABLE_OID_KEY, String.valueOf(tableOid));
			columns[i] = new ColumnInfo(i, name, null, null, null, name, name, name, sqlType, size, precision, scale,
					SqlTypeInfo.getTypeName(sqlType, typeName), true, true, tableOid == 0, true, true, false, false, null,
					null, attributes);
		}
		return columns;
	}

	/** The count of an INSERT, UPDATE, DELETE and the like is the tag's last number; rows give -1. */
	@Override
	protected int parseUpdateCount(String[] parts, String text) {
		if (getColumnCount() > 0) {
			return -1;
		}
		return parts == null || parts.length < 2 ? 0 : StringUtil.toInt(parts[parts.length - 1], 0);
	}

	@Override
	public void close() throws Exception {
		drain();
		clear();
		if (closeOnEnd) {
			getConnection().finish();
		}
	}
}
