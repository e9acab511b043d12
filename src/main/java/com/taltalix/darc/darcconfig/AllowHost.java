/*
 * Leaf element with no attributes read; construction only checks that it has no children and moves
 * the reader to its end tag.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class AllowHost extends AbstractTerminalNode
{
	public AllowHost(final XMLStreamReader xmlStreamReader) throws XMLStreamException
	{
		super(xmlStreamReader);
		confirmTerminalNode(xmlStreamReader);
	}
}
