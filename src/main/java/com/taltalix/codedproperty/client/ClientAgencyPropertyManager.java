/*
 * Client manager for agency coded properties: it supplies the AGENCY type and its marshaller to
 * ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.AgencyPropertyMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.recordproperty.AgencyProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;

public class ClientAgencyPropertyManager extends
		ClientCodedPropertyManager<AgencyProperty, CodedPropertyCategory> {

	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private AgencyPropertyMarshaller m_marshaller = new AgencyPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.AGENCY;
	}

	@Override
	public CodedPropertyMarshaller<AgencyProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}
}
