/*
 * Raised by SessionEngine when a setting is refused or a lifecycle call cannot be carried out.
 */
package PrilaTro;

public class EngineException extends Exception
{

    public EngineException(String message)
    {
        super(message);
    }

    public EngineException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
