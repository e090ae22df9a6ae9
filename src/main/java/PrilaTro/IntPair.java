/*
 * Stores two ints set once by the constructor; there are no accessors, so the values stay inside
 * the class.
 */
package PrilaTro;

/**
 * Holds a pair of integers.
 */
class IntPair {

	/** first integer value. */
	private int first = 0;

	/** second integer value. */
	private int second = 0;

	IntPair(int first, int second) {

		this.first = first;

		this.second = second;

	}

}
