/*
 * AGENCY coded property whose code can also be read and written as an int; equality and hashing
 * use the code string only.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.AgencyProperty;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.translation.dao.LanguageDao;

public class AgencyPropertyImpl extends CodedPropertyBase implements
		AgencyProperty {

	AgencyPropertyImpl() {

	}

	/**
	 * @param id
	 * @param code
	 */
	AgencyPropertyImpl(Long id, String code) {

		super(id, code);
	}

	public AgencyPropertyImpl(CodedProperty codedProperty,
			LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	public int getCodeNum() {
		try {
			// Code "12" gives 12, while non-numeric or null codes give 0. Parsing drops leading
			// zeros, so codes "012" and "12" both give 12 yet are not equal.
			return Integer.parseInt(getCode());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public void setCodeNum(int value) {
		// Stores the decimal form, e.g. 7 becomes "7" and -3 becomes "-3".
		setCode(String.valueOf(value));
	}

	public CodedPropertyType getType() {
		return CodedPropertyType.AGENCY;
	}

	public boolean equals(Object o) {
		if (o instanceof AgencyProperty) {
			return getCode().equals(((AgencyProperty) o).getCode());
		}
		return false;
	}

	public int hashCode() {
		return getCode().hashCode();
	}

}
