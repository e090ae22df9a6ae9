/*
 * Pools provider connections by their connection string. A pooled connection is made from the
 * connection string alone and opened when first handed out; closing it hands it back. A pool
 * holds at most PoolMaxSize connections (100 when unset), a request waits up to PoolWaitTime
 * seconds for one to come back (without limit when unset) and fails after that, and a connection
 * left idle longer than PoolIdleTimeout seconds is ended instead of handed out again.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ConnectionPoolManager {
	/** The driver's one pool manager, made by the first initialize. */
	public static ConnectionPoolManager pool;

	private final String name;
	private final Hashtable<String, Pool> pools = new Hashtable<String, Pool>();

	private ConnectionPoolManager(String name) {
		this.name = name;
	}

	public static synchronized void initialize(String name) {
		if (pool == null) {
			pool = new ConnectionPoolManager(name);
		}
	}

	public ProviderConnection getConnection(String connectionString) throws Exception {
		Pool p;
		synchronized (pools) {
			p = pools.get(connectionString);
			if (p == null) {
				p = new Pool(connectionString);
				pools.put(connectionString, p);
			}
		}
		return p.take();
	}

	/** The connections of one connection string. */
	class Pool {
		private final String connectionString;
		private final int maxSize;
		private final long waitMillis;
		private final long idleMillis;
		private final List<ProviderBase> idle = new ArrayList<ProviderBase>();
		private final List<Long> idleSince = new ArrayList<Long>();
		private int size;

		Pool(String connectionString) throws Exception {
			this.connectionString = connectionString;
			ProviderBase settings = create();
			this.maxSize = TypeConverter.toInt(settings.getProperty("PoolMaxSize"), 100);
			this.waitMillis = 1000L * TypeConverter.toInt(settings.getProperty("PoolWaitTime"), 0);
			this.idleMillis = 1000L * TypeConverter.toInt(settings.getProperty("PoolIdleTimeout"), 0);
		}

		private ProviderBase create() throws Exception {
			RedshiftProviderConnection connection = new RedshiftProviderConnection(name);
			Hashtable<String, String> pairs = ConnectionStringParser.parse(connectionString);
			for (String key : pairs.keySet()) {
				connection.setProperty(key, pairs.get(key).trim());
			}
			return connection;
		}

		ProviderConnection take() throws Exception {
			long deadline = System.currentTimeMillis() + waitMillis;
			ProviderBase connection = null;
			synchronized (this) {
				while (connection == null) {
					dropIdle();
					if (!idle.isEmpty()) {
						connection = idle.remove(idle.size() - 1);
						idleSince.remove(idleSince.size() - 1);
					} else if (size < maxSize) {
						connection = create();
						connection.setPool(this);
						size++;
						break;
					} else {
						long left = deadline - System.currentTimeMillis();
						if (waitMillis > 0 && left <= 0) {
							throw new ProviderException("No pooled connection became free within "
									+ waitMillis / 1000 + " seconds (PoolMaxSize=" + maxSize + ").");
						}
						wait(waitMillis > 0 ? left : 0);
					}
				}
			}
			try {
				connection.open();
			} catch (Exception e) {
				discard(connection);
				throw e;
			}
			return (ProviderConnection) connection;
		}

		/** Ends the connections idle for longer than PoolIdleTimeout. */
		private void dropIdle() {
			long now = System.currentTimeMillis();
			for (int i = idle.size() - 1; idleMillis > 0 && i >= 0; i--) {
				if (now - idleSince.get(i) > idleMillis) {
					ProviderBase connection = idle.remove(i);
					idleSince.remove(i);
					size--;
					connection.end();
				}
			}
		}

		synchronized void release(ProviderBase connection) {
			idle.add(connection);
			idleSince.add(System.currentTimeMillis());
			notifyAll();
		}

		synchronized void discard(ProviderBase connection) {
			size--;
			connection.end();
			notifyAll();
		}
	}
}
