/*
 * The driver's property list as built by DriverPropertyCatalog: a flat array of entries of ten
 * fields each (display name, description, type, possible values, default value, grouping,
 * required, alias, deprecated and the property key).
 */
package PrilaTro;

public class PropertyInfoSet {
	public static final int FIELDS = 10;
	public static final int DEFAULT_VALUE = 4;
	public static final int KEY = 9;

	private final String[] values;

	public PropertyInfoSet(String[] values) {
		this.values = values;
	}

	public int size() {
		return values.length / FIELDS;
	}

	public String get(int entry, int field) {
		return values[entry * FIELDS + field];
	}
}
