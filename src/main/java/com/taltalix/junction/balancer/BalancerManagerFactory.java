/*
 * Pluggable factory for balancer managers. newFactory reflectively creates an instance of a
 * replaceable static implementation class, and that factory then finds managers or refreshes them.
 */
package com.taltalix.junction.balancer;

import com.google.common.base.Throwables;
import com.taltalix.junction.httpd.ScreenScraper;

import java.io.File;
import java.io.IOException;

public abstract class BalancerManagerFactory {

	/**
	 * Changes made through setDefaultImplementation apply only to later newFactory calls, not to
	 * factories already created.
	 */
	private static Class<? extends BalancerManagerFactory> defaultImpl = ScreenScraper.class;

	public static BalancerManagerFactory newFactory() {
		try {
			// Needs an accessible no-argument constructor; any reflective failure is rethrown
			// unchecked by propagate.
			return defaultImpl.newInstance();
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	public static Class<? extends BalancerManagerFactory> getDefaultImplementation() {
		return defaultImpl;
	}

	public static void setDefaultImplementation(Class<? extends BalancerManagerFactory> implementation) {
		defaultImpl = implementation;
	}


	public abstract BalancerManager findBalancer() throws IOException;

	public abstract BalancerManager findBalancer(File darcConfigFile) throws IOException;

	public abstract void refresh(BalancerManager newObj) throws IOException;
}
