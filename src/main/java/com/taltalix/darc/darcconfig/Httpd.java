/*
 * Node for an Httpd element: it stores its id attribute and collects Listen children into a set.
 * Listen is registered with an argument of 1 before readChildNodes, so the children read from the
 * stream land there.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Httpd extends AbstractNonTerminalNode {
	private String id;
	private Set<Listen> listens = new HashSet<Listen>();

	public Httpd(XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException, IllegalArgumentException,
			NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		super(xmlStreamReader);
		id = xmlStreamReader.getAttributeValue(null, "id");
		registerChildNodeDefinition("Listen", Listen.class, listens, 1);
		readChildNodes(xmlStreamReader);
	}

	public String getId() {
		return id;
	}
}
