/*
 * Binds the ORDERSTATUS coded property type to the generic client manager by supplying its type
 * constant and its property marshaller. There is no category marshaller, so order statuses carry
 * no category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.OrderStatusPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderStatusProperty;


public class ClientOrderStatusPropertyManager extends ClientCodedPropertyManager<OrderStatusProperty, CodedPropertyCategory>
{

	/**
	 * Created once per manager and shared by all callers of getMarshaller.
	 */
	private OrderStatusPropertyMarshaller m_marshaller = new OrderStatusPropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null: order statuses are handled without a category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<OrderStatusProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.ORDERSTATUS;
	}

}// end class ClientOrderStatusPropertyManager
