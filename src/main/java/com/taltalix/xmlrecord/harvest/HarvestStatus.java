/*
 * Lists harvest outcomes, each pairing a lowercase name with an exit code, and looks names up
 * case-insensitively through a static map.
 */
package com.taltalix.xmlrecord.harvest;

import java.util.HashMap;
import java.util.Map;

public enum HarvestStatus {

	/**
	 * Exit codes are shared: FINISHED and HARVESTING both give 0, and INTERRUPT_PENDING and
	 * INTERRUPTED both give 6.
	 */
	FINISHED("finished", 0),
	HARVESTING("harvesting", 0),
	ERROR("error", 1),
	NO_PROFILE("no_profile", 2),
	ALREADY_HARVESTING("already_harvesting", 3),
	UNSUPPORTED_FORMAT("unsupported_format", 4),
	UNSUPPORTED_SET("unsupported_set", 5),
	INTERRUPT_PENDING("interrupt_pending", 6),
	INTERRUPTED("interrupted", 6);

	private static final Map<String, HarvestStatus> BY_NAME;

	static {
		BY_NAME = new HashMap<String, HarvestStatus>();
		HarvestStatus[] array = HarvestStatus.values();
		for (HarvestStatus status : array) {
			// Keys come from the constant's name() lowercased, not from m_sName; for example
			// INTERRUPT_PENDING becomes "interrupt_pending".
			BY_NAME.put(status.name().toLowerCase(), status);
		}
	}

	private String m_sName;
	private int m_nExitStatus;

	private HarvestStatus(String name, int exitStatus) {
		m_sName = name;
		m_nExitStatus = exitStatus;
	}

	public static HarvestStatus getByName(String name) {
		// Lowercases the input, so "Error" finds ERROR; a null or unknown name returns null.
		return (name != null) ? BY_NAME.get(name.toLowerCase()) : null;
	}

	public String getName() {
		return m_sName;
	}

	/**
	 * @return the generic exit code for the harvest job
	 */
	public int getExitStatus() {
		return m_nExitStatus;
	}
}
