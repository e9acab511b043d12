/*
 * Selector key that adds a MARC type and a subfield string, both stored unchecked in protected
 * fields that subclasses can read.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class ErmHoldingSelectorKey extends SelectorKey
  {
	 protected String m_marcType, m_subField;

	 public ErmHoldingSelectorKey(RecordType type, String sCode, String marcType, String subFld)
	   {
		 super(type, sCode);
		 m_marcType = marcType;
		 m_subField = subFld;
	   }

	 public String getMarcType()
	   {
		 return m_marcType;
	   }

	 public String getSubField()
	   {
		 return m_subField;
	   }
  }
