/*
 * Models a receiving action coded property, with all data held by the base class and the type
 * fixed as RECEIVINGACTION. Two instances of any ReceivingActionProperty class are equal when
 * their codes match, and the hash is taken from the same code.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingActionProperty;
import com.taltalix.translation.dao.LanguageDao;

public class ReceivingActionPropertyImpl extends CodedPropertyBase implements ReceivingActionProperty
{
	ReceivingActionPropertyImpl()
	{
	}

	ReceivingActionPropertyImpl(Long id, String code)
	{
		super(id, code);
	}

	public ReceivingActionPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao)
	{
		super(codedProperty, languageDao);
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.RECEIVINGACTION;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof ReceivingActionProperty)
		{
			// Throws NullPointerException if this instance's code is null.
			return this.getCode().equals(((ReceivingActionProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getCode().hashCode();
	}
}
