/*
 * The engine's registered extensions, one of each kind; registering a kind again keeps the first.
 */
package PrilaTro;

import java.util.concurrent.ConcurrentHashMap;

public class ExtensionRegistry {
	private static final ConcurrentHashMap<Class<?>, Object> extensions = new ConcurrentHashMap<Class<?>, Object>();

	public static void register(Object extension) {
		extensions.putIfAbsent(extension.getClass(), extension);
	}
}
