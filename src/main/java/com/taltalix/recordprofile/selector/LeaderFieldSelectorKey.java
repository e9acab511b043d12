/*
 * Selector key that adds a ControlFieldMap, stored as given; this class only holds and returns the
 * map and never reads it.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.ControlFieldMap;
import com.taltalix.record2.RecordType;

public class LeaderFieldSelectorKey extends SelectorKey
  {
	 private ControlFieldMap m_controlFieldMap;

	 public LeaderFieldSelectorKey(RecordType recordType, String sCode, ControlFieldMap controlFieldMap)
	   {
		 super(recordType, sCode);
		 m_controlFieldMap = controlFieldMap;
	   }

	 public ControlFieldMap getControlFieldMap()
	   {
		 return m_controlFieldMap;
	   }
  }
