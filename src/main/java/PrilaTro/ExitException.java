/*
 * Raised by a script body to end the script early. It passes through ScriptOperation unchanged.
 */
package PrilaTro;

public class ExitException extends ProcessingException {

    public ExitException(String message) {
        super("", message, null);
    }
}
