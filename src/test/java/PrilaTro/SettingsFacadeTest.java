/*
 * Drives SettingsFacade through its setters, a full run from input to output, an abort, a reset, a
 * shutdown and a timed-out flush. Every listener callback is recorded as a string, so tests can
 * compare the exact event order. A run needs input and output streams set, then open, flush and
 * finish in that order. The tests check the escaped, re-encoded output and the status, data,
 * progress and message events it produces.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsFacadeTest {

	/**
	 * Turns each callback into one line; onData decodes only the first length bytes as UTF-16LE,
	 * the output encoding chosen in the run test.
	 */
	static class Recorder implements EngineListener {
		final List<String> events = new ArrayList<>();
		public void onStatus(int status) { events.add("status " + status); }
		public void onMessage(int level, String message) { events.add("message " + level + " " + message); }
		public void onProgress(int percent) { events.add("progress " + percent); }
		public void onData(int mode, long cursor, int length, byte[] data) {
			events.add("data " + mode + " " + cursor + " " + length + " " + new String(data, 0, length, StandardCharsets.UTF_16LE));
		}
	}

	@Test
	void presetsWithAndWithoutListener() {
		// The defaults are the same whether or not a listener is passed to the constructor.
		for (SettingsFacade f : new SettingsFacade[] { new SettingsFacade(), new SettingsFacade(new Recorder()) }) {
			assertFalse(f.isEnabled());
			assertEquals("", f.getPrefix());
			assertEquals(3, f.getMaxRows());
			assertEquals("", f.getCharset());
			assertEquals(5, f.getFetchSize());
			assertEquals("", f.getEncoding());
			assertEquals(60, f.getTimeoutSeconds());
		}
	}

	@Test
	void settingsReadBackAndInvalidOnesFail() {
		SettingsFacade f = new SettingsFacade();
		f.setPrefix("<"); f.setSuffix(">"); f.setMaxRows(0); f.setCharset("ISO-8859-1");
		f.setFetchSize(1); f.setLimit(9); f.setEncoding("UTF-16"); f.setTimeoutSeconds(0);
		assertEquals("<", f.getPrefix());
		assertEquals(">", f.getSuffix());
		assertEquals(0, f.getMaxRows());
		assertEquals("ISO-8859-1", f.getCharset());
		assertEquals(1, f.getFetchSize());
		assertEquals(9, f.getLimit());
		assertEquals("UTF-16", f.getEncoding());
		assertEquals(0, f.getTimeoutSeconds());
		// With the suffix set to '>', escapeValue doubles each occurrence of it, so 'a>b' becomes
		// 'a>>b'.
		assertEquals("a>>b", f.escapeValue("a>b"));
		Runnable[] bad = { () -> f.setPrefix(null), () -> f.setMaxRows(-1), () -> f.setCharset(""),
				() -> f.setFetchSize(0), () -> f.setLimit(-1), () -> f.setEncoding("no-such"),
				() -> f.setTimeoutSeconds(-1), () -> f.escapeValue(null), f::flush, f::open };
		// Each invalid value, null argument, and flush or open on this facade with no streams set
		// throws an EngineRuntimeException wrapping an EngineException.
		for (Runnable r : bad)
			assertInstanceOf(EngineException.class, assertThrows(EngineRuntimeException.class, r::run).getCause());
		// A rejected setCharset leaves the earlier value in place.
		assertEquals("ISO-8859-1", f.getCharset());
	}

	@Test
	void runFromInputToOutput() {
		Recorder r = new Recorder();
		SettingsFacade f = new SettingsFacade(r);
		f.setPrefix("'"); f.setSuffix("'"); f.setFetchSize(2); f.setLimit(3);
		f.setCharset("ISO-8859-1"); f.setEncoding("UTF-16LE");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Four ISO-8859-1 lines go in but only three come out, and the apostrophe in it's is
		// doubled because it is also the suffix.
		f.setInputStream(new ByteArrayInputStream("\u00e9t\u00e9s\nit's\nc\nd\n".getBytes(StandardCharsets.ISO_8859_1)));
		f.setOutputStream(out);
		f.open();
		assertTrue(f.isEnabled());
		f.flush();
		f.finish();
		assertFalse(f.isEnabled());
		assertEquals("'\u00e9t\u00e9'\n'it'''\n'c'\n", out.toString(StandardCharsets.UTF_16LE));
		// Cursor and length are UTF-16LE byte counts. The first fetch of two rows is 13
		// characters, so 26 bytes, and progress 66 is two of three rows. The third row follows at
		// cursor 26 with 8 bytes.
		assertEquals(List.of("status 1", "data 1 0 26 '\u00e9t\u00e9'\n'it'''\n", "progress 66",
				"data 1 26 8 'c'\n", "progress 100",
				"message 2 MaxRows (3) reached, further input is not read", "progress 100",
				"message 1 3 rows written", "status 2"), r.events);
	}

	@Test
	void abortResetAndShutdown() throws IOException {
		SettingsFacade f = new SettingsFacade();
		// This listener aborts on the first data event, so with FetchSize 1 only the first row
		// reaches the output, and finish then fails.
		Recorder r = new Recorder() {
			public void onData(int mode, long cursor, int length, byte[] data) { f.abort(); }
		};
		f.setListener(r);
		f.setFetchSize(1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		f.setInputStream(new ByteArrayInputStream("a\nb\nc\n".getBytes()));
		f.setOutputStream(out);
		f.open();
		f.flush();
		assertEquals("a\n", out.toString());
		assertThrows(EngineRuntimeException.class, f::finish);
		// After reset, open fails until new streams are set, which the next lines do.
		f.reset();
		assertThrows(EngineRuntimeException.class, f::open);
		PipedOutputStream feed = new PipedOutputStream();
		f.setInputStream(new PipedInputStream(feed));
		f.setOutputStream(out);
		f.open();
		// shutdown closes the piped input, so writing to its source then fails, and the facade
		// cannot be opened again.
		f.shutdown();
		assertThrows(IOException.class, () -> feed.write(1));
		assertThrows(EngineRuntimeException.class, f::open);
		// The statuses follow the steps in order: open, the aborted run, reset, the second open,
		// and shutdown.
		assertEquals(List.of("status 1", "status 3", "status 4", "status 1", "status 5"), r.events);
	}

	@Test
	void timedOutFlushWritesTheRowsItCounted() {
		Recorder r = new Recorder();
		SettingsFacade f = new SettingsFacade(r);
		f.setTimeoutSeconds(1);
		String[] lines = { "a\n", "b\n", "c\n" };
		f.setInputStream(new InputStream() {
			int next = 0;
			public int read() { throw new UnsupportedOperationException(); }
			public int read(byte[] b, int off, int len) {
				if (next == lines.length) return -1;
				// The third read sleeps past the one-second timeout. flush throws after that row
				// is read, yet the output holds all three rows and finish reports them.
				if (next == 2) try { Thread.sleep(1100); } catch (InterruptedException e) {}
				byte[] line = lines[next++].getBytes();
				System.arraycopy(line, 0, b, off, line.length);
				return line.length;
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		f.setOutputStream(out);
		f.open();
		assertThrows(EngineRuntimeException.class, f::flush);
		assertEquals("a\nb\nc\n", out.toString());
		f.finish();
		assertTrue(r.events.contains("message 1 3 rows written"), r.events.toString());
	}
}
