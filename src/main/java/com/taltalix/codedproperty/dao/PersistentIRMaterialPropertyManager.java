/*
 * Manages MATERIAL coded properties under plain CodedPropertyCategoryBase categories, leaving
 * lookups and storage to the inherited dao-backed logic.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentIRMaterialPropertyManager extends PersistentCodedPropertyManager<MaterialProperty, CodedPropertyCategoryBase> {

	public PersistentIRMaterialPropertyManager(
			CodedPropertyDao<MaterialProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.MATERIAL;
	}

	@Override
	public MaterialProperty createProperty( Long id, String code ) {
		// Only the id and code are set here; the third constructor argument is left null.
		return new MaterialPropertyImpl( id, code, null );
	}
}
