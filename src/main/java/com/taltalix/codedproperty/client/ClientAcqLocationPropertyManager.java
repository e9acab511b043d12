/*
 * Client manager for acquisition-location coded properties: it supplies the ACQLOCATION type and
 * its marshaller to ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.AcqLocationPropertyMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.recordproperty.AcqLocationProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;

public class ClientAcqLocationPropertyManager extends
		ClientCodedPropertyManager<AcqLocationProperty, CodedPropertyCategory> {
	

	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private AcqLocationPropertyMarshaller m_marshaller = new AcqLocationPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ACQLOCATION;
	}
	
	@Override
	public CodedPropertyMarshaller<AcqLocationProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}

}
