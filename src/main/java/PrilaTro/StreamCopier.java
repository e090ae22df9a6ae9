/*
 * Copies a stream to another unchanged, telling the host how far it got after each chunk.
 */
package PrilaTro;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamCopier {
    static long copy(InputStream in, OutputStream out, ComponentHost host, long total)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0L;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            if (host != null) {
                host.onProgress(done, total, percent(done, total));
            }
        }
        return done;
    }

    // 0 while the total is unknown.
    static int percent(long done, long total) {
        return total > 0 ? (int) (done * 100 / total) : 0;
    }
}
