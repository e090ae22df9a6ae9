/*
 * Reads a text one character at a time, with a look at the next one.
 */
package PrilaTro;

public class TextReader {
	private final String text;
	private int position;

	public TextReader(String text) {
		this.text = text == null ? "" : text;
	}

	/** The next character without taking it; -1 at the end. */
	public int peek() {
		return position < text.length() ? text.charAt(position) : -1;
	}

	/** Takes the next character; -1 at the end. */
	public int read() {
		return position < text.length() ? text.charAt(position++) : -1;
	}
}
