/*
 * A notice the server sent while a query ran.
 */
package PrilaTro;

public class Notice {
	public final String code;
	public final String message;

	public Notice(String code, String message) {
		this.code = code;
		this.message = message;
	}
}
