/*
 * Binds the ORDERTYPE coded property type to the generic client manager by supplying its type
 * constant and its property marshaller. There is no category marshaller, so order types carry no
 * category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.OrderTypePropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderTypeProperty;


public class ClientOrderTypePropertyManager extends ClientCodedPropertyManager<OrderTypeProperty, CodedPropertyCategory>
{

	/**
	 * Single instance per manager, returned by every getMarshaller call.
	 */
	private OrderTypePropertyMarshaller m_marshaller = new OrderTypePropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null because ORDERTYPE has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<OrderTypeProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.ORDERTYPE;
	}

}// end class ClientOrderTypePropertyManager
