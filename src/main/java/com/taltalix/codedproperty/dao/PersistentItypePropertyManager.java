/*
 * Manages ITYPE coded properties under ItypePropertyCategoryImpl categories, reporting
 * ITYPE_CATEGORY as the category type; several managers in this package share ITYPE and differ
 * only in their category type.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentItypePropertyManager extends PersistentCodedPropertyManager<ItypeProperty, ItypePropertyCategoryImpl> {

	public PersistentItypePropertyManager(
			CodedPropertyDao<ItypeProperty, ItypePropertyCategoryImpl> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ITYPE;
	}

	@Override
	public CodedPropertyCategoryType getCategoryType() {
		return CodedPropertyCategoryType.ITYPE_CATEGORY;
	}

	@Override
	public ItypeProperty createProperty( Long id, String code ) {
		// Only id and code are set; the third constructor argument is null.
		return new ItypePropertyImpl( id, code, null );
	}
}
