/*
 * Models an RLOC/BLOC coded property on top of the base class and reports RLOCBLOC as its type.
 * Identity is the code alone: equals accepts any RlocBlocProperty with an equal code, and hashCode
 * hashes that code.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.RlocBlocProperty;
import com.taltalix.translation.dao.LanguageDao;

public class RlocBlocPropertyImpl extends CodedPropertyBase implements RlocBlocProperty
{
	RlocBlocPropertyImpl()
	{
	}

	RlocBlocPropertyImpl(Long id, String code)
	{
		super(id, code);
	}

	public RlocBlocPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao)
	{
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.RLOCBLOC;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof RlocBlocProperty)
		{
			return this.getCode().equals(((RlocBlocProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getCode().hashCode();
	}
}
