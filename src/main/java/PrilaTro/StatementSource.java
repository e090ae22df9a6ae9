/*
 * The tokens of one SQL text, read forward by the statement parser. Each token keeps the
 * whitespace and comments written before it, so text the parser does not model renders back as it
 * was given; only ? markers and the names the model holds are written anew.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatementSource {
	static final int WORD = 0, QUOTED = 1, PARAM = 2, OTHER = 3;
	/**
	 * Words that end a FROM clause at the top level.
	 */
	static final Set<String> ENDS = new HashSet<String>(Arrays.asList("WHERE", "GROUP", "HAVING",
			"ORDER", "LIMIT", "OFFSET", "UNION", "INTERSECT", "EXCEPT", "FOR", "WINDOW", "FETCH",
			"RETURNING", ";"));
	static final Set<String> JOINS = new HashSet<String>(Arrays.asList("JOIN", "INNER", "LEFT",
			"RIGHT", "FULL", "OUTER", "CROSS", "NATURAL"));
	/**
	 * Where a join condition, a value expression or a SET expression ends.
	 */
	static final Set<String> STOPS = new HashSet<String>(Arrays.asList(",", "ON", "USING", "FROM",
			"SET", "VALUES"));
	/**
	 * Words that are never a table name or an alias.
	 */
	static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("AS", "SELECT", "LATERAL",
			"ONLY", "DEFAULT", "TABLESAMPLE"));

	static {
		STOPS.addAll(ENDS);
		STOPS.addAll(JOINS);
		RESERVED.addAll(STOPS);
	}

	static class Token {
		final String space;
		final String text;
		final int type;

		Token(String space, String text, int type) {
			this.space = space;
			this.text = text;
			this.type = type;
		}

		boolean is(String word) {
			return (type == WORD || type == OTHER) && text.equalsIgnoreCase(word);
		}

		boolean in(Set<String> words) {
			return (type == WORD || type == OTHER) && words.contains(text.toUpperCase());
		}

		boolean isName() {
			return type == QUOTED || (type == WORD && !in(RESERVED));
		}

		/**
		 * The name as the server reads it: unquoted names fold to lower case, quoted ones lose
		 * their quotes.
		 */
		String name() {
			return type == QUOTED ? text.substring(1, text.length() - 1).replace("\"\"", "\"")
					: text.toLowerCase();
		}
	}

	private final List<Token> tokens = new ArrayList<Token>();
	private int pos;

	/**
	 * Splits the text into tokens.
	 * 
	 * @throws DataAccessException
	 *             if a quoted string, name or comment is not closed.
	 */
	public StatementSource(String sql) throws DataAccessException {
		int i = 0, n = sql.length();
		while (i < n) {
			int start = i;
			// Whitespace and comments become the space of the next token.
			while (i < n) {
				if (Character.isWhitespace(sql.charAt(i))) {
					i++;
				} else if (sql.startsWith("--", i)) {
					int end = sql.indexOf('\n', i);
					i = end < 0 ? n : end + 1;
				} else if (sql.startsWith("/*", i)) {
					i = close(sql, "*/", i + 2) + 2;
				} else {
					break;
				}
			}
			if (i >= n) {
				break;
			}
			String space = sql.substring(start, i);
			char c = sql.charAt(i);
			int type = OTHER;
			start = i++;
			if (c == '?') {
				type = PARAM;
			} else if (c == '"') {
				i = close(sql, "\"", i) + 1;
				type = QUOTED;
			} else if (c == '\'') {
				i = closeString(sql, i, false);
			} else if (c == '$' && i < n && !Character.isDigit(sql.charAt(i))) {
				// A dollar-quoted string: $tag$ ... $tag$.
				int end = sql.indexOf('$', i);
				if (end < 0) {
					throw unclosed(sql, start);
				}
				String tag = sql.substring(start, end + 1);
				i = close(sql, tag, end + 1) + tag.length();
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
						|| sql.charAt(i) == '$' || (Character.isDigit(c) && sql.charAt(i) == '.'))) {
					i++;
				}
				if (i - start == 1 && i < n && sql.charAt(i) == '\'' && "EeBbXxNn".indexOf(c) >= 0) {
					// A prefixed string such as E'...', whose backslashes escape.
					i = closeString(sql, i + 1, c == 'E' || c == 'e');
				} else if (Character.isLetter(c) || c == '_') {
					type = WORD;
				}
			}
			tokens.add(new Token(space, sql.substring(start, i), type));
		}
	}

	private static int close(String sql, String end, int from) throws DataAccessException {
		int at = from;
		// A doubled quote inside a quoted name stands for one quote.
		while ((at = sql.indexOf(end, at)) >= 0 && end.equals("\"") && sql.startsWith("\"\"", at)) {
			at += 2;
		}
		if (at < 0) {
			throw unclosed(sql, from - 1);
		}
		return at;
	}

	private static int closeString(String sql, int i, boolean backslash) throws DataAccessException {
		int from = i - 1;
		for (; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (backslash && c == '\\') {
				i++;
			} else if (c == '\'') {
				if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
					i++;
				} else {
					return i + 1;
				}
			}
		}
		throw unclosed(sql, from);
	}

	private static DataAccessException unclosed(String sql, int at) {
		return new DataAccessException("StatementSource", "Unterminated quote or comment at position "
				+ at + " of the SQL text.");
	}

	Token peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	Token next() throws DataAccessException {
		Token t = peek();
		if (t == null) {
			throw new DataAccessException("StatementSource", "Unexpected end of the SQL text.");
		}
		pos++;
		return t;
	}

	boolean accept(String word) {
		if (peek() != null && peek().is(word)) {
			pos++;
			return true;
		}
		return false;
	}

	Token expect(String word) throws DataAccessException {
		Token t = next();
		if (!t.is(word)) {
			throw new DataAccessException("StatementSource", "Expected " + word + " but found "
					+ t.text + ".");
		}
		return t;
	}

	Token name() throws DataAccessException {
		Token t = next();
		if (!t.isName()) {
			throw new DataAccessException("StatementSource", "Expected a name but found " + t.text + ".");
		}
		return t;
	}

	void reset() {
		pos = 0;
	}

	/**
	 * Takes the tokens up to, not including, one of the stop words at the top level, a closing
	 * parenthesis that was not opened here, or the end.
	 */
	List<Token> collect(Set<String> stops) {
		List<Token> list = new ArrayList<Token>();
		int depth = 0;
		for (Token t = peek(); t != null; t = peek()) {
			if (depth == 0 && (t.in(stops) || t.is(")"))) {
				break;
			}
			depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
			list.add(t);
			pos++;
		}
		return list;
	}

	List<Token> rest() {
		List<Token> list = new ArrayList<Token>(tokens.subList(pos, tokens.size()));
		pos = tokens.size();
		return list;
	}
}
