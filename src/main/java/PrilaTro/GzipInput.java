/*
 * Reads the entries (members) of a gzip file one after another. The header of each entry (flags,
 * extra field, stored name, comment, header CRC) is read here; its deflate data is inflated with
 * java.util.zip.Inflater and returned by read, which gives -1 at the entry's end. finishEntry
 * checks the entry's trailer (CRC-32 and size) and nextEntry reads the following header, or sets
 * atEnd when the input has no more.
 */
package PrilaTro;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

class GzipInput extends InputStream {
    // The gzip format stores names and comments in ISO 8859-1.
    private static final String DEFAULT_CHARSET = "ISO-8859-1";
    private static final int FHCRC = 2, FEXTRA = 4, FNAME = 8, FCOMMENT = 16;
    boolean atEnd = false;
    private final InputStream source;
    private final byte[] buffer = new byte[8192];
    /**
     * buffer[pos..len) is read from the source and not yet used; taken counts all bytes read.
     */
    private int pos = 0;
    private int len = 0;
    private long taken = 0L;
    private final Inflater inflater = new Inflater(true);
    private final CRC32 crc = new CRC32();
    private boolean inEntry = false;
    private boolean closeSource = true;
    private String charset = DEFAULT_CHARSET;
    private byte[] fileName = null;
    private byte[] comment = null;
    private long decompressed = 0L;
    private long entrySize = -1L;

    GzipInput(InputStream source) throws IOException {
        this.source = source;
        nextEntry();
    }

    void setCloseSource(boolean closeSource) {
        this.closeSource = closeSource;
    }

    void setCharset(String charsetName) {
        if (!StringUtil.isNullOrEmpty(charsetName)) {
            this.charset = charsetName;
        }
    }

    void useDefaultCharset() {
        this.charset = DEFAULT_CHARSET;
    }

    boolean hasEntry() {
        return this.inEntry;
    }

    String getFileName() throws IOException {
        return text(this.fileName);
    }

    String getComment() throws IOException {
        return text(this.comment);
    }

    private String text(byte[] value) throws UnsupportedEncodingException {
        return value == null ? "" : new String(value, this.charset);
    }

    /**
     * Bytes of the current (or last) entry decompressed so far.
     */
    long getDecompressedSize() {
        return this.decompressed;
    }

    /**
     * The entry's size as its trailer gives it; -1 until the trailer is read.
     */
    long getEntrySize() {
        return this.entrySize;
    }

    /**
     * Bytes of the source used so far.
     */
    long getPosition() {
        return this.taken - (this.len - this.pos);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int n) throws IOException {
        if (!this.inEntry) {
            return -1;
        }
        try {
            int count;
            while ((count = this.inflater.inflate(b, off, n)) == 0) {
                if (this.inflater.finished() || this.inflater.needsDictionary()) {
                    return -1;
                }
                if (this.inflater.needsInput()) {
                    if ((this.pos == this.len) && (!fill())) {
                        throw new EOFException("Unexpected end of archive");
                    }
                    this.inflater.setInput(this.buffer, this.pos, this.len - this.pos);
                }
            }
            this.crc.update(b, off, count);
            this.decompressed += count;
            return count;
        } catch (DataFormatException e) {
            throw new ZipException(e.getMessage());
        } finally {
            this.pos = this.len - this.inflater.getRemaining();
        }
    }

    void finishEntry() throws IOException {
        if (!this.inEntry) {
            return;
        }
        byte[] rest = new byte[512];
        while (read(rest, 0, rest.length) >= 0) {
        }
        this.inEntry = false;
        long expectedCrc = readInt();
        this.entrySize = readInt();
        if ((expectedCrc != this.crc.getValue()) || (this.entrySize != (this.decompressed & 0xffffffffL))) {
            throw new ZipException("Corrupt GZIP trailer");
        }
    }

    void nextEntry() throws IOException {
        int magic = next();
        if (magic < 0) {
            this.atEnd = true;
            return;
        }
        if ((magic != 0x1f) || (need() != 0x8b) || (need() != 8)) {
            throw new ZipException("Not in GZIP format");
        }
        int flags = need();
        // Modification time, extra flags and operating system.
        for (int i = 0; i < 6; i++) {
            need();
        }
        if ((flags & FEXTRA) != 0) {
            for (int n = need() | need() << 8; n > 0; n--) {
                need();
            }
        }
        this.fileName = (flags & FNAME) != 0 ? readZeroTerminated() : null;
        this.comment = (flags & FCOMMENT) != 0 ? readZeroTerminated() : null;
        if ((flags & FHCRC) != 0) {
            need();
            need();
        }
        this.inflater.reset();
        this.crc.reset();
        this.decompressed = 0L;
        this.entrySize = -1L;
        this.inEntry = true;
    }

    private boolean fill() throws IOException {
        int n = this.source.read(this.buffer, 0, this.buffer.length);
        this.pos = 0;
        this.len = Math.max(n, 0);
        this.taken += this.len;
        return n > 0;
    }

    private int next() throws IOException {
        if ((this.pos == this.len) && (!fill())) {
            return -1;
        }
        return this.buffer[this.pos++] & 0xff;
    }

    private int need() throws IOException {
        int b = next();
        if (b < 0) {
            throw new EOFException("Unexpected end of archive");
        }
        return b;
    }

    private long readInt() throws IOException {
        return need() | need() << 8 | need() << 16 | (long) need() << 24;
    }

    private byte[] readZeroTerminated() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = need()) != 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Override
    public void close() throws IOException {
        this.inflater.end();
        if (this.closeSource) {
            this.source.close();
        }
    }
}
