/*
 * Root of the parsed configuration. The constructor registers the top-level element kinds, storing
 * some in maps keyed by their id attribute and the rest in sets, then reads the whole DarcConfig
 * element. The query methods then pick contexts by application type, find the JContainers whose
 * ContextRef children point at those contexts, and return service containers and junctions. The
 * container queries also set a lock file folder on each object they return, which changes the
 * shared parsed node.
 */
package com.taltalix.darc.darcconfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DarcConfig extends AbstractNonTerminalNode
{
	/**
	 * Maps are keyed by each child's id attribute via getId, so a repeated id keeps only the last
	 * element with that id.
	 */
	private Map<String, AbstractNode> jContainers = new HashMap<String, AbstractNode>();
	private Map<String, AbstractNode> httpds = new HashMap<String, AbstractNode>();
	/**
	 * Sets keep every parsed element of the kind, in no defined order.
	 */
	private Set<AbstractNode> milshes = new HashSet<AbstractNode>();
	private Set<AbstractNode> milDatas = new HashSet<AbstractNode>();
	private Set<AbstractNode> keystores = new HashSet<AbstractNode>();
	private Set<AbstractNode> contexts = new HashSet<AbstractNode>();
	private Map<String, AbstractNode> dbConnections = new HashMap<String, AbstractNode>();
	private Map<String, AbstractNode> luceneServers = new HashMap<String, AbstractNode>();
	private Map<String, AbstractNode> sqlConfigs = new HashMap<String, AbstractNode>();
	private Map<String, AbstractNode> serviceContainers = new HashMap<String, AbstractNode>();
	private Map<String, AbstractNode> services = new HashMap<String, AbstractNode>();
	private Map<String, AbstractNode> junctions = new HashMap<String, AbstractNode>();

	public DarcConfig(final XMLStreamReader xmlStreamReader) throws XMLStreamException, SecurityException, IllegalArgumentException, NoSuchMethodException,
		InstantiationException, IllegalAccessException, InvocationTargetException
	{
		super(xmlStreamReader);

		registerChildNodeDefinition(Constants.NODENAME_JUNCTION, Junction.class, this.junctions, "id");
		registerChildNodeDefinition(Constants.NODENAME_JCONTAINER, JContainer.class, this.jContainers, "id");
		registerChildNodeDefinition(Constants.NODENAME_HTTPD, Httpd.class, this.httpds, "id");
		registerChildNodeDefinition(Constants.NODENAME_MILSH, Milsh.class, this.milshes);
		registerChildNodeDefinition(Constants.NODENAME_MILDATA, MilData.class, this.milDatas);
		registerChildNodeDefinition(Constants.NODENAME_KEYSTORE, Keystore.class, this.keystores);
		registerChildNodeDefinition(Constants.NODENAME_CONTEXT, Context.class, this.contexts);
		registerChildNodeDefinition(Constants.NODENAME_DBCONNECTION, DBConnection.class, this.dbConnections, "id");
		registerChildNodeDefinition(Constants.NODENAME_LUCENESERVER, LuceneServer.class, this.luceneServers, "id");
		registerChildNodeDefinition(Constants.NODENAME_SQLCONFIG, SQLConfig.class, this.sqlConfigs, "id");
		registerChildNodeDefinition(Constants.NODENAME_SERVICECONTAINER, ServiceContainer.class, this.serviceContainers, "id");
		registerChildNodeDefinition(Constants.NODENAME_SERVICE, Service.class, this.services, "id");

		readChildNodes(xmlStreamReader);
	}

	/**
	 * Linear scan over all contexts; a context with no apptype attribute has a null type and never
	 * matches. Example: with contexts of apptype darc, darc and dataservice, asking for darc
	 * returns the two darc ones.
	 */
	public Set<Context> getContextsByAppType(final String appType)
	{
		// With assertions disabled, a null appType throws NullPointerException at the equals call
		// below.
		assert (appType != null);

		final Set<Context> selectedContexts = new HashSet<Context>();
		for (final AbstractNode contextNode : this.contexts)
		{
			final Context context = (Context) contextNode;
			final String candidateAppType = context.getAppType();
			if (appType.equals(candidateAppType))
			{
				selectedContexts.add(context);
			}
		}
		return selectedContexts;
	}

	/**
	 * Tests each ContextRef child of each JContainer with findMatch. A container that matches
	 * through several refs is stored once, since the same object is added again to a HashSet,
	 * though setLockFileFolder runs once per matching ref.
	 */
	public Set<JContainer> getJcontainers(final Set<Context> contexts, final File lockFileFolder)
	{
		assert (contexts != null);
		assert (lockFileFolder != null);

		final Set<JContainer> selectedJContainers = new HashSet<JContainer>();
		for (final String jContainerId : this.jContainers.keySet())
		{
			final JContainer candidateJContainer = (JContainer) this.jContainers.get(jContainerId);
			for (final ContextRef candidateContextRef : candidateJContainer.getContextRefs())
			{
				if (findMatch(candidateContextRef, contexts))
				{
					candidateJContainer.setLockFileFolder(lockFileFolder);
					selectedJContainers.add(candidateJContainer);
				}
			}
		}

		return selectedJContainers;
	}

	/**
	 * Returns every service container without filtering, after giving each one the lock file
	 * folder.
	 */
	public Set<ServiceContainer> getServiceContainers(final File lockFileFolder)
	{
		assert (lockFileFolder != null);

		final Set<ServiceContainer> selectedServiceContainers = new HashSet<ServiceContainer>();
		for (final String serviceContainerId : this.serviceContainers.keySet())
		{
			final ServiceContainer candidateServiceContainer = (ServiceContainer) this.serviceContainers.get(serviceContainerId);
			candidateServiceContainer.setLockFileFolder(lockFileFolder);
			selectedServiceContainers.add(candidateServiceContainer);
		}

		return selectedServiceContainers;
	}

	/**
	 * True when some context's id equals the ref's refid; the comparison uses equals, so case
	 * matters.
	 */
	private boolean findMatch(final ContextRef contextRef, final Set<Context> contexts)
	{
		assert (contextRef != null);
		assert (contexts != null);

		final String refId = contextRef.getRefId();
		assert (refId != null);

		// Perform linear search.
		for (final Context context : contexts)
		{
			final String id = context.getId();
			assert (id != null);
			if (refId.equals(id))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects every parsed junction into a new set without filtering.
	 */
	public Set<Junction> getJunctions(File lockFileFolder)
	{
		assert (this.contexts != null);
		assert (lockFileFolder != null);

		final Set<Junction> allJunctions = new HashSet<Junction>();
		for (final String junctionId : this.junctions.keySet())
		{
			final Junction junction = (Junction) this.junctions.get(junctionId);
			allJunctions.add(junction);
		}

		return allJunctions;
	}
}
