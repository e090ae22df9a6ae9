/*
 * A source of cryptographic algorithms: the names it offers and the algorithm objects for a name.
 * createInstance builds a provider object from its class through the public no-argument constructor.
 */
package PrilaTro;

import java.util.List;

abstract class CryptoProvider {

	protected static Object createInstance(Class<?> type) throws Exception {
		return type.getConstructor().newInstance();
	}

	public abstract String getName();

	public abstract List getAsymmetricAlgorithms() throws CryptoException;

	public abstract List getKeyedHashAlgorithms() throws CryptoException;

	public abstract List getSymmetricAlgorithms() throws CryptoException;

	public abstract AsymmetricAlgorithm getAsymmetricAlgorithm(String algorithm) throws CryptoException;

	public abstract HashAlgorithm getHashAlgorithm(String algorithm) throws CryptoException;

	public abstract HashAlgorithm getTlsHashAlgorithm(String algorithm) throws CryptoException;

	public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithm) throws CryptoException;

	public abstract RandomNumberGenerator getRandomNumberGenerator(String random) throws CryptoException;

	public abstract SymmetricAlgorithm getSymmetricAlgorithm(String algorithm) throws CryptoException;
}
