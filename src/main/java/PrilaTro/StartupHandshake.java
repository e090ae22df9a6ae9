/*
 * Opens a session on a connected stream: SSLRequest first when SSL is on, then the startup
 * message (protocol 3.0, user, database, UTF8 client encoding and ISO dates), clear-text or MD5
 * password authentication, and the server's ParameterStatus pairs until ReadyForQuery. The pairs
 * are kept under PgConnection.setProperty's key names (the server's TimeZone is the
 * "servertimezone"). BackendKeyData's process id and secret key are the two numbers a cancel
 * request needs; getProcessId and getSecretKey hand them on. An ErrorResponse ends the
 * handshake with the server's message.
 */
package PrilaTro;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StartupHandshake {
	private final PgConnection connection;
	private final boolean useSsl;
	private final List<String[]> parameters = new ArrayList<String[]>();
	private int processId;
	private int secretKey;

	public StartupHandshake(PgConnection connection, boolean useSsl) {
		this.connection = connection;
		this.useSsl = useSsl;
	}

	PgConnection getConnection() {
		return connection;
	}

	void run() throws Exception {
		ProtocolStream stream = connection.getStream();
		if (useSsl) {
			stream.startSsl();
		}
		stream.begin('\0');
		stream.putInt(196608);
		stream.putString("user");
		stream.putString(connection.getUser() == null ? "" : connection.getUser());
		if (!StringUtil.isNullOrEmpty(connection.getDatabase())) {
			stream.putString("database");
			stream.putString(connection.getDatabase());
		}
		stream.putString("client_encoding");
		stream.putString("UTF8");
		stream.putString("DateStyle");
		stream.putString("ISO");
		stream.putString("");
		stream.send();
		while (true) {
			char type = stream.nextMessage();
			if (type == 'R') {
				authenticate(stream, stream.getInt());
			} else if (type == 'S') {
				String name = stream.getString();
				String value = stream.getString();
				parameters.add(new String[] { name.equalsIgnoreCase("TimeZone") ? "servertimezone" : name, value });
			} else if (type == 'K') {
				processId = stream.getInt();
				secretKey = stream.getInt();
			} else if (type == 'E') {
				String[] error = stream.getError();
				throw new SQLException(error[0], error[1]);
			} else if (type == 'Z') {
				connection.setTransactionState(stream.getByte() == 'I' ? TransactionState.OutOfBlock
						: TransactionState.InBlock);
				return;
			}
		}
	}

	private void authenticate(ProtocolStream stream, int method) throws Exception {
		if (method == 0) {
			return;
		}
		String password = connection.getPassword();
		if ((method == 3 || method == 5) && password == null) {
			throw new SQLException("The server asks for a password, but no password was given.", "28P01");
		}
		if (method == 3) {
			stream.begin('p');
			stream.putString(password);
			stream.send();
		} else if (method == 5) {
			byte[] salt = stream.getBytes(4);
			String inner = md5Hex((password + connection.getUser()).getBytes(StandardCharsets.UTF_8));
			byte[] outer = new byte[inner.length() + 4];
			System.arraycopy(inner.getBytes(StandardCharsets.US_ASCII), 0, outer, 0, inner.length());
			System.arraycopy(salt, 0, outer, inner.length(), 4);
			stream.begin('p');
			stream.putString("md5" + md5Hex(outer));
			stream.send();
		} else {
			throw new SQLException("The server asks for an authentication method (" + method
					+ ") this driver does not support.", "28000");
		}
	}

	private static String md5Hex(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public String[][] getParameters() {
		return parameters.toArray(new String[parameters.size()][]);
	}

	/** The backend process id of BackendKeyData. */
	public int getProcessId() {
		return processId;
	}

	/** The secret key of BackendKeyData. */
	public int getSecretKey() {
		return secretKey;
	}
}
