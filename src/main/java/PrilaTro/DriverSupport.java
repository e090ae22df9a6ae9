/*
 * Wait and notify on the monitors a row source shares with its producer, and its log line.
 */
package PrilaTro;

class DriverSupport {
	static void notifyWaiters(Object monitor) {
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	/** Waits on a monitor the caller holds, for at most the given seconds. */
	static void waitOn(Object monitor, int seconds) throws InterruptedException {
		monitor.wait(seconds * 1000L);
	}

	static void log(int level, PgConnection connection, String format, int count) {
		connection.logMessage(format, level, String.valueOf(count));
	}
}
