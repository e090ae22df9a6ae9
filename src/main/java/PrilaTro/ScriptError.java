/*
 * Creates ScriptExceptions with an empty code, built from a message or from another exception's
 * message and cause.
 */
package PrilaTro;

public class ScriptError extends ScriptException {

    public ScriptError(String message) {
        super("", message);
    }

    public ScriptError(Exception e) {
        super("", e.getMessage(), e);
    }
}
