/*
 * Package-private leaf node for an SMTPRef element, whose construction ends with
 * confirmTerminalNode.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class SMTPRef extends AbstractTerminalNode {

	public SMTPRef(XMLStreamReader xmlStreamReader) throws XMLStreamException {
		super(xmlStreamReader);
		confirmTerminalNode(xmlStreamReader);
	}

}
