/*
 * Raised when a held value cannot be set.
 */
package PrilaTro;

class ValueException extends Exception {
	public ValueException(String message) {
		super(message);
	}
}
