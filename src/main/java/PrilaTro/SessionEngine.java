/*
 * Copies the lines of an input stream to an output stream as rows, each written as prefix, escaped
 * value and suffix and ended by a line break. Settings are checked when set, unless initializing
 * is on: MaxRows (0 for no bound) stops reading, Limit (0 for none) cuts longer values, FetchSize
 * rows go out in one write, TimeoutSeconds (0 for none) bounds a flush, Charset reads the input and
 * Encoding writes the output (an empty name, which only initializing lets through, means UTF-8).
 * A run goes open, flush, finish; enabled tells whether one is open. Status, messages and progress
 * go to the host, the bytes written go to the sink.
 */
package PrilaTro;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SessionEngine
{

    public static final int STATUS_OPEN = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ABORTED = 3;
    public static final int STATUS_RESET = 4;
    public static final int STATUS_SHUTDOWN = 5;
    public static final int MESSAGE_INFO = 1;
    public static final int MESSAGE_WARNING = 2;
    /** The mode of every data event: bytes written to the output stream. */
    public static final int DATA_OUTPUT = 1;

    /**
     * While true, setters store their values without checking them.
     */
    boolean initializing = false;

    private final EngineHost host;
    private final EngineHost sink;

    private boolean enabled = false;
    private String prefix = "";
    private String suffix = "";
    private int maxRows = 0;
    private String charset = "";
    private int fetchSize = 1;
    private int limit = 0;
    private String encoding = "";
    private int timeoutSeconds = 0;

    private InputStream in = null;
    private OutputStream out = null;
    private BufferedReader reader = null;
    private volatile boolean aborted = false;
    private boolean shutDown = false;
    private int rows = 0;
    private long cursor = 0;

    public SessionEngine(EngineHost host, EngineHost sink)
    {
        this.host = host;
        this.sink = sink;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix) throws EngineException
    {
        check(prefix != null, "Prefix", prefix);
        this.prefix = prefix;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public void setSuffix(String suffix) throws EngineException
    {
        check(suffix != null, "Suffix", suffix);
        this.suffix = suffix;
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows(int maxRows) throws EngineException
    {
        check(maxRows >= 0, "MaxRows", maxRows);
        this.maxRows = maxRows;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset) throws EngineException
    {
        check(isCharset(charset), "Charset", charset);
        this.charset = charset;
    }

    public int getFetchSize()
    {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) throws EngineException
    {
        check(fetchSize >= 1, "FetchSize", fetchSize);
        this.fetchSize = fetchSize;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit) throws EngineException
    {
        check(limit >= 0, "Limit", limit);
        this.limit = limit;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding) throws EngineException
    {
        check(isCharset(encoding), "Encoding", encoding);
        this.encoding = encoding;
    }

    public int getTimeoutSeconds()
    {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) throws EngineException
    {
        check(timeoutSeconds >= 0, "TimeoutSeconds", timeoutSeconds);
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Doubles each occurrence of the suffix, so that the suffix written after a value ends it.
     */
    public String escapeValue(String value) throws EngineException
    {
        if(value == null) {
            throw new EngineException("No value to escape");
        }
        return suffix.isEmpty() ? value : value.replace(suffix, suffix + suffix);
    }

    public void setInputStream(InputStream in) throws EngineException
    {
        checkIdle();
        this.in = in;
    }

    public void setOutputStream(OutputStream out) throws EngineException
    {
        checkIdle();
        this.out = out;
    }

    public void open() throws EngineException
    {
        checkIdle();
        if(in == null || out == null) {
            throw new EngineException("Input and output streams must be set before open");
        }
        reader = new BufferedReader(new InputStreamReader(in, charsetOf(charset)));
        rows = 0;
        cursor = 0;
        aborted = false;
        enabled = true;
        host.notifyStatus(STATUS_OPEN);
    }

    /**
     * Writes the rows of the input read so far, up to MaxRows, and flushes the output.
     */
    public void flush() throws EngineException
    {
        checkOpen();
        long start = System.currentTimeMillis();
        StringBuilder chunk = new StringBuilder();
        int before = rows, fetched = 0;
        try {
            String line;
            while(!aborted && (maxRows == 0 || rows < maxRows) && (line = reader.readLine()) != null) {
                if(limit > 0 && line.length() > limit) {
                    line = line.substring(0, limit);
                }
                chunk.append(prefix).append(escapeValue(line)).append(suffix).append('\n');
                rows++;
                // The rows counted so far, the line just read included, are written before the error.
                if(timeoutSeconds > 0 && System.currentTimeMillis() - start > timeoutSeconds * 1000L) {
                    write(chunk);
                    throw new EngineException("Flush timed out after " + timeoutSeconds + " seconds");
                }
                if(++fetched == fetchSize) {
                    write(chunk);
                    fetched = 0;
                }
            }
            write(chunk);
            out.flush();
        } catch(IOException e) {
            throw new EngineException("Stream failure: " + e.getMessage(), e);
        }
        if(maxRows > 0 && rows == maxRows && before < maxRows) {
            host.notifyMessage(MESSAGE_WARNING, "MaxRows (" + maxRows + ") reached, further input is not read");
        }
    }

    public void finish() throws EngineException
    {
        flush();
        enabled = false;
        host.notifyProgress(100);
        host.notifyMessage(MESSAGE_INFO, rows + " rows written");
        host.notifyStatus(STATUS_FINISHED);
    }

    /**
     * Stops the open run, also a flush in progress in another thread; nothing more is written.
     */
    public void abort() throws EngineException
    {
        checkUsable();
        if(enabled) {
            aborted = true;
            enabled = false;
            host.notifyStatus(STATUS_ABORTED);
        }
    }

    /**
     * Drops the run and both streams; the settings stay.
     */
    public void reset() throws EngineException
    {
        checkUsable();
        enabled = false;
        aborted = false;
        in = null;
        out = null;
        reader = null;
        rows = 0;
        cursor = 0;
        host.notifyStatus(STATUS_RESET);
    }

    /**
     * Ends the run, closes both streams and refuses any later stream or lifecycle call.
     */
    public void shutdown() throws EngineException
    {
        if(shutDown) {
            return;
        }
        shutDown = true;
        aborted = true;
        enabled = false;
        IOException failure = null;
        for(Closeable stream : new Closeable[] {in, out}) {
            try {
                if(stream != null) {
                    stream.close();
                }
            } catch(IOException e) {
                failure = e;
            }
        }
        in = null;
        out = null;
        reader = null;
        host.notifyStatus(STATUS_SHUTDOWN);
        if(failure != null) {
            throw new EngineException("Cannot close the streams: " + failure.getMessage(), failure);
        }
    }

    private void write(StringBuilder chunk) throws IOException
    {
        if(chunk.length() == 0 || aborted) {
            return;
        }
        byte data[] = chunk.toString().getBytes(charsetOf(encoding));
        chunk.setLength(0);
        out.write(data);
        sink.notifyData(DATA_OUTPUT, cursor, data.length, data);
        cursor += data.length;
        if(maxRows > 0 && !aborted) {
            host.notifyProgress(rows * 100 / maxRows);
        }
    }

    private void check(boolean valid, String name, Object value) throws EngineException
    {
        if(!valid && !initializing) {
            throw new EngineException("Invalid value for " + name + ": " + value);
        }
    }

    private void checkUsable() throws EngineException
    {
        if(shutDown) {
            throw new EngineException("The engine is shut down");
        }
    }

    private void checkIdle() throws EngineException
    {
        checkUsable();
        if(enabled) {
            throw new EngineException("The engine is open");
        }
    }

    private void checkOpen() throws EngineException
    {
        checkUsable();
        if(!enabled) {
            throw new EngineException("The engine is not open");
        }
    }

    private static boolean isCharset(String name)
    {
        try {
            return Charset.isSupported(name);
        } catch(IllegalArgumentException e) {
            return false;
        }
    }

    private static Charset charsetOf(String name)
    {
        return name.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

}
