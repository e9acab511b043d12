/*
 * Holds a record's identifier, datestamp, set list and metadata source, plus an optional crosswalk
 * supplied after construction through setCrosswalk. writeMetadata writes nothing when there is no
 * metadata, converts through the crosswalk when one is set, and otherwise copies the metadata's
 * byte stream into the buffer line by line.
 */
package com.taltalix.oai;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Encapsulates a particular record of content within the repository.
 */
public class OAIRecord {
	
	private OAIIdentifier m_id;
	private Date m_datestamp;
	private List m_sets;
	private InputSource m_metadata;
	private OAICrosswalk m_crosswalk;
	
	public OAIRecord(
			OAIIdentifier id,
			Date datestamp,
			List sets,
			InputSource metadata) {
		
		m_id = id;
		m_datestamp = datestamp;
		m_sets = sets;
		m_metadata = metadata;
	}	
	
	public OAIIdentifier getID() {
		return m_id;
	}
	
	public Date getDatestamp() {
		return m_datestamp;
	}
	
	public List getSets() {
		return m_sets;
	}
	
	private InputSource getMetadata() {
		return m_metadata;
	}
	
	private OAICrosswalk getCrosswalk() {
		return m_crosswalk;
	}
	
	public void setCrosswalk(OAICrosswalk c) {
		m_crosswalk = c;
	}
	
	public void writeMetadata(StringBuffer buf) throws OAIError {
		InputSource metadata = getMetadata();
		if (metadata != null) {
			OAICrosswalk crosswalk = getCrosswalk();
			// Without a crosswalk the bytes are copied unconverted and unescaped, decoded with the
			// platform default charset since no charset is named.
			if (crosswalk != null) {
				crosswalk.writeMetadata(metadata, buf);
			} else {
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(metadata.getByteStream()));
					
					String s;
					// Each line terminator becomes a single newline, and a final newline is added
					// even when the source lacked one.
					while ((s = reader.readLine()) != null) {
						buf.append(s);
						buf.append('\n');
					}
				} catch (IOException e) {
					// A read failure partway through leaves the lines already appended in buf.
					throw OAIError.createInvalidFormat();
				}
			}
		}
	}

}
