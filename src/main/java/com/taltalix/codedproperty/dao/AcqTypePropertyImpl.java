/*
 * ACQTYPE coded property built on CodedPropertyBase. Two instances are equal exactly when their
 * codes are equal, whatever their ids, so hashed sets treat them as keyed by code.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.AcqTypeProperty;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

/**
 * The AcqTypePropertyImpl class is used to manage Acq Type properties in the db.
 * 
 * 
 */
public class AcqTypePropertyImpl extends CodedPropertyBase implements AcqTypeProperty {

	
	/**
	 * Package-private, so only classes in this dao package can create empty instances.
	 */
	AcqTypePropertyImpl() {
		
	}
	
	AcqTypePropertyImpl(Long id, String code) {
		super(id, code);
	}

	public AcqTypePropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	
	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.ACQTYPE;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o instanceof AcqTypeProperty) {
			// Calls equals on this object's code, so the code must be set before comparing.
			return getCode().equals(((AcqTypeProperty)o).getCode());
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#hashCode()
	 */
	public int hashCode() {
		return getCode().hashCode();
	}
	
}
