/*
 * Keeps the open connections. A startup handshake runs in the caller's thread and registers its
 * connection when it succeeds (its socket is closed when it fails); a cancel handshake runs in the
 * caller's thread; a watcher is registered and runs in a daemon thread. Unregistering a connection
 * ends its session and closes its socket.
 */
package PrilaTro;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class ConnectionMonitor {
	private static final Set<PgConnection> registered = Collections
			.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<PgConnection, Boolean>()));

	public static void execute(StartupHandshake handshake) throws Exception {
		try {
			handshake.run();
		} catch (Exception e) {
			handshake.getConnection().getStream().close();
			throw e;
		}
		registered.add(handshake.getConnection());
	}

	public static void execute(KeyedHandshake handshake) throws Exception {
		handshake.run();
	}

	public static void execute(ConnectionWatcher watcher) {
		registered.add(watcher.getConnection());
		Thread thread = new Thread(watcher, "ConnectionWatcher");
		thread.setDaemon(true);
		thread.start();
	}

	public static boolean isRegistered(PgConnection connection) {
		return registered.contains(connection);
	}

	public static void unregister(PgConnection connection) {
		registered.remove(connection);
		if (connection.getStream() != null) {
			connection.getStream().terminate();
		}
	}
}
