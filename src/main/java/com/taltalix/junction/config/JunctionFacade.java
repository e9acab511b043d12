/*
 * Wraps one Junction together with the balancer Cluster whose id equals the junction id and a
 * JContainerFacade for each of its JContainerRefs. Both are resolved once in the factory, the
 * cluster first. Any failure while building a container facade, such as a missing cluster node,
 * aborts construction of the whole junction facade.
 */
package com.taltalix.junction.config;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.JContainerRef;
import com.taltalix.darcconfig.Junction;
import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.Cluster;

import java.util.List;

public class JunctionFacade extends FacadeBase {
	private Junction junction;
	private Cluster cluster;
	/**
	 * Kept in the same order as the junction's JContainerRefs.
	 */
	private List<JContainerFacade> jcontainers;
	
	private JunctionFacade() {
	}

	static JunctionFacade newInstance(FacadeBase base, Junction junction) {
		return newInstance(base.getDarcConfig(), base.getManager(), junction);
	}
	
	static JunctionFacade newInstance(DarcConfig config, 
		BalancerManager manager, Junction junction) {
		JunctionFacade facade = new JunctionFacade();
		facade.setBase(config, manager);
		facade.junction = junction;
		facade.cluster = facade.findCluster();
		facade.jcontainers = facade.findJContainers();
		return facade;		
	}
	
	private List<JContainerFacade> findJContainers() {
		List<JContainerRef> refs = junction.findJContainerRefs();
		List<JContainerFacade> list = Lists.newArrayList();
		for ( JContainerRef ref : refs ) {
			// The ref-based factory always looks up a cluster node, so each listed container needs
			// exactly one matching node when a manager exists.
			JContainerFacadeImpl jcontainer = JContainerFacadeImpl.newInstance(this, ref);
			list.add(jcontainer);
		}
		return list;
	}
	
	/**
	 * If several clusters share the junction id, the last one wins. A null manager yields null,
	 * which callers treat as a balancer that is not up. Finding no match raises
	 * NullPointerException through checkNotNull.
	 */
	private Cluster findCluster() {
		if ( getManager() == null ) {
			return null;
		}
		Cluster matchingCluster = null;
		for ( Cluster c : getManager().getChildren() ) {
			if ( c.getId().equals(junction.getId()) ) {
				matchingCluster = c;
			}
		}
		Preconditions.checkNotNull(matchingCluster, "Cannot find a running cluster for junction=%s", junction);
		return matchingCluster;
	}

	@Override
	public String getId() {
		return junction.getId();
	}
	
	public Junction getJunction() {
		return junction;
	}
	
	/**
	 * Replaces the field only; the container facades and cluster built from the old junction are
	 * not recomputed.
	 */
	void setJunction(Junction junction) {
		this.junction = junction;
	}

	public Cluster getCluster() {
		return cluster;
	}
	
	void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public List<JContainerFacade> getJContainerFacades() {
		return jcontainers;
	}
	
	/**
	 * Linear scan that returns the first facade whose container id matches, or null if none does.
	 */
	public JContainerFacade getJContainerFacade(String jcontainerId) {
		for ( JContainerFacade jcontainer : jcontainers ) {
			if ( jcontainer.getJContainer().getId().equals(jcontainerId) ) {
				return jcontainer;
			}
		}
		return null;
	}
}
