/*
 * Raised when a crypto provider cannot supply a method or an algorithm.
 */
package PrilaTro;

class CryptoException extends Exception {
	public CryptoException(String message) {
		super(message);
	}
}
