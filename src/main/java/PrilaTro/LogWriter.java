/*
 * Writes the log lines of one log file, one writer per path. A line is written when its level is
 * within the verbosity. When the file has reached its size limit (MaxLogFileSize, such as "10MB"),
 * later lines go to a new file in the same folder, named after the first with the date and time
 * appended. A LogWriter is also a TraceLogger for that file.
 */
package PrilaTro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class LogWriter implements TraceLogger {
	private static final ConcurrentHashMap<String, LogWriter> writers = new ConcurrentHashMap<String, LogWriter>();
	private final String path;
	private File current;
	private int verbosity = 1;
	private long maxSize;

	private LogWriter(String path) {
		this.path = path;
		this.current = new File(path);
	}

	public static LogWriter forFile(String path) {
		return writers.computeIfAbsent(path, LogWriter::new);
	}

	/** Sets the verbosity and the size limit; an empty or unreadable limit means none. */
	public synchronized void configure(int verbosity, String maxSize) {
		this.verbosity = verbosity;
		this.maxSize = parseSize(maxSize);
	}

	static long parseSize(String text) {
		if (StringUtil.isNullOrEmpty(text)) {
			return 0;
		}
		String t = text.trim().toUpperCase();
		long unit = 1;
		if (t.endsWith("KB")) {
			unit = 1024;
		} else if (t.endsWith("MB")) {
			unit = 1024 * 1024;
		} else if (t.endsWith("GB")) {
			unit = 1024L * 1024 * 1024;
		}
		if (unit > 1) {
			t = t.substring(0, t.length() - 2).trim();
		} else if (t.endsWith("B")) {
			t = t.substring(0, t.length() - 1).trim();
		}
		return StringUtil.parseLong(t, 0) * unit;
	}

	public void log(String format, int level, String... args) {
		write(level, String.format(format, (Object[]) args));
	}

	public synchronized void write(int level, String text) {
		if (level > verbosity) {
			return;
		}
		if (maxSize > 0 && current.length() >= maxSize) {
			String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
			int dot = path.lastIndexOf('.');
			boolean hasExt = dot > path.lastIndexOf(File.separatorChar);
			File next = new File(hasExt ? path.substring(0, dot) + "_" + stamp + path.substring(dot) : path + "_" + stamp);
			for (int i = 1; next.exists() && !next.equals(current); i++) {
				next = new File(next.getPath() + "." + i);
			}
			current = next;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + text
				+ System.lineSeparator();
		try (OutputStream out = new FileOutputStream(current, true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// a log that cannot be written does not stop the connection
		}
	}
}
