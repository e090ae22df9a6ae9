/*
 * Wraps a SessionEngine, exposing its settings and lifecycle calls as methods without checked
 * exceptions: every delegated call that throws EngineException rethrows it as
 * EngineRuntimeException. The facade gives itself to the engine in both host roles, and the notify
 * methods pass engine events to the optional listener, dropping them when none is set. The
 * constructor applies preset values while the engine's initializing flag is on and ignores any
 * EngineException raised during that step.
 */
package PrilaTro;

import java.io.InputStream;
import java.io.OutputStream;

public class SettingsFacade implements EngineHost
{

    /**
     * shutdown checks this for null; every other method calls it directly.
     */
    private SessionEngine delegate = null;
    private EngineListener listener = null;

    public SettingsFacade()
    {
        this(null);
    }

    /**
     * A null listener is allowed and only silences the notify methods.
     */
    public SettingsFacade(EngineListener listener)
    {
        this.listener = listener;
        try {
            delegate = new SessionEngine(this, this);
            // initializing stays true while the defaults below are applied. The catch is empty, so
            // a failing setter stops the remaining presets, and the flag is still cleared
            // afterwards.
            delegate.initializing = true;
            delegate.setEnabled(false);
            delegate.setPrefix("");
            delegate.setMaxRows(3);
            delegate.setCharset("");
            delegate.setFetchSize(5);
            delegate.setEncoding("");
            delegate.setTimeoutSeconds(60);
        } catch(EngineException e) {
        }
        // Cleared here, outside the try, so later setter calls run with the flag off.
        delegate.initializing = false;
    }

    /**
     * May be set to null at any time, which stops later notifications.
     */
    public void setListener(EngineListener listener)
    {
        this.listener = listener;
    }

    public boolean isEnabled()
    {
        return delegate.isEnabled();
    }

    public String getPrefix()
    {
        return delegate.getPrefix();
    }

    /**
     * Like every setter here, this passes the value unchanged, and only the exception type differs
     * from the engine's.
     */
    public void setPrefix(String prefix)
    {
        try {
            delegate.setPrefix(prefix);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public String getSuffix()
    {
        return delegate.getSuffix();
    }

    public void setSuffix(String suffix)
    {
        try {
            delegate.setSuffix(suffix);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public int getMaxRows()
    {
        return delegate.getMaxRows();
    }

    public void setMaxRows(int maxRows)
    {
        try {
            delegate.setMaxRows(maxRows);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public String getCharset()
    {
        return delegate.getCharset();
    }

    public void setCharset(String charset)
    {
        try {
            delegate.setCharset(charset);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public int getFetchSize()
    {
        return delegate.getFetchSize();
    }

    public void setFetchSize(int value)
    {
        try {
            delegate.setFetchSize(value);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public int getLimit()
    {
        return delegate.getLimit();
    }

    public void setLimit(int value)
    {
        try {
            delegate.setLimit(value);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public String getEncoding()
    {
        return delegate.getEncoding();
    }

    public void setEncoding(String encoding)
    {
        try {
            delegate.setEncoding(encoding);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public int getTimeoutSeconds()
    {
        return delegate.getTimeoutSeconds();
    }

    public void setTimeoutSeconds(int timeoutSeconds)
    {
        try {
            delegate.setTimeoutSeconds(timeoutSeconds);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    /**
     * Whatever escaping rule applies comes from the engine; a failure surfaces as
     * EngineRuntimeException.
     */
    public String escapeValue(String value)
    {
        try {
            return delegate.escapeValue(value);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    /**
     * open, flush, reset, finish and abort only forward the call; any order the engine requires
     * between them is checked by the engine, not here.
     */
    public void open()
    {
        try {
            delegate.open();
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void flush()
    {
        try {
            delegate.flush();
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void reset()
    {
        try {
            delegate.reset();
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void finish()
    {
        try {
            delegate.finish();
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void abort()
    {
        try {
            delegate.abort();
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void setOutputStream(OutputStream out)
    {
        try {
            delegate.setOutputStream(out);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    public void setInputStream(InputStream in)
    {
        try {
            delegate.setInputStream(in);
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    /**
     * Unlike the other calls, shutdown does nothing when no engine exists.
     */
    public void shutdown()
    {
        try {
            if(delegate != null) {
                delegate.shutdown();
            }
        } catch(EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }

    /**
     * Without a listener, status, message, progress and data events are dropped.
     */
    public void notifyStatus(int status)
    {
        if(listener != null) {
            listener.onStatus(status);
        }
    }

    public void notifyMessage(int level, String message)
    {
        if(listener != null) {
            listener.onMessage(level, message);
        }
    }

    public void notifyProgress(int percent)
    {
        if(listener != null) {
            listener.onProgress(percent);
        }
    }

    /**
     * Passes mode, cursor, length and the data array to the listener exactly as received.
     */
    public void notifyData(int mode, long cursor, int length, byte data[])
    {
        if(listener != null) {
            listener.onData(mode, cursor, length, data);
        }
    }

}
