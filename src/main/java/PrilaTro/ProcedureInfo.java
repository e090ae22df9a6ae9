/*
 * One function or procedure: catalog, schema, name, type (FUNCTION or PROCEDURE), description
 * (the source text) and extra properties.
 */
package PrilaTro;

import java.util.Hashtable;

public class ProcedureInfo {
	private final String catalog, schema, name, type, description;
	private final Hashtable extraInfo;

	public ProcedureInfo(String catalog, String schema, String name, String type, String description,
			Hashtable extraInfo) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description;
		this.extraInfo = extraInfo;
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getName() { return name; }
	public String getType() { return type; }
	public String getDescription() { return description; }
	public Hashtable getExtraInfo() { return extraInfo; }
}
