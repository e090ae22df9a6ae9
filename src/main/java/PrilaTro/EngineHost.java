/*
 * The side of a SessionEngine that receives its events: status changes, messages, progress and
 * the data written to the output stream.
 */
package PrilaTro;

public interface EngineHost
{

    void notifyStatus(int status);

    void notifyMessage(int level, String message);

    void notifyProgress(int percent);

    void notifyData(int mode, long cursor, int length, byte data[]);

}
