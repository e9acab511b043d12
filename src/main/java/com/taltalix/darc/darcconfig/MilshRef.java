/*
 * Package-private leaf node for a MilshRef element, with no state beyond what the terminal base
 * keeps.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class MilshRef extends AbstractTerminalNode {

	public MilshRef(XMLStreamReader xmlStreamReader) throws XMLStreamException {
		super(xmlStreamReader);
		confirmTerminalNode(xmlStreamReader);
	}

}
