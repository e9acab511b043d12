/*
 * Binds the shared persistent coded-property manager to ORDERNOTE properties under plain
 * CodedPropertyCategoryBase categories, building each OrderNotePropertyImpl from an id and code
 * and leaving storage to inherited logic.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderNoteProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentOrderNotePropertyManager extends PersistentCodedPropertyManager<OrderNoteProperty, CodedPropertyCategoryBase> {

	public PersistentOrderNotePropertyManager(
			CodedPropertyDao<OrderNoteProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ORDERNOTE;
	}

	@Override
	public OrderNoteProperty createProperty( Long id, String code ) {
		return new OrderNotePropertyImpl( id, code );
	}
}
