/*
 * Receives the messages a step emits.
 */
package PrilaTro;

public interface MessageHandler {

    void forward(ScriptContext ctxt, Message msg) throws ProcessingException;
}
