/*
 * Holds one registration used by AbstractNonTerminalNode: the element name, the class to
 * instantiate and the collection that receives parsed children.
 */
package com.taltalix.darc.darcconfig;

import java.util.Map;
import java.util.Set;

class ChildNodeDefinition
{
	private String nodeName;
	private Class nodeClass;
	private Map<String, AbstractNode> nodesMap;
	private Set<AbstractNode> nodesSet;
	private String keyPropertyName;
	private int maxOccurrences;

	Set<AbstractNode> getNodesSet()
	{
		return this.nodesSet;
	}

	Map<String, AbstractNode> getNodesMap()
	{
		return this.nodesMap;
	}

	/**
	 * Keyed form: nodesSet stays null, which is what readChildNodes tests to choose the map path.
	 */
	public ChildNodeDefinition(final String nodeName, final Class nodeClass, final Map<String, AbstractNode> nodes, final String keyPropertyName)

	{
		this.nodeName = nodeName;
		this.nodeClass = nodeClass;
		this.nodesMap = nodes;
		this.keyPropertyName = keyPropertyName;
	}

	/**
	 * Set form: nodesMap and keyPropertyName stay null.
	 */
	public ChildNodeDefinition(final String nodeName, final Class nodeClass, final Set<AbstractNode> nodes, final int maxOccurrences)

	{
		this.nodeName = nodeName;
		this.nodeClass = nodeClass;
		this.nodesSet = nodes;
		this.maxOccurrences = maxOccurrences;
	}

	Class getNodeClass()
	{
		return this.nodeClass;
	}

	String getKeyPropertyName()
	{
		return this.keyPropertyName;
	}
}
