/*
 * The properties a connection is built from; names match in any case and keep the spelling they
 * were first set with.
 */
package PrilaTro;

import java.util.TreeMap;

public class ConnectionConfig {
	private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public String[] getPropertyNames() {
		return properties.keySet().toArray(new String[properties.size()]);
	}
}
