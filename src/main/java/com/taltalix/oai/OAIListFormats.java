/*
 * Lists oai_dc as the only metadata format, with its schema and namespace; the request is only
 * handed to the superclass.
 */
package com.taltalix.oai;

public class OAIListFormats extends OAIResponse {
	
	public OAIListFormats(OAIRequest request) {
		super(request);
	}

	public void writeContent(StringBuffer buf) {
		buf.append("<metadataFormat>\n");
		
		buf.append("<metadataPrefix>");
		buf.append("oai_dc");
		buf.append("</metadataPrefix>\n");
		
		buf.append("<schema>");
		buf.append("http://www.openarchives.org/OAI/2.0/oai_dc.xsd");
		buf.append("</schema>\n");
		
		buf.append("<metadataNamespace>");
		buf.append("http://www.openarchives.org/OAI/2.0/oai_dc/");
		buf.append("</metadataNamespace>\n");
		
		buf.append("</metadataFormat>\n");
	}
		
}
