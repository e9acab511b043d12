/*
 * Configures the client manager for ITYPE properties with their own item-type categories. It pairs
 * the ITYPE type and the item-type property marshaller with the ITYPE_CATEGORY category type and a
 * matching category marshaller.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.ItypePropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.ItypePropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.recordproperty.ItypePropertyCategory;


public class ClientItypePropertyManager extends ClientCodedPropertyManager<ItypeProperty, ItypePropertyCategory>
{

	/**
	 * Single marshaller per manager, returned by every getMarshaller call.
	 */
	private ItypePropertyMarshaller m_marshaller = new ItypePropertyMarshaller();
	
	@Override
	public CodedPropertyCategoryType getCategoryType()
	{
		// This selects the dedicated item-type category, in contrast to the collection,
		// physical-format and target-audience managers, which also report ITYPE.
		return CodedPropertyCategoryType.ITYPE_CATEGORY;
	}

	@Override
	public CodedPropertyCategoryMarshaller<ItypePropertyCategory> getCategoryMarshaller()
	{
		// Constructs a new category marshaller on every call, whereas the property marshaller is
		// cached in a field.
		return new ItypePropertyCategoryMarshaller();
	}

	@Override
	public CodedPropertyMarshaller<ItypeProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.ITYPE;
	}

}// end class ClientItypePropertyManager
