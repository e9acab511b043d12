package com.taltalix.junction.config;

import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.junction.balancer.BalancerManager;

/**
 * Base of the facades that join a part of the darc config with the running balancer: each holds
 * the config and the balancer manager it was built from, and passes them on to the facades it
 * builds.
 */
abstract class FacadeBase {

	private DarcConfig darcConfig;
	private BalancerManager manager;

	abstract String getId();

	void setBase(DarcConfig config, BalancerManager manager) {
		this.darcConfig = config;
		this.manager = manager;
	}

	protected DarcConfig getDarcConfig() {
		return darcConfig;
	}

	/**
	 * The running balancer, or null if none was given.
	 */
	protected BalancerManager getManager() {
		return manager;
	}
}
