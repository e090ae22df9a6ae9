/*
 * Manages one client connection to a PostgreSQL-protocol server. It gathers settings from a
 * ConnectionConfig, opens a ProtocolStream, runs a startup handshake and sets the session time
 * zone, then serves queries, transactions and cached catalog metadata. The constructor applies
 * config properties through setProperty. connect feeds the server's handshake parameters through
 * the same method, so server-reported values override configured ones. Connection number 0 listens
 * to its own stream; number 1 is a lazily started auxiliary connection used for some metadata
 * queries. Logging is active only while a log file is set. lastError, filled on disconnect, is
 * what checkError throws.
 */
package PrilaTro;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class PgConnection implements ProtocolListener
{
	/**
	 * Only ever set from defaultEncoding, because setProperty drops "characterset" and has no
	 * branch for this field.
	 */
	private String clientEncoding;
	private String serverEncoding;
	private String user;
	private String database;
	private String password;
	private String serverVersion;
	private String serverTimeZone;
	private String timeZone;
	/**
	 * 0 for a main connection, 1 for the auxiliary one and 2 for the one built by
	 * sendCancelRequest. logMessage and openStream branch on it.
	 */
	private int connectionNumber;
	private static String defaultHost;
	private static int defaultPort;
	private static int defaultTimeout;
	public static int defaultFetchSize;
	private static int defaultLoginTimeout;
	private static int maxPacketSize;
	private static String defaultEncoding;
	private String host;
	private int timeout;
	private int port;
	private boolean useSsl;
	private int serverMajorVersion;
	private int serverMinorVersion;
	private TransactionState transactionState;
	private boolean autoCommit;
	private int backendProcessId;
	private int backendSecretKey;
	private String firewallType;
	private String firewallHost;
	private int firewallPort;
	private String firewallUser;
	private String firewallPassword;
	private ProtocolStream protocolStream;
	private String sslClientCert;
	private String sslClientCertPassword;
	private String sslClientCertSubject;
	private int sslClientCertType;
	private String sslServerCert;
	public static final String pgTypeName = "PgSQL", pgSysTypeName = "PgSQLSys";
	private ValueFormatter typeInfo;
	private Hashtable<String, TableInfo[]> tablesByName;
	private Hashtable<String, ProcedureInfo[]> proceduresByName;
	private Hashtable<String, ProcedureColumn[]> procedureColumnsByName;
	private Hashtable<String, String> tableOidByName;
	/**
	 * True only while getTypeOidNames runs its query; getColumns returns null during that time.
	 */
	private boolean inTypeLookup;
	private Hashtable<String, ColumnInfo[]> columnsByTableOid;
	private Hashtable<String, CatalogSchema[]> schemasByPattern;
	/**
	 * Static, so the OID-to-name map is loaded once and shared by every connection.
	 */
	private static Hashtable<Integer, String> typeOidNames;
	private String[] tableNames;
	/**
	 * null or "OK" means no error; any other text is thrown by checkError.
	 */
	private String lastError;
	private QueryCanceller cancelHandler;
	private static int logVerbosityThreshold;
	private String logFile;
	private TraceLogger logger;
	private static String quote;
	private static char separator;
	private static String doubleQuote;
	private ConnectionConfig sourceConfig;
	private String userConnectionName;
	/**
	 * Created on first use by getAuxConnection and released by closeAuxConnection.
	 */
	private PgConnection auxConnection;
	public static final QuoteFormat clientQuoteFormat;
	public static final QuoteFormat clientSpaceFormat;

	/**
	 * These defaults apply when the config omits a value. The default timeout of 10 also bounds
	 * the wait in beginCancelableQuery.
	 */
	static
	{
		PgConnection.defaultHost = "localhost";
		PgConnection.defaultPort = 5439;
		PgConnection.defaultTimeout = 10;
		PgConnection.defaultFetchSize = 1000;
		PgConnection.defaultLoginTimeout = 10;
		PgConnection.maxPacketSize = 16777000;
		PgConnection.defaultEncoding = "UTF-8";
		PgConnection.typeOidNames = null;
		PgConnection.logVerbosityThreshold = 1;
		PgConnection.quote = "\"";
		PgConnection.separator = ',';
		PgConnection.doubleQuote = PgConnection.quote + PgConnection.quote;
		clientQuoteFormat = new QuoteFormat("\"%s\"", "${0}", true, false, true, false,
				false);
		clientSpaceFormat = new QuoteFormat("%s", "${0}", true, false, true, false, true);
	}

	/**
	 * Nothing is sent over the network here; startup does the connecting. Logging is configured
	 * before applyProperties and checkClientEncoding, which may log. Those calls write through
	 * LogWriter, so it does not matter that logger is assigned last.
	 */
	public PgConnection(final TraceLogger logger, final ConnectionConfig config, final int connNumber)
			throws Exception
	{
		this.clientEncoding = PgConnection.defaultEncoding;
		this.serverEncoding = PgConnection.defaultEncoding;
		this.timeZone = null;
		this.timeout = PgConnection.defaultTimeout;
		this.host = PgConnection.defaultHost;
		this.port = PgConnection.defaultPort;
		this.transactionState = TransactionState.OutOfBlock;
		this.typeInfo = null;
		this.tablesByName = new Hashtable();
		this.proceduresByName = new Hashtable();
		this.procedureColumnsByName = new Hashtable();
		this.tableOidByName = new Hashtable();
		this.inTypeLookup = false;
		this.columnsByTableOid = new Hashtable();
		this.schemasByPattern = new Hashtable();
		this.tableNames = null;
		this.logFile = null;
		this.auxConnection = null;
		this.connectionNumber = connNumber;
		this.sourceConfig = config;
		this.configureLogging(config);
		this.userConnectionName = config.getProperty("_userconnection");
		this.initTypeInfo(config);
		this.applyProperties(config);
		this.checkClientEncoding();
		this.logger = logger;
	}

	private void initTypeInfo(final ConnectionConfig config) throws ConfigException
	{
		if (this.typeInfo != null)
			return;

		// A FormattedConfig supplies its own formatter, so the locale and the two date flags below
		// are not applied in that case.
		if (config instanceof FormattedConfig)
		{
			final FormattedConfig sf = (FormattedConfig) config;
			this.typeInfo = sf.getValueFormatter().clone();
			this.typeInfo.setReadOnly(false);
			return;
		}
		this.typeInfo = ValueFormatter.DEFAULT.clone();
		this.typeInfo.setReadOnly(false);
		final Locale locale = Locale.getDefault();
		this.typeInfo.setLocale(locale);
		// Read with isPropertyTrue, so a missing or unreadable value counts as false.
		this.typeInfo.setReplaceInvalidDatesWithNull(isPropertyTrue(config,
				"replaceinvaliddateswithnull"));
		this.typeInfo.setConvertDateTimeToGmt(isPropertyTrue(config, "convertdatetimetogmt"));
	}

	private void checkClientEncoding() throws Exception
	{
		try
		{
			"".getBytes(this.clientEncoding);
			this.logMessage("Client encoding: " + this.clientEncoding, 4);
		}
		catch (Exception ex)
		{
			// An unknown charset name is rethrown as a plain Exception. Any other exception from
			// the probe is ignored.
			if (ex instanceof UnsupportedEncodingException)
			{
				throw new Exception("Unsupported client encoding: "
						+ this.clientEncoding);
			}
		}
	}

	private void configureLogging(final ConnectionConfig config)
	{
		this.userConnectionName = config.getProperty("_userconnection");
		int verbosity = 0;
		try
		{
			verbosity = Integer.parseInt(config.getProperty("verbosity"));
		}
		catch (Exception ex)
		{
			// A missing or malformed verbosity leaves it at 0.
		}
		final String logFile = config.getProperty("logfile");
		final String theLogFile = (logFile != null && !logFile.isEmpty()) ? logFile
				: null;
		// Logging needs both a non-empty logfile and verbosity of at least logVerbosityThreshold
		// (1). For example, verbosity "abc" stays 0 and turns logging off.
		this.logFile = ((verbosity >= PgConnection.logVerbosityThreshold) ? theLogFile
				: null);
		if (this.logFile != null)
		{
			// LogWriter filters the lines by verbosity and starts a new file at MaxLogFileSize.
			LogWriter.forFile(this.logFile).configure(verbosity, config.getProperty("maxlogfilesize"));
		}
	}

	private void applyProperties(final ConnectionConfig currentConfig) throws Exception
	{
		final String[] keys = currentConfig.getPropertyNames();
		for (int i = 0; i < keys.length; ++i)
		{
			// Every config key passes through setProperty, which ignores keys it does not
			// recognise.
			this.setProperty(keys[i], currentConfig.getProperty(keys[i]));
		}
	}

	private static int parseIntOr(final String input, final int defaultVal)
	{
		try
		{
			// For example, "5439" gives 5439, while null, "" or "x" give defaultVal.
			return StringUtil.isNullOrEmpty(input) ? defaultVal : Integer
					.parseInt(input);
		}
		catch (Exception ex)
		{
			return defaultVal;
		}
	}

	public static boolean isPropertyTrue(final ConnectionConfig config,
			final String key)
	{
		try
		{
			// A ConfigException from the lookup also counts as false.
			return StringUtil.toBoolean(config.getProperty(key), false);
		}
		catch (ConfigException ex)
		{
			return false;
		}
	}

	/**
	 * The stream must be open before the handshake. The handshake parameters must be applied
	 * before setTimeZone, which may use a TimeZone value they supply and sends a query on the open
	 * session.
	 */
	private void connect() throws Exception
	{
		this.openStream();
		final StartupHandshake connectionHandler = new StartupHandshake(this, this.useSsl);
		ConnectionMonitor.execute(connectionHandler);
		final String[][] keyValuePairs = connectionHandler.getParameters();
		for (int i = 0; i < keyValuePairs.length; ++i)
		{
			// Pairs use setProperty's key names, so a server_version pair also updates the parsed
			// major and minor version fields.
			this.setProperty(keyValuePairs[i][0], keyValuePairs[i][1]);
		}
		this.backendProcessId = connectionHandler.getProcessId();
		this.backendSecretKey = connectionHandler.getSecretKey();
		this.setTimeZone();
		this.logConnectionSuccess();
	}

	public void sendCancelRequest() throws Exception
	{
		// Uses number 2 and the same config, and sends this connection's backend process id and
		// secret key with its SSL choice through KeyedHandshake instead of StartupHandshake.
		final PgConnection secondaryConnection = new PgConnection(
				this.logger, this.sourceConfig, 2);
		secondaryConnection.connectToCancel(this.backendProcessId,
				this.backendSecretKey, this.useSsl);
	}

	private void connectToCancel(final int processId,
			final int secretKey, final boolean useSsl) throws Exception
	{
		this.openStream();
		ConnectionMonitor.execute(new KeyedHandshake(this, processId, secretKey, useSsl));
		// Registers the connection watcher if needed and clears the stream's connecting flag.
		this.completeConnect();
	}

	private String concat(final String str1, final String str2)
	{
		return String.format("%s%s", str1, str2);
	}

	private void setTimeZone() throws Exception
	{
		// Computed only when neither config nor handshake supplied a TimeZone.
		if (StringUtil.isNullOrEmpty(this.timeZone))
		{
			final TimeZone tz = TimeZone.getDefault();
			final float offset = tz.getRawOffset();
			final boolean inDaylight = tz.inDaylightTime(new Date(System
					.currentTimeMillis()));
			// For example, UTC-5 without DST gives -18000000 ms, then -18000 s, then -300 min,
			// which becomes "-05:00". UTC+5:30 gives 330 min, which becomes "+05:30".
			float ftz = (inDaylight ? (offset + tz.getDSTSavings()) : offset) / 1000.0f;
			ftz /= 60.0f;
			String sign = "+";
			if (ftz < 0.0f)
			{
				ftz = -ftz;
				sign = "-";
			}
			final int hour = (int) (ftz / 60.0f);
			final int minute = (int) (ftz % 60.0f);
			this.timeZone = String.format("%s%02d:%02d", sign, hour, minute);
		}
		if (this.isLogging())
		{
			this.logMessage(this.concat("Client time zone (including DST): ",
					this.timeZone), 1);
		}
		// An offset such as "+05:00" goes as an interval: as a plain string the server reads it the
		// POSIX way, east and west swapped.
		this.query("SET TIME ZONE " + (this.timeZone.matches("[+-]\\d\\d:\\d\\d")
				? "INTERVAL " + toStringLiteral(this.timeZone) + " HOUR TO MINUTE"
				: toStringLiteral(this.timeZone)));
	}

	private static String toStringLiteral(final String value)
	{
		// Backslashes are doubled first, then single quotes. For example, it's becomes 'it''s'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	private void logConnectionSuccess() throws Exception
	{
		if (!this.isLogging())
		{
			return;
		}
		final String msg = this.concat("server version '", this.serverVersion
				+ "'");
		final String timeZone = this.concat("; server timezone '",
				this.serverTimeZone + "'");
		this.logMessage(this.concat("Successfully connected to server [", msg
				+ timeZone + "]"), 1);
	}

	/**
	 * Names match case-insensitively. null or an unrecognised name gives 2, the same code as
	 * "PFXFILE".
	 */
	private static int parseSslCertType(final String certTypeStr)
	{
		if (certTypeStr != null)
		{
			if (certTypeStr.equalsIgnoreCase("USER"))
			{
				return 0;
			}
			if (certTypeStr.equalsIgnoreCase("MACHINE"))
			{
				return 1;
			}
			if (certTypeStr.equalsIgnoreCase("PFXFILE"))
			{
				return 2;
			}
			if (certTypeStr.equalsIgnoreCase("PFXBLOB"))
			{
				return 3;
			}
			if (certTypeStr.equalsIgnoreCase("JKSFILE"))
			{
				return 4;
			}
			if (certTypeStr.equalsIgnoreCase("JKSBLOB"))
			{
				return 5;
			}
			if (certTypeStr.equalsIgnoreCase("PEMKEY_FILE"))
			{
				return 6;
			}
			if (certTypeStr.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				return 7;
			}
			if (certTypeStr.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				return 8;
			}
			if (certTypeStr.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				return 9;
			}
			if (certTypeStr.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				return 13;
			}
			if (certTypeStr.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				return 10;
			}
			if (certTypeStr.equalsIgnoreCase("P7BFILE"))
			{
				return 11;
			}
		}
		return 2;
	}

	private void setProperty(final String key, final String value)
			throws Exception
	{
		// Keys match case-insensitively. "user" and "username" are aliases, as are "server" and
		// "host".
		if (key.equalsIgnoreCase("user") || key.equalsIgnoreCase("username"))
		{
			this.user = value;
		}
		else if (key.equalsIgnoreCase("password"))
		{
			this.password = value;
		}
		else if (key.equalsIgnoreCase("database"))
		{
			this.database = value;
		}
		else if (key.equalsIgnoreCase("server") || key.equalsIgnoreCase("host"))
		{
			// A null or empty host falls back to defaultHost.
			this.host = ((value != null && value.length() != 0) ? value
					: PgConnection.defaultHost);
		}
		else if (key.equalsIgnoreCase("port"))
		{
			this.port = parseIntOr(value, PgConnection.defaultPort);
		}
		else if (!key.equalsIgnoreCase("characterset")
				&& !key.equalsIgnoreCase("allowZeroDateTime"))
		{
			if (key.equalsIgnoreCase("SSLClientCert"))
			{
				this.sslClientCert = value;
			}
			else if (key.equalsIgnoreCase("SSLClientCertPassword"))
			{
				this.sslClientCertPassword = value;
			}
			else if (key.equalsIgnoreCase("SSLClientCertSubject"))
			{
				this.sslClientCertSubject = value;
			}
			else if (key.equalsIgnoreCase("SSLClientCertType"))
			{
				this.sslClientCertType = parseSslCertType(value);
			}
			else if (key.equalsIgnoreCase("SSLServerCert"))
			{
				this.sslServerCert = value;
			}
			else if (key.equalsIgnoreCase("firewallhost"))
			{
				this.firewallHost = value;
			}
			else if (key.equalsIgnoreCase("firewalluser"))
			{
				this.firewallUser = value;
			}
			else if (key.equalsIgnoreCase("firewallpassword"))
			{
				this.firewallPassword = value;
			}
			else if (key.equalsIgnoreCase("firewallport"))
			{
				this.firewallPort = parseIntOr(value, 0);
			}
			else if (key.equalsIgnoreCase("server_encoding"))
			{
				this.serverEncoding = value;
			}
			else if (key.equalsIgnoreCase("firewalltype"))
			{
				this.firewallType = value;
			}
			else if (key.equalsIgnoreCase("timeout"))
			{
				this.timeout = parseIntOr(value, PgConnection.defaultTimeout);
			}
			else if (key.equalsIgnoreCase("server_version"))
			{
				this.serverVersion = value;
				// For example, "9.6" gives major 9 and minor 6. A non-numeric part such as "beta"
				// gives 7. A single part leaves the minor version unchanged.
				final String[] versionParts = StringUtil.split(value,
						".");
				if (versionParts != null)
				{
					if (versionParts.length > 0)
					{
						this.serverMajorVersion = parseIntOr(
								versionParts[0], 7);
					}
					if (versionParts.length > 1)
					{
						this.serverMinorVersion = parseIntOr(
								versionParts[1], 7);
					}
				}
			}
			else if (key.equalsIgnoreCase("TimeZone"))
			{
				this.timeZone = value;
			}
			else if (key.equalsIgnoreCase("servertimezone"))
			{
				this.serverTimeZone = value;
			}
			else if (key.equalsIgnoreCase("UseSSL"))
			{
				// false is the fallback passed to toBoolean.
				this.useSsl = StringUtil.toBoolean(value, false);
			}
		}
	}

	public String toSqlLiteral(final Object f) throws Exception
	{
		// A null from the formatter becomes the SQL keyword null.
		final String s = this.getTypeInfo().format(f);
		return (s == null) ? "null" : s;
	}

	public String toSqlLiteralWithType(final Object value,
			final String TypeName) throws Exception
	{
		final String s = this.getTypeInfo().formatAs(value, TypeName);
		return (s == null) ? "null" : s;
	}

	public String getQuote()
	{
		return PgConnection.quote;
	}

	public String getDoubleQuote()
	{
		return PgConnection.doubleQuote;
	}

	public char getSeparator()
	{
		return PgConnection.separator;
	}

	public boolean isLogging()
	{
		return this.logFile != null;
	}

	public void logMessage(String format, final int level,
			final String... args)
	{
		if (this.isLogging())
		{
			// The message is itself a format string filled from args before the prefix is added.
			format = String.format(format, (Object[]) args);
			if (this.connectionNumber > 0)
			{
				// For example, connection 1 produces "[Connection: name.1] text" and connection 0
				// produces "[Connection: name] text".
				format = String.format("[Connection: %s.%s] %s",
						this.userConnectionName, this.connectionNumber,
						format);
			}
			else
			{
				format = String.format("[Connection: %s] %s",
						this.userConnectionName, format);
			}
			// Writes to the file chosen in configureLogging, not through logger.
			LogWriter.forFile(this.logFile).write(level, format);
		}
	}

	public ValueFormatter getTypeInfo()
	{
		return this.typeInfo;
	}

	@Override
	public void onError(final int errorCode, final String error)
	{
	}

	@Override
	public void onDisconnected(final int errorCode, final String error)
	{
		try
		{
			// An earlier error text is kept; only a missing one gets the default.
			if (this.lastError == null)
			{
				this.lastError = "Connection was forcibly closed";
			}
			if (this.sourceConfig instanceof ManagedConfig)
			{
				((ManagedConfig) this.sourceConfig).notifyDisconnected();
			}
		}
		catch (Exception disconnectException)
		{
			// Runs only if the notification throws. That exception is logged and not rethrown.
			this.logMessage("Connection Disconnected : " + this.lastError, 2);
		}
	}

	@Override
	public void onNotice(final int errorCode, final String error)
	{
	}

	@Override
	public void onStatementComplete(final String RowsAffected, final int errorCode,
			final String SqlStatement)
	{
	}

	@Override
	public void onData(final byte[] data, final boolean continuation)
	{
	}

	@Override
	public void onAuthenticationChallenge(final byte[] response, final String challenge,
			final String issuer, final String encryptionType,
			final boolean[] disableEncryption)
	{
	}

	@Override
	public void onMessage(final String message)
	{
	}

	@Override
	public void onEnd()
	{
	}

	public void startup() throws Exception
	{
		// Clearing lastError after connect means a disconnect text recorded during the handshake
		// is not kept.
		this.connect();
		ExtensionRegistry.register(new ConnectionExtension());
		ExtensionRegistry.register(new SessionExtension());
		this.lastError = null;
	}

	public void finish() throws Exception
	{
		if (this.lastError == null)
		{
			// "OK" marks a normal close, so checkError will not throw for this connection
			// afterwards.
			this.lastError = "OK";
		}
		this.completeConnect();
		this.unregister();
	}

	public void shutdown() throws Exception
	{
		this.unregister();
	}

	public void unregister() throws Exception
	{
		ConnectionMonitor.unregister(this);
	}

	public Hashtable<Integer, String> getTypeOidNames(final boolean dbTry)
			throws Exception
	{
		// Loaded once per process and only when dbTry is true. With dbTry false and nothing
		// loaded, it returns null.
		if (PgConnection.typeOidNames == null && dbTry)
		{
			PgConnection.typeOidNames = new Hashtable();
			this.inTypeLookup = true;
			RowSource rowSource = null;
			try
			{
				rowSource = this
						.query("(SELECT oid, typname from pg_type LIMIT 150) UNION (SELECT oid, typname from pg_type WHERE typname='void')");
				while (rowSource.next())
				{
					final Object oid = ((AbstractRowSource) rowSource)
							.getRowObject(0);
					final Object name = ((AbstractRowSource) rowSource)
							.getRowObject(1);
					// OIDs arrive as objects and are parsed from their string form.
					final int i = Integer.parseInt(oid.toString());
					PgConnection.typeOidNames.put(i, name.toString());
				}
			}
			catch (Exception e)
			{
				// A failed load leaves no map, so a later call loads the names again.
				PgConnection.typeOidNames = null;
				throw e;
			}
			finally
			{
				// The finally block lets getColumns query again even if this query throws.
				if (rowSource != null)
				{
					rowSource.close();
				}
				this.inTypeLookup = false;
			}
			return PgConnection.typeOidNames;
		}
		return PgConnection.typeOidNames;
	}

	protected int getMaxPacketSize()
	{
		return PgConnection.maxPacketSize;
	}

	public String getUser()
	{
		return this.user;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getDatabase()
	{
		return this.database;
	}

	public String getClientEncoding()
	{
		return this.clientEncoding;
	}

	public ProtocolStream getStream()
	{
		return this.protocolStream;
	}

	public int getTimeout()
	{
		return this.timeout;
	}

	private void openStream() throws Exception
	{
		// Repeated calls keep the first stream and its settings.
		if (this.protocolStream != null)
		{
			return;
		}
		this.protocolStream = new ProtocolStream(this.host, this.port);
		// Only connection 0 receives protocol callbacks through this listener.
		if (this.connectionNumber == 0)
		{
			this.protocolStream.setListener(this);
		}
		if (!StringUtil.isNullOrEmpty(this.firewallHost))
		{
			this.protocolStream.setFirewallHost(this.firewallHost);
			this.protocolStream.setFirewallPort(this.firewallPort);
			if (!StringUtil.isNullOrEmpty(this.firewallUser))
			{
				this.protocolStream.setFirewallUser(this.firewallUser);
				this.protocolStream.setFirewallPassword(this.firewallPassword);
			}
			// firewalltype must be set whenever firewallhost is, because it is compared without a
			// null check. An unrecognised name leaves the stream's firewall type unchanged.
			final String firewallType = this.firewallType;
			if (firewallType.equalsIgnoreCase("none"))
			{
				this.protocolStream.setFirewallType(0);
			}
			else if (firewallType.equalsIgnoreCase("tunnel"))
			{
				this.protocolStream.setFirewallType(1);
			}
			else if (firewallType.equalsIgnoreCase("socks4"))
			{
				this.protocolStream.setFirewallType(2);
			}
			else if (firewallType.equalsIgnoreCase("socks5"))
			{
				this.protocolStream.setFirewallType(3);
			}
		}
		if (this.useSsl)
		{
			// A client certificate is passed only when SSLClientCert has a value. The server
			// certificate is always passed when SSL is on.
			if (!StringUtil.isNullOrEmpty(this.sslClientCert))
			{
				this.protocolStream.setClientCertificate(this.sslClientCertType,
						this.sslClientCert, this.sslClientCertPassword,
						this.sslClientCertSubject);
			}
			this.protocolStream.setServerCertificate(this.sslServerCert);
			this.protocolStream.setSslMode("EXPLICIT");
		}
		else
		{
			this.protocolStream.setSslMode("NONE");
		}
		this.protocolStream.setConnectionName(this.userConnectionName);
		this.protocolStream.setLogger(this.logger);
		this.protocolStream.setTimeout(this.timeout);
		this.protocolStream.setConnecting(true);
		// A stream that did not open ends the connect with CONNECTION_FAILED.
		if (!this.protocolStream.isOpen())
		{
			throw new ScriptError(ErrorMessages.CONNECTION_FAILED);
		}
	}

	private void completeConnect() throws Exception
	{
		// The watcher is registered once per connection and only while the stream is open.
		if (this.protocolStream.isOpen() && !ConnectionMonitor.isRegistered(this))
		{
			ConnectionMonitor.execute(new ConnectionWatcher(this));
		}
		this.protocolStream.setConnecting(false);
	}

	public RowSource query(final String query) throws Exception
	{
		// Uses closeOnEnd false, no query options and no reconnect support.
		return this.executeQuery(query, false, null, false);
	}

	public RowSource executeQuery(final String query, final boolean closeOnEnd,
			final QueryOptions options, final boolean supportReconnect)
			throws Exception
	{
		final QueryRowSource rowSource = new QueryRowSource(query, options,
				this, closeOnEnd);
		rowSource.setSupportReconnect(supportReconnect);
		return rowSource;
	}

	public void begin() throws Exception
	{
		this.query("BEGIN TRANSACTION");
	}

	public void commitIfNeeded() throws Exception
	{
		// transactionState changes only through setTransactionState, so this commits only after
		// that has recorded an open block while auto-commit is on.
		if (this.autoCommit && this.transactionState == TransactionState.InBlock)
		{
			this.query("COMMIT TRANSACTION");
		}
	}

	public void commit() throws Exception
	{
		// Explicit commit and rollback are refused in auto-commit mode.
		if (this.autoCommit)
		{
			throw new Exception(
					"Fault to commit explicitly. Connection is in auto-commit mode.");
		}
		this.query("COMMIT TRANSACTION");
	}

	public void rollback() throws Exception
	{
		if (this.autoCommit)
		{
			throw new Exception(
					"Fault to rollback explicitly. Connection is in auto-commit mode.");
		}
		this.query("ROLLBACK TRANSACTION");
	}

	public void setAutoCommit(final boolean value)
	{
		this.autoCommit = value;
	}

	public boolean getAutoCommit()
	{
		return this.autoCommit;
	}

	void setTransactionState(final TransactionState state)
	{
		this.transactionState = state;
	}

	TransactionState getTransactionState()
	{
		return this.transactionState;
	}

	private static String qualifyName(String schemaName, String tableOrViewName)
			throws Exception
	{
		if (StringUtil.isNullOrEmpty(schemaName))
		{
			schemaName = "";
		}
		if (StringUtil.isNullOrEmpty(tableOrViewName))
		{
			tableOrViewName = "";
		}
		// For example, ("public", "orders") gives "public.orders". null or empty parts become
		// empty, so (null, null) gives ".".
		return schemaName + "." + tableOrViewName;
	}

	private static String qualifyNameSp(String catalog, String schema)
			throws Exception
	{
		if (StringUtil.isNullOrEmpty(catalog))
		{
			catalog = "";
		}
		if (StringUtil.isNullOrEmpty(schema))
		{
			schema = "";
		}
		// For example, ("dev", "public") gives "dev.public._sp_.". qualifySpName appends a
		// procedure name, as in "dev.public._sp_.proc".
		return catalog + "." + schema + "._sp_.";
	}

	private static String qualifySpName(String catalog, String schema,
			String procName) throws Exception
	{
		if (StringUtil.isNullOrEmpty(procName))
		{
			procName = "";
		}
		return qualifyNameSp(catalog, schema) + procName;
	}

	public String[] getTableNames() throws Exception
	{
		// Cached for the life of the connection and never refreshed.
		if (this.tableNames != null)
		{
			return this.tableNames;
		}
		final CatalogSchema[] schemas = this
				.getSchemas(null);
		// Keying by name drops duplicates. The returned order follows Hashtable iteration, not
		// catalog order.
		final Hashtable<String, String> tables = new Hashtable<>();
		for (int length = schemas.length, i = 0; i < length; ++i)
		{
			final CatalogSchema ci = schemas[i];
			final String name = ci.getName();
			tables.put(name, name);
		}
		final String[] list = new String[tables.size()];
		int index = 0;
		for (final String name2 : tables.values())
		{
			list[index++] = name2;
		}
		return this.tableNames = list;
	}

	public CatalogSchema[] getSchemas(final String schemaPattern)
			throws Exception
	{
		String schemaName = schemaPattern;
		boolean noPattern = false;
		// null and "" share the cache key "".
		if (StringUtil.isNullOrEmpty(schemaName))
		{
			schemaName = "";
			noPattern = true;
		}
		if (this.schemasByPattern.containsKey(schemaName))
		{
			return this.schemasByPattern.get(schemaName);
		}
		// schemaPattern serves only as the cache key; the query is built from the connection alone.
		CatalogSchema[] collection = new CatalogSchemaQuery(this).getCatalogSchemas();
		this.schemasByPattern.put(schemaName, collection);
		if (noPattern && collection.length > 0)
		{
			// Also cache the result under the first entry's name.
			this.schemasByPattern.put(collection[0].getName(), collection);
		}
		return collection;
	}

	public TableInfo[] getTablesOrViews(final String catalog,
			final String schema, final boolean isView) throws Exception
	{
		// For example, ("dev", "public", false) gives the key "dev.publictable_".
		final String key = qualifyName(catalog, schema)
				+ (isView ? "view_" : "table_");
		if (this.tablesByName.containsKey(key))
		{
			return this.tablesByName.get(key);
		}
		final TableListingQuery q = new TableListingQuery(catalog, schema,
				this, isView);
		final TableInfo[] list = q.getTables();
		this.tablesByName.put(key, list);
		return list;
	}

	public ColumnInfo[] getColumns(final String catalog,
			final String schema, String table, String tableOid,
			final boolean cacheOnly, final boolean useAuxConnection)
			throws Exception
	{
		// Without an OID, look for one cached under "catalog.schema.table".
		if (tableOid == null)
		{
			if (StringUtil.isNullOrEmpty(table))
			{
				table = "";
			}
			final String key = qualifyName(catalog, schema) + "."
					+ table;
			if (this.tableOidByName.containsKey(key))
			{
				tableOid = this.tableOidByName.get(key);
			}
		}
		if (tableOid != null)
		{
			if (this.columnsByTableOid.containsKey(tableOid))
			{
				return this.columnsByTableOid.get(tableOid);
			}
			// A known OID with no cached columns returns null when cacheOnly is true; otherwise it
			// falls through to a fresh query.
			if (cacheOnly)
			{
				return null;
			}
		}
		// No metadata query is started while the pg_type lookup runs.
		if (this.inTypeLookup)
		{
			return null;
		}
		PgConnection conn = this;
		if (useAuxConnection)
		{
			// useAuxConnection routes the query through the auxiliary connection, starting it on
			// first use.
			conn = this.getAuxConnection();
		}
		final ColumnMetadataQuery q = new ColumnMetadataQuery(catalog,
				schema, table, tableOid, false, conn);
		final ColumnInfo[] list = q.getColumns();
		if (list.length > 0)
		{
			// Results are cached under the first column's "table OID" attribute. A list without
			// that attribute is returned uncached.
			tableOid = list[0].getAttribute(ColumnMetadataQuery.TABLE_OID_KEY);
			if (!StringUtil.isNullOrEmpty(tableOid))
			{
				this.columnsByTableOid.put(tableOid, list);
				final String key2 = qualifyName(list[0].getSchemaName(),
						list[0].getTableName())
						+ "." + list[0].getColumnName();
				this.tableOidByName.put(key2, tableOid);
			}
		}
		return list;
	}

	public ColumnInfo[] getPrimaryKeys(final String catalog,
			final String schema, final String typeOid) throws Exception
	{
		// Always runs on the auxiliary connection and is never cached.
		return new ColumnMetadataQuery(catalog,
				schema, null, typeOid, true, this.getAuxConnection()).getColumns();
	}

	public ProcedureInfo[] getProcedures(String catalog,
			String schema) throws Exception
	{
		if (StringUtil.isNullOrEmpty(catalog))
		{
			catalog = "";
		}
		if (StringUtil.isNullOrEmpty(schema))
		{
			schema = "";
		}
		final String key = qualifyNameSp(catalog, schema);
		if (this.proceduresByName.containsKey(key))
		{
			return this.proceduresByName.get(key);
		}
		final Hashtable<ProcedureInfo, ProcedureColumn[]> columns = new Hashtable<>();
		final FunctionListing q = new FunctionListing(catalog,
				schema, this);
		final ProcedureInfo[] list = q.readProcedures(columns);
		for (int length = list.length, i = 0; i < length; ++i)
		{
			final ProcedureInfo pi = list[i];
			// readProcedures fills columns keyed by ProcedureInfo. Each entry is re-keyed by
			// qualifySpName so getProcedureColumns can find it by name.
			if (columns.containsKey(pi))
			{
				final String key2 = qualifySpName(catalog,
						schema, pi.getName());
				this.procedureColumnsByName.put(key2, columns.get(pi));
			}
		}
		this.proceduresByName.put(key, list);
		return list;
	}

	public ProcedureColumn[] getProcedureColumns(String catalog,
			String schema, final String procName) throws Exception
	{
		if (StringUtil.isNullOrEmpty(catalog))
		{
			catalog = "";
		}
		if (StringUtil.isNullOrEmpty(schema))
		{
			schema = "";
		}
		final String key = qualifySpName(catalog, schema,
				procName);
		if (!this.procedureColumnsByName.containsKey(key))
		{
			// On a miss, the whole schema's procedures are loaded. This fills
			// procedureColumnsByName as a side effect.
			this.getProcedures(catalog, schema);
		}
		// A procedure still not found yields an empty array, never null.
		return this.procedureColumnsByName.containsKey(key) ? this.procedureColumnsByName
				.get(key) : new ProcedureColumn[0];
	}

	public static boolean isSystemSchema(final String schemaName)
	{
		// Matching is case-insensitive, and null or empty names give false.
		return !StringUtil.isNullOrEmpty(schemaName)
				&& (schemaName.equalsIgnoreCase("information_schema") || schemaName
						.equalsIgnoreCase("pg_catalog"));
	}

	public QueryCanceller beginCancelableQuery() throws Exception
	{
		// Waits for an earlier canceller with up to timeout*10 one-second sleeps, so the default
		// timeout of 10 allows up to 100 s. checkError throws at once if an error is recorded.
		int iterations = this.getTimeout() * 10;
		while (this.cancelHandler != null && iterations > 0
				&& this.checkError(true))
		{
			Thread.sleep(1000L);
			--iterations;
		}
		// Any earlier canceller is detached even when the wait ran out.
		this.endCancelableQuery();
		WaitTracker.record(iterations);
		this.cancelHandler = new QueryCanceller(100, this);
		this.protocolStream.setCancelListener(this.cancelHandler);
		return this.cancelHandler;
	}

	public void endCancelableQuery()
	{
		this.protocolStream.setCancelListener(null);
		this.cancelHandler = null;
	}

	private PgConnection getAuxConnection() throws Exception
	{
		if (this.auxConnection != null)
		{
			return this.auxConnection;
		}
		// The connection is started before it is stored, so a failed startup leaves auxConnection
		// null.
		final PgConnection c = new PgConnection(this.logger,
				this.sourceConfig, 1);
		c.startup();
		this.auxConnection = c;
		return this.auxConnection;
	}

	public void closeAuxConnection() throws Exception
	{
		if (this.auxConnection == null)
		{
			return;
		}
		// finish marks the auxiliary connection OK and unregisters it.
		this.auxConnection.finish();
		this.auxConnection = null;
	}

	public boolean checkError(final boolean cancel) throws Exception
	{
		// "OK" counts as no error. Otherwise cancel is returned unchanged.
		if (this.lastError != null && !StringUtil.isEqual(this.lastError, "OK"))
		{
			throw new Exception(this.lastError);
		}
		return cancel;
	}

	public int getServerMajorVersion()
	{
		return this.serverMajorVersion;
	}

	public int getServerMinorVersion()
	{
		return this.serverMinorVersion;
	}
}
