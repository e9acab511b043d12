/*
 * Configures the client manager for MATERIAL properties with their own material categories. It
 * pairs the MATERIAL type and the material property marshaller with the MATERIAL_CATEGORY category
 * type and a matching category marshaller, and also implements MaterialPropertyManager.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.MaterialPropertyManager;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.MaterialPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.MaterialPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyCategory;


public class ClientMaterialPropertyManager extends ClientCodedPropertyManager<MaterialProperty,MaterialPropertyCategory> implements MaterialPropertyManager
{

	/**
	 * Shared material property marshaller, created once and returned by every getMarshaller call.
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
	public CodedPropertyCategoryMarshaller<MaterialPropertyCategory> getCategoryMarshaller()
	{
		// A fresh category marshaller is built on each call, unlike the cached property
		// marshaller.
		return new MaterialPropertyCategoryMarshaller();
	}
	
	@Override
	public CodedPropertyCategoryType getCategoryType()
	{
		// This MATERIAL_CATEGORY value distinguishes this manager from
		// ClientMaterialPhysicalFormatManager, which reports the same MATERIAL type but groups by
		// physical format.
		return CodedPropertyCategoryType.MATERIAL_CATEGORY;
	}

}// end class ClientMaterialPropertyManager
