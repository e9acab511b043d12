/*
 * A value key holding only a record number. equals and hashCode both use that number, so two keys
 * with the same number match in hash-based collections.
 */
package com.taltalix.record2.patron.dao;

import com.taltalix.record2.patron.PatronKey;

class SimplePatronKey implements PatronKey {

	SimplePatronKey( int recordNumber ) {
		m_nRecordNumber = recordNumber;
	}

	@Override
	public int getRecordNumber() {
		return m_nRecordNumber;
	}
	
	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( obj instanceof SimplePatronKey ) {
			return ((SimplePatronKey)obj).getRecordNumber() == getRecordNumber();			
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return getRecordNumber();
	}

	private int m_nRecordNumber;
}
