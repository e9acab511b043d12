/*
 * Marshals ServiceParam beans with the default bean rules, except for the service property, which
 * is written as its description instead of as a nested bean; every other property passes straight
 * through to the parent.
 */
package com.taltalix.darc.message;

import com.taltalix.darc.Service;
import com.taltalix.darc.ServiceParam;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.lang.reflect.Method;

public class ServiceParamMarshaller extends BeanMarshaller {

	public ServiceParamMarshaller() {
		super(ServiceParam.class);
	}

	@Override
	protected void marshalProperty(MessageBody pBody, String pName, String pType, Object pValue) {
		// The value is cast to Service before its description is read, so this property must hold
		// a Service.
		if (pType.equals("service")) {
			// only the service description is sent
			super.marshalProperty(pBody, pName, pType, ((Service) pValue).getDescription());
		} else {
			super.marshalProperty(pBody, pName, pType, pValue);
		}
        
	}

	@Override
	protected Object unmarshalProperty(MessageBody pBody, String pPrefix, String pPropertyName, Method pSetter) {
		if (pPropertyName.equals("service")) {
			String sDescription = super.unmarshal(pBody, pPrefix, String.class);
			System.out.println("service id = "+sDescription);
			return null;
		} else {
			return super.unmarshalProperty(pBody, pPrefix, pPropertyName, pSetter);
		}
	}
	
	
}
