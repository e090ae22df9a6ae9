package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs PgConnection against the local PostgreSQL that stands in for the cluster. */
class PgConnectionTest {

	static ConnectionConfig config(String... pairs) {
		ConnectionConfig c = new ConnectionConfig();
		c.setProperty("Server", "127.0.0.1");
		c.setProperty("Port", "5432");
		c.setProperty("User", "postgres");
		c.setProperty("Database", "postgres");
		for (int i = 0; i < pairs.length; i += 2) {
			c.setProperty(pairs[i], pairs[i + 1]);
		}
		return c;
	}

	static PgConnection open(String... pairs) throws Exception {
		PgConnection con = new PgConnection(null, config(pairs), 0);
		con.startup();
		return con;
	}

	static String first(PgConnection con, String sql) throws Exception {
		RowSource rows = con.query(sql);
		assertTrue(rows.next());
		return String.valueOf(rows.getRowValue(0));
	}

	@Test
	void passwordStartupSslAndTimeZone() throws Exception {
		for (String user : new String[] { "rs_md5", "rs_clear" }) {
			PgConnection con = open("User", user, "Password", "rs_secret", "TimeZone", "+03:00");
			assertEquals(user, first(con, "SELECT current_user"));
			assertEquals("+03", first(con, "SELECT to_char(now(), 'TZH')"));
			con.finish();
			assertFalse(con.getStream().isOpen());
		}
		Exception e = assertThrows(Exception.class, () -> open("User", "rs_md5", "Password", "wrong"));
		assertTrue(e.getMessage().contains("password authentication failed"), e.getMessage());
		e = assertThrows(Exception.class, () -> open("Port", "1"));
		assertTrue(e.getMessage().contains("127.0.0.1:1") && e.getMessage().contains("refused"), e.getMessage());

		PgConnection ssl = open("User", "rs_md5", "Password", "rs_secret", "UseSSL", "true", "SSLServerCert", "*");
		assertEquals("true", first(ssl, "SELECT ssl FROM pg_stat_ssl WHERE pid = pg_backend_pid()"));
		ssl.finish();
		// Without a certificate the default trust store is used, which does not know the test server.
		e = assertThrows(Exception.class, () -> open("UseSSL", "true"));
		assertTrue(e.getMessage().contains("PKIX"), e.getMessage());
		File pem = new File("/var/lib/postgresql/" + new File("/etc/postgresql").list()[0] + "/main/server.crt");
		for (String cert : new String[] { pem.getPath(), Files.readString(pem.toPath()) }) {
			open("UseSSL", "true", "SSLServerCert", cert).finish();
		}
	}

	@Test
	void clientCertificateStores(@TempDir Path dir) throws Exception {
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		for (String type : new String[] { "PKCS12", "JKS" }) {
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "c", "-keyalg", "RSA", "-dname", "CN=i3client",
					"-storetype", type, "-keystore", dir.resolve(type).toString(), "-storepass", "secret123", "-keypass",
					"secret123").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			assertEquals(0, p.waitFor());
		}
		String pfx = dir.resolve("PKCS12").toString();
		String jksBlob = java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve("JKS")));
		String[] ssl = { "UseSSL", "true", "SSLServerCert", "*", "SSLClientCertPassword", "secret123" };
		open(concat(ssl, "SSLClientCert", pfx, "SSLClientCertType", "PFXFILE", "SSLClientCertSubject", "CN=i3client")).finish();
		open(concat(ssl, "SSLClientCert", jksBlob, "SSLClientCertType", "JKSBLOB")).finish();
		Exception e = assertThrows(Exception.class,
				() -> open(concat(ssl, "SSLClientCert", pfx, "SSLClientCertType", "PFXFILE", "SSLClientCertSubject", "CN=other")));
		assertTrue(e.getMessage().contains("No client certificate matches"), e.getMessage());
		assertThrows(Exception.class, () -> open("UseSSL", "true", "SSLServerCert", "*", "SSLClientCertPassword", "wrong",
				"SSLClientCert", pfx, "SSLClientCertType", "PFXFILE"));
	}

	static String[] concat(String[] a, String... b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** A one-connection firewall on a free port relaying to the server; seen gets what it was told. */
	static int firewall(int type, AtomicReference<String> seen) throws Exception {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept(); Socket up = new Socket("127.0.0.1", 5432)) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				OutputStream out = c.getOutputStream();
				if (type == 2) {
					in.readFully(new byte[2]);
					int port = in.readUnsignedShort();
					byte[] ip = in.readNBytes(4);
					StringBuilder user = new StringBuilder();
					for (int ch = in.read(); ch > 0; ch = in.read()) {
						user.append((char) ch);
					}
					seen.set(user + "@" + (ip[0] & 0xff) + "." + ip[3] + ":" + port);
					out.write(new byte[] { 0, 90, 0, 0, 0, 0, 0, 0 });
				} else if (type == 3) {
					in.readFully(new byte[in.readShort() & 0xff]);
					out.write(new byte[] { 5, 2 });
					in.readByte();
					String user = new String(in.readNBytes(in.readByte()));
					String pass = new String(in.readNBytes(in.readByte()));
					out.write(new byte[] { 1, 0 });
					in.readFully(new byte[4]);
					String host = new String(in.readNBytes(in.readByte()));
					seen.set(user + ":" + pass + "@" + host + ":" + in.readUnsignedShort());
					out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
				} else {
					StringBuilder head = new StringBuilder();
					while (!head.toString().endsWith("\r\n\r\n")) {
						head.append((char) in.read());
					}
					seen.set(head.toString());
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				}
				Thread back = new Thread(() -> {
					try {
						up.getInputStream().transferTo(out);
					} catch (Exception e) {
					}
				});
				back.start();
				in.transferTo(up.getOutputStream());
				back.join();
			} catch (Exception e) {
			}
		}).start();
		return server.getLocalPort();
	}

	@Test
	void firewalls() throws Exception {
		AtomicReference<String> seen = new AtomicReference<>();
		int port = firewall(3, seen);
		PgConnection con = open("FirewallType", "SOCKS5", "FirewallHost", "127.0.0.1", "FirewallPort", "" + port,
				"FirewallUser", "fwuser", "FirewallPassword", "fwpass");
		assertEquals("1", first(con, "SELECT 1"));
		con.finish();
		assertEquals("fwuser:fwpass@127.0.0.1:5432", seen.get());

		port = firewall(1, seen);
		con = open("FirewallType", "TUNNEL", "FirewallHost", "127.0.0.1", "FirewallPort", "" + port, "FirewallUser", "fwuser",
				"FirewallPassword", "fwpass");
		assertEquals("1", first(con, "SELECT 1"));
		con.finish();
		assertTrue(seen.get().startsWith("CONNECT 127.0.0.1:5432 HTTP/1.1"), seen.get());
		assertTrue(seen.get().contains("Proxy-Authorization: Basic Znd1c2VyOmZ3cGFzcw=="), seen.get());

		port = firewall(2, seen);
		con = open("FirewallType", "SOCKS4", "FirewallHost", "127.0.0.1", "FirewallPort", "" + port, "FirewallUser", "fwuser");
		assertEquals("1", first(con, "SELECT 1"));
		con.finish();
		assertEquals("fwuser@127.1:5432", seen.get());
	}

	@Test
	void typedRowsCountsAndErrors() throws Exception {
		PgConnection con = open();
		con.query("DROP TABLE IF EXISTS eng_rows");
		con.query("CREATE TABLE eng_rows (id int, amount numeric(10,2), price money, code char(5), ok bool,"
				+ " day date, at timestamp, note text)");
		RowSource insert = con.query("INSERT INTO eng_rows VALUES (1, 12.50, 1234.5, 'ab', true, '2024-02-29',"
				+ " '2024-02-29 13:14:15.5', 'x'), (2, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
		assertEquals(2, insert.getUpdateCount());
		RowSource rows = con.query("SELECT * FROM eng_rows ORDER BY id");
		ColumnInfo[] cols = rows.getColumns();
		assertEquals(8, cols.length);
		assertEquals(Types.DECIMAL, cols[1].getSqlType());
		assertEquals(2, cols[1].getScale());
		assertTrue(rows.next());
		assertEquals(1, rows.getRowValue(0));
		assertEquals(new BigDecimal("12.50"), rows.getRowValue(1));
		assertEquals(new BigDecimal("1234.50"), rows.getRowValue(2));
		assertEquals("ab", rows.getValue(3, Types.VARCHAR));
		assertEquals(Boolean.TRUE, rows.getRowValue(4));
		assertEquals(java.sql.Date.valueOf("2024-02-29"), rows.getRowValue(5));
		assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.5"), rows.getRowValue(6));
		assertEquals("x", rows.getRowValue(7));
		assertTrue(rows.next());
		for (int i = 1; i < 8; i++) {
			assertNull(rows.getRowValue(i));
		}
		assertFalse(rows.next());

		QueryOptions values = new QueryOptions();
		values.add(1);
		values.add(null);
		RowSource bound = con.executeQuery("SELECT note, $2::text IS NULL FROM eng_rows WHERE id = $1", false, values, false);
		assertTrue(bound.next());
		assertEquals("x", bound.getRowValue(0));
		assertEquals(Boolean.TRUE, bound.getRowValue(1));
		assertFalse(bound.next());

		SQLException e = assertThrows(SQLException.class, () -> con.query("SELEC 1"));
		assertTrue(e.getMessage().contains("syntax error at or near \"SELEC\""), e.getMessage());
		assertEquals("42601", e.getSQLState());
		// the session stays usable after the error
		assertEquals("2", first(con, "SELECT count(*) FROM eng_rows"));
		// a query run again reports the count of the new run
		RowSource delete = con.query("DELETE FROM eng_rows WHERE id = 2");
		con.query("INSERT INTO eng_rows (id) VALUES (2), (2)");
		assertFalse(delete.moveTo(-1));
		assertEquals(2, delete.getUpdateCount());
		con.query("DROP TABLE eng_rows");

		// a session the server ends gives its reason, then the connection counts as closed
		RowSource kept = con.executeQuery("SELECT 7", false, null, true);
		PgConnection other = open();
		other.query("SELECT pg_terminate_backend(" + first(con, "SELECT pg_backend_pid()") + ")");
		other.finish();
		Thread.sleep(200);
		e = assertThrows(SQLException.class, () -> con.query("SELECT 1"));
		assertTrue(e.getMessage().contains("terminating connection"), e.getMessage());
		e = assertThrows(SQLException.class, () -> con.query("SELECT 1"));
		assertEquals(ErrorMessages.connectionNotOpen, e.getMessage());
		// a row source that may reconnect runs again on a new session
		assertTrue(kept.moveTo(-1));
		assertTrue(kept.next());
		assertEquals(7, kept.getRowValue(0));
		con.finish();

		String literals = "SELECT " + con.toSqlLiteral("it's") + ", " + con.toSqlLiteral(null) + ", "
				+ con.toSqlLiteralWithType("2024-01-02", "date") + ", " + con.toSqlLiteral(new byte[] { 1, (byte) 255 })
				+ ", '2024-01-02 03:04:05+05:30'::timestamptz, 1.5::float8, 12345678901";
		RowSource typed = other(literals);
		assertEquals("it's", typed.getRowValue(0));
		assertNull(typed.getRowValue(1));
		assertEquals(java.sql.Date.valueOf("2024-01-02"), typed.getRowValue(2));
		assertEquals("\\x01ff", typed.getRowValue(3));
		assertEquals(Timestamp.from(java.time.Instant.parse("2024-01-01T21:34:05Z")), typed.getRowValue(4));
		assertEquals(1.5, typed.getRowValue(5));
		assertEquals(12345678901L, typed.getRowValue(6));
	}

	static RowSource other(String sql) throws Exception {
		PgConnection con = open();
		RowSource rows = con.query(sql);
		assertTrue(rows.next());
		con.finish();
		return rows;
	}

	@Test
	void transactions() throws Exception {
		PgConnection con = open();
		con.query("DROP TABLE IF EXISTS eng_tx");
		con.query("CREATE TABLE eng_tx (id int)");
		con.begin();
		assertEquals(TransactionState.InBlock, con.getTransactionState());
		con.query("INSERT INTO eng_tx VALUES (1)");
		con.rollback();
		assertEquals(TransactionState.OutOfBlock, con.getTransactionState());
		con.begin();
		con.query("INSERT INTO eng_tx VALUES (2)");
		con.commit();
		assertEquals("2", first(con, "SELECT string_agg(id::text, ',') FROM eng_tx"));

		con.setAutoCommit(true);
		Exception e = assertThrows(Exception.class, con::commit);
		assertTrue(e.getMessage().contains("auto-commit"));
		assertThrows(Exception.class, con::rollback);
		// in auto-commit mode an open block is committed by commitIfNeeded
		con.begin();
		con.query("INSERT INTO eng_tx VALUES (3)");
		con.commitIfNeeded();
		assertEquals(TransactionState.OutOfBlock, con.getTransactionState());
		con.query("DROP TABLE eng_tx");
		con.finish();
	}

	@Test
	void cancelStopsRunningQuery() throws Exception {
		PgConnection con = open("Timeout", "60");
		QueryCanceller canceller = con.beginCancelableQuery();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		long start = System.currentTimeMillis();
		Future<RowSource> running = pool.submit(() -> con.query("SELECT pg_sleep(30)"));
		Thread.sleep(500);
		canceller.cancel();
		Exception e = assertThrows(Exception.class, () -> running.get(10, TimeUnit.SECONDS));
		assertTrue(e.getCause().getMessage().contains("canceling statement"), e.getCause().getMessage());
		assertTrue(System.currentTimeMillis() - start < 10000);
		con.endCancelableQuery();
		assertEquals("1", first(con, "SELECT 1"));
		pool.shutdown();

		// a read timeout cancels the query (here over SSL) and reports the timeout
		PgConnection slow = open("Timeout", "1", "UseSSL", "true", "SSLServerCert", "*");
		e = assertThrows(SQLException.class, () -> slow.query("SELECT pg_sleep(30)"));
		assertEquals(ErrorMessages.operationTimeout, e.getMessage());
		assertEquals("1", first(slow, "SELECT 1"));
		slow.finish();
		con.finish();
	}

	@Test
	void logAtVerbosityAndRollOver(@TempDir Path dir) throws Exception {
		File quiet = dir.resolve("quiet.log").toFile();
		open("Logfile", quiet.getPath(), "Verbosity", "1").finish();
		String text = Files.readString(quiet.toPath());
		assertTrue(text.contains("Successfully connected to server"), text);
		assertFalse(text.contains("Client encoding"), text);

		File full = dir.resolve("full.log").toFile();
		PgConnection con = open("Logfile", full.getPath(), "Verbosity", "4", "MaxLogFileSize", "1KB");
		for (int i = 0; i < 20; i++) {
			con.query("SELECT " + i);
		}
		con.finish();
		File[] files = dir.toFile().listFiles((d, n) -> n.startsWith("full"));
		assertTrue(files.length >= 2, "rolled files: " + files.length);
		for (File f : files) {
			assertTrue(f.getName().equals("full.log") || f.getName().matches("full_\\d{8}_\\d{6}_\\d{3}\\.log(\\.\\d+)?"), f.getName());
			assertTrue(f.length() < 1024 + 300, f.getName() + " " + f.length());
		}
		assertTrue(Files.readString(full.toPath()).contains("Client encoding: UTF-8"));
	}
}
