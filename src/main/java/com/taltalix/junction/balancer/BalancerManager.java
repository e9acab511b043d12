/*
 * Top of the balancer tree: it lists clusters, finds one by sticky-session value, and takes
 * redlight or greenlight requests for a node.
 */
package com.taltalix.junction.balancer;

import java.io.IOException;
import java.util.List;

public interface BalancerManager extends Container {

	@Override
	public List<Cluster> getChildren();

	public Cluster getChild(String stickySession);

	public void redlight(ClusterNode node) throws IOException;

	public void greenlight(ClusterNode node) throws IOException;
}
