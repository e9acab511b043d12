/*
 * Serves an XML document held as a byte array, stored either plain or zlib-compressed. getStream
 * builds a new stream over the array and inflates it when flagged, while getBytes and isCompressed
 * report the stored form as given.
 */
package com.taltalix.xmlrecord;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class ByteArrayXmlDocument implements XmlDocument {

	private byte[] m_bytes;
	private boolean m_bCompressed;

	public ByteArrayXmlDocument(byte[] bytes) {
		this(bytes, false);
	}

	public ByteArrayXmlDocument(byte[] bytes, boolean bCompressed) {
		m_bytes = bytes;
		m_bCompressed = bCompressed;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.xmlrecord.XmlDocument#getStream()
	 */
	@Override
	public InputStream getStream() throws IOException {

		// A new stream per call lets the document be read from the start any number of times.
		InputStream in = new ByteArrayInputStream(m_bytes);
		if (m_bCompressed) {
			in = new InflaterInputStream(in);
		}
		return in;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.xmlrecord.XmlDocument#getBytes()
	 */
	@Override
	public byte[] getBytes() {
		return m_bytes;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.xmlrecord.XmlDocument#isCompressed()
	 */
	@Override
	public boolean isCompressed() {
		return m_bCompressed;
	}

}
