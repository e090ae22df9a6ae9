/*
 * What executing a command gives: a RowSource is its own result, and a prepared command hands on
 * the RowSource of its last execution.
 */
package PrilaTro;

public interface CommandResult {
	RowSource getRowSource() throws Exception;
}
