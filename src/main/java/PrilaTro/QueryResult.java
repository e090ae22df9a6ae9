/*
 * What the server answered to one run of a query: the tag of its last completed command and the
 * number of rows read.
 */
package PrilaTro;

public class QueryResult {
	public final String commandTag;
	public final int rowCount;

	public QueryResult(String commandTag, int rowCount) {
		this.commandTag = commandTag;
		this.rowCount = rowCount;
	}
}
