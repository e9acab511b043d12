package com.taltalix.webapps.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream that writes each line it is given to a log4j logger at a fixed level, so
 * System.out and System.err of a web app end up in its logs.
 */
public class LoggingOutputStream extends OutputStream
{
    private final Logger m_logger;
    private final Level m_level;
    private final ByteArrayOutputStream m_buffer = new ByteArrayOutputStream();
    private boolean m_bClosed = false;

    public LoggingOutputStream(Logger logger, Level level)
    {
        if (logger == null || level == null)
            throw new IllegalArgumentException("logger and level are required");
        m_logger = logger;
        m_level = level;
    }

    @Override
    public synchronized void write(int b) throws IOException
    {
        if (m_bClosed)
            throw new IOException("The stream has been closed.");
        // A line ends at '\n'; a '\r' before it is dropped.
        if (b == '\n')
        {
            flushLine();
        }
        else if (b != '\r')
        {
            m_buffer.write(b);
        }
    }

    /**
     * Logs what has been written since the last line end, if anything.
     */
    @Override
    public synchronized void flush()
    {
        if (m_buffer.size() > 0)
            flushLine();
    }

    @Override
    public synchronized void close()
    {
        flush();
        m_bClosed = true;
    }

    private void flushLine()
    {
        String line = m_buffer.toString();
        m_buffer.reset();
        if (line.length() > 0)
            m_logger.log(m_level, line);
    }
}
