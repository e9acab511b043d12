/*
 * A response whose content is empty, because writeContent appends nothing.
 */
package com.taltalix.oai;

public class OAIListSets extends OAIResponse {
	
	public OAIListSets(OAIRequest request) {
		super(request);
	}

	public void writeContent(StringBuffer buf) {
	}
	
}
