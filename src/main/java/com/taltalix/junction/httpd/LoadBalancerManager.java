/*
 * Root of the balancer tree, identified by its URL host and with no parent. It holds the clusters
 * as children and forwards redlight and greenlight to a Signaller, which by default is the
 * GET-based Apache224Signaller.
 */
package com.taltalix.junction.httpd;

import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.Cluster;
import com.taltalix.junction.balancer.ClusterNode;
import com.taltalix.junction.balancer.Container;
import com.taltalix.junction.balancer.Signaller;

import java.io.IOException;

public class LoadBalancerManager extends ContainerBase<Cluster> implements BalancerManager
{
	/**
	 * Can be replaced through setSignaller, for example with the POST-based Apache242Signaller.
	 */
	private Signaller signaller = new Apache224Signaller();

	public LoadBalancerManager()
	{

	}

	@Override
	public String getId()
	{
		return getURL().getHost();
	}

	@Override
	public Container getParent()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.BalancerManager# redlight(com.taltalix.junction .balancer.ClusterNode)
	 */
	@Override
	public void redlight(ClusterNode node) throws IOException
	{
		signaller.redlight(node);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.BalancerManager# greenlight(com.taltalix.junction .balancer.ClusterNode)
	 */
	@Override
	public void greenlight(ClusterNode node) throws IOException
	{
		signaller.greenlight(node);
	}

	@Override
	void updateSelf(ContainerBase<Cluster> mgr) {
		// The manager has no fields of its own to merge; update still copies its URL and its
		// clusters.
		;
	}

	void setSignaller(Signaller sig)
	{
		this.signaller = sig;
	}
}
