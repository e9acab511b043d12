package com.taltalix.metadata.mets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Metadata in METS format.
 * 
 */
public class METSMetadata
{
    private BufferedReader m_reader;

    /**
     * Constructor.
     * 
     * @param r
     *            source of the xml data to wrap.
     */
    public METSMetadata(Reader r)
    {
        m_reader = new BufferedReader(r);
    }

    /**
     * Write metadata to a stream.
     * 
     * @param mets
     *            stream to write to.
     * @throws IOException
     *             exception writing to target stream.
     */
    public void write(METSWriter mets) throws IOException
    {
        // The opening tags are written before the copied data and closed in reverse order after
        // it, so the output nests as mets:mdWrap MDTYPE="DC", then mets:xmlData, then the data.
        StringBuffer nodeData = new StringBuffer();

        // mdWrap
        nodeData.setLength(0);
        nodeData.append('<');
        nodeData.append("mets");
        nodeData.append(':');
        nodeData.append("mdWrap");
        nodeData.append(' ');
        nodeData.append("MDTYPE=\"");
        nodeData.append("DC");
        nodeData.append("\"");
        nodeData.append('>');
        mets.writeLine(nodeData.toString());

        // xmlData
        nodeData.setLength(0);
        nodeData.append('<');
        nodeData.append("mets");
        nodeData.append(':');
        nodeData.append("xmlData");
        nodeData.append('>');
        mets.writeLine(nodeData.toString());

        // copy xml data
        String line;
        // Each source line is copied unchanged, with nothing escaped, so the source must already
        // be XML. An empty source gives an empty xmlData element.
        try
        {
            while ((line = m_reader.readLine()) != null)
            {
                mets.writeLine(line);
            }
        }
        finally
        {
            // The reader is closed here, so write can copy the data only once per instance.
            m_reader.close();
        }

        // xmlData end
        nodeData.setLength(0);
        nodeData.append("</");
        nodeData.append("mets");
        nodeData.append(':');
        nodeData.append("xmlData");
        nodeData.append('>');
        mets.writeLine(nodeData.toString());

        // mdWrap end
        nodeData.setLength(0);
        nodeData.append("</");
        nodeData.append("mets");
        nodeData.append(':');
        nodeData.append("mdWrap");
        nodeData.append('>');
        mets.writeLine(nodeData.toString());
    }
}
