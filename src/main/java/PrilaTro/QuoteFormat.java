/*
 * How names are quoted in SQL for a client: the pattern a name is put into and the switches of
 * where the pattern applies. The escape text and the alias switch are given but not used.
 */
package PrilaTro;

public class QuoteFormat {
	public final String pattern;
	public final boolean quoteTables;
	public final boolean quoteSchemas;
	public final boolean quoteColumns;
	public final boolean spacesOnly;

	public QuoteFormat(String pattern, String escape, boolean quoteTables, boolean quoteSchemas,
			boolean quoteColumns, boolean quoteAliases, boolean spacesOnly) {
		this.pattern = pattern;
		this.quoteTables = quoteTables;
		this.quoteSchemas = quoteSchemas;
		this.quoteColumns = quoteColumns;
		this.spacesOnly = spacesOnly;
	}
}
