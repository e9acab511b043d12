/*
 * A response whose content is its single record, written by the inherited writeRecord.
 */
package com.taltalix.oai;

public class OAIGetRecord extends OAIResponse {
	
	private OAIRecord m_record;
	
	public OAIGetRecord(
			OAIRequest request,
			OAIRecord record) {
		
		super(request);
		
		m_record = record;
	}

	public void writeContent(StringBuffer buf) throws OAIError {
		writeRecord(m_record, buf);
	}
		
}
