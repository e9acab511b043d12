/*
 * Binds the generic coded-property manager to the RLOC/BLOC kind. The constructor passes its DAO
 * and language DAO up to the base class. The two overrides supply the RLOCBLOC type tag and a
 * factory for RlocBlocPropertyImpl items.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.RlocBlocProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PersistentRlocBlocPropertyManager extends PersistentCodedPropertyManager<RlocBlocProperty, CodedPropertyCategoryBase>
{
	/* Implements a specific function for RLOC/BLOC type */
	public PersistentRlocBlocPropertyManager(final CodedPropertyDao<RlocBlocProperty, CodedPropertyCategoryBase> deriv, LanguageDao languageDao)
	{
		super(deriv, languageDao);
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.RLOCBLOC;
	}

	@Override
	public RlocBlocProperty createProperty(Long id, String code)
	{
		return new RlocBlocPropertyImpl(id, code);
	}
}
