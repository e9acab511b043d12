/*
 * Records the outcome of checking one context: whether it was available, whether no checker
 * handled it, any messages, the checked URI and the creation time. Its static helper combines a
 * context's reported run status with a result object attached to that state to derive the
 * context's StatusEnum.
 */
package com.taltalix.junction.tomcat;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.taltalix.iiimanager.monitor.ContextState;
import com.taltalix.junction.httpd.StatusEnum;

import java.net.URI;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ContextCheckResult {
	/**
	 * Set only by newUnsupportedResult; getContextStatus treats such a result as carrying no
	 * health information.
	 */
	private boolean unsupported;
	private boolean available;

	private List<String> messages = Lists.newArrayList();
	private URI checkedUri;

	/**
	 * Fixed when the object is created; the getter hands out a copy so callers cannot change it.
	 */
	private final Date timestamp = new Date();

	/**
	 * An unsupported result is also marked unavailable.
	 */
	public static ContextCheckResult newUnsupportedResult() {
		ContextCheckResult r = new ContextCheckResult(false);
		r.unsupported = true;
		return r;
	}

	public static ContextCheckResult unavailResult() {
		return new ContextCheckResult(false);
	}

	public static ContextCheckResult availResult() {
		return new ContextCheckResult(true);
	}

	private ContextCheckResult(boolean avail) {
		this.available = avail;
	}

	public ContextCheckResult(boolean avail, String msg) {
		this(avail, Lists.newArrayList(msg));
	}

	public ContextCheckResult(boolean avail, List<String> msg) {
		this.available = avail;
		// A null list keeps the empty default list, so getMessages never returns null through this
		// constructor.
		this.messages = Objects.firstNonNull(msg, messages);
	}

	public List<String> getMessages() {
		return messages;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isUnsupported() {
		return unsupported;
	}

	public URI getCheckedUri() {
		return checkedUri;
	}

	public void setCheckedUri(URI u) {
		checkedUri = u;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public Date getTimestamp() {
		return new Date(timestamp.getTime());
	}

	/**
	 * The textual status is normalised first, then any attached result overrides it, except when
	 * that result is unsupported.
	 */
	public static StatusEnum getContextStatus(ContextState contextState) {
		String status = contextState.getStatus();
		// StringUtils.replace passes null through, so a null status stays null and is counted as
		// in error below.
		status = StringUtils.replace(status, "running", "ok");
		status = StringUtils.replace(status, "stopped", "in error");

		// Anything other than exactly "ok" after the replacements, such as "stopped" or an
		// unrecognised word, counts as an error.
		boolean inError = !"ok".equals(status);

		// check the custom healthcheck too (if any)
		if (contextState.getAttachment() != null) {
			// The attachment must be a ContextCheckResult; any other type throws
			// ClassCastException here.
			ContextCheckResult checkResult = (ContextCheckResult) contextState
					.getAttachment();
			// Example: status "running" with an unsupported attachment gives UNKNOWN_CONTEXT;
			// "stopped" gives IN_ERROR; a supported attachment decides alone, whatever the run
			// status.
			if (checkResult.isUnsupported()) {
				return inError ? StatusEnum.IN_ERROR
						: StatusEnum.UNKNOWN_CONTEXT;
			} else {
				return checkResult.isAvailable() ? StatusEnum.OK
						: StatusEnum.IN_ERROR;
			}
		} else {
			return inError ? StatusEnum.IN_ERROR : StatusEnum.UNKNOWN_CONTEXT;
		}
	}

}
