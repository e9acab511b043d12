/*
 * Builds the marshaller set for this message layer: bean marshallers for the service, service
 * group, group summary, param, type and view classes, plus two hand-written ones for endpoints and
 * endpoint pairs, all registered in the constructor so a new instance is ready once built.
 */
package com.taltalix.darc.message;

import com.taltalix.darc.DarcServiceView;
import com.taltalix.darc.ServiceGroup;
import com.taltalix.darc.ServiceGroupSummary;
import com.taltalix.darc.ServiceParam;
import com.taltalix.darc.ServiceType;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class DarcMarshaller extends DefaultMarshaller {

	public DarcMarshaller() {
		BeanMarshaller mServiceMarshaller = new ServiceMarshaller();
		// Flags serviceGroups as a collection-valued property of the service bean.
		mServiceMarshaller.addCollectionProperty("serviceGroups");
		addMarshaller(mServiceMarshaller);
		
		BeanMarshaller mServiceGroupMarshaller = BeanMarshaller.create(ServiceGroup.class);
		mServiceGroupMarshaller.addCollectionProperty("services");
		addMarshaller(mServiceGroupMarshaller);
		
		addMarshaller(BeanMarshaller.create(ServiceGroupSummary.class));
	
		addMarshaller(BeanMarshaller.create(ServiceParam.class));
		
		addMarshaller(BeanMarshaller.create(ServiceType.class));
		addMarshaller(BeanMarshaller.create(DarcServiceView.class));
		
		addMarshaller(new EndpointMarshaller());
		addMarshaller(new EndpointPairMarshaller());
	}

}
