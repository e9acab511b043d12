/*
 * Binds the shared persistent coded-property manager to RECEIVING_LOCATION properties under plain
 * CodedPropertyCategoryBase categories; createProperty builds a ReceivingLocationPropertyImpl from
 * an id and code, and storage goes through the parent's dao.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingLocationProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentReceivingLocationPropertyManager extends PersistentCodedPropertyManager<ReceivingLocationProperty, CodedPropertyCategoryBase> {

	public PersistentReceivingLocationPropertyManager(
			CodedPropertyDao<ReceivingLocationProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.RECEIVING_LOCATION;
	}

	@Override
	public ReceivingLocationProperty createProperty( Long id, String code ) {
		return new ReceivingLocationPropertyImpl( id, code );
	}
}
