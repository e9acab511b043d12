/*
 * Form coded property that adds only its FORM type tag and code-based equality to the shared base
 * behaviour.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FormProperty;
import com.taltalix.translation.dao.LanguageDao;

/**
 *	A derived class for the Coded Property: Form
 */
public class FormPropertyImpl extends CodedPropertyBase implements FormProperty {
	FormPropertyImpl() {
	}

	FormPropertyImpl(Long id, String code) {
		super(id, code);
	}

	public FormPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.FORM;
	}

	@Override
	public boolean equals(Object o) {
		// Any FormProperty implementation with an equal code counts as equal, and hashCode uses
		// the same code.
		if (o instanceof FormProperty){
			return this.getCode().equals(((FormProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getCode().hashCode();
	}
}
