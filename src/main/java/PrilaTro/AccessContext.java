/*
 * The context a data access is created in, handed to DataAccessBase.
 */
package PrilaTro;

public interface AccessContext {
}
