/*
 * Supplies the RLOCBLOC-specific pieces that the generic ClientCodedPropertyManager base is built
 * around: the property type, a property marshaller and a category marshaller.
 */
package com.taltalix.codedproperty.client;

import com.taltalix.codedproperty.message.CodedPropertyCategoryMarshaller;
import com.taltalix.codedproperty.message.CodedPropertyMarshaller;
import com.taltalix.codedproperty.message.RlocBlocPropertyMarshaller;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.RlocBlocProperty;

/**
 * The ClientRlocBlocPropertyManager is responsible for managing Rloc/Bloc CodedProperties and
 * categories on the client side.
 * 
 */
public class ClientRlocBlocPropertyManager extends ClientCodedPropertyManager<RlocBlocProperty, CodedPropertyCategory> {

    /**
     * Built once with the manager, and getMarshaller hands back this same instance on every call.
     */
    private RlocBlocPropertyMarshaller m_marshaller = new RlocBlocPropertyMarshaller();

	
    /* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getType()
	 */
	public CodedPropertyType getType() {
		// Fixed type constant, so unlike the user-defined manager no lookup is involved.
		return CodedPropertyType.RLOCBLOC;
	}

	
	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getMarshaller()
	 */
	public CodedPropertyMarshaller<RlocBlocProperty> getMarshaller() {
		return m_marshaller;
	}

	
	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.client.ClientCodedPropertyManager#getCategoryMarshaller()
	 */
	public CodedPropertyCategoryMarshaller<CodedPropertyCategory> getCategoryMarshaller() {
		// No category marshaller exists for this type, so callers get null and must handle it.
		return null;
	}

}
