/*
 * Creates entity keys; DEFAULT makes a new distinct key on each call.
 */
package PrilaTro;

public interface EntityKeyProvider {
	EntityKeyProvider DEFAULT = EntityKey::new;

	EntityKey create();
}
