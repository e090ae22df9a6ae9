/*
 * An error while processing a script or its data, with the location (such as an operation's name)
 * where it happened.
 */
package PrilaTro;

public class ProcessingException extends ScriptException {
	private final String location;

	public ProcessingException(String location, String message, Throwable cause) {
		super("", message, cause);
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	/** The innermost cause, or null when there is none. */
	public Throwable getRootCause() {
		Throwable cause = getCause();
		while (cause != null && cause.getCause() != null) {
			cause = cause.getCause();
		}
		return cause;
	}
}
