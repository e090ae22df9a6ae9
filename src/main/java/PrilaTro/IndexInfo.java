/*
 * Describes one index of a table; the PostgreSQL data access lists none (getIndexes is not
 * supported).
 */
package PrilaTro;

public class IndexInfo {
}
