/*
 * Defines the contract for pluggable context checkers and runs every registered checker against
 * each context of a container. checkAllContexts walks the container's monitored context states,
 * matches each one to its configured Context by id, and asks each checker in the shared static
 * registry whether it supports that context before running it.
 */
package com.taltalix.junction.tomcat;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taltalix.darcconfig.Context;
import com.taltalix.iiimanager.monitor.ContextState;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class ContextChecker {
	/**
	 * Shared, unsynchronized registry; the getter returns this same list, so checkers are
	 * registered by adding to it.
	 */
	private static List<ContextChecker> checkers = Lists.newArrayList();

	public abstract boolean supports(ContainerCheckParam param, Context c);

	public abstract ContextCheckResult check(ContainerCheckParam param,
			Context c);

	public static List<ContextChecker> getContextCheckers() {
		return checkers;
	}

	/**
	 * The result map is keyed by context id in the order of the monitored context states; contexts
	 * that no checker supports are absent.
	 */
	public static final Map<String, ContextCheckResult> checkAllContexts(
			ContainerCheckParam param) {

		Map<String, ContextCheckResult> rv = Maps.newLinkedHashMap();

		Collection<ContextState> contextStates = param
				.getJcontainerState().getContextStates();

		for (ContextState contextState : contextStates) {
			String id = contextState.getId();
			Context c = getContext(param, id);
			// States without an id, or with no matching configured context, are skipped.
			if (id == null || c == null) {
				continue;
			}
			// When several checkers support one context, each one runs, and the last result stored
			// under that id replaces the earlier ones.
			for (ContextChecker checker : checkers) {
				if (checker.supports(param, c)) {
					ContextCheckResult result = checker.check(param, c);
					rv.put(c.getId(), result);
				}
			}
		}
		return rv;
	}

	/**
	 * Linear search over the configured contexts; returns null when the id is not found or is
	 * null.
	 */
	private static Context getContext(ContainerCheckParam p, String id) {
		for (Context c : p.getJcontainer().getContexts()) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

}
