/*
 * Node for a Listen element that gathers WebPac children and JContainerListener children into two
 * separate sets. Both are registered before readChildNodes so the read can place them. WebPac is
 * registered with an extra argument of 1 and JContainerListener without one.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Listen extends AbstractNonTerminalNode {
	private String id;
	private Set<AbstractNode> webPacs = new HashSet<>();
	private Set<AbstractNode> jContainerListeners = new HashSet<>();

	public Listen(XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException,
			IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException {
		super(xmlStreamReader);
		registerChildNodeDefinition("WebPac", WebPac.class, webPacs, 1);
		registerChildNodeDefinition("JContainerListener", JContainerListener.class, jContainerListeners);
		readChildNodes(xmlStreamReader);
	}
}
