/*
 * How names are quoted in SQL for a client: the pattern a name is put into, the text that stands
 * for a quote inside it, and the switches of where the pattern applies.
 */
package PrilaTro;

public class QuoteFormat {
	public final String pattern;
	public final String escape;
	public final boolean quoteTables;
	public final boolean quoteSchemas;
	public final boolean quoteColumns;
	public final boolean quoteAliases;
	public final boolean spacesOnly;

	public QuoteFormat(String pattern, String escape, boolean quoteTables, boolean quoteSchemas,
			boolean quoteColumns, boolean quoteAliases, boolean spacesOnly) {
		this.pattern = pattern;
		this.escape = escape;
		this.quoteTables = quoteTables;
		this.quoteSchemas = quoteSchemas;
		this.quoteColumns = quoteColumns;
		this.quoteAliases = quoteAliases;
		this.spacesOnly = spacesOnly;
	}
}
