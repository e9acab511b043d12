package com.taltalix.xmlrecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The XML formats records are harvested and stored in (see SupportedFormat for the OAI metadata prefixes that give them).
 * Each constant travels by its lowercase name; getByName reads it back.
 */
public enum XmlFormat {

	DC("dc");

	private static final Map<String, XmlFormat> BY_NAME;

	static {
		BY_NAME = new HashMap<String, XmlFormat>();
		for (XmlFormat value : XmlFormat.values()) {
			BY_NAME.put(value.getName(), value);
		}
	}

	private final String m_sName;

	private XmlFormat(String name) {
		m_sName = name;
	}

	/**
	 * Lookup ignores case. A null or unknown name gives null.
	 */
	public static XmlFormat getByName(String name) {
		return (name != null) ? BY_NAME.get(name.toLowerCase()) : null;
	}

	public String getName() {
		return m_sName;
	}
}
