/*
 * Binds the FIXFLD coded property type to the generic client manager by supplying its type
 * constant and its property marshaller. No category marshaller is supplied, so these properties
 * are handled without a category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.FixFldPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FixFldProperty;


public class ClientFixFldPropertyManager extends ClientCodedPropertyManager<FixFldProperty, CodedPropertyCategory>
{

	/**
	 * Created once per manager and returned by every getMarshaller call, so all callers share this
	 * instance.
	 */
	private FixFldPropertyMarshaller m_marshaller = new FixFldPropertyMarshaller();
	

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null because FIXFLD properties have no category marshaller here.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<FixFldProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.FIXFLD;
	}

}// end class ClientFixFldPropertyManager
