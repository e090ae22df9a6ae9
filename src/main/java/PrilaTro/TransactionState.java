/*
 * Where a session stands, as ReadyForQuery reports it: inside a transaction block (also a failed
 * one) or outside any.
 */
package PrilaTro;

public enum TransactionState {
	InBlock, OutOfBlock
}
