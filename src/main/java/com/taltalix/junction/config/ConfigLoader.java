/*
 * Loads a configuration file into a DarcConfigFacade, optionally pairing it with a BalancerManager
 * found through BalancerManagerFactory for the same file. Callers create a loader, call load, then
 * read the facade or its config and manager. Before load runs, getDarcConfigFacade returns null
 * and the other two getters throw NullPointerException.
 */
package com.taltalix.junction.config;

import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconv.DarcConfigFactory;
import com.taltalix.darcconv.DarcConfigParseException;
import com.taltalix.junction.balancer.BalancerManager;
import com.taltalix.junction.balancer.BalancerManagerFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

public class ConfigLoader {


	private DarcConfigFacade facade;
	/**
	 * True for newInstance loaders; newDarcConfigLoader clears it, so load skips the balancer
	 * lookup and the facade's manager is null.
	 */
	private boolean initBalancerManager = true;

	private ConfigLoader() {

	}

	public static ConfigLoader newInstance() {
		return new ConfigLoader();
	}

	public static ConfigLoader newDarcConfigLoader() {
		ConfigLoader c = new ConfigLoader();
		c.setInitBalancerManager(false);
		return c;
	}

	//darcconfigFile == null -> DarcConfigFactory's default file
	public void load(File darcconfigFile) throws DarcConfigParseException, MalformedURLException, IOException {
		if (darcconfigFile == null)
			darcconfigFile = DarcConfigFactory.getDefaultFile();

		// Both the config parser and findBalancer receive this absolute path, so a relative name
		// resolves against the working directory.
		darcconfigFile = darcconfigFile.getAbsoluteFile();
		DarcConfig config = DarcConfigFactory.newInstance(darcconfigFile, false);
		BalancerManager manager = null;

		if (initBalancerManager) {
			BalancerManagerFactory factory = BalancerManagerFactory.newFactory();
			manager = factory.findBalancer(darcconfigFile);
		}

		facade = DarcConfigFacade.newInstance(config, manager);
	}

	public DarcConfigFacade getDarcConfigFacade() {
		return facade;
	}

	public DarcConfig getDarcConfig() {
		return getDarcConfigFacade().getDarcConfig();
	}

	public BalancerManager getBalancerManager() {
		return getDarcConfigFacade().getManager();
	}

	public boolean isInitBalancerManager() {
		return initBalancerManager;
	}

	public void setInitBalancerManager(boolean init) {
		this.initBalancerManager = init;
	}

}
