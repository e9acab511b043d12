/*
 * Ties the shared persistent coded-property manager to ITEM_STATUS properties under
 * CodedPropertyCategoryBase categories; createProperty builds an ItemStatusPropertyImpl from the
 * given id and code, and all storage goes through the dao handed to the parent.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItemStatusProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentItemStatusPropertyManager extends PersistentCodedPropertyManager<ItemStatusProperty, CodedPropertyCategoryBase> {

	public PersistentItemStatusPropertyManager(
			CodedPropertyDao<ItemStatusProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ITEM_STATUS;
	}

	@Override
	public ItemStatusProperty createProperty( Long id, String code ) {
		return new ItemStatusPropertyImpl( id, code );
	}
}
