/*
 * Writes an endpoint pair into a message body by handing each present side to endpoint marshalling
 * under its own sub-prefix.
 */
package com.taltalix.darc.message;

import com.taltalix.config.Endpoint;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class EndpointPairMarshaller extends ClassMarshallerBase<Endpoint.Pair> {

	public EndpointPairMarshaller() {
		super(Endpoint.Pair.class);
	}

	@Override
	public Endpoint.Pair unmarshalClass(MessageBody pBody, String pName) {
		return null;
	}

	@Override
	public void marshalClass(MessageBody pBody, String pName, Endpoint.Pair pValue) {
		// A missing side writes no keys at all; a present clear side of a pair named pair lands
		// under pair.clear.
		if (pValue.clear().isPresent()) {
			marshal(pBody, pName+".clear", pValue.clear().get(), Endpoint.class);
		}
		if (pValue.secure().isPresent()) {
			marshal(pBody, pName+".secure", pValue.secure().get(), Endpoint.class);
		}
	}
	
}
