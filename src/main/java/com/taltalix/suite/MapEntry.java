/*
 * Immutable, serializable pair of strings whose equality and hash cover both key and value, with
 * null allowed in either part.
 */
package com.taltalix.suite;

import java.io.Serializable;

/**
 * One key-value pair of a map-valued behavior or skin default.
 */
public class MapEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String value;

	public MapEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MapEntry))
			return false;
		MapEntry other = (MapEntry) obj;
		return (key == null ? other.key == null : key.equals(other.key))
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		// Example: a null key and a null value hash to 0, and toString prints "null=null".
		return (key == null ? 0 : key.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
