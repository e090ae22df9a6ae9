/*
 * Decompresses a single gzip entry into an output file, reading it from a stream, a file or an
 * in-memory byte array, and raises start, progress, data and end events along the way. prepare
 * opens a GzipInput lazily through openReader, reads the entry's header comment, stored name and
 * size, and works out the output name. extract then writes the entry, or just drains it if a
 * start-file listener asks to skip. Mode 1 bypasses gzip and copies the raw input to the output
 * file. The fields reader, opened and pass carry state between calls.
 */
package PrilaTro;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArchiveExtractor
        extends ArchiveComponent
        implements Decompressor {
    /**
     * Counts entries finished by extract. It numbers start and end events and suffixes default
     * output names.
     */
    private int pass = 0;
    /**
     * Set once prepare has read the current entry's header, so later prepare calls return at once.
     * It is cleared when a reader is created or dropped, or an entry has been extracted.
     */
    private boolean opened = false;
    private GzipInput reader = null;
    protected String outputDir = "";
    /**
     * When 1, extract and prepare skip gzip handling and the input is copied through unchanged.
     */
    private int mode = 0;
    private InputStream inputStream = null;
    private byte[] data = null;
    private byte[] defaultData = ArchiveExtractor.EMPTY_DATA;
    private boolean suggestName = false;
    private String fileComment = "";
    private String unzipName = "";
    private String outputName = "";
    private long uncompressedSize = 0L;

    public ArchiveExtractor(Object host, Object owner) {
        super(owner);
        if ((host instanceof ComponentHost)) {
            this.host = ((ComponentHost) host);
        }
    }

    /**
     * Reports the chunk through fireData together with the archive file name and the running
     * bytesDone count.
     */
    public void writeChunk(byte[] buffer, int offset, int length) {
        fireData(buffer, length, this.archiveFile, this.bytesDone);
    }

    public String getOutputName() {
        return this.outputName;
    }

    public void setOutputName(String newName)
            throws ArchiveException {
        if (this.state == 2) {
            raiseError(125, "Component is busy.");
        }
        this.outputName = normalizePath(newName);
    }

    /**
     * While an entry is open, the reader's decompressed size is returned. Otherwise it returns the
     * length of an existing output file, or -1 when that file does not exist.
     */
    public long getFileSize() {
        if ((this.opened) && (this.reader != null)) {
            return this.reader.getDecompressedSize();
        }

        File f = new File(getOutputName());
        if (f.exists()) {
            return f.length();
        }

        return -1L;
    }

    /**
     * Creates the reader only if none exists, preferring archiveStream, then a non-empty
     * archiveFile, then non-empty data; with none of them the reader stays null. A new reader
     * resets pass and opened so the next prepare reads its header. An IOException is rethrown as
     * ArchiveException.
     */
    private void openReader() {
 
        if (this.reader == null) {
            try {
                if (this.archiveStream != null) {
                    this.reader = new GzipInput(this.archiveStream);
                    this.reader.setCloseSource(closeArchiveStream);
                } else if (this.archiveFile.length() > 0) {
                    this.reader = new GzipInput(new FileInputStream(this.archiveFile));
                } else if ((this.data != null) && (this.data.length > 0)) {
                    this.reader = new GzipInput(new ByteArrayInputStream(this.data));
                }
            } catch (IOException e) {
                try {
                    if (this.reader != null) {
                        this.reader.close();
                    }
                } catch (IOException closeError) {
                }
                throw new ArchiveException(e);
            }
            this.pass = 0;
            this.opened = false;
        }
    }

    /**
     * Errors opening the reader are swallowed, so this answers false when there is no reader, the
     * reader is at its end, or no entry follows.
     */
    public boolean isReady() {
        try {
            openReader();
        } catch (ArchiveException ignored) {
        }
        return (this.reader != null) && (!this.reader.atEnd) ?
            this.reader.hasEntry() : false;
    }

    @Override
    protected String handleConfig(ConfigRequest meta)
            throws ComponentException {
        // Reads return the setting as text; writes store it and return an empty string.
        // FileDecompressedSize can only be read, so a write to it falls through to the superclass
        // like any unknown name.
        if (meta.isNamed("writetoprogressevent")) {
            if (meta.isRead()) {
                return getWriteToProgressEvent() + "";
            }
            setWriteToProgressEvent(meta.getBooleanValue());
        } else if (meta.isNamed("FileComment")) {
            if (meta.isRead()) {
                return this.fileComment;
            }
            this.fileComment = meta.getValue();
        } else if (meta.isNamed("FileDecompressedSize") && meta.isRead()) {
            return getFileSize() + "";
        } else if (meta.isNamed("SuggestCompressedName")) {
            if (meta.isRead()) {
                return this.suggestName + "";
            }
            this.suggestName = meta.getBooleanValue();
        } else {
            return super.handleConfig(meta);
        }
        return "";
    }

    @Override
    public void setArchiveFile(String filename)
            throws ArchiveException {
        // Dropping data and the open reader makes the next openReader start over on the new file,
        // and clearing opened the next prepare. reader is cleared in finally even when close fails.
        super.setArchiveFile(filename);

        this.data = null;
        this.opened = false;
        if (this.reader != null) {
            try {
                this.reader.close();
            } catch (IOException e) {
                throw new ArchiveException(e);
            } finally {
                this.reader = null;
            }
        }
    }

    /**
     * The stream takes precedence over archiveFile and data the next time a reader is created.
     */
    public void setInputStream(InputStream is) {
        this.archiveStream = is;
    }

    /**
     * In-memory archive bytes, used when neither a stream nor an archive file is set.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 1 copies the input through unchanged; 0 extracts gzip.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void extract()
            throws ArchiveException {
        this.aborted = false;
        if (isBusy()) {
            raiseError(125, "Component is busy.");
        }
        if ((this.archiveStream == null) && (this.archiveFile.equals("")) && ((this.data == null) || (this.data.length <= 0))) {
            raiseError(119, "A valid archive stream or filename must be specified.");
        }
        // Raw mode hands the whole job to writeUncompressed and returns without the gzip steps
        // below.
        if (this.mode == 1) {
            writeUncompressed();
            return;
        }

        try {
            this.bytesDone = 0L;
            this.bytesTotal = new File(this.archiveFile).length();
            openReader();
            prepare();
            this.state = 3;
            // A one-element array lets fireStartFile listeners set skip[0]. A skipped entry is
            // still read to its end with drainEntry, so the reader ends up past it.
            boolean[] skip = {false};
            fireStartFile(this.pass, skip);
            if (skip[0]) {
                drainEntry(this.reader, 0);
            } else {
                if (!this.outputDir.equals("")) {
                    new File(this.outputDir).mkdirs();
                }
                // outputDir and outputName are joined without a separator, so outputDir must carry
                // its own trailing one. When writeEntry returns false, the rest of the entry is
                // drained instead.
                if (!writeEntry(this.outputDir.length() > 0 ? this.outputDir + this.outputName : this.outputName, this.unzipName, this.reader, this.reader.getEntrySize(), 0, false)) {
                    drainEntry(this.reader, 0);
                }
            }
            // Only an extraction that was not aborted finishes the entry, moves the reader on, and
            // increments pass after the end event.
            if (!this.aborted) {
                this.reader.finishEntry();
                this.reader.nextEntry();
                fireEndFile(this.pass++);
                fireProgress(0);
            }
            this.state = 1;

            // Clearing opened makes the next prepare read the following entry's header.
            this.opened = false;
        } catch (Exception e) {
            try {
                if (this.reader != null) {
                    this.reader.close();
                }
            } catch (Exception closeError) {
            }
            // The reader is closed before the error goes to handleError, and finally resets state
            // to 0 on every exit, success included.
            handleError(e);
        } finally {
            this.state = 0;
        }
        return;
    }

    // Reads through the stream without writing it, only reporting progress
    private void drainEntry(InputStream is, int bufSize)
            throws IOException, ArchiveException {
        byte[] buffer = new byte[bufferSize];
        int i;
        // Stops at end of stream or once aborted is set. The cast means the stream passed in must
        // be a GzipInput.
        while (((i = is.read(buffer, 0, buffer.length)) > 0) && (!this.aborted)) {
            this.bytesDone = ((GzipInput) is).getPosition();
            fireProgress(0);
        }
    }

    public void prepare()
            throws ArchiveException {
        if (isBusy()) {
            raiseError(125, "Component is busy.");
        }
        if ((this.archiveStream == null) && (this.archiveFile.equals("")) && ((this.data == null) || (this.data.length <= 0))) {
            raiseError(119, "A valid archive filename must be specified.");
        }
        try {
            if (this.opened) {
                return;
            }
            // Raw mode derives names from the archive file alone: data.Z becomes data, data.bin
            // becomes data.bin.uncompressed, and byte-array input becomes temp.uncompressed. With
            // no file and empty data it returns without marking opened.
            if (this.mode == 1) {
                String name = "";
                if (this.archiveFile.equals("")) {
                    if ((this.data == null) || (this.data.length <= 0)) {
                        return;
                    }
                    name = "temp.uncompressed";
                } else {
                    name = stripPath(this.archiveFile);
                    if (name.endsWith(".Z")) {
                        name = name.substring(0, name.lastIndexOf(".Z"));
                    } else {
                        name = name + ".uncompressed";
                    }
                }
                this.unzipName = (this.outputName = name);
                this.opened = true;
                return;
            }
            openReader();
            // The charset is set first, and put back to the default only when optionText is
            // empty. The stored file name falls back to deriveZippedName when absent and
            // suggestName is on.
            if (isReady()) {
                this.reader.setCharset(this.charset);
                if (StringUtil.isNullOrEmpty(this.optionText)) {
                    this.reader.useDefaultCharset();
                }
                this.fileComment = this.reader.getComment();
                this.unzipName = this.reader.getFileName();
                if ((StringUtil.isNullOrEmpty(this.unzipName)) && (this.suggestName)) {
                    this.unzipName = deriveZippedName();
                }
                this.outputName = deriveUnzippedName();
                this.uncompressedSize = this.reader.getEntrySize();
            }

            // opened is set even when no entry was ready, so another prepare does not retry until
            // a new reader is created.
            this.opened = true;
        } catch (IOException e) {
            try {
                if (this.reader != null) {
                    this.reader.close();
                }
            } catch (IOException closeError) {
            }
            // On an I/O failure the reader is dropped, so the next call opens a fresh one.
            this.reader = null;
            throw new ArchiveException(e);
        }
    }

    /**
     * Prefers an already set outputName, then the archive name minus a .gz ending (logs.gz gives
     * logs), then the archive name plus .zipped. The result passes through stripPath.
     */
    private String deriveZippedName() {
        String result = this.archiveFile + ".zipped";
        if (!this.outputName.equals("")) {
            result = this.outputName;
        } else if ((this.archiveFile.length() > 4) && (this.archiveFile.toLowerCase().endsWith(".gz"))) {
            result = this.archiveFile.substring(0, this.archiveFile.length() - 3);
        }
        return stripPath(result);
    }

    /**
     * Prefers the stored name from the header. Otherwise logs.gz gives logs for pass 0 and logs.2
     * for pass 2. A name without .gz, or of four characters or fewer, gives name.pass.unzipped, so
     * a.gz becomes a.gz.0.unzipped.
     */
    private String deriveUnzippedName() {
        String result = this.archiveFile + "." + this.pass + ".unzipped";
        if (!this.unzipName.equals("")) {
            result = this.unzipName;
        } else if ((this.archiveFile.length() > 4) && (this.archiveFile.toLowerCase().endsWith(".gz"))) {
            result = this.archiveFile.substring(0, this.archiveFile.length() - 3) + (this.pass > 0 ? "." + this.pass : "");
        }
        return stripPath(result);
    }

    private void writeUncompressed()
            throws ArchiveException {
        if (isBusy()) {
            raiseError(125, "Component is busy.");
        }
        if ((this.archiveStream == null) && (this.archiveFile.equals("")) && ((this.data == null) || (this.data.length <= 0))) {
            raiseError(119, "A valid archive filename must be specified.");
        }
        // prepare runs unless state is 1, and in raw mode it sets outputName from the archive
        // name.
        if (this.state != 1) {
            prepare();
        }
        InputStream is = null;
        OutputStream fos = null;
        // A caller-supplied stream is closed afterwards only when closeArchiveStream allows it;
        // streams opened here are always closed.
        boolean ownStream = true;
        try {
            if (this.archiveStream != null) {
                is = this.archiveStream;
                ownStream = closeArchiveStream;
            } else if (!this.archiveFile.equals("")) {
                is = new FileInputStream(this.archiveFile);
            } else {
                is = new ByteArrayInputStream(this.data);
            }
            fos = new FileOutputStream(this.outputDir + this.outputName);
        } catch (IOException e) {
            try {
                if ((ownStream) && (is != null)) {
                    is.close();
                }
            } catch (IOException closeError) {
            }
            // Any failure opening the input or the output file is reported as error 119 naming the
            // archive file.
            throw new ArchiveException(119, "Archive file " + this.archiveFile + " was not found.");
        }
        try {
            try {
                // available() serves as the progress total; if it throws, the total is 0.
                this.bytesTotal = is.available();
            } catch (Exception e) {
                this.bytesTotal = 0L;
            }
            StreamCopier.copy(is, fos, this.host, this.bytesTotal);
        } catch (IOException e) {
            throw new ArchiveException(e);
        } finally {
            try {
                if ((ownStream) && (is != null)) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException closeError) {
            }
        }
    }

    /**
     * Closes and drops the reader. reader is null and opened false afterwards even when close
     * throws, and that failure is rethrown as ArchiveException.
     */
    @Override
    protected void releaseResources() {
        if (this.reader != null) {
            try {
                this.reader.close();
            } catch (Exception e) {
                throw new ArchiveException(e);
            } finally {
                this.reader = null;
                this.opened = false;
            }
        }
    }
}
