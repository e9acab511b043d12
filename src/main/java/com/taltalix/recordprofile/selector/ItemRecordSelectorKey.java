/*
 * Selector key that only passes its record type and code to SelectorKey.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class ItemRecordSelectorKey extends SelectorKey
  {
	public ItemRecordSelectorKey(RecordType type, String sCode)
	  {
		 super(type, sCode);
	  }
  }
