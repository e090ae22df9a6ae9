/*
 * Base of the held value types.
 */
package PrilaTro;

abstract class BaseValue {
}
