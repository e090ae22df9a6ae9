/*
 * Receives the notifications of a data access and names the data access that processes its
 * statements.
 */
package PrilaTro;

public interface AccessHandler {
	DataAccess getProcessor() throws Exception;
}
