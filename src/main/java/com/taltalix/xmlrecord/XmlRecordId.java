/*
 * Wraps a record id number as a serializable value whose equality and hash code are the number
 * itself, and whose toString prints just the number.
 */
package com.taltalix.xmlrecord;

import java.io.Serializable;

/**
 * The id of a stored XML record (a positive number).
 */
public class XmlRecordId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int m_nValue;

	public XmlRecordId(int value) {
		m_nValue = value;
	}

	public int getValue() {
		return m_nValue;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof XmlRecordId) && ((XmlRecordId) obj).m_nValue == m_nValue;
	}

	@Override
	public int hashCode() {
		return m_nValue;
	}

	@Override
	public String toString() {
		return String.valueOf(m_nValue);
	}
}
