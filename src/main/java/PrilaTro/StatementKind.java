/*
 * The kinds of statement the engine tells apart: queries, the three row commands, and all others.
 */
package PrilaTro;

public enum StatementKind {
	SELECT, INSERT, UPDATE, DELETE, OTHER
}
