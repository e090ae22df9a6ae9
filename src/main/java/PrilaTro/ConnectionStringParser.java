/*
 * Parses a connection string of key=value pairs separated by semicolons into a table keyed by
 * the names as written. A value may be quoted with ' or ", which lets it hold semicolons; a
 * doubled quote inside stands for one. Empty pairs are skipped and a later key wins over an
 * earlier one. Text that is no pair, an empty name or an open quote is refused.
 */
package PrilaTro;

import java.util.Hashtable;

public class ConnectionStringParser {
	public static Hashtable<String, String> parse(String text) throws ProviderException {
		Hashtable<String, String> pairs = new Hashtable<String, String>();
		int pos = 0;
		int length = text == null ? 0 : text.length();
		while (pos < length) {
			int eq = text.indexOf('=', pos);
			int semi = text.indexOf(';', pos);
			if (semi == pos || text.substring(pos, semi < 0 ? length : semi).trim().isEmpty()) {
				pos = semi < 0 ? length : semi + 1;
				continue;
			}
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				throw new ProviderException("Malformed connection string: '"
						+ text.substring(pos, semi < 0 ? length : semi).trim() + "' is not a key=value pair.");
			}
			String key = text.substring(pos, eq).trim();
			if (key.isEmpty()) {
				throw new ProviderException("Malformed connection string: a value at position " + pos + " has no name.");
			}
			pos = eq + 1;
			while (pos < length && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			String value;
			if (pos < length && (text.charAt(pos) == '\'' || text.charAt(pos) == '"')) {
				char quote = text.charAt(pos++);
				StringBuilder sb = new StringBuilder();
				while (true) {
					if (pos >= length) {
						throw new ProviderException("Malformed connection string: the value of '" + key + "' has no closing quote.");
					}
					char c = text.charAt(pos++);
					if (c == quote) {
						if (pos < length && text.charAt(pos) == quote) {
							pos++;
						} else {
							break;
						}
					}
					sb.append(c);
				}
				while (pos < length && Character.isWhitespace(text.charAt(pos))) {
					pos++;
				}
				if (pos < length && text.charAt(pos) != ';') {
					throw new ProviderException("Malformed connection string: unexpected text after the quoted value of '" + key + "'.");
				}
				value = sb.toString();
			} else {
				int end = text.indexOf(';', pos);
				value = text.substring(pos, end < 0 ? length : end).trim();
				pos = end < 0 ? length : end;
			}
			pairs.put(key, value);
			pos++;
		}
		return pairs;
	}
}
