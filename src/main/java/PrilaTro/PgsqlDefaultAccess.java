/*
 * Provides a data access type whose construction is fully delegated to DataAccessBase; the
 * no-argument form passes a null context.
 */
package PrilaTro;

/**
 * Provides the default data access implementation.
 * 
 */
public class PgsqlDefaultAccess extends DataAccessBase {
	/**
	 * Initializes a new instance of the PgsqlDefaultAccess class.
	 */
	public PgsqlDefaultAccess() {
		this(null);
	}

	/**
	 * Initializes a new instance of the PgsqlDefaultAccess class.
	 * 
	 * @param context
	 *            the context object.
	 */
	public PgsqlDefaultAccess(AccessContext context) {
		super(context);
	}
}
