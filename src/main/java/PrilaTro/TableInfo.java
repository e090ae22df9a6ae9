/*
 * One table or view of the catalog: catalog, schema, name, type (TABLE or VIEW) and comment.
 */
package PrilaTro;

public class TableInfo {
	private final String catalog, schema, name, type, description;

	public TableInfo(String catalog, String schema, String name, String type, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getName() { return name; }
	public String getType() { return type; }
	public String getDescription() { return description; }
}
