/*
 * A sequence of states over some options: next is given the previous state (null at the start)
 * and returns the following one, or null at the end.
 */
package PrilaTro;

abstract class StateSequence<T> {
	protected final T options;

	protected StateSequence(T options) {
		this.options = options;
	}

	protected abstract State<T> next(State<T> state) throws Exception;

}
