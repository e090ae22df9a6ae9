/*
 * Splits a qualified SQL name such as catalog.schema."Table" at the dots outside double quotes;
 * quoted parts lose their quotes (a doubled quote is one quote), unquoted parts are trimmed.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

class Identifiers {
	static String[] splitQualified(TextReader reader) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		for (int c = reader.read(); c >= 0; c = reader.read()) {
			if (c == '"') {
				if (quoted && reader.peek() == '"') {
					part.append((char) reader.read());
				} else {
					quoted = !quoted;
				}
			} else if (c == '.' && !quoted) {
				parts.add(part.toString().trim());
				part.setLength(0);
			} else {
				part.append((char) c);
			}
		}
		parts.add(part.toString().trim());
		return parts.toArray(new String[parts.size()]);
	}
}
