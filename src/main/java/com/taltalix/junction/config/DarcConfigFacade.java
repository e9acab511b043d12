/*
 * Root facade over a parsed config. It holds the config and an optional balancer manager through
 * FacadeBase, and it builds one JunctionFacade per junction the config reports, each given this
 * facade. Container facades are built anew on every request rather than stored.
 */
package com.taltalix.junction.config;

import com.google.common.collect.Lists;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.Junction;
import com.taltalix.junction.balancer.BalancerManager;

import java.util.List;

public class DarcConfigFacade extends FacadeBase {

	/**
	 * Filled once in newInstance, in the order the config reports its junctions.
	 */
	private List<JunctionFacade> junctions = Lists.newArrayList();

	@Override
	String getId() {
		return "";
	}

	private DarcConfigFacade() {

	}

	static DarcConfigFacade newInstance(DarcConfig config, BalancerManager manager) {
		DarcConfigFacade facade = new DarcConfigFacade();
		facade.setBase(config, manager);

		for (Junction junction : config.findJunctions())
			facade.junctions.add(JunctionFacade.newInstance(facade, junction));

		return facade;
	}

	@Override
	public DarcConfig getDarcConfig() {
		return super.getDarcConfig();
	}

	@Override
	public BalancerManager getManager() {
		return super.getManager();
	}

	public List<JunctionFacade> getJunctionFacades() {
		return junctions;
	}

	public JContainerFacade getJContainerFacade(String jcontainerId) {
		// Uses true for needsClusterNode.
		return JContainerFacadeImpl.newInstance(this, jcontainerId, true);
	}

	public JContainerFacade getJContainerFacade(String jcontainerId, boolean needsClusterNode) {
		return JContainerFacadeImpl.newInstance(this, jcontainerId, needsClusterNode);
	}

	public JunctionFacade getJunctionFacade(String junctionId) {
		// Linear scan that returns the first junction whose id equals junctionId, or null when
		// none does, which includes a null id.
		for (JunctionFacade junction : junctions) {
			if (junction.getJunction().getId().equals(junctionId))
				return junction;
		}
		return null;
	}

}
