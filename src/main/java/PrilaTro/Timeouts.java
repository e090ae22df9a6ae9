/*
 * Turns a used-up wait budget into the timeout error.
 */
package PrilaTro;

class Timeouts {
	static void check(int remaining) throws Exception {
		if (remaining <= 0) {
			throw new Exception(ErrorMessages.operationTimeout);
		}
	}
}
