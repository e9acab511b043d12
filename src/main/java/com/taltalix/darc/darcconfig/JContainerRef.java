/*
 * Node for a JContainerRef element. It stores its refid attribute, spelled in lowercase, and calls
 * readChildNodes without registering any child definitions first.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class JContainerRef extends AbstractNonTerminalNode {

	private String refId;

	public JContainerRef(XMLStreamReader xmlStreamReader) throws XMLStreamException,
			SecurityException, IllegalArgumentException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		super(xmlStreamReader);
		refId = xmlStreamReader.getAttributeValue(null, "refid");
		readChildNodes(xmlStreamReader);
	}

	public String getRefId() {
		return refId;
	}
}
