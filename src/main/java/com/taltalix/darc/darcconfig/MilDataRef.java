/*
 * Package-private leaf node for a MilDataRef element, the child type that LuceneServer collects
 * into milDataRefs.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class MilDataRef extends AbstractTerminalNode {

	public MilDataRef(XMLStreamReader xmlStreamReader) throws XMLStreamException {
		super(xmlStreamReader);
		confirmTerminalNode(xmlStreamReader);
	}

}
