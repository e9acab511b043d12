/*
 * Leaf element whose name attribute serves as its key inside a ContextRef's map, looked up through
 * getName.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ContextParam extends AbstractTerminalNode
{
	private String name;
	private String value;

	public ContextParam(final XMLStreamReader xmlStreamReader) throws XMLStreamException
	{
		super(xmlStreamReader);

		// Read while still on the start tag, before confirmTerminalNode moves on.
		this.name = xmlStreamReader.getAttributeValue(null, Constants.ATTRNAME_NAME);

		confirmTerminalNode(xmlStreamReader);
	}

	public String getName()
	{
		return this.name;
	}
}
