/*
 * Selector key that adds a field type code, stored as given in a protected field that subclasses
 * can reach.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class ErmHoldingByTypeSelectorKey extends SelectorKey
  {
	 protected String m_fieldTypeCode;

	 public ErmHoldingByTypeSelectorKey(RecordType type, String sCode, String fieldTypeCode)
	   {
		 super(type, sCode);
		 m_fieldTypeCode = fieldTypeCode;
	   }

     public String getFieldTypeCode()
       {
    	  return m_fieldTypeCode;
       }
  }
