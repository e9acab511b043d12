/*
 * Leaf reference element with no attributes read; Context collects these in a set.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class DBConnectionRef extends AbstractTerminalNode
{
	public DBConnectionRef(final XMLStreamReader xmlStreamReader) throws XMLStreamException
	{
		super(xmlStreamReader);

		confirmTerminalNode(xmlStreamReader);
	}
}
