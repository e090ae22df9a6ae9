/*
 * Converts connection property values, which may be strings or other objects, to the types the
 * driver reads them as. Text follows StringUtil's rules; a null or unreadable value gives the
 * default.
 */
package PrilaTro;

public class TypeConverter {
	public static boolean toBoolean(Object value, boolean defaultValue) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return StringUtil.toBoolean(value == null ? null : value.toString(), defaultValue);
	}

	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return StringUtil.toInt(value == null ? null : value.toString(), defaultValue);
	}
}
