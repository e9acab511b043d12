/*
 * Configures the client manager for ITYPE properties grouped by target audience. It pairs the
 * ITYPE type and the item-type marshaller with the TARGET_AUDIENCE category type and a
 * target-audience category marshaller.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.ItypePropertyMarshaller;
import com.taltalix.codedproperty.message.TargetAudienceMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.recordproperty.TargetAudience;


public class ClientItypeTargetAudienceManager extends ClientCodedPropertyManager<ItypeProperty, TargetAudience>
{

	/**
	 * Property marshaller created once per manager and shared across getMarshaller calls.
	 */
	private ItypePropertyMarshaller m_marshaller = new ItypePropertyMarshaller();
	
	@Override
	public CodedPropertyCategoryType getCategoryType()
	{
		// getType returns ITYPE as well, so this category type is what marks the target-audience
		// grouping.
		return CodedPropertyCategoryType.TARGET_AUDIENCE;
	}

	@Override
	public CodedPropertyCategoryMarshaller<TargetAudience> getCategoryMarshaller()
	{
		// Each call returns a newly built TargetAudienceMarshaller, so the category marshaller is
		// not cached.
		return new TargetAudienceMarshaller();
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

}// end class ClientItypeTargetAudienceManager
