/*
 * Takes the trace lines of a connection: a format filled from the arguments, at a verbosity level
 * (1 the least detail, 5 the most).
 */
package PrilaTro;

public interface TraceLogger {
	void log(String format, int level, String... args);
}
