/*
 * A signed decimal value.
 */
package PrilaTro;

import java.math.BigDecimal;

/**
 * Holds a signed decimal number as a BigDecimal, fixed when constructed.
 */
class DecimalValue extends NumericValue {
	private final BigDecimal value;

	public DecimalValue(BigDecimal value) {
		this.value = value;
	}
}
