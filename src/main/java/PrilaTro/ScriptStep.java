/*
 * A step of a script pipeline: it names its operation, takes a path and runs when initialized.
 */
package PrilaTro;

public interface ScriptStep {

    OperationInfo getOperation(ScriptContext context) throws ProcessingException;

    void setPath(String path);

    void initialize(ScriptContext ctxt, boolean forExecution) throws ProcessingException;
}
