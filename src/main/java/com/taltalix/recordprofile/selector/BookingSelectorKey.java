/*
 * Selector key that only passes its record type and code to SelectorKey.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class BookingSelectorKey extends SelectorKey
  {
	public BookingSelectorKey(final RecordType type, final String sCode)
	  {
		 super(type, sCode);
	  }
  }
