/*
 * Leaf node for a LogConfig element, the type that LuceneIndex and LuceneSearch collect; it stores
 * no fields itself.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class LogConfig extends AbstractTerminalNode {

	public LogConfig(XMLStreamReader xmlStreamReader) throws XMLStreamException {
		super(xmlStreamReader);
		confirmTerminalNode(xmlStreamReader);
	}
}
