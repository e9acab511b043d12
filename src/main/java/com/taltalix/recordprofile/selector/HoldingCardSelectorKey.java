/*
 * Selector key that carries nothing beyond the record type and code given to SelectorKey.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class HoldingCardSelectorKey extends SelectorKey
  {
	public HoldingCardSelectorKey(final RecordType type, final String sCode)
	  {
		 super(type, sCode);
	  }
  }
