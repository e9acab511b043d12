/*
 * Builds a precomputed view of one jcontainer entry from a DarcConfig, joined with the balancer
 * state held by the base. The factory looks the container up by id and fails if it is missing. It
 * can also find the one cluster node whose route name equals that id, then works out the listener
 * URLs and resolves the container's contexts. All of this is computed once when the facade is
 * built. The getters only hand back those cached values and never look at the config again.
 */
package com.taltalix.junction.config;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.taltalix.darcconfig.Context;
import com.taltalix.darcconfig.ContextRef;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.Httpd;
import com.taltalix.darcconfig.JContainer;
import com.taltalix.darcconfig.JContainerListener;
import com.taltalix.darcconfig.JContainerRef;
import com.taltalix.darcconfig.Listen;
import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.Cluster;
import com.taltalix.junction.balancer.ClusterNode;
import com.taltalix.junction.utils.NetUtils;

import java.net.URL;
import java.util.List;

public class JContainerFacadeImpl extends FacadeBase implements JContainerFacade {
	/**
	 * Null when the facade is built by id alone; getLoadfactor reads from it, so only facades
	 * built from a ref can answer it.
	 */
	private JContainerRef ref;
	private JContainer jcontainer;
	private List<URL> listeners;
	private ClusterNode clusterNode;
	private List<Context> contexts;
	
	private JContainerFacadeImpl() {
	}
	
	/**
	 * Builds by id without a ref and always requires a matching cluster node when a balancer
	 * manager is present.
	 */
	static JContainerFacade newInstance(FacadeBase base, String jcontainerId) {
		return newInstance(base.getDarcConfig(), base.getManager(), null, jcontainerId, true);
	}
	
	/**
	 * Same as above, but a false flag skips the cluster-node lookup, so getClusterNode then
	 * returns null.
	 */
	static JContainerFacade newInstance(FacadeBase base, String jcontainerId, boolean needsClusterNode) {
		return newInstance(base.getDarcConfig(), base.getManager(), null, jcontainerId, needsClusterNode);
	}
	
	static JContainerFacadeImpl newInstance(FacadeBase base, JContainerRef ref) {
		return newInstance(base.getDarcConfig(), base.getManager(), ref);
	}
	
	static JContainerFacadeImpl newInstance(DarcConfig config,
		BalancerManager manager, JContainerRef ref) {
		return newInstance(config, manager, ref, ref.getId());
	}
	
	private static JContainerFacadeImpl newInstance(DarcConfig config,
		BalancerManager manager, JContainerRef ref, String jcontainerId) {
		return newInstance(config, manager, ref, jcontainerId, true);
	}
	
	/**
	 * setBase must come before the lookup, and jcontainer must be assigned before the find* calls,
	 * because each of them reads it. An unknown id raises IllegalStateException before anything
	 * else is computed.
	 */
	private static JContainerFacadeImpl newInstance(DarcConfig config, 
		BalancerManager manager, JContainerRef ref, String jcontainerId, 
		boolean needsClusterNode) {
		JContainerFacadeImpl facade = new JContainerFacadeImpl();
		facade.setBase(config, manager);
		facade.ref = ref;
		JContainer j = facade.getDarcConfig().findJContainerById(jcontainerId, false);
		Preconditions.checkState(j != null, "cannot find jcontainer id=%s",jcontainerId);
		facade.jcontainer = j;
		if ( needsClusterNode ) {
			facade.clusterNode = facade.findClusterNode();
		}
		facade.listeners = facade.findListenerURLs();
		facade.contexts = facade.findContexts();
		return facade;
	}
	
	/**
	 * Yields one Context per ContextRef, in ref order; an empty ref list gives an empty list, and
	 * any dangling ref id raises IllegalStateException.
	 */
	private List<Context> findContexts() {
		List<Context> contexts = Lists.newArrayList();
		for ( ContextRef ref : jcontainer.findContextRefs() ) {
			Context c = getDarcConfig().findContextById(ref.getId(), false);
			Preconditions.checkState(c != null, "cannot find context with id=%s", ref.getId());
			contexts.add(c);
		}
		return contexts;
	}
	
	/**
	 * Without a manager there is nothing to match, so the node stays null. Otherwise every node of
	 * every cluster is scanned: a second node with the same route name raises
	 * IllegalStateException, and so does finding none.
	 */
	private ClusterNode findClusterNode() {
		if ( getManager() == null ) {
			return null;
		}
		String jcontainerId = jcontainer.getId();
		ClusterNode result = null;
		for ( Cluster cluster : getManager().getChildren() ) {
			for ( ClusterNode clusterNode : cluster.getChildren() ) {
				if ( clusterNode.getRouteName().equals(jcontainerId) ) {
					if ( result == null ) {
						result = clusterNode;
					}
					else {
						throw new IllegalStateException("Non-unique jcontainer id:" + jcontainerId);
					}
				}
			}
		}
		Preconditions.checkState(result != null, "cannot find cluster node %s",jcontainerId);
		return result;
	}
	
	/**
	 * Collects one AJP URL for each JContainerListener across all httpds whose container id
	 * matches, plus this container's HTTP URL. With two matching listeners the result is [ajp1,
	 * ajp2, http], or [http, ajp1, ajp2] when the id contains "dataservice".
	 */
	private List<URL> findListenerURLs() {
		List<URL> listeners = Lists.newArrayList();
		String id = getJContainer().getId();
		int port = 0;
		try { 
			// The HTTP port must parse even if no listener matches; the rethrown exception adds
			// the container id to the message.
			port = Integer.parseInt(jcontainer.getHttpPort());
		} catch ( NumberFormatException e ) {
			throw new NumberFormatException("invalid http port:" + jcontainer.getHttpPort() + " in " + jcontainer.getId());
		}
		URL httpUrl = NetUtils.createNewDummyURL("http", jcontainer.getHost(), port);

		if (id.contains("dataservice")) {
			listeners.add(httpUrl);
		}

		List<Httpd> httpds = getDarcConfig().findHttpds();
		for ( Httpd httpd : httpds ) {
			for ( Listen listen : httpd.findListens() ) {
				for ( JContainerListener jlistener : listen.findJContainerListeners() ) {
					if ( jlistener.getJContainerId().equals(id) ) {
						String host = jcontainer.getHost().trim();
						// An unparsable AJP port throws a plain NumberFormatException, without the
						// container id added for the HTTP port.
						port = Integer.parseInt(jlistener.getAjpPort());
						URL ajpUrl = NetUtils.createNewDummyURL("ajp", host, port);
						listeners.add(ajpUrl);
					}
				}
			}
		}

		if (!id.contains("dataservice")) {
			listeners.add(httpUrl);
		}

		return listeners;
	}

	@Override
	public String getId() {
		return jcontainer.getId();
	}
	
	@Override
	public ClusterNode getClusterNode() {
		return clusterNode;
	}
	
	@Override
	public String getLoadfactor() {
		return ref.getLoadfactor();
	}

	@Override
	public JContainerRef getJContainerRef() {
		return ref;
	}
	
	@Override
	public JContainer getJContainer() {
		return jcontainer;
	}
	
	@Override
	public List<URL> getJContainerListeners() {
		return listeners;
	}
	
	@Override
	public List<Context> getContexts() {
		return contexts;
	}

}
