/*
 * Leaf of the balancer tree: one worker node with its route name, load factor, status and service
 * count. redlight and greenlight pass the node up to its cluster's BalancerManager, which sends
 * the command, and they log a status line only after that call returns. The node has no children
 * of its own, and update copies state from a freshly parsed node into this one.
 */
package com.taltalix.junction.httpd;

import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.Cluster;
import com.taltalix.junction.balancer.ClusterNode;
import com.taltalix.junction.balancer.Signallable;
import com.taltalix.log5j.SystemStatusLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ClusterNodeImpl extends ContainerBase<ClusterNodeImpl> implements ClusterNode, Signallable
{

	private Cluster parent;

	private String routeName;

	private int loadfactor;

	private String status;

	private int serviceCount;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.ClusterNode#getId()
	 */
	@Override
	public String getId()
	{
		// The route name serves as the id, which ContainerBase.getChild compares against.
		return getRouteName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.ClusterNode#getParent()
	 */
	@Override
	public Cluster getParent()
	{
		return parent;
	}

	public void setParent(Cluster parent)
	{
		this.parent = parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.ClusterNode#getRouteName()
	 */
	@Override
	public String getRouteName()
	{
		return routeName;
	}

	public void setRouteName(String routeName)
	{
		this.routeName = routeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.ClusterNode#getLoadfactor()
	 */
	@Override
	public int getLoadfactor()
	{
		return loadfactor;
	}

	public void setLoadfactor(int loadfactor)
	{
		this.loadfactor = loadfactor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.ClusterNode#getStatus()
	 */
	@Override
	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.ClusterNode#getServiceCount()
	 */
	@Override
	public int getServiceCount()
	{
		return serviceCount;
	}

	public void setServiceCount(int n)
	{
		this.serviceCount = n;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.Signallable#redlight()
	 */
	@Override
	public void redlight() throws IOException
	{
		// If the command throws, nothing is logged, so the log records only commands that
		// returned.
		sendCommand(true);
		logSystemStatus(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.junction.balancer.Signallable#greenlight()
	 */
	@Override
	public void greenlight() throws IOException
	{
		sendCommand(false);
		logSystemStatus(false);
	}

	private void logSystemStatus(boolean redlight) {
		SystemStatusLogger statusLogger = SystemStatusLogger.getInstance();
		// E.g. a redlighted node with route "w1" logs "tomcat w1 redlighted".
		String msg = String.format("tomcat %s %s", getRouteName(), redlight?"redlighted":"greenlighted");
		statusLogger.logInfo(msg);
	}

	private void sendCommand(boolean redlight) throws IOException
	{
		// Needs both the cluster parent and that cluster's manager to be set; if either is
		// missing, this throws NullPointerException.
		BalancerManager balancerManager = getParent().getParent();
		if(redlight)
			balancerManager.redlight(this);
		else
			balancerManager.greenlight(this);
	}

	@Override
	public java.util.List<ClusterNodeImpl> getChildren()
	{
		// Always empty, so getChild on a node returns null; updateChildren works on the inherited
		// list directly, so this override does not affect it.
		return Collections.emptyList();
	};

	/**
	 * Copies every field; parent is taken from the source node only when this node has none, so an
	 * existing node keeps pointing to its own Cluster object.
	 */
	@Override
	void updateSelf(ContainerBase<ClusterNodeImpl> b)
	{
		if(b instanceof ClusterNodeImpl)
		{
			ClusterNodeImpl w = (ClusterNodeImpl) b;

			this.loadfactor = w.loadfactor;
			if(this.parent == null)
				this.parent = w.parent;
			this.routeName = w.routeName;
			this.status = w.status;
			this.serviceCount = w.serviceCount;
		}

	}
}
