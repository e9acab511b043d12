/*
 * Client manager for user-defined coded properties, where the type is not fixed but is looked up
 * by the category code given at construction. The marshaller is built from that resolved type, so
 * the code fixes both getType and the marshaller for the life of the manager.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.UserDefinedPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.UserDefinedProperty;

public class ClientUserDefinedPropertyManager extends ClientCodedPropertyManager<UserDefinedProperty, CodedPropertyCategory> {

    private UserDefinedPropertyMarshaller m_marshaller;

    private String categoryCode = null;
    
	/**
	 * Construct a CodedPropertyManager that handles the specified type.
	 * @param categoryCode name of the coded property type
	 */
	public ClientUserDefinedPropertyManager(String categoryCode) {
		// getType reads categoryCode, so it must be assigned before the marshaller is built on the
		// next line; swapping the two would build the marshaller from a lookup of null.
		this.categoryCode = categoryCode;
        m_marshaller = new UserDefinedPropertyMarshaller(getType());
    }

	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.findTypeByName(this.categoryCode);
	}


	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getMarshaller()
	 */
	public CodedPropertyMarshaller<UserDefinedProperty> getMarshaller() {
		return m_marshaller;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getCategoryMarshaller()
	 */
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		return null;
	}

}
