/*
 * A configuration that wants to know when its connection was lost.
 */
package PrilaTro;

public interface ManagedConfig {
	void notifyDisconnected();
}
