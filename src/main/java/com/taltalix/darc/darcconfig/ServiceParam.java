/*
 * Captures the name attribute of a leaf configuration element while the reader is still on its
 * start tag, before confirmTerminalNode runs.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ServiceParam extends AbstractTerminalNode {
	private String name;

	public ServiceParam(XMLStreamReader xmlStreamReader) throws XMLStreamException {
		super(xmlStreamReader);
		name = xmlStreamReader.getAttributeValue(null, "name");
		confirmTerminalNode(xmlStreamReader);
	}

	public String getName() {
		return name;
	}
}
