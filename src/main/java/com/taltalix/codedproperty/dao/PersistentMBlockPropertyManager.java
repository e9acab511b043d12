/*
 * Binds the shared persistent coded-property manager to MBLOCK properties under
 * CodedPropertyCategoryBase categories, building each MBlockPropertyImpl from an id and code and
 * leaving storage to the inherited logic.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MBlockProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentMBlockPropertyManager extends PersistentCodedPropertyManager<MBlockProperty, CodedPropertyCategoryBase> {

	public PersistentMBlockPropertyManager(
			CodedPropertyDao<MBlockProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.MBLOCK;
	}

	@Override
	public MBlockProperty createProperty( Long id, String code ) {
		return new MBlockPropertyImpl( id, code );
	}
}
