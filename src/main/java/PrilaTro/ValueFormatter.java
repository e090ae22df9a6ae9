/*
 * Turns values into PostgreSQL text: format gives a SQL literal (quoted text, numbers and TRUE or
 * FALSE as they are, dates and times quoted, bytes as hex bytea), formatAs adds a cast to a type,
 * and text gives the plain form a bound parameter carries. convert reads received text as the
 * java.sql.Types code asked for. DEFAULT is read-only: its settings change only on a clone.
 */
package PrilaTro;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns Java values into PostgreSQL text and reads received text back. format wraps the output of
 * text in quotes or leaves it bare, and formatAs puts a cast after format's result. convert picks
 * a reader by java.sql.Types code, with private helpers for decimals, dates and bytes. Every
 * instance starts read-only, so a setter throws until setReadOnly(false) has been called, normally
 * on a clone of DEFAULT.
 */
public class ValueFormatter implements Cloneable {
	public static final ValueFormatter DEFAULT = new ValueFormatter();
	/**
	 * Takes a date and time with an optional fraction of up to nine digits and an optional offset,
	 * written either as +HH:mm or as +HH.
	 */
	private static final DateTimeFormatter TIMESTAMP = new DateTimeFormatterBuilder()
			.appendPattern("yyyy-MM-dd HH:mm:ss").optionalStart()
			.appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().optionalStart()
			.appendOffset("+HH:mm", "+00").optionalEnd().optionalStart().appendOffset("+HH", "+00")
			.optionalEnd().toFormatter();

	private boolean readOnly = true;
	private Locale locale = Locale.US;
	private boolean replaceInvalidDatesWithNull;
	private boolean convertDateTimeToGmt;

	@Override
	public ValueFormatter clone() {
		try {
			return (ValueFormatter) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setReadOnly(boolean value) {
		this.readOnly = value;
	}

	/**
	 * Each setter calls this before it stores anything.
	 */
	private void checkWritable() {
		if (readOnly) {
			throw new ConfigException("The value formatter is read-only.");
		}
	}

	public void setLocale(Locale value) {
		checkWritable();
		this.locale = value;
	}

	public void setReplaceInvalidDatesWithNull(boolean value) {
		checkWritable();
		this.replaceInvalidDatesWithNull = value;
	}

	public void setConvertDateTimeToGmt(boolean value) {
		checkWritable();
		this.convertDateTimeToGmt = value;
	}

	/** The plain text of a value, as a bound parameter carries it; null stays null. */
	public String text(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			// Uses bytea hex form, "\x" and then two lowercase digits per byte, so {1, -1} gives
			// \x01ff. The mask keeps each byte in the range 0 to 255.
			StringBuilder hex = new StringBuilder("\\x");
			for (byte b : (byte[]) value) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		if (value instanceof BigDecimal) {
			// Avoids exponent notation, so 1E+3 gives "1000".
			return ((BigDecimal) value).toPlainString();
		}
		// Only a plain java.util.Date takes this path. The java.sql subclasses fall through to
		// their own toString forms.
		if (value instanceof java.util.Date && !(value instanceof Date || value instanceof Time || value instanceof Timestamp)) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if (convertDateTimeToGmt) {
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
			return f.format((java.util.Date) value);
		}
		return String.valueOf(value);
	}

	public String format(Object value) {
		if (value == null) {
			return null;
		}
		// Checked before text, since Boolean is not a Number and would otherwise be quoted.
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "TRUE" : "FALSE";
		}
		String text = text(value);
		if (value instanceof Number) {
			return text;
		}
		// Quotes are doubled inside the literal, so it's becomes 'it''s'. Hex bytes and dates are
		// quoted too.
		return "'" + text.replace("'", "''") + "'";
	}

	public String formatAs(Object value, String typeName) {
		String literal = format(value);
		// Null gives null with no cast, so 5 with "int8" gives 5::int8 but null stays null.
		return literal == null || StringUtil.isNullOrEmpty(typeName) ? literal : literal + "::" + typeName;
	}

	public Object convert(String text, int sqlType, int scale) throws Exception {
		if (text == null) {
			return null;
		}
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			// Reads "t", the form PostgreSQL sends, and otherwise follows StringUtil.toBoolean
			// with false as the default.
			return text.equalsIgnoreCase("t") || StringUtil.toBoolean(text, false);
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			// Text that does not parse throws NumberFormatException to the caller.
			return Integer.valueOf(text.trim());
		case Types.BIGINT:
			return Long.valueOf(text.trim());
		case Types.REAL:
			return Float.valueOf(text.trim());
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.valueOf(text.trim());
		case Types.NUMERIC:
		case Types.DECIMAL:
			return toDecimal(text.trim());
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return toDate(text, sqlType);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return toBytes(text);
		default:
			return text;
		}
	}

	/** Plain decimal text first; grouped text such as "1,234.50" is read by the locale's rules. */
	private BigDecimal toDecimal(String text) throws Exception {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			NumberFormat format = NumberFormat.getNumberInstance(locale);
			if (format instanceof java.text.DecimalFormat) {
				((java.text.DecimalFormat) format).setParseBigDecimal(true);
			}
			ParsePosition at = new ParsePosition(0);
			Number n = format.parse(text, at);
			// The index check rejects text that has trailing characters, so "12abc" stops at 2 and
			// fails.
			if (n == null || at.getIndex() != text.length()) {
				throw new Exception("Cannot read '" + text + "' as a number.");
			}
			return (BigDecimal) n;
		}
	}

	private Object toDate(String text, int sqlType) throws Exception {
		try {
			if (sqlType == Types.DATE) {
				// Keeps only the first ten characters, the date part.
				return Date.valueOf(text.substring(0, 10));
			}
			if (sqlType == Types.TIME) {
				// The fraction after the seconds is kept to the millisecond.
				String millis = text.length() > 8 && text.charAt(8) == '.' ? (text.substring(9).split("\\D", 2)[0] + "00").substring(0, 3) : "0";
				return new Time(Time.valueOf(text.substring(0, 8)).getTime() + Integer.parseInt(millis));
			}
			String t = text.length() > 10 && text.charAt(10) == 'T' ? text.replace('T', ' ') : text;
			// A date alone gets midnight, so the pattern's time part matches.
			if (t.length() == 10) {
				t += " 00:00:00";
			}
			java.time.temporal.TemporalAccessor parsed = TIMESTAMP.parse(t);
			// Text with an offset gives an exact instant. Text without one is read as UTC when
			// convertDateTimeToGmt is set, and otherwise in the JVM's default zone.
			if (parsed.isSupported(ChronoField.OFFSET_SECONDS)) {
				return Timestamp.from(OffsetDateTime.from(parsed).toInstant());
			}
			LocalDateTime local = LocalDateTime.from(parsed);
			return convertDateTimeToGmt ? Timestamp.from(local.toInstant(ZoneOffset.UTC)) : Timestamp.valueOf(local);
		} catch (RuntimeException e) {
			if (replaceInvalidDatesWithNull) {
				return null;
			}
			throw new Exception("Cannot read '" + text + "' as a date or time.", e);
		}
	}

	private static byte[] toBytes(String text) {
		if (!text.startsWith("\\x")) {
			// Text without the hex prefix is taken as UTF-8 bytes.
			return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
		// "\x01ff" has length 6 and gives two bytes, 0x01 and 0xff, and the cast turns 0xff into
		// -1.
		byte[] data = new byte[(text.length() - 2) / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 + 2 * i, 4 + 2 * i), 16);
		}
		return data;
	}
}
