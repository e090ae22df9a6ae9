/*
 * Raised when a value cannot be encoded or decoded, such as an unknown digest OID. Unchecked,
 * because OidConstants.toHashName declares no throws clause.
 */
package PrilaTro;

class EncodingException extends RuntimeException {
	public EncodingException(String message) {
		super(message);
	}
}
