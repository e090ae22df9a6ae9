/*
 * A call that the data access does not support.
 */
package PrilaTro;

public class NotSupportedException extends Exception {
	public NotSupportedException(String message) {
		super(message);
	}
}
