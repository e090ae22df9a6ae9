/*
 * Checks fixed lookup rules: OID to hash name mapping, which accepts digest OIDs only; the driver
 * property catalog with its keyword and operator lists; and the order in which StateFactory yields
 * states.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CatalogRulesTest {

	@Test
	void hashNamesForDigestsOnly() {
		assertEquals("sha256", OidConstants.toHashName("2.16.840.1.101.3.4.2.1"));
		assertEquals("md5", OidConstants.toHashName("1.2.840.113549.2.5"));
		// A signature-algorithm OID is not a digest and is refused with EncodingException.
		assertThrows(EncodingException.class, () -> OidConstants.toHashName(OidConstants.SHA256_WITH_RSA_OID));
	}

	@Test
	void propertyEntriesHaveTenFields() {
		PropertyInfoSet set = DriverPropertyCatalog.buildPropertyList();
		assertEquals(35, set.size());
		// get(row, field) reads one field of one entry; field 0 holds the display name, kept apart
		// from the key.
		assertEquals("Batch Size", set.get(1, 0));
		assertEquals("BatchSize", set.get(1, PropertyInfoSet.KEY));
		assertEquals("0", set.get(1, PropertyInfoSet.DEFAULT_VALUE));
		assertEquals("Views", set.get(34, PropertyInfoSet.KEY));
	}

	@Test
	void keywordsInAnyCaseAndOperators() {
		assertTrue(DriverPropertyCatalog.isSupportedKeyword("SELECT"));
		assertTrue(DriverPropertyCatalog.isSupportedKeyword("BulkInsert"));
		assertFalse(DriverPropertyCatalog.isSupportedKeyword("merge"));
		String[] ops = DriverPropertyCatalog.getOperators();
		assertEquals(15, ops.length);
		assertEquals("IS NOT NULL", ops[12]);
		// getOperators returns the same array on every call, so all callers share one array and
		// see any change made to it.
		assertSame(ops, DriverPropertyCatalog.getOperators());
	}

	@Test
	void statesInOrder() throws Exception {
		StateFactory primaryFirst = new StateFactory(new StateOptions(true));
		// next(null) gives the first state and next(state) the one after it, with null after the
		// last; the option flag decides whether a PrimaryState comes first.
		State<StateOptions> first = primaryFirst.next(null);
		assertInstanceOf(PrimaryState.class, first);
		State<StateOptions> second = primaryFirst.next(first);
		assertInstanceOf(SecondaryState.class, second);
		assertNull(primaryFirst.next(second));

		StateFactory secondaryOnly = new StateFactory(new StateOptions(false));
		State<StateOptions> only = secondaryOnly.next(null);
		assertInstanceOf(SecondaryState.class, only);
		assertNull(secondaryOnly.next(only));
	}
}
