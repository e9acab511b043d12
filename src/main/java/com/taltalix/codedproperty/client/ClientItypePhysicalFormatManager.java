/*
 * Configures the client manager for ITYPE properties grouped by physical format. It pairs the
 * ITYPE type and the item-type marshaller with the PHYSICAL_FORMAT category type and a
 * physical-format category marshaller.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.ItypePropertyMarshaller;
import com.taltalix.codedproperty.message.PhysicalFormatMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.recordproperty.PhysicalFormat;


public class ClientItypePhysicalFormatManager extends ClientCodedPropertyManager<ItypeProperty, PhysicalFormat>
{

	/**
	 * Shared property marshaller, created once and returned by each getMarshaller call.
	 */
	private ItypePropertyMarshaller m_marshaller = new ItypePropertyMarshaller();
	
	@Override
	public CodedPropertyCategoryType getCategoryType()
	{
		// getType also returns ITYPE here, so this category type is what distinguishes this
		// manager from the other ITYPE managers.
		return CodedPropertyCategoryType.PHYSICAL_FORMAT;
	}

	@Override
	public CodedPropertyCategoryMarshaller<PhysicalFormat> getCategoryMarshaller()
	{
		// A new PhysicalFormatMarshaller is constructed on every call rather than cached.
		return new PhysicalFormatMarshaller();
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

}// end class ClientItypePhysicalFormatManager
