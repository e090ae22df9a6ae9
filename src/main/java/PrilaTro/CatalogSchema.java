/*
 * One schema of a catalog, with its comment; its name is the schema's.
 */
package PrilaTro;

public class CatalogSchema {
	private final String catalog, schema, description;

	public CatalogSchema(String catalog, String schema, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.description = description;
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getName() { return schema; }
	public String getDescription() { return description; }
}
