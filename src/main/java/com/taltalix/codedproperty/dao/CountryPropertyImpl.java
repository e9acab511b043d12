/*
 * COUNTRY coded property on CodedPropertyBase whose identity, for equals and hashCode, is its code
 * string.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.CountryProperty;
import com.taltalix.translation.dao.LanguageDao;

/**
 * The CountryPropertyImpl class is used to manage country properties.
 * 
 * 
 */
public class CountryPropertyImpl extends CodedPropertyBase implements CountryProperty {

	CountryPropertyImpl() {
	}
	
	CountryPropertyImpl(Long id, String code) {
		// Trims before storing, so " US " is kept as "US" and equals another property coded "US";
		// a null code throws NullPointerException here. The template constructor copies the code
		// untrimmed.
		super(id, code.trim());
	}

	
	public CountryPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.COUNTRY;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Any CountryProperty matches; null and other types do not.
		if (o instanceof CountryProperty) {
			return getCode().equals(((CountryProperty)o).getCode());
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
