package com.taltalix.metadata.mets;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Writes out an XML document for METS.
 * 
 */
public class METSWriter
{
    /**
     * Names both the byte encoding of the stream and the encoding in the XML declaration, so the
     * two always match.
     */
    private static final String ENCODING = "utf-8";

    private BufferedWriter m_writer;

    /**
     * Constructor.
     * 
     * @param os
     *            target stream
     */
    public METSWriter(OutputStream os)
    {
        Writer osWriter = null;
        try
        {
            osWriter = new OutputStreamWriter(os, ENCODING);
        }
        catch (UnsupportedEncodingException e)
        {
        }
        m_writer = new BufferedWriter(osWriter);
    }

    /**
     * Writes a line to the target stream.
     * 
     * @param l
     *            Line to write.
     * @throws IOException
     *             exception writing to target stream.
     */
    public void writeLine(final String l) throws IOException
    {
        m_writer.write(l);
        // The line ends with the platform line separator.
        m_writer.newLine();
    }

    /**
     * Call to start writing.
     * 
     * @throws IOException
     *             exception writing to target stream.
     */
    public void start() throws IOException
    {
        // Writes only the XML declaration, which must come before any other line.
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"").append(ENCODING).append("\"?>");
        writeLine(buf.toString());
    }

    /**
     * Call when finished writing.
     * 
     * @throws IOException
     *             exception flushing or closing the target stream.
     */
    public void finish() throws IOException
    {
        // Output is buffered, so it may not reach the stream until this flush. Closing the writer
        // also closes the wrapped stream.
        m_writer.flush();
        m_writer.close();
    }
}
