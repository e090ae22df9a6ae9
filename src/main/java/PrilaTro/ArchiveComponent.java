/*
 * The base of the archive components: the archive given as a file name or a stream, the state and
 * progress counts of the work, and the start, progress, data, end and error events raised to the
 * ComponentHost (and recorded while RecordToString is on). Errors are raised as ArchiveException;
 * handleError also releases the subclass's resources and reports the error to the host.
 */
package PrilaTro;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class ArchiveComponent extends TimeoutSettings implements Decompressor {
    static final byte[] EMPTY_DATA = new byte[0];
    protected int bufferSize = 8192;
    /**
     * Whether a stream given by the caller is closed with the reader.
     */
    protected boolean closeArchiveStream = true;
    protected String archiveFile = "";
    protected InputStream archiveStream = null;
    /**
     * 0 idle, 1 done, 2 busy, 3 extracting; 2 and 3 refuse another call.
     */
    protected int state = 0;
    protected long bytesDone = 0L;
    protected long bytesTotal = 0L;
    protected boolean aborted = false;
    protected ComponentHost host = null;
    /**
     * The charset of the header's name and comment, and the option text it was given as; while
     * optionText is empty the reader keeps its defaults.
     */
    protected String charset = "";
    protected String optionText = "";
    private boolean writeToProgressEvent = false;

    ArchiveComponent(Object owner) {
        super(owner);
    }

    public void setArchiveFile(String filename)
            throws ArchiveException {
        this.archiveFile = normalizePath(filename);
    }

    public boolean getWriteToProgressEvent() {
        return this.writeToProgressEvent;
    }

    public void setWriteToProgressEvent(boolean writeToProgressEvent) {
        this.writeToProgressEvent = writeToProgressEvent;
    }

    protected boolean isBusy() {
        return this.state >= 2;
    }

    protected void raiseError(int code, String message)
            throws ArchiveException {
        throw new ArchiveException(code, message);
    }

    protected void handleError(Exception e)
            throws ArchiveException {
        ArchiveException error = e instanceof ArchiveException ? (ArchiveException) e : new ArchiveException(e);
        releaseResources();
        if (this.host != null) {
            this.host.onError(error.getCode(), error.getMessage());
        }
        throw error;
    }

    protected abstract void releaseResources();

    static String normalizePath(String path) {
        return path == null ? "" : path.replace('\\', '/');
    }

    static String stripPath(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * Copies the entry from in to the file at path, or hands each chunk to writeChunk instead when
     * WriteToProgressEvent is on, reporting progress by the reader's position. bufSize 0 takes
     * bufferSize. Answers false when the copy stopped because the work was aborted.
     */
    protected boolean writeEntry(String path, String name, InputStream in, long size, int bufSize, boolean append)
            throws IOException {
        byte[] buffer = new byte[bufSize > 0 ? bufSize : this.bufferSize];
        OutputStream out = this.writeToProgressEvent ? null : new FileOutputStream(path, append);
        try {
            int n;
            while ((!this.aborted) && ((n = in.read(buffer, 0, buffer.length)) > 0)) {
                if (out == null) {
                    writeChunk(buffer, 0, n);
                } else {
                    out.write(buffer, 0, n);
                }
                this.bytesDone = ((GzipInput) in).getPosition();
                fireProgress(0);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return !this.aborted;
    }

    protected void fireStartFile(int index, boolean[] skip) {
        record("StartFile " + index);
        if (this.host != null) {
            this.host.onStartFile(index, skip);
        }
    }

    /**
     * percent 0 works it out from bytesDone and bytesTotal.
     */
    protected void fireProgress(int percent) {
        if (percent == 0) {
            percent = StreamCopier.percent(this.bytesDone, this.bytesTotal);
        }
        record("Progress " + this.bytesDone + " " + percent);
        if (this.host != null) {
            this.host.onProgress(this.bytesDone, this.bytesTotal, percent);
        }
    }

    protected void fireData(byte[] data, int length, String archive, long position) {
        record("Data " + length);
        if (this.host != null) {
            this.host.onData(data, length, archive, position);
        }
    }

    protected void fireEndFile(int index) {
        record("EndFile " + index);
        if (this.host != null) {
            this.host.onEndFile(index);
        }
    }

    private void record(String event) {
        if (this.recorder != null) {
            this.recorder.record(event);
        }
    }
}
