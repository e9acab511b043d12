/*
 * Selector key that adds one address-type character to the record type and code. get_addrType
 * returns that character unchanged.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class RecordAddressSelectorKey extends SelectorKey 
{
	protected char m_addrType;
	
	public RecordAddressSelectorKey(RecordType recordType, String sCode, char addrType)
	  {
	    super(recordType, sCode);
	    m_addrType = addrType;
	  }
	
	public char get_addrType()
	{
		return m_addrType;
	}
}
