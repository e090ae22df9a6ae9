/*
 * Maps objects to rows of fixed columns and back. A table of extra properties travels as one
 * text, name=value pairs separated by semicolons, with backslash before a backslash, = or ;
 * inside a name or value.
 */
package PrilaTro;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

abstract class RowMapper {
	public abstract ColumnDef[] getColumns();

	public abstract Vector toRow(Object line);

	public abstract Object fromRow(DataRow dr) throws Exception;

	protected static String readString(DataRow dr, String name, String defaultValue) {
		Object value = dr.get(name);
		return value == null ? defaultValue : String.valueOf(value);
	}

	private static String escape(Object text) {
		return String.valueOf(text).replace("\\", "\\\\").replace("=", "\\=").replace(";", "\\;");
	}

	/** null or an empty table gives null. */
	protected static String formatProperties(Hashtable props) {
		if (props == null || props.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : props.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			sb.append(sb.length() > 0 ? ";" : "").append(escape(e.getKey())).append('=').append(escape(e.getValue()));
		}
		return sb.toString();
	}

	protected static Hashtable parseProperties(String text) {
		Hashtable<String, String> props = new Hashtable<String, String>();
		if (StringUtil.isNullOrEmpty(text)) {
			return props;
		}
		StringBuilder name = new StringBuilder(), value = new StringBuilder(), part = name;
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ';';
			if (c == '\\' && i + 1 < text.length()) {
				part.append(text.charAt(++i));
			} else if (c == '=' && part == name) {
				part = value;
			} else if (c == ';') {
				if (name.length() > 0) {
					props.put(name.toString(), value.toString());
				}
				name.setLength(0);
				value.setLength(0);
				part = name;
			} else {
				part.append(c);
			}
		}
		return props;
	}
}
