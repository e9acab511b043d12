/*
 * BILLING_LOCATION coded property built on CodedPropertyBase. Equality and hash code depend only
 * on the code, so the id, descriptions and category may differ between equal instances.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.BillingLocationProperty;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

/**
 * The BillingLocationPropertyImpl class is used to manage billing location properties in the db.
 * 
 * 
 */
public class BillingLocationPropertyImpl extends CodedPropertyBase implements BillingLocationProperty {

	BillingLocationPropertyImpl() {
		
	}
	
	/**
	 * Sets only id and code; display order, descriptions and category id stay null.
	 */
	BillingLocationPropertyImpl(Long id, String code) {
		super(id, code);
	}

	public BillingLocationPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	
	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.BILLING_LOCATION;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Other types and null give false.
		if (o instanceof BillingLocationProperty) {
			return getCode().equals(((BillingLocationProperty)o).getCode());
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#hashCode()
	 */
	public int hashCode() {
		// Hashes the same code string that equals compares, keeping the two consistent.
		return getCode().hashCode();
	}

}
