/*
 * Configures the client manager for MATERIAL properties grouped by physical format. It pairs the
 * MATERIAL type and the material property marshaller with the PHYSICAL_FORMAT category type and a
 * physical-format category marshaller.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.MaterialPropertyMarshaller;
import com.taltalix.codedproperty.message.PhysicalFormatMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.PhysicalFormat;


public class ClientMaterialPhysicalFormatManager extends ClientCodedPropertyManager<MaterialProperty,PhysicalFormat>
{

	/**
	 * Material property marshaller built once per manager and reused on every getMarshaller call.
	 */
	private MaterialPropertyMarshaller m_marshaller = new MaterialPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.MATERIAL;
	}

	@Override
	public CodedPropertyMarshaller<MaterialProperty> getMarshaller()
	{
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<PhysicalFormat> getCategoryMarshaller()
	{
		// Creates a new PhysicalFormatMarshaller per call, the same category marshaller that the
		// ITYPE physical-format manager uses.
		return new PhysicalFormatMarshaller();
	}
	
	@Override
	public CodedPropertyCategoryType getCategoryType()
	{
		// ClientMaterialPropertyManager also reports MATERIAL, and this PHYSICAL_FORMAT value is
		// what separates the two.
		return CodedPropertyCategoryType.PHYSICAL_FORMAT;
	}

}// end class ClientMaterialPhysicalFormatManager
