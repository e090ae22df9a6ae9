/*
 * Turns an exception into the text used inside another error message: its message, or its class
 * name when it has none.
 */
package PrilaTro;

class ExceptionFormatter {
	static String format(Exception e) {
		String message = e.getMessage();
		return message != null ? message : e.getClass().getName();
	}
}
