/*
 * Base for elements that must not contain child elements; subclasses read their attributes first,
 * then call confirmTerminalNode to move the reader onto the end tag.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public abstract class AbstractTerminalNode extends AbstractNode
{
	public AbstractTerminalNode(final XMLStreamReader xmlStreamReader)
	{
		super(xmlStreamReader);
	}

	/**
	 * Starts from the current event and throws on the first nested start tag; text inside the
	 * element is ignored.
	 */
	void confirmTerminalNode(final XMLStreamReader xmlStreamReader) throws XMLStreamException
	{
		int eventType = xmlStreamReader.getEventType();
		while (eventType != XMLStreamConstants.END_ELEMENT && xmlStreamReader.hasNext())
		{
			eventType = xmlStreamReader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				final String localName = xmlStreamReader.getLocalName();
				throw new XMLStreamException("Encountered unexpected start-element node-name '"
					+ localName + "'");
			}
		}
	}
}
