/*
 * Gives the shared persistent coded-property manager the FORM type and a factory that wraps an id
 * and code in a FormPropertyImpl; the dao and language dao go straight to the parent constructor,
 * which handles all storage.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FormProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentFormPropertyManager extends PersistentCodedPropertyManager<FormProperty, CodedPropertyCategoryBase> {

	public PersistentFormPropertyManager(
			CodedPropertyDao<FormProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.FORM;
	}

	@Override
	public FormProperty createProperty( Long id, String code ) {
		return new FormPropertyImpl( id, code );
	}
}
