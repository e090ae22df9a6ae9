/*
 * Cancels the query running on a connection. cancel sends PostgreSQL's cancel request on a
 * connection of its own, and repeats it every interval milliseconds until the stream reports the
 * server ready again (a request that arrives before the query starts is ignored by the server), or
 * until the connection's timeout has passed.
 */
package PrilaTro;

public class QueryCanceller implements CancelListener {
	private final int interval;
	private final PgConnection connection;
	private boolean ready;
	private boolean cancelled;

	public QueryCanceller(int interval, PgConnection connection) {
		this.interval = interval;
		this.connection = connection;
	}

	public synchronized void onReady() {
		ready = true;
		notifyAll();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() throws Exception {
		cancelled = true;
		long deadline = System.currentTimeMillis() + Math.max(connection.getTimeout(), 1) * 1000L;
		synchronized (this) {
			while (!ready && System.currentTimeMillis() < deadline) {
				connection.createSecondaryConnection();
				wait(interval);
			}
		}
	}
}
