/*
 * Selector key that only passes its record type and code to SelectorKey.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class HoldingRouteSelectorKey extends SelectorKey
  {
	public HoldingRouteSelectorKey(RecordType type, String sCode)
	  {
		 super(type, sCode);
	  }
  }
