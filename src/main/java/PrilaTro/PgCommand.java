/*
 * A statement prepared on a PgConnection. prepare has the server parse the text through the
 * extended query protocol (Parse, Sync), so a faulty statement fails there; each execute then binds
 * its parameter values as $1, $2, ... and runs it, and getRowSource hands on the result of the last
 * execute.
 */
package PrilaTro;

import java.sql.SQLException;

public class PgCommand implements CommandResult {
	private final String sql;
	private final PgConnection connection;
	private RowSource rows;

	public PgCommand(String sql, PgConnection connection) {
		this.sql = sql;
		this.connection = connection;
	}

	public void prepare() throws Exception {
		ProtocolStream stream = connection.getStream();
		stream.begin('P');
		stream.putString("");
		stream.putString(sql);
		stream.putShort(0);
		stream.end();
		stream.begin('S');
		stream.send();
		String[] error = null;
		for (char type = stream.nextMessage(); type != 'Z'; type = stream.nextMessage()) {
			if (type == 'E') {
				error = stream.getError();
			}
		}
		connection.setTransactionState(stream.getByte() == 'I' ? TransactionState.OutOfBlock
				: TransactionState.InBlock);
		if (error != null) {
			throw new SQLException(error[0], error[1]);
		}
	}

	public void execute(ParameterValues values, boolean isSelect) throws Exception {
		rows = connection.executeQuery(sql, false, values, isSelect);
	}

	@Override
	public RowSource getRowSource() {
		return rows;
	}
}
