/*
 * Binds the shared persistent coded-property manager to ORDERTYPE properties under
 * CodedPropertyCategoryBase categories, building each OrderTypePropertyImpl from an id and code
 * and leaving storage to inherited logic.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderTypeProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentOrderTypePropertyManager extends PersistentCodedPropertyManager<OrderTypeProperty, CodedPropertyCategoryBase> {

	public PersistentOrderTypePropertyManager(
			CodedPropertyDao<OrderTypeProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ORDERTYPE;
	}

	@Override
	public OrderTypeProperty createProperty( Long id, String code ) {
		return new OrderTypePropertyImpl( id, code );
	}
}
