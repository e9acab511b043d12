/*
 * Binds the ITEM_STATUS coded property type to the generic client manager by supplying its type
 * constant and its property marshaller. There is no category marshaller, so item statuses are
 * handled without a category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.ItemStatusPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItemStatusProperty;


public class ClientItemStatusPropertyManager extends ClientCodedPropertyManager<ItemStatusProperty, CodedPropertyCategory>
{

	/**
	 * Created once per manager and shared by every getMarshaller caller.
	 */
	private ItemStatusPropertyMarshaller m_marshaller = new ItemStatusPropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null because ITEM_STATUS has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<ItemStatusProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.ITEM_STATUS;
	}

}// end class ClientItemStatusPropertyManager
