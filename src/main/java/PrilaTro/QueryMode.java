/*
 * How a row source runs its query.
 */
package PrilaTro;

public enum QueryMode {
	Default
}
