/*
 * Base for parsed configuration nodes; each is built while the shared reader sits on its element's
 * start tag, and keeps that reader.
 */
package com.taltalix.darc.darcconfig;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

abstract class AbstractNode
{
	protected XMLStreamReader xmlStreamReader;

	public AbstractNode(final XMLStreamReader xmlStreamReader)
	{
		final int eventType = xmlStreamReader.getEventType();
		assert (eventType == XMLStreamConstants.START_ELEMENT);
		this.xmlStreamReader = xmlStreamReader;
	}
}
