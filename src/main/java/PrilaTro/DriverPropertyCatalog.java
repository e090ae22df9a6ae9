/*
 * Holds the static metadata for the Redshift driver: the connection properties it describes, which
 * property keys hold passwords, the query keywords it treats as supported, and the comparison and
 * logical operators. buildPropertyList builds a fresh flat string array on every call and wraps it
 * in a PropertyInfoSet. isSupportedKeyword and getOperators fill their static fields on their
 * first call and reuse them after that. Every member is static, so callers never need an instance.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DriverPropertyCatalog {

	/**
	 * Cached result of getOperators. It is null until the first call fills it, and after that the
	 * same array instance goes to every caller, so a caller that writes into it changes what later
	 * callers see.
	 */
	private static String[] operators;
	/**
	 * Keyword set built lazily by isSupportedKeyword. Every key is lower case and every value is
	 * true; only whether a key is present is ever tested.
	 */
	private static Hashtable<String, Boolean> supportedKeywords;

	/**
	 * Returns a new PropertyInfoSet on each call, because nothing here is cached. The list holds
	 * 35 entries of ten fields, so 350 strings, and field f of entry k sits at index 10*k + f. For
	 * example, Batch Size is entry 1, so its key BatchSize is at index 19.
	 */
	public static PropertyInfoSet buildPropertyList() {

		// Every entry must add exactly ten values, empty strings included. An entry with one value
		// too few or too many shifts the fields of every later entry into the wrong slots.
		List<String> list = new ArrayList<String>();

		// Properties are added as a contiguous list of ten entries each:
		// display name, description, type, possible values, default value,
		// grouping, required, alias, deprecated and the property key.
		// Entries without a value are an empty string.

		list.add("Allow Prepared Statement");
		list.add("Prepare a query statement before its execution.");
		list.add("Boolean");
		list.add("");
		list.add("True");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("AllowPreparedStatement");

		list.add("Batch Size");
		list.add("The maximum size of each batch operation to submit.");
		list.add("Integer");
		list.add("");
		list.add("0");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("BatchSize");
		
		list.add("Connect On Open");
		list.add("Species whether to connect to the Redshift when the connection is opened.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("ConnectOnOpen");

		list.add("Database");
		list.add("The name of the Redshift database.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");
		// Database is one of five entries whose required field is true, together with Password,
		// Port, Server and User.
		list.add("true");
		list.add("");
		list.add("false");
		list.add("Database");

		list.add("Firewall Password");
		list.add("A password used to authenticate to a proxy-based firewall.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("FirewallPassword");

		list.add("Firewall Port");
		list.add("The TCP port for a proxy-based firewall.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("FirewallPort");

		list.add("Firewall Server");
		list.add("The name or IP address of a proxy-based firewall.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("FirewallServer");

		list.add("Firewall Type");
		list.add("The protocol used by a proxy-based firewall.");
		list.add("String");
		// The possible values form one comma-separated string with no spaces, and the default NONE
		// is one of the four choices.
		list.add("NONE,TUNNEL,SOCKS4,SOCKS5");
		list.add("NONE");
		list.add("Firewall");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("FirewallType");

		list.add("Firewall User");
		list.add("The user name to use to authenticate with a proxy-based firewall.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("FirewallUser");

		list.add("Location");
		list.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Schema");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Location");

		list.add("Logfile");
		list.add("A path to the log file.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Logging");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Logfile");

		list.add("Max Log File Size");
		list.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  "
				+ "When the limit is hit, a new log is created in the same folder with the "
				+ "date and time appended to the end.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Logging");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("MaxLogFileSize");

		list.add("Other");
		list.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Other");

		list.add("Password");
		list.add("The password required for authentication with the Amazon Redshift server.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");
		list.add("true");
		list.add("");
		list.add("false");
		list.add("Password");

		list.add("Pool Idle Timeout");
		list.add("The allowed idle time for a connection.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("PoolIdleTimeout");

		list.add("Pool Max Size");
		list.add("The maximum connections in the pool.");
		list.add("String");
		list.add("");
		// Pool Max Size is typed String even though its default, 100, is numeric, so its value
		// stays text in this list.
		list.add("100");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("PoolMaxSize");

		list.add("Pool Wait Time");
		list.add("The max seconds to wait for an available connection.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("PoolWaitTime");

		list.add("Port");
		list.add("The port number of the Amazon Redshift server.");
		list.add("String");
		list.add("");
		// Port is the only required entry with a non-empty default, 5439; the other required
		// entries leave their default empty.
		list.add("5439");
		list.add("Authentication");
		list.add("true");
		list.add("");
		list.add("false");
		list.add("Port");

		list.add("Query Passthrough");
		list.add("This option passes the query to the Amazon Redshift server as is.");
		list.add("Boolean");
		list.add("");
		list.add("True");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("QueryPassthrough");

		list.add("Readonly");
		list.add("You can use this property to enforce read-only access to Redshift from the provider.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Readonly");

		list.add("RTK");
		list.add("The runtime key used for licensing.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("RTK");

		list.add("Server");
		list.add("The host name or IP address of the Redshift cluster.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");
		list.add("true");
		list.add("");
		list.add("false");
		list.add("Server");

		list.add("SSL Client Cert");
		list.add("The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).");
		list.add("String");
		list.add("");
		list.add("");
		list.add("SSL");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("SSLClientCert");

		list.add("SSL Client Cert Password");
		list.add("The password for the TLS/SSL client certificate.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("SSL");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("SSLClientCertPassword");

		list.add("SSL Client Cert Subject");
		list.add("The subject of the TLS/SSL client certificate.");
		list.add("String");
		list.add("");
		// The default subject is the single character *, which is the only non-empty default among
		// the SSL-grouped entries.
		list.add("*");
		list.add("SSL");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("SSLClientCertSubject");

		list.add("SSL Client Cert Type");
		list.add("The type of key store containing the TLS/SSL client certificate.");
		list.add("String");
		// The choices are joined with + into one comma-separated string, so they stay a single
		// field of this entry; the default that follows is empty.
		list.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE," +
		         "PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE," +
				 "SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB");
		list.add("");
		list.add("SSL");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("SSLClientCertType");

		list.add("SSL Server Cert");
		list.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("SSLServerCert");

		list.add("Tables");
		list.add("Restrict the tables reported to a subset of the available tables. For example: Tables=TableA,TableB,TableC.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Schema");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Tables");

		list.add("Timeout");
		list.add("The value in seconds until the connection timeout error is thrown.");
		list.add("Integer");
		list.add("");
		list.add("30");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Timeout");

		list.add("Time Zone");
		list.add("Set time zone for the current session.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("TimeZone");
		
		list.add("Use Connection Pooling");
		list.add("Enables connection pooling.");
		list.add("Boolean");
		list.add("");
		list.add("False");
		list.add("");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("UseConnectionPooling");

		list.add("User");
		list.add("The username used to authenticate with the Amazon Redshift Server .");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");
		list.add("true");
		list.add("");
		list.add("false");
		list.add("User");
		
		list.add("Use SSL");
		list.add("This field sets whether SSL is enabled.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		// Use SSL sits in the Authentication group, but unlike the other Authentication entries
		// its required field is false.
		list.add("Authentication");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("UseSSL");
		
		list.add("Verbosity");
		list.add("The verbosity level that determines the amount of detail included in the log file.");
		list.add("String");
		list.add("");
		list.add("1");
		list.add("Logging");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Verbosity");

		list.add("Views");
		list.add("Restrict the views reported to a subset of the available tables. For example: Views=ViewsA,ViewsB,ViewsC.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Schema");
		list.add("false");
		list.add("");
		list.add("false");
		list.add("Views");

		// toArray with an array of exactly list.size() fills that array in list order, so the
		// entry order above is the order of the resulting array.
		return new PropertyInfoSet(list.toArray(new String[list.size()]));
	}

	/**
	 * Returns the keys from the tenth field of the Firewall Password, Password and SSL Client Cert
	 * Password entries. A new list and array are built on each call, so a caller may change the
	 * result without affecting anyone else.
	 */
	public static String[] getPasswordPropertyNames() {
		List<String> list = new ArrayList<String>();
		list.add("FirewallPassword");
		list.add("Password");
		list.add("SSLClientCertPassword");
		return list.toArray(new String[0]);
	}

	/**
	 * The argument is lower-cased before the lookup, so SELECT and Select both match the
	 * lower-case keys. A null keyword throws NullPointerException from toLowerCase, and any word
	 * not put below, such as merge, returns false.
	 */
	public static synchronized boolean isSupportedKeyword(String keyword) {
		// The set is filled only on the first call, while the field is still null; later calls go
		// straight to the lookup. Calls are synchronized, so none sees the set half filled.
		if (supportedKeywords == null) {
			supportedKeywords = new Hashtable<String, Boolean>();

			supportedKeywords.put("joinsfull", true);
			supportedKeywords.put("aggs", true);
			supportedKeywords.put("count", true);
			supportedKeywords.put("orderby", true);
			supportedKeywords.put("limit", true);
			supportedKeywords.put("like", true);
			supportedKeywords.put("groupby", true);
			supportedKeywords.put("groupbynorelation", true);
			supportedKeywords.put("subqueriesfull", true);
			supportedKeywords.put("having", true);

			supportedKeywords.put("bulkinsert", true);
			supportedKeywords.put("bulkupdate", true);

			// CRUD operations supported.
			supportedKeywords.put("select", true);
			supportedKeywords.put("insert", true);
			supportedKeywords.put("update", true);
			supportedKeywords.put("delete", true);
		}
		// Only the key's presence decides the result; the stored true value is never read.
		return supportedKeywords.containsKey(keyword.toLowerCase());
	}

	/**
	 * Returns fifteen operators. Each multi-word operator, such as NOT LIKE or IS NOT NULL, is
	 * held as a single string rather than as separate words.
	 */
	public static String[] getOperators() {
		if (operators == null) {
			List<String> list = new ArrayList<String>();
			list.add("=");
			list.add(">");
			list.add("<");
			list.add(">=");
			list.add("<=");
			list.add("<>");
			list.add("!=");
			list.add("LIKE");
			list.add("NOT LIKE");
			list.add("IN");
			list.add("NOT IN");
			list.add("IS NULL");
			list.add("IS NOT NULL");
			list.add("AND");
			list.add("OR");
			// Storing the array in the static field means the list above is built only once,
			// whatever number of calls follow.
			operators = list.toArray(new String[0]);
		}
		return operators;
	}
}
