/*
 * Binds the RECEIVING_LOCATION coded property type to the generic client manager by supplying its
 * type constant and its property marshaller. There is no category marshaller, so receiving
 * locations carry no category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.ReceivingLocationPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingLocationProperty;


public class ClientReceivingLocationPropertyManager extends ClientCodedPropertyManager<ReceivingLocationProperty, CodedPropertyCategory>
{

	/**
	 * One marshaller per manager, shared by every caller of getMarshaller.
	 */
	private ReceivingLocationPropertyMarshaller m_marshaller = new ReceivingLocationPropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null because RECEIVING_LOCATION has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<ReceivingLocationProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.RECEIVING_LOCATION;
	}

}// end class ClientReceivingLocationPropertyManager
