/*
 * Read-side view of one jcontainer for the writer: its id, load factor, config entries, listener
 * URLs used as balancer members, and contexts used as ProxyPass paths.
 */
package com.taltalix.junction.config;

import com.taltalix.darcconfig.Context;
import com.taltalix.darcconfig.JContainer;
import com.taltalix.darcconfig.JContainerRef;
import com.taltalix.junction.balancer.ClusterNode;

import java.net.URL;
import java.util.List;

public interface JContainerFacade {
	public String getId();
	public ClusterNode getClusterNode();
	public String getLoadfactor();
	public JContainerRef getJContainerRef();
	public JContainer getJContainer();
	public List<URL> getJContainerListeners();
	public List<Context> getContexts();
}
