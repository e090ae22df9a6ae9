package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReflectiveCryptoProviderTest {

	public static class Sha implements HashAlgorithm {
	}

	public static class Aes implements SymmetricAlgorithm {
	}

	// A provider as a user names it: public methods of the same names, but no keyed hash list.
	public static class TestProvider {
		public List getAsymmetricAlgorithms() {
			return List.of("RSA");
		}

		public List getSymmetricAlgorithms() {
			return List.of("AES");
		}

		public Object getHashAlgorithm(String name) {
			if (!name.equals("SHA256")) {
				throw new IllegalArgumentException("unknown " + name);
			}
			return new Sha();
		}

		public Object getSymmetricAlgorithm(String name) {
			return new Aes();
		}
	}

	public static class TlsSha implements HashAlgorithm {
	}

	public static class TlsProvider extends TestProvider {
		public Object getTlsHashAlgorithm(String name) {
			return new TlsSha();
		}
	}

	@Test
	void loadsProviderAndReturnsItsAlgorithms() throws Exception {
		CryptoProvider provider = new ReflectiveCryptoProvider(TestProvider.class.getName());
		assertEquals(TestProvider.class.getName(), provider.getName());
		assertEquals(List.of("RSA"), provider.getAsymmetricAlgorithms());
		assertEquals(List.of("AES"), provider.getSymmetricAlgorithms());
		assertTrue(provider.getHashAlgorithm("SHA256") instanceof Sha);
		assertTrue(provider.getTlsHashAlgorithm("SHA256") instanceof Sha);
		assertTrue(provider.getSymmetricAlgorithm("AES") instanceof Aes);
	}

	@Test
	void errorsNameTheMissingMethodOrAlgorithm() throws Exception {
		CryptoProvider provider = new ReflectiveCryptoProvider(TestProvider.class.getName());
		CryptoException e = assertThrows(CryptoException.class, provider::getKeyedHashAlgorithms);
		assertTrue(e.getMessage().contains("\"getKeyedHashAlgorithms\""), e.getMessage());
		e = assertThrows(CryptoException.class, () -> provider.getHashAlgorithm("MD4"));
		assertTrue(e.getMessage().startsWith("Could not create instance of hash algorithm \"MD4\""), e.getMessage());
		// the TLS lookup falls back to the plain one, whose label the error then carries
		e = assertThrows(CryptoException.class, () -> provider.getTlsHashAlgorithm("MD4"));
		assertTrue(e.getMessage().contains("of hash algorithm \"MD4\""), e.getMessage());
		e = assertThrows(CryptoException.class, () -> provider.getRandomNumberGenerator("X"));
		assertTrue(e.getMessage().contains("random number generator \"X\""), e.getMessage());
		assertThrows(ClassNotFoundException.class, () -> new ReflectiveCryptoProvider("PrilaTro.NoSuchProvider"));
	}

	@Test
	void tlsLookupCallsTheProvidersTlsMethod() throws Exception {
		CryptoProvider provider = new ReflectiveCryptoProvider(TlsProvider.class.getName());
		assertTrue(provider.getTlsHashAlgorithm("SHA256") instanceof TlsSha);
	}
}
