/*
 * The parameters of a prepared statement: the key it was prepared for and the values of the row
 * most recently added to a batch for it.
 */
package PrilaTro;

public class ParameterInfo {
	private CommandKey key;
	private ParameterValues values;

	public void setKey(CommandKey key) {
		this.key = key;
	}

	public void setValues(ParameterValues values) {
		this.values = values;
	}
}
