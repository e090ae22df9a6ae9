/*
 * One row of an operation's output: its named values, emitted as a message of their own.
 */
package PrilaTro;

public class RowData extends Message {
}
