/*
 * Defaults of the java.sql.Types codes where the catalog reports none: type name, column size,
 * precision, scale (decimal digits), octet and buffer length.
 */
package PrilaTro;

import java.sql.JDBCType;
import java.sql.Types;

class SqlTypeInfo {
	/** The JDBC name of the code, such as VARCHAR; an unknown code gives the default. */
	static String getTypeName(int sqlType, String defaultName) {
		try {
			return JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			return defaultName;
		}
	}

	static int getColumnSize(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN: return 1;
		case Types.TINYINT: return 3;
		case Types.SMALLINT: return 5;
		case Types.INTEGER: return 10;
		case Types.BIGINT: return 19;
		case Types.REAL: return 7;
		case Types.FLOAT:
		case Types.DOUBLE: return 15;
		case Types.NUMERIC:
		case Types.DECIMAL: return 38;
		case Types.DATE: return 10;
		case Types.TIME: return 15;
		case Types.TIMESTAMP: return 26;
		case Types.BINARY:
		case Types.VARBINARY: return 65535;
		default: return 256;
		}
	}

	/** Numbers take their column size as precision; other types their size. */
	static int defaultPrecision(int sqlType, int columnSize) {
		return columnSize;
	}

	static int defaultScale(int sqlType) {
		switch (sqlType) {
		case Types.TIME:
		case Types.TIMESTAMP: return 6;
		default: return 0;
		}
	}

	static int getDecimalDigits(int sqlType) {
		return defaultScale(sqlType);
	}

	static int getOctetLength(int sqlType, int columnSize) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN: return 1;
		case Types.SMALLINT: return 2;
		case Types.INTEGER:
		case Types.REAL: return 4;
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE: return 8;
		case Types.DATE:
		case Types.TIME: return 6;
		case Types.TIMESTAMP: return 16;
		case Types.NUMERIC:
		case Types.DECIMAL: return columnSize + 2;
		case Types.CHAR:
		case Types.VARCHAR: return columnSize * 4;
		default: return columnSize;
		}
	}

	static int getBufferLength(int octetLength, int columnSize) {
		return octetLength > 0 ? octetLength : columnSize;
	}
}
