/*
 * Redlights or greenlights a node in two steps: the subclass's sendCommand issues the change, and
 * checkUpdate then confirms it. The confirmation scrapes a fresh manager through
 * BalancerManagerFactory and reads the node's new status.
 */
package com.taltalix.junction.httpd;

import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.BalancerManagerFactory;
import com.taltalix.junction.balancer.Cluster;
import com.taltalix.junction.balancer.ClusterNode;
import com.taltalix.junction.balancer.Signaller;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

abstract class SignallerBase implements Signaller {

	@Override
	public final void redlight(ClusterNode node) throws IOException {
		sendCommand(node, true);
		checkUpdate(node, true);
	}

	@Override
	public final void greenlight(ClusterNode node) throws IOException {
		sendCommand(node, false);
		checkUpdate(node, false);
	}

	protected abstract void sendCommand(ClusterNode node, boolean redlight) throws IOException;
	
	/**
	 * The node's parent is its cluster, and the cluster's parent is the manager.
	 */
	protected final BalancerManager getBalancerManager(ClusterNode node) {
		return node.getParent().getParent();
	}

	
	/**
	 * Finds the cluster by id and the node by id in the fresh tree. A redlight passes when the
	 * status starts with "redlight", for example "redlighted, in error"; a greenlight needs
	 * exactly "ok". Any other status throws IllegalStateException.
	 */
	private void checkUpdate(final ClusterNode node, final boolean redlight) throws IOException {
		final BalancerManager newManager = BalancerManagerFactory.newFactory().findBalancer();
		final Cluster newParent = newManager.getChild(node.getParent().getId());
		final ClusterNode newNode = newParent.getChild(node.getId());
		String newStatus = StringUtils.trimToEmpty(newNode.getStatus());
		
		if (redlight) {
			if (!newStatus.startsWith("redlight"))
				throw new IllegalStateException("could not redlight. new status=" + newStatus);
		} else {
			if (!newStatus.equals("ok"))
				throw new IllegalStateException("could not greenlight. new status=" + newStatus);
		}
	}

}
