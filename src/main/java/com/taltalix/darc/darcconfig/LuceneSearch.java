/*
 * Node for a LuceneSearch element, parsed exactly like LuceneIndex. It reads the id attribute,
 * registers AllowHost children with no count argument and LogConfig children with an argument of
 * 1, and then reads the children so each lands in its own set.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class LuceneSearch extends AbstractNonTerminalNode {
	private String id;
	private Set<AbstractNode> allowHosts = new HashSet<>();
	private Set<AbstractNode> logConfigs = new HashSet<>();

	public LuceneSearch(XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException,
			IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException {
		super(xmlStreamReader);
		id = xmlStreamReader.getAttributeValue(null, "id");
		registerChildNodeDefinition("AllowHost", AllowHost.class, allowHosts);
		registerChildNodeDefinition("LogConfig", LogConfig.class, logConfigs, 1);
		readChildNodes(xmlStreamReader);
	}

	public String getId() {
		return id;
	}
}
