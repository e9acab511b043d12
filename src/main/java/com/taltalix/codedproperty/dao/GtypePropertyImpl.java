/*
 * Gtype coded property that adds its GTYPE type tag, an integer view of the code, and equality and
 * hashing by code only.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.GtypeProperty;
import com.taltalix.translation.dao.LanguageDao;

/**
 *	A derived class for the Coded Property: Gtype
 *
 */
public class GtypePropertyImpl extends CodedPropertyBase implements GtypeProperty {
	GtypePropertyImpl() {
	}

	GtypePropertyImpl(Long id, String code) {
		super(id, code);
	}

	public GtypePropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	public int getCodeNum() {
		try {
			// Integer.parseInt throws NumberFormatException for a null or non-numeric code, so "7"
			// yields 7 while "x7" yields 0.
			return Integer.parseInt(getCode());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public void setCodeNum(int value) {
		// The int is stored as its decimal text, so 5 becomes "5"; a later getCodeNum returns 5
		// again.
		setCode(String.valueOf(value));
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.GTYPE;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GtypeProperty){
			return this.getCode().equals(((GtypeProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
