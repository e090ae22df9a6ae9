/*
 * Raised by a script body to abort the script. It passes through ScriptOperation unchanged.
 */
package PrilaTro;

public class AbortException extends ProcessingException {

    public AbortException(String message) {
        super("", message, null);
    }
}
