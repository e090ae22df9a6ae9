/*
 * Base of the holders that keep one variable of a value type.
 */
package PrilaTro;

abstract class ValueHolder {
	protected final Object type;

	protected ValueHolder(Object type) {
		this.type = type;
	}
}
