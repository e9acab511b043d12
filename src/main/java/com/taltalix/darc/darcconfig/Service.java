/*
 * Node for a Service element. It stores its id attribute and collects ServiceParam children into a
 * map keyed by each child's name attribute, the same keyed registration JContainer uses for
 * ContextRef refId values. Registration comes before readChildNodes so the children read from the
 * stream go into the map.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Service extends AbstractNonTerminalNode {

	private String id;
	private Map<String, AbstractNode> serviceParams = new HashMap<>();

	public Service(XMLStreamReader xmlStreamReader)
			throws XMLStreamException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		super(xmlStreamReader);
		id = xmlStreamReader.getAttributeValue(null, "id");
		registerChildNodeDefinition("ServiceParam", ServiceParam.class,
				serviceParams, "name");
		readChildNodes(xmlStreamReader);
	}

	public String getId() {
		return id;
	}
}
