/*
 * The engine's options that are set or not, shared by the whole process.
 */
package PrilaTro;

import java.util.EnumSet;

class Options {

	private static final EnumSet<OptionKeys> set = EnumSet.noneOf(OptionKeys.class);

	static synchronized boolean isSet(OptionKeys key) {
		return set.contains(key);
	}

	static synchronized void set(OptionKeys key, boolean on) {
		if (on) {
			set.add(key);
		} else {
			set.remove(key);
		}
	}
}
