/*
 * Receives the events a SettingsFacade passes on from its engine.
 */
package PrilaTro;

public interface EngineListener
{

    void onStatus(int status);

    void onMessage(int level, String message);

    void onProgress(int percent);

    void onData(int mode, long cursor, int length, byte data[]);

}
