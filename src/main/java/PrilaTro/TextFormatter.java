/*
 * Puts a value into a format text in place of {0}, and cuts the result to at most limit
 * characters; a negative limit leaves it whole.
 */
package PrilaTro;

class TextFormatter {

	static String format(int limit, String format, String value) {
		String text = StringUtil.format(format, new String[] { value });
		return limit >= 0 && text.length() > limit ? text.substring(0, limit) : text;
	}
}
