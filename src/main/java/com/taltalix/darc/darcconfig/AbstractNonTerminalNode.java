/*
 * Generic reader for elements that contain other elements. A subclass constructor registers each
 * accepted child name, its class and a target collection, then calls readChildNodes.
 * readChildNodes walks the shared reader to this element's end tag and builds each recognised
 * child reflectively. It adds each child to a set, or puts it in a map under the value of a
 * getter. Unregistered children are skipped along with their contents.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

abstract class AbstractNonTerminalNode extends AbstractNode
{
	Map<String, ChildNodeDefinition> childNodeDefinitions = new HashMap<String, ChildNodeDefinition>();

	public AbstractNonTerminalNode(final XMLStreamReader xmlStreamReader)
	{
		super(xmlStreamReader);
	}

	/**
	 * Keyed registration: each parsed child is put into nodes under the string its getter for
	 * keyPropertyName returns, so a later child with the same key replaces an earlier one.
	 */
	protected void registerChildNodeDefinition(final String nodeName, final Class nodeClass, final Map<String, AbstractNode> nodes, final String keyPropertyName)
	{
		final ChildNodeDefinition childNodeDefinition =
			new ChildNodeDefinition(nodeName, nodeClass, nodes, keyPropertyName);
		this.childNodeDefinitions.put(nodeName, childNodeDefinition);
	}

	protected void registerChildNodeDefinition(final String nodeName, final Class nodeClass, final Set<AbstractNode> nodes)
	{
		final ChildNodeDefinition childNodeDefinition =
			new ChildNodeDefinition(nodeName, nodeClass, nodes, Integer.MAX_VALUE);
		this.childNodeDefinitions.put(nodeName, childNodeDefinition);
	}

	protected void registerChildNodeDefinition(final String nodeName, final Class nodeClass, final Set nodes, final int maxOccurrences)
	{
		final ChildNodeDefinition childNodeDefinition =
			new ChildNodeDefinition(nodeName, nodeClass, nodes, maxOccurrences);
		this.childNodeDefinitions.put(nodeName, childNodeDefinition);
	}

	/**
	 * Starts on this element's start tag and ends on its end tag. Child constructors and
	 * skipCurrentElement consume each child's own end tag, so the first END_ELEMENT this loop
	 * reads is this element's. Text and other events are ignored.
	 */
	protected void readChildNodes(final XMLStreamReader xmlStreamReader) throws SecurityException, IllegalArgumentException, XMLStreamException, NoSuchMethodException,
		InstantiationException, IllegalAccessException, InvocationTargetException
	{
		int eventType = XMLStreamConstants.START_ELEMENT;
		while (eventType != XMLStreamConstants.END_ELEMENT && xmlStreamReader.hasNext())
		{
			eventType = xmlStreamReader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				final String localName = xmlStreamReader.getLocalName();
				final ChildNodeDefinition childNodeDefinition = this.childNodeDefinitions.get(localName);
				if (childNodeDefinition != null)
				{
					final Class<? extends AbstractNode> nodeClass = childNodeDefinition.getNodeClass();
					// Every registered class needs a public constructor taking only an
					// XMLStreamReader; otherwise getConstructor throws NoSuchMethodException.
					final Constructor<? extends AbstractNode> constructor = nodeClass.getConstructor(XMLStreamReader.class);
					final AbstractNode node = constructor.newInstance(xmlStreamReader);
					assert (node != null);
					final Set<AbstractNode> nodesSet = childNodeDefinition.getNodesSet();
					// Which collection is filled depends on which ChildNodeDefinition constructor
					// was used: the set form leaves the map null, and the map form leaves the set
					// null.
					if (nodesSet != null)
					{
						nodesSet.add(node);
					}
					else
					{
						final String keyPropertyName = childNodeDefinition.getKeyPropertyName();
						assert (keyPropertyName != null);
						// For keyPropertyName "name" this resolves getName, which must be public,
						// take no arguments and return a String.
						final String getterName = buildGetterName(keyPropertyName);
						assert (getterName != null);
						final Method getterMethod = node.getClass().getMethod(getterName, null);
						assert (getterMethod != null);
						String keyPropertyValue = (String) getterMethod.invoke(node, null);
						assert (keyPropertyValue != null);
						final Map<String, AbstractNode> nodesMap = childNodeDefinition.getNodesMap();
						nodesMap.put(keyPropertyValue, node);
					}
				}
				else
				{
					// This element does not match a child in our ChildNodeDefinitions. Skip it.
					skipCurrentElement(xmlStreamReader);
				}
			}
		}
	}

	/**
	 * Reads forward from a start tag to its matching end tag; each nested start tag recurses so
	 * that an inner end tag does not stop this loop early.
	 */
	private void skipCurrentElement(final XMLStreamReader xmlStreamReader) throws XMLStreamException
	{
		int eventType = XMLStreamConstants.START_ELEMENT;
		while (eventType != XMLStreamConstants.END_ELEMENT && xmlStreamReader.hasNext())
		{
			eventType = xmlStreamReader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT)
			{
				// Recurse and discard elements below the current element, until we find the
				// next end-element.
				skipCurrentElement(xmlStreamReader);
			}
		}
	}

	/**
	 * Upper-cases only the first character with the English locale, so "id" becomes "getId". The
	 * name must be non-empty, or getChars throws.
	 */
	private String buildGetterName(final String propertyName)
	{
		final char[] firstCharArray = new char[1];
		propertyName.getChars(0, 1, firstCharArray, 0);
		final String firstChar = new String(firstCharArray).toUpperCase(Locale.ENGLISH);
		final String getterName = "get" + firstChar + propertyName.substring(1);
		return getterName;
	}
}
