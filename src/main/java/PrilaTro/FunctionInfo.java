/*
 * Describes one function of a schema; the PostgreSQL data access lists none.
 */
package PrilaTro;

public class FunctionInfo {
}
