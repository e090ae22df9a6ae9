/*
 * The caller's receiver of an archive component's events. A start listener skips the entry by
 * setting skip[0].
 */
package PrilaTro;

public interface ComponentHost {
    void onStartFile(int index, boolean[] skip);

    void onProgress(long bytesDone, long bytesTotal, int percent);

    void onData(byte[] data, int length, String archiveFile, long position);

    void onEndFile(int index);

    void onError(int code, String message);
}
