/*
 * Cluster level of the balancer tree: holds the settings parsed for one cluster, points to its
 * BalancerManager and keeps its nodes as children through ContainerBase.
 */
package com.taltalix.junction.httpd;

import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.Cluster;
import com.taltalix.junction.balancer.ClusterNode;

public class ClusterImpl extends ContainerBase<ClusterNode> implements Cluster
{

	private BalancerManager parent;

	private String stickySession;
	private String timeOut;
	private String failOverAttempts;
	private String method;

	public ClusterImpl()
	{
		;
	}

	@Override
	public String getId()
	{
		// The id is the URL host, so a cluster with no URL set throws NullPointerException here.
		return getURL().getHost();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.Cluster#getStickySession()
	 */
	@Override
	public String getStickySession()
	{
		return stickySession;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.Cluster#getParent()
	 */
	@Override
	public BalancerManager getParent()
	{
		return parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.Cluster#getTimeout()
	 */
	@Override
	public String getTimeout()
	{
		return timeOut;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.Cluster#getFailoverAttempts()
	 */
	@Override
	public String getFailoverAttempts()
	{
		return failOverAttempts;
	}

	@Override
	public String getMethod()
	{
		return method;
	}

	public void setParent(BalancerManager parent)
	{
		this.parent = parent;
	}

	public void setStickySession(String stickySession)
	{
		this.stickySession = stickySession;
	}

	public void setTimeOut(String timeOut)
	{
		this.timeOut = timeOut;
	}

	public void setFailOverAttempts(String failOverAttempts)
	{
		this.failOverAttempts = failOverAttempts;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	@Override
	void updateSelf(ContainerBase<ClusterNode> b)
	{
		// A source of any other type is ignored; ContainerBase.update has already copied the URL
		// and updates the children after this.
		if(b instanceof ClusterImpl)
		{
			ClusterImpl j = (ClusterImpl) b;

			this.failOverAttempts = j.getFailoverAttempts();
			this.method = j.method;
			// An existing parent is kept, so the cluster stays attached to its own manager object
			// while the other settings are replaced.
			if(this.parent == null)
				this.parent = j.parent;
			this.stickySession = j.stickySession;
			this.timeOut = j.timeOut;
		}
	}


}
