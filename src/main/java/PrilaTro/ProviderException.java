/*
 * The error a driver or provider connection reports to JDBC callers: an SQLException with the
 * original message.
 */
package PrilaTro;

import java.sql.SQLException;

public class ProviderException extends SQLException {
	public ProviderException(String message) {
		super(message);
	}

	public ProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
