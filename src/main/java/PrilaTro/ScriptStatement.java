/*
 * A parsed script body: it runs in an operation context and knows the path of its script.
 */
package PrilaTro;

public interface ScriptStatement {

    void execute(OperationContext ctxt) throws ProcessingException;

    String getPath();
}
