/*
 * Client manager for billing-location coded properties: it supplies the BILLING_LOCATION type and
 * its marshaller to ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.BillingLocationPropertyMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.recordproperty.BillingLocationProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;

public class ClientBillingLocationPropertyManager extends
		ClientCodedPropertyManager<BillingLocationProperty, CodedPropertyCategory> {
	

	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private BillingLocationPropertyMarshaller m_marshaller = new BillingLocationPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.BILLING_LOCATION;
	}
	
	@Override
	public CodedPropertyMarshaller<BillingLocationProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}

}
