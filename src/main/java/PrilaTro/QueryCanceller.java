/*
 * Cancels the query running on a connection. cancel sends PostgreSQL's cancel request on a
 * connection of its own, and repeats it every interval milliseconds while the stream is still busy
 * with the query (a request that arrives before the query starts is ignored by the server), for at
 * most the connection's timeout. The stream tells it when the server is ready again, and then it
 * stops, so that the next query is not cancelled too.
 */
package PrilaTro;

public class QueryCanceller implements CancelListener {
	private final int interval;
	private final PgConnection connection;

	public QueryCanceller(int interval, PgConnection connection) {
		this.interval = interval;
		this.connection = connection;
	}

	private boolean ready;

	public synchronized void onReady() {
		ready = true;
		notifyAll();
	}

	public void cancel() throws Exception {
		long deadline = System.currentTimeMillis() + Math.max(connection.getTimeout(), 1) * 1000L;
		synchronized (this) {
			ready = false;
			while (!ready && connection.getStream().isBusy() && System.currentTimeMillis() < deadline) {
				connection.sendCancelRequest();
				wait(interval);
			}
		}
	}
}
