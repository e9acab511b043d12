/*
 * Client manager for firm coded properties: it supplies the FIRM type and its marshaller to
 * ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.FirmPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FirmProperty;

public class ClientFirmPropertyManager extends
		ClientCodedPropertyManager<FirmProperty, CodedPropertyCategory> {
	

	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private FirmPropertyMarshaller m_marshaller = new FirmPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.FIRM;
	}
	
	@Override
	public CodedPropertyMarshaller<FirmProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}

}
