/*
 * A leaf configuration element with no fields; its constructor only passes the reader to the base
 * class and confirmTerminalNode.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ServiceRef extends AbstractTerminalNode {

	public ServiceRef(XMLStreamReader xmlStreamReader) throws XMLStreamException {
		super(xmlStreamReader);
		confirmTerminalNode(xmlStreamReader);
	}
}
