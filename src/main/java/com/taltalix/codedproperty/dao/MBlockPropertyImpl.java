/*
 * Module-block coded property that adds only its MBLOCK type tag and equality and hashing by code.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MBlockProperty;
import com.taltalix.translation.dao.LanguageDao;

/**
 *	A derived class for the Coded Property: MBlock
 *
 */
public class MBlockPropertyImpl extends CodedPropertyBase implements MBlockProperty {
	MBlockPropertyImpl() {
	}

	MBlockPropertyImpl(Long id, String code) {
		super(id, code);
	}

	public MBlockPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.MBLOCK;
	}

	@Override
	public boolean equals(Object o) {
		// Any MBlockProperty implementation with an equal code is equal, and hashCode hashes that
		// same code.
		if (o instanceof MBlockProperty){
			return this.getCode().equals(((MBlockProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
