/*
 * Checks that normalize and parse split connection strings into key/value pairs, handling quotes,
 * empty segments and repeated keys, and that malformed text raises ProviderException.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ConnectionStringParserTest {

	@Test
	void pairsQuotesAndMalformedText() throws Exception {
		Hashtable<String, String> pairs = ConnectionStringParser.parse(
				ConnectionStringFormatter.normalize(" Server=h ;;Use SSL= true;Password='a;b''c';Other=\"x=1\";Port=1;Port=2"));
		assertEquals("h", pairs.get("Server"));
		assertEquals("true", pairs.get("Use SSL"));
		assertEquals("a;b'c", pairs.get("Password"));
		assertEquals("x=1", pairs.get("Other"));
		assertEquals("2", pairs.get("Port"));
		assertEquals(5, pairs.size());
		assertEquals("Server=h;", ConnectionStringFormatter.normalize(" Server=h "));

		// The malformed cases in turn: a key with no "=", an empty key, an unclosed quote, and
		// text after a closing quote.
		assertTrue(assertThrows(ProviderException.class, () -> ConnectionStringParser.parse("Server=h;Port"))
				.getMessage().contains("'Port'"));
		assertThrows(ProviderException.class, () -> ConnectionStringParser.parse("=h;"));
		assertThrows(ProviderException.class, () -> ConnectionStringParser.parse("Password='abc;"));
		assertThrows(ProviderException.class, () -> ConnectionStringParser.parse("Password='abc'x;"));
	}
}
