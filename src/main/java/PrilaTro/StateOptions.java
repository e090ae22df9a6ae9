/*
 * Options read by StateFactory: whether the primary state comes first.
 */
package PrilaTro;

class StateOptions {
	private final boolean primaryFirst;

	StateOptions(boolean primaryFirst) {
		this.primaryFirst = primaryFirst;
	}

	boolean isPrimaryFirst() {
		return primaryFirst;
	}
}
