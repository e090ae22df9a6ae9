/*
 * Counts how long cancelable queries had to wait for an earlier one: the wait budget left over
 * each time, summed.
 */
package PrilaTro;

import java.util.concurrent.atomic.AtomicLong;

class WaitTracker {
	private static final AtomicLong remaining = new AtomicLong();

	static void record(int iterations) {
		remaining.addAndGet(iterations);
	}
}
