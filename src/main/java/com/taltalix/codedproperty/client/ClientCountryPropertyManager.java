/*
 * Client manager for country coded properties: it supplies the COUNTRY type and its marshaller to
 * ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.CountryPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.CountryProperty;

public class ClientCountryPropertyManager extends
		ClientCodedPropertyManager<CountryProperty, CodedPropertyCategory> {
	
	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private CountryPropertyMarshaller m_marshaller = new CountryPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.COUNTRY;
	}
	
	@Override
	public CodedPropertyMarshaller<CountryProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}

}
