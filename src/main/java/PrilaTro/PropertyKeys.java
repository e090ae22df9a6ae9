/*
 * Names of connection properties that the engine reads itself.
 */
package PrilaTro;

public class PropertyKeys {
	/**
	 * When true, statements are sent as the user wrote them instead of rendered again from the
	 * parsed statement.
	 */
	public static final String KEEP_ORIGINAL_SQL = "QueryPassthrough";
}
