/*
 * Supplies the TEMPLOCATION-specific pieces for the generic ClientCodedPropertyManager base: the
 * property type, one shared property marshaller and no category marshaller.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.TempLocationPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.TempLocationProperty;

/**
 * The ClientTempLocationPropertyManager is responsible for managing temp location CodedProperties
 * and categories on the client side.
 * 
 */
public class ClientTempLocationPropertyManager extends ClientCodedPropertyManager<TempLocationProperty, CodedPropertyCategory> {

	/**
	 * Created with the manager and reused, so getMarshaller never builds a new one.
	 */
	private TempLocationPropertyMarshaller m_marshaller = new TempLocationPropertyMarshaller();
	
	

	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getType()
	 */
	public CodedPropertyType getType() {
		// Constant type, so every instance of this manager reports TEMPLOCATION.
		return CodedPropertyType.TEMPLOCATION;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getMarshaller()
	 */
	public CodedPropertyMarshaller<TempLocationProperty> getMarshaller() {
		// Same instance on each call, so any state inside the marshaller is shared by all callers
		// of this manager.
		return m_marshaller;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getCategoryMarshaller()
	 */
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// This type has no category marshaller, so callers receive null and must check for it
		// before use.
		return null;
	}

}
