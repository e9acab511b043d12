/*
 * Writes only the header of each record, in list order, using the inherited writeHeader; an empty
 * list writes nothing.
 */
package com.taltalix.oai;

import java.util.Iterator;
import java.util.List;

public class OAIListIDs extends OAIResponse {
	
	private List m_records;
	
	public OAIListIDs(
			OAIRequest request,
			List records) {
		
		super(request);
		
		m_records = records;		
	}

	public void writeContent(StringBuffer buf) throws OAIError {
		Iterator i = m_records.iterator();
		while (i.hasNext()) {
			OAIRecord record = (OAIRecord) i.next();
			writeHeader(record, buf);
		}
	}
	
}
