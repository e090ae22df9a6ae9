/*
 * The handshake of a connection opened only to cancel: after SSLRequest when SSL is on, it sends
 * PostgreSQL's CancelRequest with the backend process id and secret key of the session whose
 * running query is to stop. The server acts on it and closes the connection.
 */
package PrilaTro;

public class KeyedHandshake {
	private final PgConnection connection;
	private final int processId;
	private final int secretKey;
	private final boolean useSsl;

	public KeyedHandshake(PgConnection connection, int processId, int secretKey, boolean useSsl) {
		this.connection = connection;
		this.processId = processId;
		this.secretKey = secretKey;
		this.useSsl = useSsl;
	}

	void run() throws Exception {
		ProtocolStream stream = connection.getStream();
		if (useSsl) {
			stream.startSsl();
		}
		stream.begin('\0');
		stream.putInt(80877102);
		stream.putInt(processId);
		stream.putInt(secretKey);
		stream.send();
		connection.logMessage("Cancel request sent for backend %s", 3, String.valueOf(processId));
	}
}
