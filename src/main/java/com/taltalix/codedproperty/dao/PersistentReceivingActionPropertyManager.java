/*
 * Binds the shared persistent coded-property manager to RECEIVINGACTION properties under plain
 * CodedPropertyCategoryBase categories; createProperty builds a ReceivingActionPropertyImpl from
 * an id and code, and storage is inherited.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingActionProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentReceivingActionPropertyManager extends PersistentCodedPropertyManager<ReceivingActionProperty, CodedPropertyCategoryBase> {

	public PersistentReceivingActionPropertyManager(
			CodedPropertyDao<ReceivingActionProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.RECEIVINGACTION;
	}

	@Override
	public ReceivingActionProperty createProperty( Long id, String code ) {
		return new ReceivingActionPropertyImpl( id, code );
	}
}
