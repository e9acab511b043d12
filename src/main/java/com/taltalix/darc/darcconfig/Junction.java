/*
 * Reads a Junction element from a StAX reader. It takes the id attribute, registers JContainerRef
 * as the child kind to collect into a set, and then has the base class read the children.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Config node for a Junction element, identified by its id, listing the JContainers it
 * fronts through JContainerRef children.
 */
public class Junction extends AbstractNonTerminalNode {
	private String id;
	private Set<AbstractNode> jContainerRefs = new HashSet<AbstractNode>();

	public Junction(XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException,
			IllegalArgumentException, NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		super(xmlStreamReader);
		// getAttributeValue only works with the reader on the start tag, so this comes before
		// readChildNodes; it gives null when the attribute is absent.
		id = xmlStreamReader.getAttributeValue(null, "id");
		// Done before readChildNodes, which reads the children this registration describes.
		registerChildNodeDefinition(Constants.NODENAME_JCONTAINERREF, JContainerRef.class, jContainerRefs);
		readChildNodes(xmlStreamReader);
	}

	public String getId() {
		return id;
	}

	public Set<JContainerRef> getJContainerRefs() {
		// A new set on each call, with every stored node cast to JContainerRef; changes to it do
		// not reach this node.
		Set<JContainerRef> refs = new HashSet<JContainerRef>();
		for (AbstractNode node : jContainerRefs) {
			refs.add((JContainerRef) node);
		}
		return refs;
	}
}
