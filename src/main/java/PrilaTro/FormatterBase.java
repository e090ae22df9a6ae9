/*
 * The base class of the formatters; each one supplies its own info and format.
 */
package PrilaTro;

public abstract class FormatterBase implements Formatter {
}
