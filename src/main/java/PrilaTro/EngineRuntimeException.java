/*
 * The unchecked form of EngineException, thrown by SettingsFacade; the engine's exception is the
 * cause and its message is kept.
 */
package PrilaTro;

public class EngineRuntimeException extends RuntimeException
{

    public EngineRuntimeException(EngineException cause)
    {
        super(cause.getMessage(), cause);
    }

}
