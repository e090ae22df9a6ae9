/*
 * Shared base of the JDBC drivers: refuses a connection property whose normalized name is not in
 * the driver's set of known names.
 */
package PrilaTro;

import java.util.HashSet;

public abstract class BaseDriver {
	/**
	 * The key is expected lowercased and without spaces or underscores, as the set holds it.
	 */
	protected void checkPropertyName(HashSet<String> names, String key) throws ProviderException {
		if (!names.contains(key)) {
			throw new ProviderException("The connection property '" + key + "' is not supported.");
		}
	}
}
