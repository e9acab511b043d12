/*
 * Value key for a stored record, usable in hash maps and sets: two keys are equal when both the
 * repository code and the key match, nulls included.
 */
package com.taltalix.xmlrecord;

/**
 * A stored XML record named by its repository and its key within that repository.
 */
public class XmlRecordCompositeKey {

	private final String m_sRepositoryCode;
	private final String m_sRepositoryKey;

	public XmlRecordCompositeKey(String repositoryCode, String repositoryKey) {
		m_sRepositoryCode = repositoryCode;
		m_sRepositoryKey = repositoryKey;
	}

	public String getRepositoryCode() {
		return m_sRepositoryCode;
	}

	public String getRepositoryKey() {
		return m_sRepositoryKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XmlRecordCompositeKey))
			return false;
		XmlRecordCompositeKey other = (XmlRecordCompositeKey) obj;
		return equal(m_sRepositoryCode, other.m_sRepositoryCode) && equal(m_sRepositoryKey, other.m_sRepositoryKey);
	}

	private static boolean equal(String a, String b) {
		// Null-tolerant comparison: two nulls are equal, a null and a string are not.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Example: code "a" (hash 97) and key "b" (hash 98) give 97 * 31 + 98 = 3105; a null part
		// counts as 0.
		return (m_sRepositoryCode == null ? 0 : m_sRepositoryCode.hashCode()) * 31
			+ (m_sRepositoryKey == null ? 0 : m_sRepositoryKey.hashCode());
	}

	@Override
	public String toString() {
		return m_sRepositoryCode + ":" + m_sRepositoryKey;
	}
}
