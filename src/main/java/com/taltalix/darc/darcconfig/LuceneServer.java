/*
 * Node for a LuceneServer element. It stores its id attribute and registers LuceneIndex,
 * LuceneSearch and MilDataRef children, each with an argument of 1, into their own sets before the
 * children are read from the stream.
 */
package com.taltalix.darc.darcconfig;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class LuceneServer extends AbstractNonTerminalNode {
	private String id;
	private Map<String, AbstractNode> contextRefs = new HashMap<>();
	private Set<AbstractNode> luceneIndexes = new HashSet<>();
	private Set<AbstractNode> luceneSearches = new HashSet<>();
	private Set<AbstractNode> milDataRefs = new HashSet<>();

	public LuceneServer(XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException,
			IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException {
		super(xmlStreamReader);
		id = xmlStreamReader.getAttributeValue(null, "id");
		registerChildNodeDefinition("LuceneIndex", LuceneIndex.class, luceneIndexes, 1);
		registerChildNodeDefinition("LuceneSearch", LuceneSearch.class, luceneSearches, 1);
		registerChildNodeDefinition("MilDataRef", MilDataRef.class, milDataRefs, 1);
		// Runs last so all three child definitions are known when the children are read.
		readChildNodes(xmlStreamReader);

	}

	public String getId() {
		return id;
	}

}
