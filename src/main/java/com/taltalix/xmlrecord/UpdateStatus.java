package com.taltalix.xmlrecord;

import java.util.HashMap;
import java.util.Map;

/**
 * What storing a harvested record did to the repository.
 * Each constant travels by its lowercase name; getByName reads it back.
 */
public enum UpdateStatus {

	INSERTED("inserted"),
	UPDATED("updated"),
	DELETED("deleted"),
	UNCHANGED("unchanged");

	private static final Map<String, UpdateStatus> BY_NAME;

	static {
		BY_NAME = new HashMap<String, UpdateStatus>();
		for (UpdateStatus value : UpdateStatus.values()) {
			BY_NAME.put(value.getName(), value);
		}
	}

	private final String m_sName;

	private UpdateStatus(String name) {
		m_sName = name;
	}

	/**
	 * Lookup ignores case. A null or unknown name gives null.
	 */
	public static UpdateStatus getByName(String name) {
		return (name != null) ? BY_NAME.get(name.toLowerCase()) : null;
	}

	public String getName() {
		return m_sName;
	}
}
