/*
 * An error of the script engine, with a short code such as "NotImplemented" (empty when none).
 */
package PrilaTro;

public class ScriptException extends Exception {
	private final String code;

	public ScriptException(String code, String message) {
		super(message);
		this.code = code;
	}

	public ScriptException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
