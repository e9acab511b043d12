package com.taltalix.xmlrecord;

import java.util.HashMap;
import java.util.Map;

/**
 * What a stored XML record is transformed into: its HTML display, its keyword (search index) text, or the base record for the editor.
 * Each constant travels by its lowercase name; getByName reads it back.
 */
public enum TransformType {

	HTML("html"),
	KEYWORD("keyword"),
	EDITOR("editor");

	private static final Map<String, TransformType> BY_NAME;

	static {
		BY_NAME = new HashMap<String, TransformType>();
		for (TransformType value : TransformType.values()) {
			BY_NAME.put(value.getName(), value);
		}
	}

	private final String m_sName;

	private TransformType(String name) {
		m_sName = name;
	}

	/**
	 * Lookup ignores case. A null or unknown name gives null.
	 */
	public static TransformType getByName(String name) {
		return (name != null) ? BY_NAME.get(name.toLowerCase()) : null;
	}

	public String getName() {
		return m_sName;
	}
}
