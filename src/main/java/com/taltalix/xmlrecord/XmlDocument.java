package com.taltalix.xmlrecord;

import java.io.IOException;
import java.io.InputStream;

/**
 * The XML text of a stored record, possibly kept compressed (deflate).
 */
public interface XmlDocument {

	/** The XML, uncompressed; each call gives a new stream. */
	InputStream getStream() throws IOException;

	/** The bytes as stored (still compressed when isCompressed). */
	byte[] getBytes();

	boolean isCompressed();
}
