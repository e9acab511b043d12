/*
 * Binds the shared persistent coded-property manager to LANGUAGE properties under plain
 * CodedPropertyCategoryBase categories; createProperty wraps an id and code in a
 * LanguagePropertyImpl, and storage is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.LanguageProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentLanguagePropertyManager extends PersistentCodedPropertyManager<LanguageProperty, CodedPropertyCategoryBase> {

	public PersistentLanguagePropertyManager(
			CodedPropertyDao<LanguageProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.LANGUAGE;
	}

	@Override
	public LanguageProperty createProperty( Long id, String code ) {
		return new LanguagePropertyImpl( id, code );
	}
}
