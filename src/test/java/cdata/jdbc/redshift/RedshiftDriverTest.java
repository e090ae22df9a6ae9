package cdata.jdbc.redshift;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedshiftDriverTest {
	/**
	 * Settings are semicolon-separated Key=Value pairs after the prefix; the trailing ';' lets
	 * extra settings be appended directly.
	 */
	static final String URL = "jdbc:redshift:Server=127.0.0.1;Port=5432;User=rs_md5;Password=rs_secret;Database=postgres;";

	static Connection open(String extra) throws SQLException {
		return DriverManager.getConnection(URL + extra);
	}

	static int exec(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement()) {
			// Returns -1 when the statement produced a result set, and the update count otherwise.
			return s.execute(sql) ? -1 : s.getUpdateCount();
		}
	}

	/**
	 * Reads label from every remaining row, then closes the result set.
	 */
	static List<String> column(ResultSet rs, String label) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(label));
		}
		rs.close();
		return values;
	}

	/**
	 * Returns the first column of the first row, and fails the test if there is no row.
	 */
	static String scalar(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	void driverFindsBothPrefixesOnly() throws Exception {
		Class.forName("cdata.jdbc.redshift.RedshiftDriver");
		// Both jdbc:redshift: and the upper-case three-part prefix resolve to the same driver
		// class. A PostgreSQL URL finds no driver, and connect returns null for it.
		Driver driver = DriverManager.getDriver("jdbc:redshift:Server=x;");
		assertTrue(driver instanceof RedshiftDriver);
		assertSame(driver.getClass(), DriverManager.getDriver("JDBC:CData:Redshift:Server=x;").getClass());
		assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:postgresql://x/y"));
		assertThrows(SQLException.class, () -> DriverManager.getDriver(null));
		assertNull(driver.connect("jdbc:postgresql://x/y", new Properties()));
	}

	@Test
	void connectWithPasswordsSslAndTimeZone() throws Exception {
		Properties props = new Properties();
		props.setProperty("Use SSL", "true");
		props.setProperty("ssl_server_cert", "*");
		props.setProperty("TimeZone", "Europe/Paris");
		props.setProperty("ConnectOnOpen", "false");
		// The URL's Time_Zone and ConnectOnOpen=true win over TimeZone and ConnectOnOpen=false in
		// Properties. Spaced or underscored names such as 'Use SSL' and Time_Zone are accepted.
		try (Connection c = DriverManager.getConnection(URL + "ConnectOnOpen=true;Time_Zone=Asia/Tokyo;", props)) {
			assertEquals("Asia/Tokyo", scalar(c, "SHOW TIME ZONE"));
			assertEquals("t", scalar(c, "SELECT ssl FROM pg_stat_ssl WHERE pid = pg_backend_pid()").substring(0, 1));
		}
		// Connecting as the second user must also succeed, and current_user confirms which user
		// logged in.
		try (Connection c = DriverManager.getConnection(URL.replace("rs_md5", "rs_clear"))) {
			assertEquals("rs_clear", scalar(c, "SELECT current_user"));
		}
		// An unknown setting fails at connect, and the message names it in lower case.
		SQLException unknown = assertThrows(SQLException.class, () -> open("Colour=blue;"));
		assertTrue(unknown.getMessage().contains("colour"), unknown.getMessage());
		// ConnectOnOpen=true makes a bad password or a port with no server fail inside
		// getConnection. Timeout=3 bounds the wait, and the message names the port.
		SQLException password = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(URL.replace("rs_secret", "wrong") + "ConnectOnOpen=true;"));
		assertTrue(password.getMessage().contains("password"), password.getMessage());
		SQLException port = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(URL.replace("5432", "5499") + "ConnectOnOpen=true;Timeout=3;"));
		assertTrue(port.getMessage().contains("5499"), port.getMessage());
	}

	@Test
	void clientCertificateStoreFromFileOrStream(@TempDir File dir) throws Exception {
		File pfx = new File(dir, "client.pfx");
		// keytool creates a fresh PKCS12 store holding one RSA key pair; its output is discarded,
		// and exit code 0 confirms the store was written.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "c",
				"-keyalg", "RSA", "-dname", "CN=client", "-storetype", "PKCS12", "-keystore", pfx.getPath(), "-storepass",
				"secret123").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
		String ssl = URL + "UseSSL=true;SSLServerCert=*;ConnectOnOpen=true;SSLClientCertPassword=secret123;";
		// Without a type the store is a PFX file; a stream in Properties is read as a blob store.
		DriverManager.getConnection(ssl + "SSLClientCert=" + pfx.getPath() + ";").close();
		Properties props = new Properties();
		props.setProperty("SSLClientCertType", "PFXBLOB");
		try (InputStream in = new FileInputStream(pfx)) {
			// put is used because setProperty accepts only strings; the stream must stay open
			// until the connection is made.
			props.put("SSLClientCert", in);
			DriverManager.getConnection(ssl, props).close();
		}
	}

	@Test
	void queryConvertsByColumnType() throws Exception {
		try (Connection c = open(""); Statement s = c.createStatement()) {
			// Two rows via UNION ALL: the second row gives most columns a false, zero or NULL
			// case, while the first row's literals set the column types.
			ResultSet rs = s.executeQuery("SELECT 42 AS i, 12345678901 AS l, 12.50::numeric(6,2) AS n, '$1,234.56'::money AS m,"
					+ " 'ab'::char(5) AS c, true AS b, DATE '2024-02-29' AS d, TIMESTAMP '2024-02-29 13:14:15' AS ts,"
					+ " NULL::int AS z, TIME '10:11:12.345' AS t UNION ALL SELECT 7, 1, 0, '0'::money, 'x', false, NULL, NULL, 1, NULL");
			ResultSetMetaData md = rs.getMetaData();
			assertEquals(10, md.getColumnCount());
			assertEquals("i", md.getColumnLabel(1));
			assertEquals(Types.INTEGER, md.getColumnType(1));
			assertEquals(Types.BOOLEAN, md.getColumnType(6));
			assertTrue(rs.next());
			// Labels match regardless of case, so 'I' finds i. numeric 12.50 read as an int gives
			// 12, money text becomes 1234.56, and char(5) padding is dropped.
			assertEquals(42, rs.getInt("I"));
			assertEquals(12345678901L, rs.getLong(2));
			assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("n"));
			assertEquals(12, rs.getInt("n"));
			assertEquals(new BigDecimal("1234.56"), rs.getBigDecimal("m"));
			assertEquals("ab", rs.getString("c"));
			assertTrue(rs.getBoolean("b"));
			assertEquals(java.sql.Date.valueOf("2024-02-29"), rs.getDate("d"));
			assertEquals(java.sql.Timestamp.valueOf("2024-02-29 13:14:15"), rs.getTimestamp("ts"));
			// getInt on SQL NULL returns 0, and wasNull tells it apart from a real zero.
			assertEquals(0, rs.getInt("z"));
			assertTrue(rs.wasNull());
			// Milliseconds survive: the .345 fraction adds 345 ms to the whole-second time.
			assertEquals(java.sql.Time.valueOf("10:11:12").getTime() + 345, rs.getTime("t").getTime());
			assertTrue(rs.next());
			assertFalse(rs.getBoolean(6));
			assertNull(rs.getDate(7));
			assertFalse(rs.next());
			// Server errors surface as SQLException carrying the server's text, and getArray is
			// not supported.
			SQLException bad = assertThrows(SQLException.class, () -> s.executeQuery("SELEC 1"));
			assertTrue(bad.getMessage().contains("syntax error"), bad.getMessage());
			assertThrows(SQLFeatureNotSupportedException.class, () -> s.executeQuery("SELECT 1").getArray(1));
		}
	}

	@Test
	void queryPassthroughOffRendersAgain(@TempDir File dir) throws Exception {
		File log = new File(dir, "pass.log");
		for (String pass : new String[] { "true", "false" }) {
			// With QueryPassthrough=true the SQL is logged as written. With false the driver
			// renders it again and quotes the table name. Both connections write to the same log
			// file, so both forms can be checked afterwards.
			try (Connection c = open("QueryPassthrough=" + pass + ";Verbosity=3;Logfile=" + log.getPath() + ";")) {
				exec(c, "DROP TABLE IF EXISTS jdbc_pass");
				exec(c, "CREATE TABLE jdbc_pass (id int)");
				exec(c, "INSERT INTO jdbc_pass VALUES (" + (pass.equals("true") ? 1 : 2) + ")");
				assertEquals(pass.equals("true") ? "1" : "2", scalar(c, "SELECT id FROM jdbc_pass WHERE id > 0"));
			}
		}
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("Executing query: SELECT id FROM jdbc_pass WHERE id > 0"), text);
		assertTrue(text.contains("Executing query: SELECT id FROM \"jdbc_pass\" WHERE id > 0"), text);
	}

	@Test
	void updatesCountAndReadonlyRefusesWrites() throws Exception {
		try (Connection c = open("")) {
			// DROP reports an update count of 0.
			assertEquals(0, exec(c, "DROP TABLE IF EXISTS jdbc_upd"));
			exec(c, "CREATE TABLE jdbc_upd (id int, name varchar(10))");
			assertEquals(2, exec(c, "INSERT INTO jdbc_upd VALUES (1, 'a'), (2, 'b')"));
			try (Statement s = c.createStatement()) {
				assertEquals(2, s.executeUpdate("UPDATE jdbc_upd SET name = 'c'"));
				assertEquals(1, s.executeUpdate("DELETE FROM jdbc_upd WHERE id = 1"));
			}
		}
		// A Readonly=true connection can read but refuses DELETE, naming Readonly in its message,
		// and refuses DROP; a later plain connection still sees the one row.
		try (Connection c = open("Readonly=true;")) {
			assertTrue(c.isReadOnly());
			assertEquals("1", scalar(c, "SELECT count(*) FROM jdbc_upd"));
			SQLException e = assertThrows(SQLException.class, () -> exec(c, "DELETE FROM jdbc_upd"));
			assertTrue(e.getMessage().contains("Readonly"), e.getMessage());
			assertThrows(SQLException.class, () -> exec(c, "DROP TABLE jdbc_upd"));
		}
		try (Connection c = open("")) {
			assertEquals("1", scalar(c, "SELECT count(*) FROM jdbc_upd"));
		}
	}

	@Test
	void preparedStatementsRunMoreThanOnce() throws Exception {
		// Both AllowPreparedStatement values must give the same results, each statement runs twice
		// with new parameters, and 'it's' checks that the quote survives.
		for (String allow : new String[] { "true", "false" }) {
			try (Connection c = open("AllowPreparedStatement=" + allow + ";")) {
				exec(c, "DROP TABLE IF EXISTS jdbc_prep");
				exec(c, "CREATE TABLE jdbc_prep (id int, name varchar(20), d date, amount numeric(8,2))");
				PreparedStatement ins = c.prepareStatement("INSERT INTO jdbc_prep VALUES (?, ?, ?, ?)");
				ins.setInt(1, 1);
				ins.setString(2, "it's");
				ins.setDate(3, java.sql.Date.valueOf("2024-01-02"));
				ins.setBigDecimal(4, new BigDecimal("3.25"));
				assertEquals(1, ins.executeUpdate());
				ins.setInt(1, 2);
				// Only parameter 2 changes; the date and amount set for the first run are reused
				// by the second.
				ins.setNull(2, Types.VARCHAR);
				assertEquals(1, ins.executeUpdate());
				PreparedStatement sel = c.prepareStatement("SELECT name, d, amount FROM jdbc_prep WHERE id = ?");
				sel.setInt(1, 1);
				ResultSet rs = sel.executeQuery();
				assertTrue(rs.next());
				assertEquals("it's", rs.getString(1));
				assertEquals(java.sql.Date.valueOf("2024-01-02"), rs.getDate(2));
				assertEquals(new BigDecimal("3.25"), rs.getBigDecimal(3));
				sel.setInt(1, 2);
				rs = sel.executeQuery();
				assertTrue(rs.next());
				assertNull(rs.getString(1));
			}
		}
	}

	@Test
	void batchesCountEachRowInSubmissions(@TempDir File dir) throws Exception {
		File log = new File(dir, "batch.log");
		// BatchSize=2 turns the five queued rows into two two-row INSERTs plus a last single-row
		// one, so $5 never appears. executeBatch still reports 1 per row.
		try (Connection c = open("BatchSize=2;Verbosity=3;Logfile=" + log.getPath() + ";")) {
			exec(c, "DROP TABLE IF EXISTS jdbc_batch");
			exec(c, "CREATE TABLE jdbc_batch (id int PRIMARY KEY, name varchar(10))");
			PreparedStatement ps = c.prepareStatement("INSERT INTO jdbc_batch VALUES (?, ?)");
			for (int i = 1; i <= 5; i++) {
				ps.setInt(1, i);
				ps.setString(2, "n" + i);
				ps.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, ps.executeBatch());
			String text = Files.readString(log.toPath());
			// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
			// number of matches.
			assertEquals(2, text.split("INSERT INTO \"jdbc_batch\" VALUES \\(\\$1, \\$2\\), \\(\\$3, \\$4\\)\n", -1).length - 1, text);
			assertFalse(text.contains("$5"), text);
			Statement s = c.createStatement();
			s.addBatch("UPDATE jdbc_batch SET name = 'x' WHERE id <= 2");
			s.addBatch("INSERT INTO jdbc_batch VALUES (6, 'n6')");
			s.addBatch("DELETE FROM jdbc_batch WHERE id = 5");
			// A plain statement batch runs each SQL in order: two rows updated, one inserted and
			// one deleted, which leaves five rows.
			assertArrayEquals(new int[] { 2, 1, 1 }, s.executeBatch());
			assertEquals("5", scalar(c, "SELECT count(*) FROM jdbc_batch"));
			ps.setInt(1, 7);
			ps.setString(2, "n7");
			ps.addBatch();
			ps.setInt(1, 1);
			ps.addBatch();
			// Row 7 is new but id 1 already exists, so the batch fails and names the primary-key
			// constraint.
			BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
			assertTrue(e.getMessage().contains("jdbc_batch_pkey"), e.getMessage());
		}
		// The rows after a failing one do not run, in one statement's rows and across statements.
		try (Connection c = open("")) {
			Statement s = c.createStatement();
			PreparedStatement up = c.prepareStatement("UPDATE jdbc_batch SET id = ? WHERE id = ?");
			for (Statement batch : new Statement[] { s, up }) {
				exec(c, "DELETE FROM jdbc_batch");
				exec(c, "INSERT INTO jdbc_batch VALUES (10, 'a'), (20, 'b'), (30, 'c'), (40, 'd')");
				// The second update moves 20 to 30, which already exists, so it fails. Only the
				// first update (10 to 11) runs, and the third is skipped, leaving 11,20,30,40.
				for (int[] row : new int[][] { { 11, 10 }, { 30, 20 }, { 41, 40 } }) {
					if (batch == up) {
						up.setInt(1, row[0]);
						up.setInt(2, row[1]);
						up.addBatch();
					} else {
						s.addBatch("UPDATE jdbc_batch SET id = " + row[0] + " WHERE id = " + row[1]);
					}
				}
				BatchUpdateException e = assertThrows(BatchUpdateException.class, batch::executeBatch);
				assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
				assertEquals("11,20,30,40", scalar(c, "SELECT string_agg(id::text, ',' ORDER BY id) FROM jdbc_batch"));
			}
		}
	}

	@Test
	void transactionsCommitAndRollBack() throws Exception {
		try (Connection c = open("")) {
			exec(c, "DROP TABLE IF EXISTS jdbc_tx");
			exec(c, "CREATE TABLE jdbc_tx (id int)");
			// commit and rollback are refused while auto-commit is on.
			SQLException e = assertThrows(SQLException.class, c::commit);
			assertTrue(e.getMessage().contains("auto-commit"), e.getMessage());
			assertThrows(SQLException.class, c::rollback);
			// Row 1 is rolled back and row 2 committed. Row 3 stays uncommitted, so another
			// connection sees only 2 until setAutoCommit(true) commits it.
			c.setAutoCommit(false);
			exec(c, "INSERT INTO jdbc_tx VALUES (1)");
			c.rollback();
			exec(c, "INSERT INTO jdbc_tx VALUES (2)");
			c.commit();
			exec(c, "INSERT INTO jdbc_tx VALUES (3)");
			try (Connection other = open("")) {
				assertEquals("2", scalar(other, "SELECT string_agg(id::text, ',') FROM jdbc_tx"));
			}
			c.setAutoCommit(true);
			assertEquals("2,3", scalar(c, "SELECT string_agg(id::text, ',' ORDER BY id) FROM jdbc_tx"));
		}
	}

	@Test
	void cancelAndQueryTimeoutStopASleep() throws Exception {
		try (Connection c = open(""); Statement s = c.createStatement()) {
			long start = System.currentTimeMillis();
			// Another thread cancels after one second, and the 30-second sleep must end well
			// within 10 seconds.
			new Thread(() -> {
				try {
					Thread.sleep(1000);
					s.cancel();
				} catch (Exception e) {
				}
			}).start();
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT pg_sleep(30)").next());
			assertTrue(System.currentTimeMillis() - start < 10000, e.getMessage());
			// The cancel ends with the query it stopped: the next ones run.
			for (int i = 0; i < 6; i++) {
				assertEquals("1", scalar(c, "SELECT 1 FROM pg_sleep(0.05)"));
			}
			// A one-second query timeout stops the same sleep, and the connection stays usable
			// afterwards.
			s.setQueryTimeout(1);
			start = System.currentTimeMillis();
			assertThrows(SQLException.class, () -> s.executeQuery("SELECT pg_sleep(30)").next());
			assertTrue(System.currentTimeMillis() - start < 10000);
			assertEquals("1", scalar(c, "SELECT 1"));
		}
	}

	@Test
	void metadataListsRestrictedTablesColumnsAndKeys() throws Exception {
		try (Connection c = open("")) {
			exec(c, "DROP VIEW IF EXISTS jdbc_meta_v");
			exec(c, "DROP TABLE IF EXISTS jdbc_meta_child");
			exec(c, "DROP TABLE IF EXISTS jdbc_meta");
			exec(c, "CREATE TABLE jdbc_meta (id int PRIMARY KEY, name varchar(30) NOT NULL, price numeric(10,2))");
			exec(c, "CREATE TABLE jdbc_meta_child (id int PRIMARY KEY, meta_id int REFERENCES jdbc_meta(id))");
			exec(c, "CREATE VIEW jdbc_meta_v AS SELECT id FROM jdbc_meta");
			DatabaseMetaData md = c.getMetaData();
			assertTrue(column(md.getCatalogs(), "TABLE_CAT").contains("postgres"));
			assertTrue(column(md.getSchemas(), "TABLE_SCHEM").contains("public"));
			// The backslash makes '_' literal in the name pattern. The listing includes the view
			// and is ordered by name, while a VIEW type filter keeps only jdbc_meta_v.
			assertEquals(List.of("jdbc_meta", "jdbc_meta_child", "jdbc_meta_v"),
					column(md.getTables(null, "public", "jdbc\\_meta%", null), "TABLE_NAME"));
			assertEquals(List.of("jdbc_meta_v"), column(md.getTables(null, "public", "jdbc_meta%", new String[] { "VIEW" }), "TABLE_NAME"));
			ResultSet cols = md.getColumns(null, "public", "jdbc_meta", null);
			assertTrue(cols.next());
			assertEquals("id", cols.getString("COLUMN_NAME"));
			assertEquals(Types.INTEGER, cols.getInt("DATA_TYPE"));
			assertTrue(cols.next());
			// Columns come in table order: name is varchar(30) and NOT NULL, then price,
			// numeric(10,2), reports DECIMAL with 2 digits.
			assertEquals(30, cols.getInt("COLUMN_SIZE"));
			assertEquals(DatabaseMetaData.columnNoNulls, cols.getInt("NULLABLE"));
			assertTrue(cols.next());
			assertEquals(Types.DECIMAL, cols.getInt("DATA_TYPE"));
			assertEquals(2, cols.getInt("DECIMAL_DIGITS"));
			assertEquals(List.of("id"), column(md.getPrimaryKeys(null, "public", "jdbc_meta"), "COLUMN_NAME"));
			assertEquals(List.of("id"), column(md.getPrimaryKeys("postgres", "public", "jdbc_meta"), "COLUMN_NAME"));
			// A catalog other than the connected database yields no columns, while naming the
			// connected one behaves like null.
			assertEquals(List.of(), column(md.getColumns("template1", "public", "jdbc_meta", null), "COLUMN_NAME"));
			ResultSet fk = md.getImportedKeys(null, "public", "jdbc_meta_child");
			assertTrue(fk.next());
			assertEquals("meta_id", fk.getString("FKCOLUMN_NAME"));
			assertEquals("jdbc_meta", fk.getString("PKTABLE_NAME"));
			assertEquals("id", fk.getString("PKCOLUMN_NAME"));
			assertTrue(md.supportsGroupBy());
			assertTrue(md.supportsFullOuterJoins());
			assertTrue(md.supportsBatchUpdates());
		}
		// The Tables and Views settings restrict listings to the named objects; the view is given
		// with its schema.
		try (Connection c = open("Tables=jdbc_meta_child;Views=public.jdbc_meta_v;")) {
			assertEquals(List.of("jdbc_meta_child", "jdbc_meta_v"),
					column(c.getMetaData().getTables(null, null, "jdbc%", null), "TABLE_NAME"));
		}
	}

	@Test
	void poolHandsBackClosedConnections() throws Exception {
		// With a pool of one, a second open waits about one second (PoolWaitTime=1) and then
		// fails. Closing the first connection hands back its server session, as the same backend
		// pid shows, with auto-commit restored and old statements closed.
		String pooled = "UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1;PoolIdleTimeout=60;";
		Connection first = open(pooled);
		String pid = scalar(first, "SELECT pg_backend_pid()");
		long start = System.currentTimeMillis();
		SQLException e = assertThrows(SQLException.class, () -> open(pooled));
		assertTrue(System.currentTimeMillis() - start >= 900, e.getMessage());
		first.setAutoCommit(false);
		Statement old = first.createStatement();
		first.close();
		try (Connection second = open(pooled)) {
			assertEquals(pid, scalar(second, "SELECT pg_backend_pid()"));
			assertTrue(second.getAutoCommit());
			SQLException closed = assertThrows(SQLException.class, () -> old.executeQuery("SELECT 1"));
			assertTrue(closed.getMessage().contains("not open"), closed.getMessage());
		}
		// A connection without pooling gets its own backend.
		try (Connection unpooled = open("")) {
			assertNotEquals(pid, scalar(unpooled, "SELECT pg_backend_pid()"));
		}
		// With PoolIdleTimeout=1, a session left idle for 1.5 seconds is discarded, so the next
		// open gets a new backend.
		String idle = "UseConnectionPooling=true;PoolIdleTimeout=1;";
		Connection third = open(idle);
		pid = scalar(third, "SELECT pg_backend_pid()");
		third.close();
		Thread.sleep(1500);
		try (Connection fourth = open(idle)) {
			assertNotEquals(pid, scalar(fourth, "SELECT pg_backend_pid()"));
		}
	}

	@Test
	void propertyInfoTakesUrlValuesOverInfo() throws Exception {
		Properties info = new Properties();
		info.setProperty("port", "5440");
		info.setProperty("timeout", "9");
		// Port in the URL overrides port in info. 'Use SSL' and Firewall_Type map to UseSSL and
		// FirewallType, and timeout comes from info because the URL does not set it.
		DriverPropertyInfo[] props = new RedshiftDriver().getPropertyInfo("JDBC:REDSHIFT:Port=5441;Use SSL=true;Firewall_Type=SOCKS5;", info);
		DriverPropertyInfo port = null, timeout = null, firewall = null, user = null, ssl = null;
		for (DriverPropertyInfo p : props) {
			switch (p.name) {
			case "Port": port = p; break;
			case "Timeout": timeout = p; break;
			case "FirewallType": firewall = p; break;
			case "User ": user = p; break;
			case "UseSSL": ssl = p; break;
			}
		}
		assertEquals("5441", port.value);
		assertEquals("true", ssl.value);
		assertEquals("SOCKS5", firewall.value);
		assertTrue(port.required);
		assertEquals("9", timeout.value);
		assertNotNull(timeout.description);
		assertArrayEquals(new String[] { "NONE", "TUNNEL", "SOCKS4", "SOCKS5" }, firewall.choices);
		assertNotNull(user);
		// With a null URL the info values are used, and entry 2 carries the port.
		assertEquals("5440", new RedshiftDriver().getPropertyInfo(null, info)[2].value);
	}

	@Test
	void runtimeKeyIsRefused() throws Exception {
		assertEquals("", RedshiftDriver.getRTK());
		assertFalse(RedshiftDriver.checkRTK("anything"));
	}

	@Test
	void logFileKeepsPasswordsOutAndRollsOver(@TempDir File dir) throws Exception {
		File log = new File(dir, "driver.log");
		// Verbosity 3 with MaxLogFileSize=1000 fills more than one log file over five queries. The
		// log shows the server setting but neither password.
		String url = URL.replace("rs_md5", "rs_clear") + "FirewallPassword=fw_secret;Logfile=" + log.getPath()
				+ ";Verbosity=3;MaxLogFileSize=1000;";
		try (Connection c = DriverManager.getConnection(url)) {
			for (int i = 0; i < 5; i++) {
				scalar(c, "SELECT " + i);
			}
		}
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("Server=127.0.0.1"), text);
		assertFalse(text.contains("rs_secret") || text.contains("fw_secret"), text);
		assertTrue(dir.listFiles().length > 1);
	}
}
