/*
 * Selector key that adds a field identifier string, stored as given and returned unchanged by
 * getFldID.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class InvoiceRecordSelectorKey extends SelectorKey {
	private String m_fldID;

	public InvoiceRecordSelectorKey(RecordType rt, String sCode, String fldID) {
		super(rt, sCode);
		m_fldID = fldID;
	}

	public String getFldID() {
		return m_fldID;
	}
}
