/*
 * Binds the FORM coded property type to the generic client manager by supplying its type constant
 * and its property marshaller. There is no category marshaller, so FORM properties carry no
 * category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.FormPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FormProperty;


public class ClientFormPropertyManager extends ClientCodedPropertyManager<FormProperty, CodedPropertyCategory>
{

	/**
	 * Built once with the manager and handed out by every getMarshaller call, so callers share it.
	 */
	private FormPropertyMarshaller m_marshaller = new FormPropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null because this manager supplies no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<FormProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.FORM;
	}

}// end class ClientFormPropertyManager
