/*
 * Base of the numeric held values.
 */
package PrilaTro;

abstract class NumericValue extends BaseValue {
}
