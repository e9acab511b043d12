/*
 * Selector key that adds nothing to the record type and code kept by SelectorKey.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class BibHoldSelectorKey extends SelectorKey
  {
	public BibHoldSelectorKey(RecordType type, String sCode)
	  {
		 super(type, sCode);
	  }
  }
