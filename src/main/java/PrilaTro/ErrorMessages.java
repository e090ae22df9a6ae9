/*
 * Holds the fixed and formatted message texts used for errors. The constants are public, static
 * and not final, so any code can replace them at runtime. The formatting methods build messages by
 * string concatenation, and most of them substitute an empty string for a null argument.
 */
package PrilaTro;

/**
 * The ErrorMessages class contains the error messages of the connection.
 * 
 */
class ErrorMessages {
	// //////////////////////////////////////////////////////////////////////
	// Common error messages.
	// //////////////////////////////////////////////////////////////////////

	public static String variableNameEmpty = "The variable name cannot be empty.";

	/**
	 * Plain constants contain no placeholders or formatting and are used exactly as stored.
	 */
	public static String unknownCommand = "Unknown command.";

	/**
	 * PgsqlDataAccess writes the same wording literally rather than reading this field, so
	 * changing the constant does not change that message.
	 */
	public static String connectionNotOpen = "The connection is not open.";

	public static String databaseNameEmpty = "The database name cannot be empty.";

	public static String connectionStringEmpty = "The connection string cannot be empty.";

	public static String providerPrefixEmpty = "The provider prefix cannot be empty.";

	public static String connectionNull = "The connection cannot be null.";

	public static String propertyBagNull = "The property bag cannot be null.";

	public static String sqlTextNull = "The SQL text cannot be null.";

	public static String procedureNameNull = "The procedure name cannot be null.";

	public static String functionNameNull = "The function name cannot be null.";

	public static String parametersNull = "The parameters cannot be null.";

	public static String schemaDatabaseNull = "The schema database cannot be null.";

	public static String noDatabaseSelected = "No database selected.";

	public static String databaseChanged = "Database Changed.";

	public static String noPreparedStatement = "No prepared SQL statement.";

	/**
	 * Spans several lines through embedded carriage-return line-feed pairs, and shows a
	 * set-then-call example within the text.
	 */
	public static String storedProcedureParams = "Parameters to a stored procedure must be explicitly named. "
			+ "Pass the variable name and value as a parameter to the stored procedure. \r\n"
			+ "For example, \r\n"
			+ "set @param1=123 \r\n" + "call myproc(@param1)";

	public static String paramTypeInvalid = "The type of the parameters specified is not valid.";

	public static String paramCountInvalid = "The number of parameters specified is not valid.";

	public static String handshakeNecessary = "Handshake is necessary for communication.";

	public static String columnIndexNotSupported = "The column index is not supported from nonquery result.";

	public static String statementNotPrepared = "The statement is not prepared.";

	public static String noCurrentRow = "No current row.";

	public static String invalidRowPacket = "Invalid row packet.";

	public static String invalidColumnCount = "Invalid column count.";

	public static String invalidPacketHeader = "Invalid packet header.";

	public static String invalidPacketSize = "Invalid packet size.";

	public static String invalidHandshakeAuth = "Invalid handshake authentication packet.";

	public static String protocolVersionTooLow = "The protocol version must greater than 4.1.";

	public static String driverProtocolVersion = "The driver supports only version 10 of the protocol.";

	public static String invalidAuthSwitch = "Invalid authentication switch request packet";

	public static String expectEofPacket = "Expect an EOF packet.";

	public static String invalidServerResponse = "Invalid response packet from server.";

	public static String noExpectedResponse = "No expected response packet from server.";

	public static String handshakeInitError = "Error creating handshake initialization packet.";

	public static String eofPacketError = "Error creating EOF packet.";

	public static String fieldPacketError = "Error creating field packet.";

	public static String dataPacketError = "Error creating data packet.";

	public static String resultSetHeaderError = "Error creating result set header packet.";

	public static String cannotListFields = "Cannot list fields for table";

	public static String CONNECTION_FAILED = "Could not open a connection to the server.";

	public static String operationTimeout = "The operation is timeout.";

	// Parser error messages.
	public static String emptyStatement = "Empty statement.";

	public static String syntaxError = "Syntax error.";

	public static String primaryKeyOnlyCriteria = "The primary key must be the only criteria of SQL statement.";

	public static String likeOrWhereMissing = "LIKE or WHERE clause is missing.";

	public static String fromClauseMissing = "FROM clause is missing.";

	public static String inputParamCountMismatch = "The input parameter counts do not match.";

	public static String noProcedureOrFunction = "No 'PROCEDURE' or 'FUNCTION' defines.";

	public static String dataPacketNull = "The data packet cannot be null.";

	public static String cannotReadStream = "Cannot read bytes from the stream.";

	public static String cannotWriteStream = "Cannot write bytes to the stream.";

	public static String noParserOrStatement = "No parser or statement.";

	public static String streamModeExpected = "The stream mode is expected.";

	// //////////////////////////////////////////////////////////////////////
	// Formatted error messages.
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Generates the database exists error.
	 * 
	 * @param databaseName
	 *            Name of the database.
	 * @return The generated error message.
	 */
	public static String databaseExists(String databaseName) {
		// A null name gives empty quotes: The database '' already exists.
		return "The database '"
				+ (databaseName == null ? "" : databaseName)
				+ "' already exists.";
	}

	/**
	 * Generates the privilege database exists error.
	 * 
	 * @param database
	 *            The name of the database.
	 * @return The generated error message.
	 */
	public static String privilegeExists(String database) {
		// Has no null check, so a null database prints as the text null through string
		// concatenation.
		return "A privilege for the database '" + database + "' already exists.";
	}

	/**
	 * Generates the unknown database error message.
	 * 
	 * @param databaseName
	 *            Name of the database.
	 * @return The generated error message.
	 */
	public static String unknownDatabase(String databaseName) {
		// For sales this gives Unknown database 'sales' with no closing period.
		return "Unknown database '" + (databaseName == null ? "" : databaseName)
				+ "'";
	}

	/**
	 * Generates the unknown stored procedure error.
	 * 
	 * @param procedureName
	 *            Name of the procedure.
	 * @return The generated error message.
	 */
	public static String unknownProcedure(String procedureName) {
		// Null gives Unknown store procedure '', built the same way as unknownDatabase.
		return "Unknown store procedure '"
				+ (procedureName == null ? "" : procedureName) + "'";
	}

	/**
	 * Generates the packet not support message.
	 * 
	 * @param description
	 *            The packet description.
	 * @return The generated error message.
	 */
	public static String packetNotSupported(String description) {
		// The description is quoted and null becomes empty.
		return "The packet '" + (description == null ? "" : description)
				+ "' is not supported.";
	}

	/**
	 * Generates the command not support error.
	 * 
	 * @param cmd
	 *            Command number.
	 * @return The generated error message.
	 */
	public static String commandNotSupported(int cmd) {
		// The command number is printed in decimal, so 3 yields The command '3' is not supported.
		return "The command '" + cmd + "' is not supported.";
	}

	/**
	 * Generates the function not support error.
	 * 
	 * @param functionName
	 *            Name of the function.
	 * @return The generated error message.
	 */
	public static String functionNotSupported(String functionName) {
		// Null gives The function '' is not supported.
		return "The function '" + (functionName == null ? "" : functionName)
				+ "' is not supported.";
	}

	/**
	 * Generates the SQL not support error.
	 * 
	 * @param sql
	 *            The SQL statement.
	 * @return The generated error message.
	 */
	public static String sqlNotSupported(String sql) {
		// The full SQL text is embedded as is, without escaping any quotes it contains; null
		// becomes empty.
		return "The SQL statement '" + (sql == null ? "" : sql)
				+ "' is not supported.";
	}

	/**
	 * Generates the data type not support message.
	 * 
	 * @param type
	 *            The data type.
	 * @return The generated error message.
	 */
	public static String dataTypeNotSupported(int type) {
		// The numeric type code is printed, not a name; dataTypeNameNotSupported is the text
		// variant.
		return "The data type '" + type + "' is not supported.";
	}

	/**
	 * Generates the data type not support message.
	 * 
	 * @param type
	 *            The data type.
	 * @return The generated error message.
	 */
	public static String dataTypeNameNotSupported(String type) {
		// Unlike most of these methods there is no null check, so null prints as null.
		return "The data type '" + type + "' is not supported.";
	}

	/**
	 * Generates the unrecognized keyword error message.
	 * 
	 * @param keyword
	 *            The keyword name.
	 * @return The generated error message.
	 */
	public static String unrecognizedKeyword(String keyword) {
		// For SELCT this gives Unrecognized keyword: 'SELCT'.
		return "Unrecognized keyword: '"
				+ (keyword == null ? "" : keyword) + "'.";
	}

	/**
	 * Generates the unrecognized data type error message.
	 * 
	 * @param typeName
	 *            The data type name.
	 * @return The generated error message.
	 */
	public static String unrecognizedTypeName(String typeName) {
		// Same pattern as unrecognizedKeyword, with an empty name for null.
		return "Unrecognized type name: '" + (typeName == null ? "" : typeName)
				+ "'.";
	}

	/**
	 * Generates the variable not found error message.
	 * 
	 * @param variableName
	 *            Name of the variable.
	 * @return The generated error message.
	 */
	public static String variableNotFound(String variableName) {
		// Null becomes empty: The variable '' cannot be found.
		return "The variable '" + (variableName == null ? "" : variableName)
				+ "' cannot be found.";
	}

	/**
	 * Generates the table not found error message.
	 * 
	 * @param tableName
	 *            Name of the table.
	 * @return The generated error message.
	 */
	public static String tableNotFound(String tableName) {
		// Same pattern as variableNotFound, applied to a table name.
		return "The table '" + (tableName == null ? "" : tableName)
				+ "' cannot be found.";
	}

	/**
	 * Generates the column not in table message.
	 * 
	 * @param tableName
	 *            Name of the table.
	 * @param columnName
	 *            Name of the column.
	 * @return The generated error message.
	 */
	public static String columnNotInTable(String tableName, String columnName) {
		// The column comes before the table in the text although the table is the first parameter,
		// and the opening quote is followed by a space, so column id of table t gives The column '
		// id' cannot be found in table 't'.
		return "The column ' " + (columnName == null ? "" : columnName)
				+ "' cannot be found in table '"
				+ (tableName == null ? "" : tableName) + "'.";
	}

	/**
	 * Generates the parameter missing error.
	 * 
	 * @param parameterName
	 *            Name of the parameter.
	 * @return The generated error message.
	 */
	public static String parameterMissing(String parameterName) {
		// Null becomes empty inside the quotes.
		return "The parameter '" + (parameterName == null ? "" : parameterName)
				+ "' is missed.";
	}

	/**
	 * Generates the column not in result set error message.
	 * 
	 * @param columnName
	 *            Name of the column.
	 * @return The generated error message.
	 */
	public static String columnNotInResult(String columnName) {
		// Also puts a space after the opening quote, as in The column ' id' cannot be found in
		// result.
		return "The column ' " + (columnName == null ? "" : columnName)
				+ "' cannot be found in result.";
	}

	/**
	 * Generates the syntax error in SQL statement message.
	 * 
	 * @param sql
	 *            The SQL statement.
	 * @return The generated error message.
	 */
	public static String syntaxErrorInSql(String sql) {
		// Reads ProductInfo.productName on every call, so a changed product name appears in later
		// messages; the SQL is quoted after it.
		return "There is an error in the SQL syntax; "
				+ "check the manual that corresponds to your " + ProductInfo.productName
				+ " for the right syntax for SQL '"
				+ (sql == null ? "" : sql) + "'.";
	}

	/**
	 * Generates the index out of range error message.
	 * 
	 * @param index
	 *            The index value.
	 * @return The generated error message.
	 */
	public static String indexOutOfRange(int index) {
		// The index is printed as given, so -1 yields The index '-1' is out of range.
		return "The index '" + index + "' is out of range.";
	}

	/**
	 * Generates the operation denied by server message.
	 * 
	 * @param operationName
	 *            Name of the operation.
	 * @return The generated error message.
	 */
	public static String operationDenied(String operationName) {
		// The operation name is quoted, with null shown as empty.
		return "The operation '"
				+ (operationName == null ? "" : operationName)
				+ "' is denied by server.";
	}

	/**
	 * Generates the access denied error message.
	 * 
	 * @param host
	 *            The host name.
	 * @param user
	 *            Name of the user.
	 * @param type
	 *            Text appended to the message, if not null.
	 * @return The generated error message.
	 */
	public static String accessDenied(String host, String user, String type) {
		StringBuilder builder = new StringBuilder();
		// The user is wrapped in quotes and a null user becomes empty.
		builder.append("Access denied for user '").append(
				user == null ? "" : user);
		builder.append("'@");
		// A null host prints as %, so user bob with no host and no type gives Access denied for
		// user 'bob'@'%'.
		builder.append("'").append(host == null ? "%" : host).append("'.");
		// The type text is appended directly after the closing period, with no separator.
		if (type != null) {
			builder.append(type);
		}

		return builder.toString();
	}

	/**
	 * Generates the SQL execution error message.
	 * 
	 * @param sql
	 *            The SQL statement.
	 * @return The error message.
	 */
	public static String sqlFailure(String sql) {
		// Null gives Failure executing the SQL statement ''.
		return "Failure executing the SQL statement '"
				+ (sql == null ? "" : sql) + "'.";
	}
}
