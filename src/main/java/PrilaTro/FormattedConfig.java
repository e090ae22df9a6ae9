/*
 * A configuration that brings its own value formatter.
 */
package PrilaTro;

public interface FormattedConfig {
	ValueFormatter getValueFormatter();
}
