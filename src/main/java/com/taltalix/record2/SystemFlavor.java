package com.taltalix.record2;

import java.io.Serializable;

public enum SystemFlavor implements Serializable
{
	STANDARD,
	SYMPOSIA,
	INNREACH;

	/**
	 * Fixed once at class load, so later changes to CENTRAL or env.central have no effect;
	 * SYMPOSIA is never chosen.
	 */
	private static final SystemFlavor curMode;
	static {
		curMode = isSelfCentral() ? INNREACH : STANDARD;
	}

	public static SystemFlavor getCurrentSystemMode() {
		return curMode;
	}

	public static boolean isInnReach() {
		return curMode == INNREACH;
	}

	/**
	 * @return true if the CENTRAL environment variable or the env.central system property is "SELF"
	 */
	private static boolean isSelfCentral() {
		// Either source set to exactly "SELF" (case-sensitive) is enough.
		if ("SELF".equals(System.getenv("CENTRAL")))
			return true;
		if ("SELF".equals(System.getProperty("env.central")))
			return true;
		return false;
	}

}
