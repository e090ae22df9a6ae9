/*
 * An error of a data access or formatter, naming its source.
 */
package PrilaTro;

public class DataAccessException extends Exception {
	private final String source;

	public DataAccessException(String source, String message) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
