/*
 * Binds the MBLOCK coded property type to the generic client manager by supplying its type
 * constant and its property marshaller. There is no category marshaller, so MBLOCK properties
 * carry no category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.MBlockPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MBlockProperty;


public class ClientMBlockPropertyManager extends ClientCodedPropertyManager<MBlockProperty, CodedPropertyCategory>
{

	/**
	 * One instance per manager, shared by all getMarshaller callers.
	 */
	private MBlockPropertyMarshaller m_marshaller = new MBlockPropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null because MBLOCK has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<MBlockProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.MBLOCK;
	}

}// end class ClientMBlockPropertyManager
