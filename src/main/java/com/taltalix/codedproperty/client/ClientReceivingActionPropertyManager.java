/*
 * Binds the RECEIVINGACTION coded property type to the generic client manager by supplying its
 * type constant and its property marshaller. There is no category marshaller, so receiving actions
 * are handled without categories.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.ReceivingActionPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ReceivingActionProperty;


public class ClientReceivingActionPropertyManager extends ClientCodedPropertyManager<ReceivingActionProperty, CodedPropertyCategory>
{

	/**
	 * Created once per manager and returned unchanged by every getMarshaller call, so all callers
	 * share it.
	 */
	private ReceivingActionPropertyMarshaller m_marshaller = new ReceivingActionPropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null: RECEIVINGACTION has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<ReceivingActionProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.RECEIVINGACTION;
	}

}// end class ClientReceivingActionPropertyManager
