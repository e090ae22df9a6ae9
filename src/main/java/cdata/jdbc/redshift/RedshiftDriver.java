/*
 * Turns JDBC URLs that start with either of two prefixes into open Redshift-backed connections,
 * and describes the connection properties the driver understands. Loading the class registers one
 * instance with DriverManager. connect then checks the URL with acceptsURL and cuts off the prefix
 * to get a connection string. It normalizes the caller's Properties keys and pushes them, with
 * defaults, into a new RedshiftProviderConnection through applyProperty. The URL's own key/value
 * pairs are set afterwards, and the provider connection is either opened or taken from the shared
 * ConnectionPoolManager pool before being wrapped in a RedshiftConnection. getPropertyInfo parses
 * the same URL form, merges it with the caller's Properties through the ConnectionProperty holder,
 * and returns DriverPropertyInfo entries; getRTK and checkRTK pass runtime-key checks through to
 * LicenseValidator.
 */
package cdata.jdbc.redshift;

import PrilaTro.BaseDriver;
import PrilaTro.ConnectionPoolManager;
import PrilaTro.ConnectionStringFormatter;
import PrilaTro.ConnectionStringParser;
import PrilaTro.LicenseValidator;
import PrilaTro.Localizer;
import PrilaTro.ProviderConnection;
import PrilaTro.ProviderException;
import PrilaTro.RedshiftProviderConnection;
import PrilaTro.TypeConverter;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The checkPropertyName calls in connect are inherited from BaseDriver. The class keeps no
 * instance state, so the registered instance and any other instance behave the same.
 */
public class RedshiftDriver extends BaseDriver implements Driver {
	/**
	 * Both prefixes are compared case-insensitively in acceptsURL and connect. Neither prefix
	 * begins with the other, so a URL matches at most one of them.
	 */
	private static final String urlPrefix = "jdbc:redshift:";
	private static final String vendorUrlPrefix = "jdbc:cdata:redshift:";

	// Register the driver with DriverManager
	static {
		// Runs once at class initialization, before the driver instance below is created and
		// registered.
		Localizer.setLanguage("en");
		try {
			// Registering here means DriverManager can find the driver as soon as the class is
			// loaded. Any exception from construction or registration is dropped by the empty
			// catch, so class loading still finishes but the driver may then be missing from
			// DriverManager.
			DriverManager.registerDriver(new RedshiftDriver());
		} catch (Exception e) {}
	}

	/**
	 * Does nothing, so creating extra instances, as getRTK does, has no effect on the registered
	 * one.
	 */
	public RedshiftDriver() throws SQLException {}
		
	public static String getRTK() throws Exception {
		// A throwaway instance is built only to obtain the driver's Class for checkMachineKey. The
		// other arguments are passed exactly as written.
		String key = LicenseValidator.checkMachineKey(15, (new RedshiftDriver()).getClass(), new int[1]);
		// A null key is mapped to an empty string, so callers never receive null from this method.
		if (key == null) {
			return "";
		} else {
			return key;
		}
	}
	
	public static boolean checkRTK(String rtk) {
		// Unlike getRTK, no class is passed here, only the given key.
		int ret = LicenseValidator.verifyRuntimeKey(15, null, rtk);
		// Only a return code of 0 counts as success; every other code yields false.
		if (ret == 0) {
			return true;
		}
		return false;
	}

	public boolean acceptsURL(String url) throws SQLException {
		// Matching ignores case, so JDBC:Redshift:Server=h is accepted. A null URL returns false
		// instead of throwing.
		if ((url != null) 
				&& (url.toLowerCase().startsWith(vendorUrlPrefix)
						|| url.toLowerCase().startsWith(urlPrefix))) {
			return true;
		}
		return false;
	}
	
	public Connection connect(String url) throws SQLException {
		// Convenience overload that is not part of java.sql.Driver. It passes an empty Properties,
		// so only URL settings and the defaults in the two-argument connect apply.
		return connect(url, new Properties());
	}
	
	// Further property names accepted by the driver besides the documented ones.
	private static ArrayList<String> getKnownKeys() {
		// Builds a fresh list on every call, so callers may change it freely. connect uses it
		// twice: to widen the supported-name set, and to apply each key under its own lowercase name
		// with an empty default.
		ArrayList<String> knownKeys = new ArrayList<String>();
		knownKeys.add("allowreadonlycolumnsinupdate");
		knownKeys.add("booleanasbit");
		knownKeys.add("cachecommandtimeout");
		knownKeys.add("cacheconnection");
		knownKeys.add("cachedriver");
		knownKeys.add("cacheoptions");
		knownKeys.add("cachestatusconnection");
		knownKeys.add("cachestatusprovider");
		knownKeys.add("cachetransactionsize");
		knownKeys.add("callbackurl");
		knownKeys.add("charset");
		knownKeys.add("checkpromptmode");
		knownKeys.add("clientculture");
		knownKeys.add("connecttimeout");
		knownKeys.add("contentbidiformatstr");
		knownKeys.add("convertdatetimetogmt");
		knownKeys.add("culture");
		knownKeys.add("defaultcolumnsize");
		knownKeys.add("driver");
		knownKeys.add("enableforeignkeydetection");
		knownKeys.add("enablemultipesyncs");
		knownKeys.add("encalgo");
		knownKeys.add("enciv");
		knownKeys.add("enckey");
		knownKeys.add("enckeylen");
		knownKeys.add("excludeembeddedschemas");
		knownKeys.add("executestoredprocforschema");
		knownKeys.add("ignoretypeerrors");
		knownKeys.add("ignoretypes");
		knownKeys.add("includedualtable");
		knownKeys.add("limitkeysize");
		knownKeys.add("maptoint");
		knownKeys.add("maptolongvarchar");
		knownKeys.add("maptowvarchar");
		knownKeys.add("maximumcolumnsize");
		knownKeys.add("maxprecision");
		knownKeys.add("maxthreads");
		knownKeys.add("metadatabidiformatstr");
		knownKeys.add("minimumdatetime");
		knownKeys.add("oauthtokenleasetime");
		knownKeys.add("odadriverclass");
		knownKeys.add("odajndiname");
		knownKeys.add("odapassword");
		knownKeys.add("odapropertyconfigid");
		knownKeys.add("odaurl");
		knownKeys.add("odauser");
		knownKeys.add("preloaddatalocation");
		knownKeys.add("querycache");
		knownKeys.add("replaceinvaliddateswithnull");
		knownKeys.add("replaceinvalidtypeswithnull");
		knownKeys.add("replicateignoredeletederrors");
		knownKeys.add("replicateinterval");
		knownKeys.add("replicatestartdate");
		knownKeys.add("schemacacheduration");
		knownKeys.add("selectmethod");
		knownKeys.add("setbigstringtryclob");
		knownKeys.add("sslcert");
		knownKeys.add("supportaccesslinkedmode");
		knownKeys.add("uppercaseidentifiers");
		knownKeys.add("url");
		knownKeys.add("usecacheinaccesslinkedmode");
		knownKeys.add("username");
		return knownKeys;
	}
	
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			// Following the JDBC contract, null rather than an exception tells DriverManager to
			// offer the URL to the next registered driver.
			return null;
		}
		// Gathers every normalized key the driver handles: the documented names listed here plus
		// getKnownKeys. checkPropertyName sees only this set for each key from Properties and from
		// the URL. A property added to the applyProperty calls below belongs here too, lowercased
		// and without spaces or underscores.
		HashSet<String> supportedPropertyNames = new HashSet<String>();
		supportedPropertyNames.add("allowpreparedstatement");
		supportedPropertyNames.add("batchsize");
		supportedPropertyNames.add("connectonopen");
		supportedPropertyNames.add("database");
		supportedPropertyNames.add("firewallpassword");
		supportedPropertyNames.add("firewallport");
		supportedPropertyNames.add("firewallserver");
		supportedPropertyNames.add("firewalltype");
		supportedPropertyNames.add("firewalluser");
		supportedPropertyNames.add("location");
		supportedPropertyNames.add("logfile");
		supportedPropertyNames.add("maxlogfilesize");
		supportedPropertyNames.add("other");
		supportedPropertyNames.add("password");
		supportedPropertyNames.add("poolidletimeout");
		supportedPropertyNames.add("poolmaxsize");
		supportedPropertyNames.add("poolwaittime");
		supportedPropertyNames.add("port");
		supportedPropertyNames.add("querypassthrough");
		supportedPropertyNames.add("readonly");
		supportedPropertyNames.add("rtk");
		supportedPropertyNames.add("server");
		supportedPropertyNames.add("sslclientcert");
		supportedPropertyNames.add("sslclientcertpassword");
		supportedPropertyNames.add("sslclientcertsubject");
		supportedPropertyNames.add("sslclientcerttype");
		supportedPropertyNames.add("sslservercert");
		supportedPropertyNames.add("tables");
		supportedPropertyNames.add("timeout");
		supportedPropertyNames.add("timezone");
		supportedPropertyNames.add("useconnectionpooling");
		supportedPropertyNames.add("user");
		supportedPropertyNames.add("usessl");
		supportedPropertyNames.add("verbosity");
		supportedPropertyNames.add("views");
		ArrayList<String> knownKeys = getKnownKeys();
		for (String key: knownKeys) {
			supportedPropertyNames.add(key);
		}
		String connectionString = "";
		// Keeps everything after whichever prefix matched. For example,
		// jdbc:redshift:Server=h;Port=5439; gives Server=h;Port=5439;. Only the prefix test
		// ignores case, and the remaining text keeps its case. A URL that is exactly a prefix
		// leaves the string empty.
		if (url.toLowerCase().startsWith(vendorUrlPrefix) && url.length() > vendorUrlPrefix.length()) {
			connectionString = url.substring(vendorUrlPrefix.length());
		} else if (url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length()) {
			connectionString = url.substring(urlPrefix.length());
		}
		
		ProviderConnection providerConnection;
		try {
			// Created before any property is read, so applyProperty and setProperty have a target.
			providerConnection = new RedshiftProviderConnection("JDBC Provider");
		} catch (Exception ex) {
			// A constructor failure is rethrown as ProviderException that carries only the
			// original message.
			throw new ProviderException(ex.getMessage());
		}
		Properties normalizedProps = new Properties();
		// Normalizes each caller key by dropping spaces and underscores and lowercasing, so
		// Use_SSL and Use SSL both become usessl and applyProperty needs only one spelling. If two
		// caller keys normalize alike, the one iterated later overwrites the other, and Properties
		// iteration order is unspecified.
		for (Iterator it = info.keySet().iterator(); it.hasNext();) {
			String key = (String)it.next();
			String keyLower = key.replace(" ", "").replace("_", "").toLowerCase();
			// Runs before any value is stored, so each caller key is checked against the full
			// supported-name set built above.
			checkPropertyName(supportedPropertyNames, keyLower);
			// The original value object is stored, not its string form, so an InputStream reaches
			// applyProperty unchanged.
			normalizedProps.put(keyLower, info.get(key));
		}
		// Everything from here to the end is inside one try, so a failure while applying, parsing,
		// pooling or opening surfaces as a ProviderException with the original message.
		try {

		// Sets every documented property, using the default shown when the caller gave none, so
		// the provider always receives a value, possibly empty, for each of these names.
		applyProperty(providerConnection, "AllowPreparedStatement", normalizedProps, "allowpreparedstatement", "True");
		applyProperty(providerConnection, "BatchSize", normalizedProps, "batchsize", "0");
		applyProperty(providerConnection, "ConnectOnOpen", normalizedProps, "connectonopen", "false");
		applyProperty(providerConnection, "Database", normalizedProps, "database", "");
		applyProperty(providerConnection, "FirewallPassword", normalizedProps, "firewallpassword", "");
		applyProperty(providerConnection, "FirewallPort", normalizedProps, "firewallport", "");
		applyProperty(providerConnection, "FirewallServer", normalizedProps, "firewallserver", "");
		// NONE and the other defaults in this run match the values getPropertyInfo reports, so a
		// change to one default belongs in both places.
		applyProperty(providerConnection, "FirewallType", normalizedProps, "firewalltype", "NONE");
		applyProperty(providerConnection, "FirewallUser", normalizedProps, "firewalluser", "");
		applyProperty(providerConnection, "Location", normalizedProps, "location", "");
		applyProperty(providerConnection, "Logfile", normalizedProps, "logfile", "");
		applyProperty(providerConnection, "MaxLogFileSize", normalizedProps, "maxlogfilesize", "");
		applyProperty(providerConnection, "Other", normalizedProps, "other", "");
		applyProperty(providerConnection, "Password", normalizedProps, "password", "");
		applyProperty(providerConnection, "PoolIdleTimeout", normalizedProps, "poolidletimeout", "");
		applyProperty(providerConnection, "PoolMaxSize", normalizedProps, "poolmaxsize", "100");
		applyProperty(providerConnection, "PoolWaitTime", normalizedProps, "poolwaittime", "");
		// With no port key from the caller, the provider gets Port=5439. A caller value of "5440"
		// replaces it.
		applyProperty(providerConnection, "Port", normalizedProps, "port", "5439");
		applyProperty(providerConnection, "QueryPassthrough", normalizedProps, "querypassthrough", "True");
		applyProperty(providerConnection, "Readonly", normalizedProps, "readonly", "false");
		applyProperty(providerConnection, "RTK", normalizedProps, "rtk", "");
		applyProperty(providerConnection, "Server", normalizedProps, "server", "");
		applyProperty(providerConnection, "SSLClientCert", normalizedProps, "sslclientcert", "");
		applyProperty(providerConnection, "SSLClientCertPassword", normalizedProps, "sslclientcertpassword", "");
		applyProperty(providerConnection, "SSLClientCertSubject", normalizedProps, "sslclientcertsubject", "*");
		applyProperty(providerConnection, "SSLClientCertType", normalizedProps, "sslclientcerttype", "");
		applyProperty(providerConnection, "SSLServerCert", normalizedProps, "sslservercert", "");
		applyProperty(providerConnection, "Tables", normalizedProps, "tables", "");
		// Timeout falls back to "30" and Verbosity, below, to "1", both as strings; the provider
		// handles any conversion.
		applyProperty(providerConnection, "Timeout", normalizedProps, "timeout", "30");
		applyProperty(providerConnection, "TimeZone", normalizedProps, "timezone", "");
		applyProperty(providerConnection, "UseConnectionPooling", normalizedProps, "useconnectionpooling", "False");
		applyProperty(providerConnection, "User", normalizedProps, "user", "");
		applyProperty(providerConnection, "UseSSL", normalizedProps, "usessl", "false");
		applyProperty(providerConnection, "Verbosity", normalizedProps, "verbosity", "1");
		applyProperty(providerConnection, "Views", normalizedProps, "views", "");
		for (String key: knownKeys) {
			// Each extra key is set even when the caller never mentioned it, receiving an empty
			// string. toLowerCase changes nothing for the list as written, but it keeps the lookup
			// in line with normalizedProps if a mixed-case name is added.
			applyProperty(providerConnection, key, normalizedProps, key.toLowerCase(), "");
		}

			// URL settings are parsed only after the Properties values and defaults are set, so a
			// property given both ways has its URL value set last. The normalized string is also
			// reused below as the pool lookup key.
			connectionString = ConnectionStringFormatter.normalize(connectionString);
			Hashtable<String, String> connectionStringData = ConnectionStringParser.parse(connectionString);
			Enumeration keys = connectionStringData.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Values are trimmed, and keys are cleaned the same way as caller keys. For
				// example, a key Use SSL with value " true " becomes usessl with true.
				String value = connectionStringData.get(key).trim();
				String cleanKey = key.replace(" ", "").replace("_", "").toLowerCase();
				checkPropertyName(supportedPropertyNames, cleanKey.toLowerCase());
				// URL properties go in under their cleaned lowercase keys, while the applyProperty
				// calls above use mixed-case names such as UseSSL.
				providerConnection.setProperty(cleanKey, value);
			}
			
			// Reads the effective pooling flag after both sources have been set, so a URL
			// UseConnectionPooling=true turns pooling on even if Properties said False. false is
			// the fallback passed to TypeConverter.toBoolean.
			if (TypeConverter.toBoolean(providerConnection.getProperty("useconnectionpooling"), false)) {
				// The pool is initialized on every pooled connect before use.
				ConnectionPoolManager.initialize("JDBC Driver");
				// The configured provider connection is replaced by the pooled one, which is
				// requested with the normalized connection string only. Settings that came only
				// from Properties are therefore not part of that request.
				providerConnection = ConnectionPoolManager.pool.getConnection(connectionString);
			} else {
				// Without pooling, the configured provider connection is opened directly, and any
				// failure is wrapped by the catch below.
				providerConnection.open();
			}

			// setDriver receives this driver and the normalized caller properties, not the URL
			// pairs. setUrl keeps the URL exactly as passed in.
			RedshiftConnection connection = new RedshiftConnection(providerConnection);
			connection.setDriver(this, normalizedProps);
			connection.setUrl(url);
			return connection;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}
	
	/**
	 * Both version numbers are reported as 0.
	 */
	public int getMajorVersion() {
		return 0;
	}
	
	public int getMinorVersion() {
		return 0;
	}
	
	/**
	 * Builds property descriptions for tools. URL pairs become ConnectionProperty entries, then
	 * each documented property is emitted in a fixed order. A property uses its URL entry when one
	 * exists, and otherwise the caller's value or a default. A null info is replaced by an empty
	 * Properties.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		if (info == null) {
			info = new Properties();
		}
		String connectionString = "";
		if (url != null && url.toLowerCase().startsWith(vendorUrlPrefix) && url.length() > vendorUrlPrefix.length()) {
			connectionString = url.substring(vendorUrlPrefix.length());
		} else if (url != null && url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length()) {
			connectionString = url.substring(urlPrefix.length());
		}
		Hashtable<String, String> urlConnectionProperties = new Hashtable<String,String>();
		// The prefix test ignores case, as acceptsURL does.
		if (url != null && (url.toLowerCase().startsWith(urlPrefix) || url.toLowerCase().startsWith(vendorUrlPrefix))) {
			try {
				// A malformed connection string surfaces as ProviderException carrying the
				// parser's message.
				urlConnectionProperties = ConnectionStringParser.parse(ConnectionStringFormatter.normalize(connectionString));
			} catch (Exception ex) {
				throw new ProviderException(ex.getMessage());
			}
		}
		
		// Keys are cleaned as in connect: no spaces, no underscores, lower case. Each entry starts
		// with required false and no description. The lookups below use the lowercase display
		// name, and URL keys matching none of the documented names never reach the result.
		Hashtable<String,ConnectionProperty> urlPropertyInfo = new Hashtable<String, ConnectionProperty>();
		Enumeration keys = urlConnectionProperties.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = urlConnectionProperties.get(key).trim();
			urlPropertyInfo.put(key.replace(" ", "").replace("_", "").toLowerCase(), new ConnectionProperty(key, value, false, null, null));
		}
		
		// Scratch variables shared by every block below. Each block assigns all of them before
		// use, so values never carry over from one block to the next.
		List<ConnectionProperty> properties = new ArrayList<ConnectionProperty>();
		String description = "";
		String[] choices = new String[0]; 
		boolean required = false;
		String name = "";
		String value = "";
		ConnectionProperty cProp;


		// Every block follows one pattern. "".split(",") yields the one-element array [""], which
		// the length == 1 test turns into null choices, while a real list such as FirewallType's
		// keeps its four entries. If the URL supplied the property, its entry is updated in place
		// so the URL value wins over info.
		description = "The username used to authenticate with the Amazon Redshift Server .";
		choices = "".split(",");
		required = true;
		name = "User";
		// info is read with the exact lowercase key, with no space, underscore or case
		// normalization as in connect. A caller key spelled User or Use_SSL is therefore not seen
		// here, and the default is reported.
		value = info.getProperty("user", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The host name or IP address of the Redshift cluster.";
		choices = "".split(",");
		required = true;
		name = "Server";
		value = info.getProperty("server", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The port number of the Amazon Redshift server.";
		choices = "".split(",");
		required = true;
		name = "Port";
		// The same 5439 default is applied in connect, so a tool shows the value a connection
		// would actually use.
		value = info.getProperty("port", "5439").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The password required for authentication with the Amazon Redshift server.";
		choices = "".split(",");
		required = true;
		name = "Password";
		value = info.getProperty("password", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The name of the Redshift database.";
		choices = "".split(",");
		required = true;
		name = "Database";
		value = info.getProperty("database", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "This field sets whether SSL is enabled.";
		choices = "".split(",");
		required = false;
		name = "UseSSL";
		value = info.getProperty("usessl", "false").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).";
		choices = "".split(",");
		required = false;
		name = "SSLClientCert";
		value = info.getProperty("sslclientcert", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The type of key store containing the TLS/SSL client certificate.";
		// All sixteen values are kept as choices because the array is longer than one. The
		// reported default is still the empty string.
		choices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB".split(",");
		required = false;
		name = "SSLClientCertType";
		value = info.getProperty("sslclientcerttype", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The password for the TLS/SSL client certificate.";
		choices = "".split(",");
		required = false;
		name = "SSLClientCertPassword";
		value = info.getProperty("sslclientcertpassword", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The subject of the TLS/SSL client certificate.";
		choices = "".split(",");
		required = false;
		name = "SSLClientCertSubject";
		// "*" matches the default connect applies for SSLClientCertSubject.
		value = info.getProperty("sslclientcertsubject", "*").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The protocol used by a proxy-based firewall.";
		// The four values become the reported choices, and NONE, the default, is one of them.
		choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
		required = false;
		name = "FirewallType";
		value = info.getProperty("firewalltype", "NONE").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The name or IP address of a proxy-based firewall.";
		choices = "".split(",");
		required = false;
		name = "FirewallServer";
		value = info.getProperty("firewallserver", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The user name to use to authenticate with a proxy-based firewall.";
		choices = "".split(",");
		required = false;
		name = "FirewallUser";
		value = info.getProperty("firewalluser", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "A password used to authenticate to a proxy-based firewall.";
		choices = "".split(",");
		required = false;
		name = "FirewallPassword";
		value = info.getProperty("firewallpassword", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The TCP port for a proxy-based firewall.";
		choices = "".split(",");
		required = false;
		name = "FirewallPort";
		value = info.getProperty("firewallport", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "A path to the log file.";
		choices = "".split(",");
		required = false;
		name = "Logfile";
		value = info.getProperty("logfile", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.";
		choices = "".split(",");
		required = false;
		name = "MaxLogFileSize";
		value = info.getProperty("maxlogfilesize", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The verbosity level that determines the amount of detail included in the log file.";
		choices = "".split(",");
		required = false;
		name = "Verbosity";
		value = info.getProperty("verbosity", "1").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "Prepare a query statement before its execution.";
		choices = "".split(",");
		required = false;
		name = "AllowPreparedStatement";
		// "True" is capitalized the same way as the default in connect.
		value = info.getProperty("allowpreparedstatement", "True").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The maximum size of each batch operation to submit.";
		choices = "".split(",");
		required = false;
		name = "BatchSize";
		value = info.getProperty("batchsize", "0").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "Species whether to connect to the Redshift when the connection is opened.";
		choices = "".split(",");
		required = false;
		name = "ConnectOnOpen";
		value = info.getProperty("connectonopen", "false").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The other parameters necessary to connect to a data source, such as username and password, when applicable.";
		choices = "".split(",");
		required = false;
		name = "Other";
		value = info.getProperty("other", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The allowed idle time for a connection.";
		choices = "".split(",");
		required = false;
		name = "PoolIdleTimeout";
		value = info.getProperty("poolidletimeout", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The maximum connections in the pool.";
		choices = "".split(",");
		required = false;
		name = "PoolMaxSize";
		value = info.getProperty("poolmaxsize", "100").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The max seconds to wait for an available connection.";
		choices = "".split(",");
		required = false;
		name = "PoolWaitTime";
		value = info.getProperty("poolwaittime", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "This option passes the query to the Amazon Redshift server as is.";
		choices = "".split(",");
		required = false;
		name = "QueryPassthrough";
		value = info.getProperty("querypassthrough", "True").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "You can use this property to enforce read-only access to Redshift from the provider.";
		choices = "".split(",");
		required = false;
		name = "Readonly";
		value = info.getProperty("readonly", "false").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The runtime key used for licensing.";
		choices = "".split(",");
		required = false;
		name = "RTK";
		value = info.getProperty("rtk", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
		choices = "".split(",");
		required = false;
		name = "SSLServerCert";
		value = info.getProperty("sslservercert", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "The value in seconds until the connection timeout error is thrown.";
		choices = "".split(",");
		required = false;
		name = "Timeout";
		value = info.getProperty("timeout", "30").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "Set time zone for the current session.";
		choices = "".split(",");
		required = false;
		name = "TimeZone";
		value = info.getProperty("timezone", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "Enables connection pooling.";
		choices = "".split(",");
		required = false;
		name = "UseConnectionPooling";
		// The reported "False" is the same string connect passes to TypeConverter.toBoolean when
		// pooling isn't set.
		value = info.getProperty("useconnectionpooling", "False").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
		choices = "".split(",");
		required = false;
		name = "Location";
		value = info.getProperty("location", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "Restrict the tables reported to a subset of the available tables. For example: Tables=TableA,TableB,TableC.";
		choices = "".split(",");
		required = false;
		name = "Tables";
		value = info.getProperty("tables", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		description = "Restrict the views reported to a subset of the available tables. For example: Views=ViewsA,ViewsB,ViewsC.";
		choices = "".split(",");
		required = false;
		name = "Views";
		value = info.getProperty("views", "").toString();
		if (urlPropertyInfo.containsKey(name.toLowerCase())) {
			cProp = urlPropertyInfo.get(name.toLowerCase());
			cProp.description = description;
			cProp.name = name;
			cProp.required = required;
			cProp.choices = choices.length == 1 ? null : choices;
		} else {
			cProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
		}
		properties.add(cProp);

		// Converts the entries in list order, so tools see User first and Views last.
		List<DriverPropertyInfo> infos = new ArrayList();
		for (int i = 0; i < properties.size(); i++) {
			ConnectionProperty property = properties.get(i);
			String propName = property.name;
			// Only User and Password are renamed, each with one trailing space appended, so User
			// is reported as "User ".
			if ((propName.equalsIgnoreCase("user"))) {
				propName = propName + " ";
			}else if ((propName.equalsIgnoreCase("password"))) {
				propName = propName + " ";
			}
			infos.add(createPropertyInfo(propName, property.value, property.required, property.description, property.choices));
		}
		// Passing a zero-length array lets toArray allocate a DriverPropertyInfo array of the
		// right size.
		return infos.<DriverPropertyInfo>toArray(new DriverPropertyInfo[0]);
	}
	
	/**
	 * An InputStream value is handed to the provider as the object itself. Anything else goes
	 * through Properties.getProperty, which returns a value only when it is a String, so a missing
	 * key or a non-String value yields defaultValue. For example, port mapped to Integer 1234
	 * gives the provider "5439", while port mapped to "1234" gives "1234".
	 */
	private static void applyProperty(ProviderConnection providerConnection, String name, Properties normalizedProps, String key, String defaultValue) {
		Object obj = normalizedProps.get(key);
		if ((obj instanceof InputStream)) {
			providerConnection.setProperty(name, obj);
		} else {
			providerConnection.setProperty(name, normalizedProps.getProperty(key, defaultValue).toString());
		}
	}
	
	private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
		// The value starts as null and is then set from the argument. Null choices, produced for
		// free-text properties, stay null.
		DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
		dpi.value = (value != null ? value.toString() : null);
		dpi.required = required;
		dpi.description = description;
		dpi.choices = choices;
		return dpi;
	}
	
	/**
	 * Returns false, so the driver doesn't claim to be JDBC compliant.
	 */
	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Mutable holder with public fields, so getPropertyInfo can fill in name, description,
	 * required and choices on an entry first built from a URL pair. Being a non-static inner
	 * class, each instance belongs to the driver that created it.
	 */
	private class ConnectionProperty {
		public String name;
		public String value;
		public boolean required;
		public String description;
		public String[] choices;

		public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = required;
			this.description = description;
			this.choices = choices;
		}
	}
}
