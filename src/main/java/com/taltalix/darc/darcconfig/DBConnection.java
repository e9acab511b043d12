/*
 * Leaf element stored in DarcConfig's database connection map under its id attribute.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DBConnection extends AbstractTerminalNode
{
	private String id;

	public String getId()
	{
		return this.id;
	}

	public DBConnection(final XMLStreamReader xmlStreamReader) throws XMLStreamException
	{
		super(xmlStreamReader);

		// Read before confirmTerminalNode leaves the start tag; an absent attribute gives null.
		this.id = xmlStreamReader.getAttributeValue(null, Constants.ATTRNAME_ID);

		confirmTerminalNode(xmlStreamReader);
	}
}
