/*
 * A value formatter: its info markup, and format, which turns a value into text by its parameters.
 */
package PrilaTro;

public interface Formatter {

	String getInfo();

	String format(String value, String[] params) throws DataAccessException;
}
