/*
 * Pairs a record key with a code; it has no equals or hashCode of its own, so instances compare by
 * identity.
 */
package com.taltalix.record2;

public class RecordScopeKey {

    private RecordKey m_key;
    private String m_code;

    public RecordScopeKey(RecordKey key, String code) {
        m_key = key;
        m_code = code;
    }

    public RecordKey getRecordKey() {
        return m_key;
    }

    public String getCode() {
        return m_code;
    }
}
