/*
 * An operation written in Java: its info markup and a body that runs in an operation context.
 */
package PrilaTro;

public interface Operation {

    String getInfo();

    void execute(OperationContext ctx) throws ScriptException;
}
