/*
 * The engine's text helpers. A null text counts as empty; conversions fall back to the given
 * default when the text is empty or does not parse.
 */
package PrilaTro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class StringUtil {

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Compares exactly; two nulls are equal. */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Compares ignoring case; two nulls are equal. */
	public static boolean textEquals(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * Splits at each occurrence of the delimiter text and trims every part; empty parts are kept,
	 * so "FOREIGN KEY (a)" split at "FOREIGN KEY" gives "" and "(a)". A null text gives null.
	 */
	public static String[] split(String text, String delimiter) {
		if (text == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int at = text.indexOf(delimiter); at >= 0 && delimiter.length() > 0; at = text.indexOf(delimiter, start)) {
			parts.add(text.substring(start, at).trim());
			start = at + delimiter.length();
		}
		parts.add(text.substring(start).trim());
		return parts.toArray(new String[parts.size()]);
	}

	public static String[] split(String text, char delimiter) {
		return split(text, String.valueOf(delimiter));
	}

	public static boolean toBoolean(String text, boolean defaultValue) {
		if (isNullOrEmpty(text)) {
			return defaultValue;
		}
		text = text.trim();
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on") || text.equals("1")) {
			return true;
		}
		if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no") || text.equalsIgnoreCase("off") || text.equals("0")) {
			return false;
		}
		return defaultValue;
	}

	public static int toInt(String text, int defaultValue) {
		return (int)parseLong(text, defaultValue);
	}

	public static long parseLong(String text, long defaultValue) {
		try {
			return isNullOrEmpty(text) ? defaultValue : Long.parseLong(text.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/** Replaces {0}, {1}, ... with the arguments; a null argument becomes empty text. */
	public static String format(String pattern, String[] args) {
		for (int i = 0; i < args.length; i++) {
			pattern = pattern.replace("{" + i + "}", args[i] == null ? "" : args[i]);
		}
		return pattern;
	}

	/** Drops trailing white space, as a padded CHAR value carries it. */
	public static String trimEnd(String text) {
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.substring(0, end);
	}

	/** The simple name of an object's class, as errors name their source. */
	public static String getClassName(Object value) {
		return value.getClass().getSimpleName();
	}

	/** Recorded bytes as text (UTF-8). */
	public static String toText(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
