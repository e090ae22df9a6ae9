/*
 * Identifies one entity of a data access; each key is distinct from every other.
 */
package PrilaTro;

public class EntityKey {
}
