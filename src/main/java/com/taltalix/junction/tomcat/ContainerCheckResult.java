/*
 * Holds per-context check results and reduces a container's monitored state to one status. Each
 * context's status comes from ContextCheckResult.getContextStatus, and the distinct values are
 * merged into a single description that StatusEnum can map back to an enum value.
 */
package com.taltalix.junction.tomcat;

import com.google.common.collect.Lists;
import com.taltalix.iiimanager.monitor.ContextState;
import com.taltalix.iiimanager.monitor.JContainerState;
import com.taltalix.junction.httpd.StatusEnum;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ContainerCheckResult {
	/**
	 * The live list is returned by the getter, so callers add results to it directly.
	 */
	private List<ContextCheckResult> contextResults = Lists.newArrayList();

	public List<ContextCheckResult> getContextResults() {
		return contextResults;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Converts the string from getJContainerStatus back to the enum through
	 * StatusEnum.fromStringStatus.
	 */
	public static StatusEnum getStatusEnum(JContainerState state) {
		String s = getJContainerStatus(state);
		return StatusEnum.fromStringStatus(s);
	}

	/**
	 * Rules in order: a state in error gives "read error"; no contexts gives "ok"; otherwise the
	 * distinct context statuses, minus UNKNOWN_CONTEXT, decide the result.
	 */
	public static String getJContainerStatus(JContainerState state) {

		if (state.isInError()) {
			return "read error";
		}

		Set<StatusEnum> statuses = EnumSet.noneOf(StatusEnum.class);

		Collection<ContextState> contextStates = state.getContextStates();

		// An empty container counts as healthy rather than unknown.
		if (contextStates.isEmpty()) {
			return "ok";
		}

		for (ContextState contextstate : contextStates) {
			StatusEnum contextStatus = ContextCheckResult.getContextStatus(contextstate);
			statuses.add(contextStatus);
		}

		// Unknown contexts neither pass nor fail the container: for OK, OK, UNKNOWN_CONTEXT the
		// set becomes {OK} and the OK description is returned.
		statuses.remove(StatusEnum.UNKNOWN_CONTEXT);

		// A single distinct status means every known context agrees, so its description stands for
		// the whole container.
		if (statuses.size() == 1) {
			StatusEnum status = statuses.iterator().next();
			return status.getDescription();
		}

		if (statuses.isEmpty()) {
			// only unknowns
			return "ok";
		}

		// Two or more distinct statuses, for example {OK, IN_ERROR}, are reported as a mixed "in
		// error".
		return "in error";
	}

}
