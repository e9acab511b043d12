package com.taltalix.xmlrecord.harvest;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Which harvest log entries to fetch: those of a profile's run, at the given levels, a page at a
 * time.
 */
public class LogFilter {

	private String profileName;
	private long runId;
	private Collection<String> levels = new ArrayList<String>();
	private int offset;
	private int limit;

	public LogFilter() {
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public long getRunId() {
		return runId;
	}

	public void setRunId(long runId) {
		this.runId = runId;
	}

	/** The log levels wanted; empty means all. */
	public Collection<String> getLevels() {
		return levels;
	}

	public void setLevels(Collection<String> levels) {
		this.levels = levels;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** The most entries wanted; 0 means no limit. */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
