/*
 * The base of the data access kinds that are created within an access context; the context may be
 * null.
 */
package PrilaTro;

public class DataAccessBase {
	protected final AccessContext context;

	public DataAccessBase(AccessContext context) {
		this.context = context;
	}
}
