/*
 * Leaf of the balancer tree, owned by a cluster, with a route name, load factor, status and
 * service count.
 */
package com.taltalix.junction.balancer;

public interface ClusterNode extends Container {

	@Override
	public Cluster getParent();

	public String getRouteName();

	public int getLoadfactor();

	public String getStatus();

	public int getServiceCount();
}
