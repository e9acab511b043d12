/*
 * Middle level of the balancer tree: it belongs to a manager, holds nodes looked up by route name,
 * and exposes its settings as strings.
 */
package com.taltalix.junction.balancer;

import java.net.URL;
import java.util.List;

public interface Cluster extends Container {

	@Override
	public URL getURL();

	@Override
	public BalancerManager getParent();

	@Override
	public List<ClusterNode> getChildren();

	public ClusterNode getChild(String routeName);

	public String getStickySession();

	public String getTimeout();

	public String getFailoverAttempts();

	public String getMethod();

}
