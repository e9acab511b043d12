/*
 * Client manager for bibliographic-level coded properties: it supplies the BIB_LEVEL type and its
 * marshaller to ClientCodedPropertyManager, which builds, sends and decodes every request.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.BibLevelPropertyMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.recordproperty.BibLevelProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;

public class ClientBibLevelPropertyManager extends
		ClientCodedPropertyManager<BibLevelProperty, CodedPropertyCategory> {
	

	/**
	 * Created once per manager; getMarshaller returns this same instance for every request and
	 * response.
	 */
	private BibLevelPropertyMarshaller m_marshaller = new BibLevelPropertyMarshaller();
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.BIB_LEVEL;
	}
	
	@Override
	public CodedPropertyMarshaller<BibLevelProperty> getMarshaller() {
		return m_marshaller;
	}

	@Override
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller is supplied for this property type.
		return null;
	}

}
