/*
 * Runs PgConnection's catalog calls against a live server reached through PgConnectionTest.open.
 * create() runs once before all tests and builds two tables linked by a foreign key, a column
 * comment, a view and four functions: plain, with OUT arguments, void and set-returning; drop()
 * removes the schema and closes the connection. The tests check listing order, type mapping, key
 * and reference strings, procedure column kinds, a forced server version and the row mapping of
 * ProcedureInfo.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Catalog metadata through PgConnection on objects in schema eng_cat of the local server. */
class PgCatalogTest {
	/**
	 * Shared by every test and closed only in drop(), so no test may finish it.
	 */
	static PgConnection con;

	@BeforeAll
	static void create() throws Exception {
		con = PgConnectionTest.open();
		// Dropping first lets a rerun start clean after an aborted run.
		con.query("DROP SCHEMA IF EXISTS eng_cat CASCADE");
		con.query("CREATE SCHEMA eng_cat");
		con.query("CREATE TABLE eng_cat.eng_customers (id int PRIMARY KEY, name varchar(40) NOT NULL)");
		con.query("CREATE TABLE eng_cat.eng_orders (order_id bigint PRIMARY KEY, cust_id int REFERENCES eng_cat.eng_customers(id),"
				+ " total numeric(10,2), note text)");
		con.query("COMMENT ON COLUMN eng_cat.eng_orders.note IS 'free text'");
		con.query("CREATE VIEW eng_cat.eng_big_orders AS SELECT * FROM eng_cat.eng_orders WHERE total > 100");
		con.query("CREATE FUNCTION eng_cat.eng_add(a int, b int) RETURNS int LANGUAGE sql AS 'SELECT a + b'");
		con.query("CREATE FUNCTION eng_cat.eng_split(IN a text, OUT head text, OUT tail text) LANGUAGE sql"
				+ " AS 'SELECT left(a, 1), substr(a, 2)'");
		con.query("CREATE FUNCTION eng_cat.eng_touch(x int) RETURNS void LANGUAGE sql AS 'SELECT 1'");
		con.query("CREATE FUNCTION eng_cat.eng_all_orders() RETURNS SETOF eng_cat.eng_orders LANGUAGE sql"
				+ " AS 'SELECT * FROM eng_cat.eng_orders'");
	}

	@AfterAll
	static void drop() throws Exception {
		con.query("DROP SCHEMA eng_cat CASCADE");
		con.finish();
	}

	static List<String> names(TableInfo[] tables) {
		return Arrays.stream(tables).map(TableInfo::getName).collect(Collectors.toList());
	}

	@Test
	void schemasTablesAndViews() throws Exception {
		CatalogSchema[] schemas = con.getSchemas((String) null);
		List<String> schemaNames = Arrays.stream(schemas).map(CatalogSchema::getName).collect(Collectors.toList());
		assertTrue(schemaNames.contains("eng_cat") && schemaNames.contains("public"), schemaNames.toString());
		assertFalse(schemaNames.contains("pg_catalog") || schemaNames.contains("information_schema"));
		// The catalog reported is the connected database's name, "postgres" here.
		assertEquals("postgres", schemas[0].getCatalog());
		assertTrue(Arrays.asList(con.getTableNames()).contains("eng_cat"));

		TableInfo[] tables = con.getTablesOrViews(null, "eng_cat", false);
		// Tables come back sorted by name and without the view, which only the true flag lists.
		assertEquals(Arrays.asList("eng_customers", "eng_orders"), names(tables));
		assertEquals("TABLE", tables[0].getType());
		assertEquals("eng_cat", tables[0].getSchema());
		TableInfo[] views = con.getTablesOrViews("postgres", "eng_cat", true);
		assertEquals(Arrays.asList("eng_big_orders"), names(views));
		assertEquals("VIEW", views[0].getType());
		// A catalog other than the connected database gives no rows.
		assertEquals(0, con.getTablesOrViews("other_db", "eng_cat", true).length);
		// a schema name is bound as a value, so a quote in it is only text
		assertEquals(0, con.getTablesOrViews(null, "x' OR '1'='1", false).length);
	}

	@Test
	void columnsAndPrimaryKeys() throws Exception {
		ColumnInfo[] cols = con.getColumns(null, "eng_cat", "eng_orders", null, false, false);
		// Columns come back in their order within the table.
		assertEquals(Arrays.asList("order_id", "cust_id", "total", "note"),
				Arrays.stream(cols).map(ColumnInfo::getColumnName).collect(Collectors.toList()));
		assertEquals(Types.BIGINT, cols[0].getSqlType());
		assertTrue(cols[0].isPrimaryKey());
		assertFalse(cols[1].isPrimaryKey());
		// The reference names the foreign-key column and the referenced database, schema, table
		// and column, each in brackets.
		assertEquals("[FK0_cust_id]=[postgres].[eng_cat].[eng_customers].[id]", cols[1].getReference());
		assertNull(cols[0].getReference());
		// numeric(10,2) maps to DECIMAL with precision 10 and scale 2; unbounded text maps to
		// VARCHAR with size 8190.
		assertEquals(Types.DECIMAL, cols[2].getSqlType());
		assertEquals(10, cols[2].getPrecision());
		assertEquals(2, cols[2].getScale());
		assertEquals(Types.VARCHAR, cols[3].getSqlType());
		assertEquals(8190, cols[3].getColumnSize());
		assertEquals("free text", cols[3].getDescription());
		assertEquals("text", cols[3].getAttribute("native type"));

		// the view's cust_id is no key column, and gets no reference of the table's constraint
		for (ColumnInfo c : con.getColumns(null, "eng_cat", null, null, false, false)) {
			// Across the schema, only eng_orders.cust_id may carry a reference; the column key is
			// the assertion message, so a failure names the column.
			assertEquals(c.getTableName().equals("eng_orders") && c.getColumnName().equals("cust_id"),
					c.getReference() != null, c.getKey());
		}

		ColumnInfo[] customers = con.getColumns(null, "eng_cat", "eng_customers", null, false, false);
		assertEquals(40, customers[1].getColumnSize());
		assertFalse(customers[1].isNullable());

		// getPrimaryKeys takes the table's row type OID from pg_class rather than its name, and
		// returns every column with a primary-key flag, true only for order_id.
		String rowType = PgConnectionTest.first(con, "SELECT reltype FROM pg_class WHERE relname = 'eng_orders'");
		ColumnInfo[] keys = con.getPrimaryKeys(null, "eng_cat", rowType);
		assertEquals(4, keys.length);
		assertTrue(keys[0].isPrimaryKey());
		assertFalse(keys[2].isPrimaryKey());
	}

	@Test
	void proceduresAndTheirColumns() throws Exception {
		ProcedureInfo[] procs = con.getProcedures("", "eng_cat");
		Hashtable<String, ProcedureInfo> byName = new Hashtable<>();
		for (ProcedureInfo p : procs) {
			byName.put(p.getName(), p);
		}
		assertEquals(4, byName.size());
		assertEquals("FUNCTION", byName.get("eng_add").getType());
		// eng_touch returns void, so it is listed as PROCEDURE; the description is the function
		// body.
		assertEquals("PROCEDURE", byName.get("eng_touch").getType());
		assertEquals("SELECT a + b", byName.get("eng_add").getDescription());

		ProcedureColumn[] add = con.getProcedureColumns("", "eng_cat", "eng_add");
		assertEquals(Arrays.asList("returnValue", "a", "b"),
				Arrays.stream(add).map(ProcedureColumn::getName).collect(Collectors.toList()));
		// Column kinds are the DatabaseMetaData procedureColumn values: 5 for the return value, 1
		// for IN, 4 for OUT and 3 for a result column.
		assertEquals(5, add[0].getColumnType());
		assertEquals(1, add[1].getColumnType());
		assertEquals(Types.INTEGER, add[1].getSqlType());
		// Argument keys put "@" before the argument name.
		assertEquals("[postgres].[eng_cat].[eng_add].[@a]", add[1].getKey());

		ProcedureColumn[] split = con.getProcedureColumns("", "eng_cat", "eng_split");
		// The first entry is skipped, which puts head, the first OUT argument, at index 2.
		assertEquals(Arrays.asList("a", "head", "tail"),
				Arrays.stream(split).skip(1).map(ProcedureColumn::getName).collect(Collectors.toList()));
		assertEquals(4, split[2].getColumnType());

		ProcedureColumn[] all = con.getProcedureColumns("", "eng_cat", "eng_all_orders");
		assertEquals(Arrays.asList("order_id", "cust_id", "total", "note"),
				Arrays.stream(all).map(ProcedureColumn::getName).collect(Collectors.toList()));
		// A set-returning function lists the columns of its row type as result columns, with no
		// return entry.
		assertEquals(3, all[0].getColumnType());
		// An unknown name gives an empty array, not an error.
		assertEquals(0, con.getProcedureColumns("", "eng_cat", "missing").length);

		// a 16.0 server lists OUT arguments too; the schema name is bound, so its backslash stays text
		PgConnection v16 = PgConnectionTest.open();
		// setProperty cannot be called directly, so reflection is used to set the version to 16.0
		// on a fresh connection.
		Method setProperty = PgConnection.class.getDeclaredMethod("setProperty", String.class, String.class);
		setProperty.setAccessible(true);
		setProperty.invoke(v16, "server_version", "16.0");
		assertEquals(4, v16.getProcedureColumns("", "eng_cat", "eng_split")[2].getColumnType());
		v16.query("SET standard_conforming_strings = off");
		// With standard_conforming_strings off, a spliced literal would read "\a" as "a" and match
		// eng_cat; the bound value finds nothing.
		assertEquals(0, v16.getProcedures("", "eng_c\\at").length);
		v16.finish();
	}

	@Test
	void procedureRowRoundTrip() throws Exception {
		Hashtable<String, String> extra = new Hashtable<>();
		// Extra values hold ";", "=" and a backslash, which the round trip must keep intact.
		extra.put("lang", "sql;plain");
		extra.put("a=b", "c\\d");
		ProcedureInfo info = new ProcedureInfo("postgres", "eng_cat", "eng_add", "FUNCTION", "adds", extra);
		ProcedureResultSet mapper = new ProcedureResultSet();
		// toRow flattens the info to six values in the order of getColumns(), and fromRow rebuilds
		// it from a DataRow over those columns.
		Vector row = mapper.toRow(info);
		assertEquals(6, row.size());
		ProcedureInfo back = (ProcedureInfo) mapper.fromRow(new DataRow(mapper.getColumns(), row));
		assertEquals("eng_cat", back.getSchema());
		assertEquals("eng_add", back.getName());
		assertEquals("FUNCTION", back.getType());
		assertEquals("adds", back.getDescription());
		assertEquals(extra, back.getExtraInfo());
	}
}
