/*
 * Models a temporary location coded property whose data sits in the base class and whose type is
 * TEMPLOCATION. Two instances of any TempLocationProperty class are equal when their codes are
 * equal, and the hash comes from the code to match.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.TempLocationProperty;
import com.taltalix.translation.dao.LanguageDao;

public class TempLocationPropertyImpl extends CodedPropertyBase implements TempLocationProperty
{
	TempLocationPropertyImpl()
	{
	}

	TempLocationPropertyImpl(Long id, String code)
	{
		super(id, code);
	}

	public TempLocationPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao)
	{
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.TEMPLOCATION;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof TempLocationProperty)
		{
			return this.getCode().equals(((TempLocationProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getCode().hashCode();
	}
}
