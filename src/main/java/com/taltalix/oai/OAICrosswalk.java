/*
 * Converts a record's metadata source into XML appended to a buffer.
 */
package com.taltalix.oai;

import org.xml.sax.InputSource;

public interface OAICrosswalk {
	public void writeMetadata(InputSource in, StringBuffer buf) throws OAIError;
}
