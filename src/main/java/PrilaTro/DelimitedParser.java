/*
 * Parses delimited text: each line becomes a Vector of its fields, split at the delimiter outside
 * double quotes. With keepQuotes false a quoted field loses its quotes (a doubled quote is one).
 */
package PrilaTro;

import java.util.Vector;

class DelimitedParser {
	private final String text;
	private final String delimiter;
	private final boolean keepQuotes;

	DelimitedParser(String text, String delimiter, boolean keepQuotes) {
		this.text = text;
		this.delimiter = delimiter;
		this.keepQuotes = keepQuotes;
	}

	Vector<Vector<String>> parse() {
		Vector<Vector<String>> lines = new Vector<Vector<String>>();
		Vector<String> fields = new Vector<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append(keepQuotes ? "\"\"" : "\"");
					i++;
				} else {
					quoted = !quoted;
					if (keepQuotes) {
						field.append(c);
					}
				}
			} else if (!quoted && text.startsWith(delimiter, i)) {
				fields.add(field.toString());
				field.setLength(0);
				i += delimiter.length() - 1;
			} else if (!quoted && c == '\n') {
				fields.add(field.toString());
				field.setLength(0);
				lines.add(fields);
				fields = new Vector<String>();
			} else if (c != '\r' || quoted) {
				field.append(c);
			}
		}
		fields.add(field.toString());
		lines.add(fields);
		return lines;
	}
}
