/*
 * Binds the generic coded-property manager to the temp location kind. Its DAO and language DAO go
 * to the base class. The overrides report TEMPLOCATION and build TempLocationPropertyImpl items
 * through that class's package-private id-and-code constructor.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.TempLocationProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentTempLocationPropertyManager extends PersistentCodedPropertyManager<TempLocationProperty, CodedPropertyCategoryBase>
{
	/* Implements a specific function for temp location type */
	public PersistentTempLocationPropertyManager(final CodedPropertyDao<TempLocationProperty, CodedPropertyCategoryBase> deriv, LanguageDao languageDao)
	{
		super(deriv, languageDao);
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.TEMPLOCATION;
	}

	@Override
	public TempLocationProperty createProperty(Long id, String code)
	{
		return new TempLocationPropertyImpl(id, code);
	}
}
