/*
 * CLAIMACTION coded property built on CodedPropertyBase. Its constructors pass straight through,
 * and its identity for equals and hashCode is the code string.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.ClaimActionProperty;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

/**
 * The ClaimActionPropertyImpl class is used to manage claim action properties in the db.
 * 
 * 
 */
public class ClaimActionPropertyImpl extends CodedPropertyBase implements ClaimActionProperty {

	
	/**
	 * Leaves every field at its CodedPropertyBase default, and only this package can call it.
	 */
	ClaimActionPropertyImpl() {
		
	}

	ClaimActionPropertyImpl(Long id, String code) {
		super(id, code);
	}

	public ClaimActionPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	
	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.CLAIMACTION;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o instanceof ClaimActionProperty) {
			// Compared against any ClaimActionProperty, so an instance of another class with the
			// same code is equal.
			return getCode().equals(((ClaimActionProperty)o).getCode());
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#hashCode()
	 */
	public int hashCode() {
		// Same code gives the same hash.
		return getCode().hashCode();
	}

}
