/*
 * Wraps one NumericValue for a value type handled by ValueHolder; the value starts as a
 * DecimalValue of zero and is replaced by setValue.
 */
package PrilaTro;

import java.math.BigDecimal;

/**
 * Represents a holder that holds a variable of signed decimal value.
 * 
 */
class DecimalValueHolder extends ValueHolder {
	/**
	 * Starts at zero, so getValue is non-null until null is set explicitly.
	 */
	NumericValue value = new DecimalValue(new BigDecimal(0));

	/**
	 * Initializes a new instance of the DecimalValueHolder class.
	 * 
	 * @param type
	 *            the value type.
	 */
	public DecimalValueHolder(Object type) {
		super(type);
	}

	/**
	 * Gets the holder value.
	 * 
	 * @return the holder value.
	 */
	public NumericValue getValue() {
		return value;
	}

	/**
	 * Sets the holder value.
	 * 
	 * @param value
	 *            the holder value.
	 */
	public void setValue(NumericValue value) {
		this.value = value;
	}
}
