/*
 * Binds the GTYPE coded property type to the generic client manager by supplying its type constant
 * and its property marshaller. There is no category marshaller, so GTYPE properties carry no
 * category.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.GtypePropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.GtypeProperty;


public class ClientGtypePropertyManager extends ClientCodedPropertyManager<GtypeProperty, CodedPropertyCategory>
{

	/**
	 * One instance per manager, returned unchanged by each getMarshaller call, so callers share
	 * it.
	 */
	private GtypePropertyMarshaller m_marshaller = new GtypePropertyMarshaller();

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller()
	{
		// Returns null: GTYPE has no category marshaller.
		return null;
	}

	@Override
	public CodedPropertyMarshaller<GtypeProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.GTYPE;
	}

}// end class ClientGtypePropertyManager
