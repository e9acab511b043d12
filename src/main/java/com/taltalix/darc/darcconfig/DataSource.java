/*
 * Leaf element that records its id attribute and rejects any child elements.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DataSource extends AbstractTerminalNode
{
	private String id;

	public DataSource(final XMLStreamReader xmlStreamReader) throws XMLStreamException
	{
		super(xmlStreamReader);

		// Read before confirmTerminalNode moves past the start tag.
		this.id = xmlStreamReader.getAttributeValue(null, Constants.ATTRNAME_ID);

		confirmTerminalNode(xmlStreamReader);
	}

	public String getId()
	{
		return this.id;
	}
}
