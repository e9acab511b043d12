/*
 * Decides whether a container context qualifies for this checker by looking up the context's
 * monitored state and requiring a non-empty value for the status-URL init parameter.
 */
package com.taltalix.junction.tomcat;

import com.taltalix.darcconfig.Context;
import com.taltalix.iiimanager.monitor.ContextState;

public class BasicContextChecker extends ContextChecker {

	/**
	 * Init-parameter key read from the context's monitored state; the context is supported only
	 * when this key maps to a non-empty string.
	 */
	public static final String URL_PATH_NAME = "iii.status_url";

	@Override
	public boolean supports(ContainerCheckParam param, Context c) {
		// A context with no recorded state, a missing key, or an empty value ("") all fall through
		// to false.
		ContextState contextState = param.getJcontainerState()
				.findContextState(c.getId());
		if (contextState != null) {
			String urlPath = contextState.getInitParams().get(
					URL_PATH_NAME);
			if (urlPath != null && !urlPath.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ContextCheckResult check(ContainerCheckParam param, Context c) {
		throw new UnsupportedOperationException();
	}

}
