/*
 * A writer of structured output, such as JSON.
 */
package PrilaTro;

public interface StructuredOutput {

    /** Writes an element that has no content. */
    void writeElement(String name) throws ScriptException;
}
