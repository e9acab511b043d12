/*
 * Configuration node for a JContainer element that also serves as a GenericContainer. The
 * constructor reads the id attribute and collects ContextRef children keyed by their refId
 * attribute. Only then does it create a TOMCAT GenericContainerImpl with that id, and every
 * container operation, setLockFileFolder included, forwards to it. Equality, hashing, ordering and
 * toString use the id alone.
 */
package com.taltalix.darc.darcconfig;

import com.taltalix.junction.control.OneByOneRestarter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class JContainer extends AbstractNonTerminalNode
		implements GenericContainer, Comparable<JContainer> {
	private Map<String, AbstractNode> contextRefs = new HashMap<String, AbstractNode>();
	private String id;
	private GenericContainer genericContainer;

	public void setLockFileFolder(File lockFileFolder) {
		genericContainer.setLockFileFolder(lockFileFolder);
	}

	public JContainer(XMLStreamReader xmlStreamReader)
			throws XMLStreamException, SecurityException,
			IllegalArgumentException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		super(xmlStreamReader);

		id = xmlStreamReader.getAttributeValue(null, "id");
		// This is checked only when assertions are enabled. Otherwise a null id reaches
		// GenericContainerImpl, which substitutes jcontainer while this object's id stays null.
		assert id != null;

		registerChildNodeDefinition("ContextRef", ContextRef.class,
				contextRefs, "refId");

		readChildNodes(xmlStreamReader);

		genericContainer = new GenericContainerImpl(id, ContainerType.TOMCAT);
	}

	public String getId() {
		return id;
	}

	/**
	 * Builds a new set on each call by casting every map value to ContextRef, so callers can
	 * change the result without touching the map.
	 */
	public Set<ContextRef> getContextRefs() {
		Set<ContextRef> contextRefsCopy = new HashSet<ContextRef>();
		for (AbstractNode contextRefNode : contextRefs.values()) {
			contextRefsCopy.add((ContextRef) contextRefNode);
		}
		return contextRefsCopy;
	}

	public boolean isLocked() {
		return genericContainer.isLocked();
	}

	/**
	 * The hash depends only on id, matching equals; a null id hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same class, so a subclass instance never equals a JContainer; two null
	 * ids count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JContainer other = (JContainer) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public void stop(String programName) throws ContainerException {
		genericContainer.stop(programName);
	}

	@Override
	public void start(String programName) throws ContainerException, IOException {
		genericContainer.start(programName);
	}

	/**
	 * Orders by the id string and throws NullPointerException if this id or the other id is null.
	 */
	@Override
	public int compareTo(JContainer other) {
		return id.compareTo(other.id);
	}

	@Override
	public void unlock(OneByOneRestarter restarter, String junction_id, String junctionDisplayName) throws Exception {
		genericContainer.unlock(restarter, junction_id, junctionDisplayName);
	}

	@Override
	public void wakeup() throws ContainerException {
		genericContainer.wakeup();
	}

	@Override
	public void greenlight() throws ContainerException {
		genericContainer.greenlight();

	}

	@Override
	public void sleep() throws ContainerException {
		genericContainer.sleep();
	}

	@Override
	public void restart(OneByOneRestarter restarter, String junction_id, String junctionDisplayName) throws Exception {
		genericContainer.restart(restarter, junction_id, junctionDisplayName);
	}

	@Override
	public void redlight() throws ContainerException {
		genericContainer.redlight();
	}

	@Override
	public boolean isRunning(OneByOneRestarter restarter, String junction_id) throws Exception {
		return genericContainer.isRunning(restarter, junction_id);
	}

}
