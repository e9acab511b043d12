/*
 * Parses a ContextRef element: its refid names a Context id, and its ContextParam children are
 * kept in a map keyed by each one's name attribute.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ContextRef extends AbstractNonTerminalNode
{
	private String refId;
	private Map<String, AbstractNode> contextParams = new HashMap<String, AbstractNode>();

	public ContextRef(final XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException, IllegalArgumentException,
		NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		super(xmlStreamReader);

		this.refId = xmlStreamReader.getAttributeValue(null, Constants.ATTRNAME_REFID);

		// Keys come from ContextParam.getName; a repeated name keeps only the later param.
		registerChildNodeDefinition(Constants.NODENAME_CONTEXTPARAM, ContextParam.class, this.contextParams, "name");

		readChildNodes(xmlStreamReader);
	}

	public String getRefId()
	{
		return this.refId;
	}
}
