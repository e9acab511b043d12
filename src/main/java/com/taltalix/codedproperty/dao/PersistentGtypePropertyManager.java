/*
 * Binds the shared persistent coded-property manager to the GTYPE type with plain
 * CodedPropertyCategoryBase categories, and builds each GtypeProperty from just an id and code,
 * passing the dao and language dao up unchanged.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.GtypeProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentGtypePropertyManager extends PersistentCodedPropertyManager<GtypeProperty, CodedPropertyCategoryBase> {

	public PersistentGtypePropertyManager(
			CodedPropertyDao<GtypeProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.GTYPE;
	}

	@Override
	public GtypeProperty createProperty( Long id, String code ) {
		return new GtypePropertyImpl( id, code );
	}
}
