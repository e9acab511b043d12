package com.taltalix.service.message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Binary data carried in a message body, sent as an attachment, with an optional digest.
 */
public class MessageBlob
{
    private final byte[] m_data;
    private final String m_digest;

    /**
     * @param data   the bytes of the blob
     * @param digest a digest of the data, or null/"" if none
     */
    public MessageBlob(byte[] data, String digest)
    {
        m_data = data;
        m_digest = digest;
    }

    public byte[] getByteArray()
    {
        return m_data;
    }

    public String getDigest()
    {
        return m_digest;
    }

    /**
     * @return a stream that reads the bytes of the blob
     */
    public InputStream getStream()
    {
        return new ByteArrayInputStream(m_data == null ? new byte[0] : m_data);
    }

    @Override
    public String toString()
    {
        return "MessageBlob[" + (m_data == null ? 0 : m_data.length) + " bytes]";
    }
}
