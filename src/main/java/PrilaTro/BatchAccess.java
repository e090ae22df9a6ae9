/*
 * A data access that runs INSERT and UPDATE rows as a batch: rows are added one by one, run
 * together, and then their counts and errors are read by their index in the batch.
 */
package PrilaTro;

public interface BatchAccess {
	void addBatch(CommandKey key) throws Exception;

	void addBatch(CommandKey key, ParameterValues values) throws Exception;

	void clearBatch() throws Exception;

	int[] executeBatch() throws Exception;

	int getUpdateCount(int index);

	Exception getBatchError(int index);

	int getBatchCount();
}
