/*
 * Runs PgsqlDataAccess against the local PostgreSQL the way the provider does: open and close,
 * statements with and without parameters, prepared commands, batches, transactions and the catalog.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PgsqlDataAccessTest {
	private ConnectionProperties properties;
	private PgsqlDataAccess access;

	private static ConnectionProperties local() {
		ConnectionProperties p = new ConnectionProperties();
		p.setProperty("Server", "127.0.0.1");
		p.setProperty("Port", "5432");
		p.setProperty("User", "rs_md5");
		p.setProperty("Password", "rs_secret");
		p.setProperty("Database", "postgres");
		return p;
	}

	@BeforeEach
	void open() throws Exception {
		properties = local();
		access = new PgsqlDataAccess();
		access.setProperties(properties);
		access.open();
		run("DROP TABLE IF EXISTS access_items CASCADE");
		run("CREATE TABLE access_items (id int PRIMARY KEY, name text, qty int)");
	}

	@AfterEach
	void close() throws Exception {
		access.close();
	}

	private CommandResult run(String sql, Object... values) throws Exception {
		ParameterValues args = new ParameterValues();
		for (Object v : values) {
			args.add(v);
		}
		return access.execute(new StatementRequest(sql), args, 0);
	}

	private static List<String> rows(CommandResult result) throws Exception {
		RowSource rs = result.getRowSource();
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < rs.getColumnCount(); i++) {
				row.append(i > 0 ? "|" : "").append(rs.getRowValue(i));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	private static ParameterValues values(Object... values) {
		ParameterValues args = new ParameterValues();
		for (Object v : values) {
			args.add(v);
		}
		return args;
	}

	@Test
	void openCloseReopenTerminate() throws Exception {
		PgsqlDataAccess other = new PgsqlDataAccess();
		other.setProperties(local());
		DataAccessException refused = assertThrows(DataAccessException.class,
				() -> other.execute(new StatementRequest("SELECT 1"), null, 0));
		assertEquals("The connection is not open.", refused.getMessage());
		assertThrows(DataAccessException.class, () -> other.getAutoCommit());
		assertThrows(DataAccessException.class, () -> other.executeBatch());
		other.testConnection();

		assertThrows(DataAccessException.class, () -> access.open());
		access.close();
		assertThrows(DataAccessException.class, () -> access.getTableNames());
		access.open();
		assertEquals(Arrays.asList("1"), rows(run("SELECT 1")));
		access.terminate();
		assertThrows(DataAccessException.class, () -> run("DELETE FROM access_items"));
		access.close();
		access.open();

		ConnectionProperties wrong = local();
		wrong.setProperty("Password", "not_it");
		other.setProperties(wrong);
		Exception e = assertThrows(Exception.class, () -> other.testConnection());
		assertTrue(e.getMessage().contains("password"), e.getMessage());
		assertThrows(Exception.class, () -> other.open());
		assertThrows(DataAccessException.class, () -> other.getAutoCommit());
		// a session whose startup fails after the handshake is ended, not left open
		ConnectionProperties zone = local();
		zone.setProperty("TimeZone", "No/Where");
		other.setProperties(zone);
		assertThrows(Exception.class, () -> other.open());
		Thread.sleep(300);
		assertEquals(Arrays.asList("0"),
				rows(run("SELECT count(*) FROM pg_stat_activity WHERE query = ?", "SET TIME ZONE 'No/Where'")));
	}

	@Test
	void statementsWithAndWithoutParameters() throws Exception {
		assertEquals(1, run("INSERT INTO access_items VALUES (1, 'one', 10)").getRowSource().getUpdateCount());
		assertEquals(1, run("INSERT INTO access_items (id, name, qty) VALUES (?, ?, ?)", 2, "two?", 20)
				.getRowSource().getUpdateCount());
		assertEquals(1, run("INSERT INTO access_items (id, name) VALUES (?, 'it''s -- ?')", 3)
				.getRowSource().getUpdateCount());
		assertEquals(2, run("UPDATE access_items SET qty = qty + ? WHERE id < ?", 1, 3).getRowSource()
				.getUpdateCount());
		assertEquals(1, run("UPDATE access_items SET name = 'x' WHERE id = 1").getRowSource().getUpdateCount());
		assertEquals(Arrays.asList("1|x|11", "2|two?|21", "3|it's -- ?|null"),
				rows(run("SELECT id, name, qty FROM access_items /* ? */ ORDER BY id")));
		assertEquals(Arrays.asList("2|two?|?"),
				rows(run("SELECT i.id, i.name, '?' FROM access_items i WHERE i.name LIKE ? AND id > ?", "tw%", 1)));
		assertEquals(1, run("DELETE FROM access_items WHERE id = ?", 3).getRowSource().getUpdateCount());
		assertEquals(2, run("DELETE FROM access_items").getRowSource().getUpdateCount());

		DataAccessException bad = assertThrows(DataAccessException.class, () -> run("SELECT nope FROM access_items"));
		assertTrue(bad.getMessage().contains("nope"), bad.getMessage());
		assertThrows(DataAccessException.class, () -> run("SELECT 'open"));
	}

	@Test
	void originalTextKeptOrRenderedAgain() throws Exception {
		String own = "SELECT query FROM pg_stat_activity WHERE pid = pg_backend_pid()";
		assertEquals(Arrays.asList("SELECT query FROM \"pg_stat_activity\" WHERE pid = pg_backend_pid()"),
				rows(run(own)));
		properties.setProperty("QueryPassthrough", "true");
		assertEquals(Arrays.asList(own), rows(run(own)));
		properties.setProperty("QueryPassthrough", "false");
		// Nothing in a statement without a FROM clause is rendered anew: it goes as written.
		assertEquals(Arrays.asList("select (SELECT query FROM pg_stat_activity WHERE pid = pg_backend_pid())"),
				rows(run("select (SELECT query FROM pg_stat_activity WHERE pid = pg_backend_pid())")));

		// With a parameter the query is prepared, and a join on pg_catalog renders with PgSQLSys.
		assertEquals(Arrays.asList("SELECT a.query FROM pg_stat_activity a JOIN pg_catalog.pg_database d"
				+ " ON d.oid = a.datid WHERE a.pid = pg_backend_pid() AND d.datname = $1"),
				rows(run("SELECT a.query FROM pg_stat_activity a JOIN pg_catalog.pg_database d"
						+ " ON d.oid = a.datid WHERE a.pid = pg_backend_pid() AND d.datname = ?", "postgres")));
		run("INSERT INTO access_items VALUES (1, 'a', 0)");
		assertEquals(Arrays.asList("SELECT a.query FROM \"pg_stat_activity\" a, \"access_items\" i"
				+ " WHERE a.pid = pg_backend_pid() AND $1 = 1 LIMIT 1"),
				rows(run("SELECT a.query FROM pg_stat_activity a, Access_Items i"
						+ " WHERE a.pid = pg_backend_pid() AND ? = 1 LIMIT 1", 1)));
		// A FROM clause beyond the model (a subquery) goes as written.
		String subquery = "SELECT a.query FROM pg_stat_activity a LEFT JOIN (SELECT 1 AS n) z ON true"
				+ " WHERE a.pid = pg_backend_pid()";
		assertEquals(Arrays.asList(subquery), rows(run(subquery)));
	}

	@Test
	void prepareOnceExecuteTwice() throws Exception {
		run("INSERT INTO access_items VALUES (1, 'a', 5), (2, 'b', 6)");
		StatementRequest request = new StatementRequest("SELECT name FROM access_items WHERE id = ?");
		request.setCommand(access.prepare(request));
		assertEquals(Arrays.asList("a"), rows(access.execute(request, values(1), 0)));
		assertEquals(Arrays.asList("b"), rows(access.execute(request, values(2), 0)));

		DataAccessException bad = assertThrows(DataAccessException.class,
				() -> access.prepare(new StatementRequest("SELECT nope FROM access_items WHERE id = ?")));
		assertTrue(bad.getMessage().contains("nope"), bad.getMessage());
	}

	@Test
	void interleavedBatch() throws Exception {
		run("INSERT INTO access_items VALUES (1, 'a', 0)");
		CommandKey insert = new CommandKey("INSERT INTO access_items (id, name, qty) VALUES (?, ?, ? + 1)");
		CommandKey update = new CommandKey("UPDATE access_items SET qty = ? WHERE id = ?");
		access.addBatch(insert, values(10, "p", 1));
		access.addBatch(update, values(7, 1));
		access.addBatch(new CommandKey(insert.getText()), values(11, "q", 2));
		access.addBatch(update, values("seven", 1));
		access.addBatch(insert, values(12, "r", 3));
		assertEquals(5, access.getBatchCount());

		int[] counts = access.executeBatch();
		assertArrayEquals(new int[] { 1, 1, 1, 1, Statement.EXECUTE_FAILED }, counts);
		assertEquals(1, access.getUpdateCount(3));
		assertEquals(0, access.getUpdateCount(5));
		assertNull(access.getBatchError(3));
		assertTrue(access.getBatchError(4).getMessage().contains("seven"));
		assertNull(access.getBatchError(-1));
		assertEquals(11, access.paramsAt(1).get(0));
		assertEquals(7, access.paramsAt(3).get(0));
		assertNull(access.paramsAt(5));
		assertEquals(Arrays.asList("1|a|7", "10|p|2", "11|q|3", "12|r|4"),
				rows(run("SELECT * FROM access_items ORDER BY id")));

		// A duplicate key fails the INSERT rows sent with it; they are all reported.
		access.clearBatch();
		assertEquals(0, access.executeBatch().length);
		access.addBatch(insert, values(20, "s", 0));
		access.addBatch(insert, values(10, "dup", 0));
		assertArrayEquals(new int[] { Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED },
				access.executeBatch());
		assertTrue(access.getBatchError(1).getMessage().contains("duplicate"));

		// An INSERT of several VALUES rows, and one without parameters, run row by row.
		access.clearBatch();
		access.addBatch(new CommandKey("INSERT INTO access_items VALUES (30, 'x', 0), (31, 'y', 0)"));
		access.addBatch(new CommandKey("INSERT INTO access_items VALUES (32, 'z', 0)"));
		assertArrayEquals(new int[] { 2, 1 }, access.executeBatch());

		assertThrows(DataAccessException.class, () -> access.addBatch(new CommandKey("INSERT 'x")));
		assertEquals(2, access.getBatchCount());
	}

	@Test
	void transactions() throws Exception {
		access.setAutoCommit(true);
		assertThrows(DataAccessException.class, () -> access.commit());
		access.setAutoCommit(false);
		assertFalse(access.getAutoCommit());
		access.beginTransaction();
		run("INSERT INTO access_items VALUES (1, 'gone', 0)");
		access.rollback();
		access.beginTransaction();
		run("INSERT INTO access_items VALUES (2, 'kept', 0)");
		access.commit();
		access.setAutoCommit(true);
		assertEquals(Arrays.asList("kept"), rows(run("SELECT name FROM access_items")));
	}

	@Test
	void catalog() throws Exception {
		run("CREATE VIEW access_items_view AS SELECT id FROM access_items");
		assertTrue(Arrays.stream(access.getSchemas(null)).anyMatch(s -> "public".equals(s.getName())));
		assertTrue(Arrays.stream(access.getTables(null, "public", null))
				.anyMatch(t -> t.getName().equals("access_items")));
		assertFalse(Arrays.stream(access.getTables(null, "public", null))
				.anyMatch(t -> t.getName().equals("access_items_view")));
		assertTrue(Arrays.stream(access.getViews(null, "public", null))
				.anyMatch(t -> t.getName().equals("access_items_view")));
		ColumnInfo[] columns = access.getColumns(null, "public", "access_items");
		assertEquals(Arrays.asList("id", "name", "qty"),
				Arrays.stream(columns).map(ColumnInfo::getColumnName).collect(java.util.stream.Collectors.toList()));
		// PgConnection.getTableNames names the entries of its catalog listing, which are schemas.
		assertTrue(Arrays.asList(access.getTableNames()).contains("public"));
		assertThrows(NotSupportedException.class, () -> access.getIndexes(null, "public", "access_items"));
		assertEquals(0, access.getFunctions(null, "public", null).length);
		assertEquals(0, access.getProcedures(null, "public", null).length);
	}
}
