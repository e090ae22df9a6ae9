/*
 * Brings a connection string to one form, so that the same settings written with or without the
 * closing semicolon or surrounding blanks give the same text (the pool's lookup key).
 */
package PrilaTro;

public class ConnectionStringFormatter {
	public static String normalize(String text) {
		String result = text == null ? "" : text.trim();
		if (result.length() > 0 && !result.endsWith(";")) {
			result += ";";
		}
		return result;
	}
}
