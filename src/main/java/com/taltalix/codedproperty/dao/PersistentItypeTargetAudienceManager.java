/*
 * Manages ITYPE coded properties under TargetAudienceImpl categories, reporting TARGET_AUDIENCE as
 * the category type, with storage going through the dao passed to the parent.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentItypeTargetAudienceManager extends PersistentCodedPropertyManager<ItypeProperty, TargetAudienceImpl> {

	public PersistentItypeTargetAudienceManager(
			CodedPropertyDao<ItypeProperty, TargetAudienceImpl> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ITYPE;
	}

	@Override
	public CodedPropertyCategoryType getCategoryType() {
		return CodedPropertyCategoryType.TARGET_AUDIENCE;
	}

	@Override
	public ItypeProperty createProperty( Long id, String code ) {
		// Only id and code are filled; the third constructor argument is null.
		return new ItypePropertyImpl( id, code, null );
	}
}
