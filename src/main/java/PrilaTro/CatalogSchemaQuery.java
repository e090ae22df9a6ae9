/*
 * Lists the current database together with each schema name from pg_namespace as CatalogSchema
 * objects, reading rows through a PgRowReader built for this query.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

class CatalogSchemaQuery extends MetadataQuery {
	/**
	 * Initializes a new instance of the CatalogSchemaQuery class.
	 * 
	 * @param con
	 *            the connection.
	 */
	protected CatalogSchemaQuery(PgConnection con) {
		super(catalogSql(con), con);
	}

	/**
	 * The SQL ends with an open WHERE, so appendSchemaFilter must supply the condition on the
	 * schema-name expression it is given.
	 */
	private static String catalogSql(PgConnection con) {
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		sql.append("  current_database()::information_schema.sql_identifier AS catalog_name,");
		sql.append("  n.nspname::information_schema.sql_identifier AS schema_name");
		sql.append("  FROM pg_catalog.pg_namespace n");
		sql.append("  WHERE ");

		return appendSchemaFilter(sql,
				"n.nspname::information_schema.sql_identifier").toString();
	}

	/**
	 * Reads catalog and schemas from Postgres.
	 * 
	 * @return the catalog schemas.
	 * @throws Exception
	 *             if an error occurred.
	 */
	public CatalogSchema[] getCatalogSchemas() throws Exception {
		// Rows are read until next returns false; a query with no rows gives an empty array.
		this.execute(-1);
		List list = new ArrayList();

		while (next()) {
			// Read by position, so the SELECT list order, catalog then schema, must be kept.
			String catalog = (String) getValue(0);
			String schema = (String) getValue(1);
			CatalogSchema cs = new CatalogSchema(catalog, schema, null);
			list.add(cs);
		}

		return (CatalogSchema[]) list.toArray(
				new CatalogSchema[list.size()]);
	}

	/**
	 * Creates the row reader of this query.
	 * 
	 * @param values
	 *            the bound values.
	 * @param closeOnEnd
	 *            the flag passed to the row reader.
	 * @return the row reader.
	 * @throws Exception
	 *             left unhandled.
	 */
	@Override
	protected RowSource createRowReader(QueryOptions values, boolean closeOnEnd) throws Exception {
		// closeOnEnd is passed unchanged to ResultSource along with this query's columns and
		// connection.
		return RowReaders.create(new ResultSource(closeOnEnd, getColumns(),
				getConnection(), this));
	}
}
