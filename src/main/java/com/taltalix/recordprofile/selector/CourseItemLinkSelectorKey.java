/*
 * Selector key that carries only the record type and code given to SelectorKey.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class CourseItemLinkSelectorKey extends SelectorKey
  {
	public CourseItemLinkSelectorKey(RecordType type, String sCode)
	  {
		 super(type, sCode);
	  }
  }
