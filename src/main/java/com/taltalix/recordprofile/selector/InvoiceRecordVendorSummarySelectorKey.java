/*
 * Selector key with no state of its own beyond the record type and code.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class InvoiceRecordVendorSummarySelectorKey extends SelectorKey
  {
	public InvoiceRecordVendorSummarySelectorKey(RecordType rt, String sCode)
	  {
		 super(rt, sCode);
	  }
  }
