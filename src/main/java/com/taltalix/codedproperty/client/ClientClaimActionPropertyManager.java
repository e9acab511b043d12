/*
 * Client manager for claim-action coded properties: it supplies the CLAIMACTION type and its
 * marshaller to ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.ClaimActionPropertyMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.recordproperty.ClaimActionProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;

public class ClientClaimActionPropertyManager extends
		ClientCodedPropertyManager<ClaimActionProperty, CodedPropertyCategory> {
	

	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private ClaimActionPropertyMarshaller m_marshaller = new ClaimActionPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.CLAIMACTION;
	}
	
	@Override
	public CodedPropertyMarshaller<ClaimActionProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}

}
