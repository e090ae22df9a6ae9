/*
 * Lists the tables (relkind r, p) or the views (v, m) of a catalog and schema pattern, with their
 * comments, as TableInfo objects sorted by schema and name. Without a schema the system schemas are
 * left out.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

class TableListingQuery extends MetadataQuery {
	private final boolean views;

	TableListingQuery(String catalog, String schema, PgConnection connection, boolean views) {
		super(buildQuery(catalog, schema, views), connection);
		this.views = views;
	}

	private static String buildQuery(String catalog, String schema, boolean views) {
		StringBuilder sb = new StringBuilder(
				"SELECT current_database(), n.nspname, c.relname, d.description\n"
						+ "FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace\n"
						+ "LEFT JOIN pg_catalog.pg_description d ON d.objoid = c.oid AND d.objsubid = 0\n"
						+ "WHERE c.relkind IN ").append(views ? "('v', 'm')" : "('r', 'p')").append(" AND ");
		appendColumnFilter(sb, "current_database()", catalog, "").append(" AND ");
		if (StringUtil.isNullOrEmpty(schema)) {
			appendSchemaFilter(sb, "n.nspname");
		} else {
			appendColumnFilter(sb, "nspname", schema, "n.");
		}
		return sb.append("\nORDER BY n.nspname, c.relname").toString();
	}

	public TableInfo[] getTables() throws Exception {
		execute(-1);
		List<TableInfo> list = new ArrayList<TableInfo>();
		while (next()) {
			list.add(new TableInfo((String) getValue(0), (String) getValue(1), (String) getValue(2),
					views ? "VIEW" : "TABLE", (String) getValue(3)));
		}
		return list.toArray(new TableInfo[list.size()]);
	}
}
