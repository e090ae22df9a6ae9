/*
 * The properties of a data access connection, set by the provider before open; the data access
 * hands them to its PgConnection as its configuration, with the trace logger they name.
 */
package PrilaTro;

public class ConnectionProperties extends ConnectionConfig {
	/**
	 * Gets the trace logger of the Logfile property, or null when no log file is set.
	 */
	public TraceLogger getLogger() {
		String file = getProperty("Logfile");
		return StringUtil.isNullOrEmpty(file) ? null : LogWriter.forFile(file);
	}
}
