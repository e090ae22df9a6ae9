/*
 * A configuration value that cannot be read or set, such as a change to a read-only formatter.
 */
package PrilaTro;

public class ConfigException extends RuntimeException {
	public ConfigException(String message) {
		super(message);
	}
}
