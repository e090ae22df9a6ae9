/*
 * Stand-in for the licensing service, which cannot be had here. It makes no key and accepts
 * none: checkMachineKey gives no key and verifyRuntimeKey always answers with a refusal code.
 */
package PrilaTro;

public class LicenseValidator {
	/** The code verifyRuntimeKey answers with: the key was not accepted. */
	public static final int KEY_REFUSED = 1;

	public static String checkMachineKey(int product, Class<?> caller, int[] status) {
		status[0] = KEY_REFUSED;
		return null;
	}

	public static int verifyRuntimeKey(int product, Class<?> caller, String key) {
		return KEY_REFUSED;
	}
}
