/*
 * Package-private leaf node for a KeyStoreRef element, with no fields of its own beyond the base.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class KeyStoreRef extends AbstractTerminalNode {

	public KeyStoreRef(XMLStreamReader xmlStreamReader) throws XMLStreamException {
		super(xmlStreamReader);
		confirmTerminalNode(xmlStreamReader);
	}

}
