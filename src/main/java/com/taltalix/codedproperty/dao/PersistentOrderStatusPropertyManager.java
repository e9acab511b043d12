/*
 * Binds the shared persistent coded-property manager to ORDERSTATUS properties under plain
 * CodedPropertyCategoryBase categories, building each OrderStatusPropertyImpl from an id and code
 * and leaving storage to inherited logic.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderStatusProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentOrderStatusPropertyManager extends PersistentCodedPropertyManager<OrderStatusProperty, CodedPropertyCategoryBase> {

	public PersistentOrderStatusPropertyManager(
			CodedPropertyDao<OrderStatusProperty, CodedPropertyCategoryBase> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ORDERSTATUS;
	}

	@Override
	public OrderStatusProperty createProperty( Long id, String code ) {
		return new OrderStatusPropertyImpl( id, code );
	}
}
