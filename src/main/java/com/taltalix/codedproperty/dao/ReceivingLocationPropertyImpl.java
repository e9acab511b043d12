/*
 * Models a receiving location coded property; id, code and names live in the base class, and the
 * type is fixed as RECEIVING_LOCATION. Equality matches any ReceivingLocationProperty with the
 * same code. The hash is taken from that code, so equality and hashing stay consistent.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingLocationProperty;
import com.taltalix.translation.dao.LanguageDao;

public class ReceivingLocationPropertyImpl extends CodedPropertyBase implements ReceivingLocationProperty
{
	ReceivingLocationPropertyImpl()
	{
	}

	ReceivingLocationPropertyImpl(Long id, String code)
	{
		super(id, code);
	}

	public ReceivingLocationPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao)
	{
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.RECEIVING_LOCATION;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof ReceivingLocationProperty)
		{
			return this.getCode().equals(((ReceivingLocationProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getCode().hashCode();
	}
}
