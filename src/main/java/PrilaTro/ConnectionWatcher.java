/*
 * Watches a connection that runs no session of its own, such as the one a cancel request goes
 * out on: it waits until the server closes it, then closes the socket and unregisters it.
 */
package PrilaTro;

public class ConnectionWatcher implements Runnable {
	private final PgConnection connection;

	public ConnectionWatcher(PgConnection connection) {
		this.connection = connection;
	}

	PgConnection getConnection() {
		return connection;
	}

	public void run() {
		connection.getStream().awaitEnd();
		try {
			connection.unregister();
		} catch (Exception e) {
			// the socket is closed already
		}
	}
}
