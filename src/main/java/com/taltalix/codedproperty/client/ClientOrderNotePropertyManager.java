/*
 * Binds the ORDERNOTE coded property type to the generic client manager by supplying its type
 * constant and its property marshaller. There is no category marshaller, so order notes carry no
 * category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.OrderNotePropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderNoteProperty;


public class ClientOrderNotePropertyManager extends ClientCodedPropertyManager<OrderNoteProperty, CodedPropertyCategory>
{

	/**
	 * One marshaller per manager, returned unchanged by each getMarshaller call.
	 */
	private OrderNotePropertyMarshaller m_marshaller = new OrderNotePropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null because ORDERNOTE has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<OrderNoteProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.ORDERNOTE;
	}

}// end class ClientOrderNotePropertyManager
