/*
 * Client manager for acquisition-type coded properties: it supplies the ACQTYPE type and its
 * marshaller to ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.AcqTypePropertyMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.recordproperty.AcqTypeProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;

public class ClientAcqTypePropertyManager extends
		ClientCodedPropertyManager<AcqTypeProperty, CodedPropertyCategory> {

	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private AcqTypePropertyMarshaller m_marshaller = new AcqTypePropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ACQTYPE;
	}
	
	@Override
	public CodedPropertyMarshaller<AcqTypeProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}
	
}
