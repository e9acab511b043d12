/*
 * Leaf node for an SQLConfig element that keeps its id attribute. The id is read before
 * confirmTerminalNode because StAX gives attributes only at a start element.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SQLConfig extends AbstractTerminalNode {
	private String id;

	public SQLConfig(XMLStreamReader xmlStreamReader) 
			throws XMLStreamException {
		super(xmlStreamReader);
		id = xmlStreamReader.getAttributeValue(null, "id");
		confirmTerminalNode(xmlStreamReader);
	}

	public String getId() {
		return id;
	}
}
