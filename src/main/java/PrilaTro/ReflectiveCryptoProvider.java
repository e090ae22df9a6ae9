/*
 * Adapts a provider class, loaded by name, to CryptoProvider by calling its methods of the same
 * names through reflection. invoke finds each method by the runtime classes of its arguments.
 * lookup wraps the single-string calls so that errors name the kind and the requested argument.
 */
package PrilaTro;

import java.lang.reflect.Method;
import java.util.List;

class ReflectiveCryptoProvider extends CryptoProvider {

	private String name = "";
	private Object provider = null;

	private static Object invoke(Object o, String methodname, Object[] args)
			throws CryptoException {
		try {
			// Parameter types come from the arguments' runtime classes, so the target method must
			// declare exactly those types; null args means a no-argument method.
			Class[] typeDefs = new Class[0];
			if (args != null) {
				typeDefs = new Class[args.length];
				for (int i = 0; i < args.length; i++)
					typeDefs[i] = args[i].getClass();
			}
			Method m = o.getClass().getMethod(methodname, typeDefs);
			return m.invoke(o, args);
		} catch (Exception e) {
			throw new CryptoException("Could not call method \""
					+ methodname + "\": method does not exist.");
		}
	}

	private static Object lookup(Object provider, String methodname,
			String arg, String kind) throws CryptoException {
		try {
			Object[] methodArg = new Object[1];
			methodArg[0] = arg;
			return invoke(provider, methodname, methodArg);
		} catch (Exception e) {
			throw new CryptoException("Could not create instance of " + kind
					+ " \"" + arg + "\": " + ExceptionFormatter.format(e));
		}
	}

	public ReflectiveCryptoProvider(String typename) throws Exception {
		// The name is recorded only after the instance was created.
		provider = createInstance(Class.forName(typename));
		this.name = typename;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public List getAsymmetricAlgorithms() throws CryptoException {
		// Takes no arguments; the result is cast to List without element checks.
		return (List) invoke(provider, "getAsymmetricAlgorithms", null);
	}

	@Override
	public List getKeyedHashAlgorithms() throws CryptoException {
		return (List) invoke(provider, "getKeyedHashAlgorithms", null);
	}

	@Override
	public List getSymmetricAlgorithms() throws CryptoException {
		return (List) invoke(provider, "getSymmetricAlgorithms", null);
	}

	@Override
	public AsymmetricAlgorithm getAsymmetricAlgorithm(String algorithm)
			throws CryptoException {
		return (AsymmetricAlgorithm) lookup(provider,
				"getAsymmetricAlgorithm", algorithm,
				"asymmetric algorithm");
	}

	@Override
	public HashAlgorithm getHashAlgorithm(String algorithm) throws CryptoException {
		return (HashAlgorithm) lookup(provider,
				"getHashAlgorithm", algorithm, "hash algorithm");
	}

	@Override
	public HashAlgorithm getTlsHashAlgorithm(String algorithm) throws CryptoException {
		try {
			// Looks up getTlsHashAlgorithm; if that fails, getHashAlgorithm is tried,
			// so a second failure is reported with the hash algorithm label.
			return (HashAlgorithm) lookup(provider,
					"getTlsHashAlgorithm", algorithm, "tls hash algorithm");
		} catch (CryptoException e) {
			return getHashAlgorithm(algorithm);
		}
	}

	@Override
	public KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithm) throws CryptoException {
		return (KeyedHashAlgorithm) lookup(provider,
				"getKeyedHashAlgorithm", algorithm, "keyed hash algorithm");
	}

	@Override
	public RandomNumberGenerator getRandomNumberGenerator(String random) throws CryptoException {
		return (RandomNumberGenerator) lookup(provider,
				"getRandomNumberGenerator", random, "random number generator");
	}

	@Override
	public SymmetricAlgorithm getSymmetricAlgorithm(String algorithm)
			throws CryptoException {
		return (SymmetricAlgorithm) lookup(provider,
				"getSymmetricAlgorithm", algorithm, "symmetric algorithm");
	}

}
