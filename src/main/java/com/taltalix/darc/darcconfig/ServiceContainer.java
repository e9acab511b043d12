/*
 * Builds one container's configuration from an XML element. The constructor reads the id, port and
 * shutdownPort attributes, then has the base class read the LogConfig, DataSource, ServiceRef and
 * AllowHost children into this object's collections. After parsing, it wraps a generic container
 * built from the id. start, stop, isLocked and setLockFileFolder all delegate to that container.
 * Equality, hashing, ordering and toString rest on the id alone.
 */
package com.taltalix.darc.darcconfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ServiceContainer extends AbstractNonTerminalNode implements Comparable<ServiceContainer> {
	private String id;
	private String portStr;
	private String shutdownPortStr;
	private GenericContainer genericContainer;
	private Map<String, AbstractNode> dataSources = new HashMap<>();
	private Set<AbstractNode> serviceRefs = new HashSet<>();
	private Set<AbstractNode> logConfigs = new HashSet<>();
	private Set<AbstractNode> allowHosts = new HashSet<>();

	@SuppressWarnings("unchecked")
	public ServiceContainer(XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException,
			IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException {
		super(xmlStreamReader);
		// The attributes are read before readChildNodes because StAX only exposes attributes while
		// the reader sits on the start element, and reading the children moves it on.
		id = xmlStreamReader.getAttributeValue(null, "id");
		portStr = xmlStreamReader.getAttributeValue(null, "port");
		shutdownPortStr = xmlStreamReader.getAttributeValue(null, "shutdownPort");
		registerChildNodeDefinition("LogConfig", LogConfig.class, logConfigs, 1);
		registerChildNodeDefinition("DataSource", DataSource.class, dataSources, "id");
		registerChildNodeDefinition("ServiceRef", ServiceRef.class, serviceRefs, 1);
		registerChildNodeDefinition("AllowHost", AllowHost.class, allowHosts);

		readChildNodes(xmlStreamReader);

		genericContainer = new GenericContainerImpl(id, ContainerType.DATASERVICE);
	}

	public String getId() {
		return id;
	}

	public int getPort() {
		// Integer.parseInt throws NumberFormatException when the port attribute was absent (null)
		// or is not a whole number; getShutdownPort behaves the same way.
		int port = Integer.parseInt(portStr);
		return port;
	}

	public int getShutdownPort() {
		int shutdownPort = Integer.parseInt(shutdownPortStr);
		return shutdownPort;
	}

	public void stop() throws ContainerException {
		genericContainer.stop("rundataservice");
	}

	public void start() throws ContainerException, IOException {
		genericContainer.start("rundataservice");
	}

	public boolean isRunning() {
		return true;
	}

	public boolean isLocked() {
		return genericContainer.isLocked();
	}

	public void setLockFileFolder(File lockFileFolder) {
		genericContainer.setLockFileFolder(lockFileFolder);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ServiceContainer other = (ServiceContainer) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public int compareTo(ServiceContainer other) {
		// Unlike equals, which treats two null ids as equal, this needs a non-null id on both
		// sides or String.compareTo throws NullPointerException.
		return id.compareTo(other.id);
	}
}
