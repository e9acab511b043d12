/*
 * Marshals service beans with the default bean rules, except that the params property travels as a
 * plain collection of ServiceParam values and is turned back into a map when read.
 */
package com.taltalix.darc.message;

import com.taltalix.darc.Service;
import com.taltalix.darc.ServiceParam;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServiceMarshaller extends BeanMarshaller {

	public ServiceMarshaller() {
		super(Service.class);
	}

	@Override
	protected void marshalProperty(MessageBody pBody, String pName, String pType, Object pValue) {
		// pType holds the property name here, so this check picks out the params property.
		if (pType.equals("params")) {
			// the params map is sent as a collection of its values
			marshalCollection(pBody, pName, pType, ((Map<String,ServiceParam>)pValue).values());
		} else {
			super.marshalProperty(pBody, pName, pType, pValue);
		}
        
	}

	@Override
	protected Object unmarshalProperty(MessageBody pBody, String pName, String pPropertyName, Method pSetter) {
        Class<?> cp = pSetter.getReturnType();
        if (pPropertyName.equals("params")) {
        	// rebuild the params map keyed by parameter name
        	Collection<ServiceParam> lParams = unmarshalCollection(pBody, pName, pPropertyName, ServiceParam.class);
        	Map<String,ServiceParam> oMap = new HashMap<String, ServiceParam>();
        	// A missing collection yields an empty map rather than null.
        	if (lParams != null) {
        		for (ServiceParam oParam : lParams) {
        			// Entries are keyed by getParamname; if two params share a name, the one read
        			// later replaces the earlier one.
        			oMap.put(oParam.getParamname(), oParam);
        		}
        	}
        	return oMap;
        } else {
			return super.unmarshalProperty(pBody, pName, pPropertyName, pSetter);
		}
	}
	
	
}
