/*
 * Writes an endpoint into a message body as four flat entries taken from its URI, each keyed by
 * the given name plus a suffix.
 */
package com.taltalix.darc.message;

import com.taltalix.config.Endpoint;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.net.URI;

public class EndpointMarshaller extends ClassMarshallerBase<Endpoint> {

	public EndpointMarshaller() {
		super(Endpoint.class);
	}

	@Override
	public Endpoint unmarshalClass(MessageBody pBody, String pName) {
		return null;
	}

	@Override
	public void marshalClass(MessageBody pBody, String pName, Endpoint pValue) {
		URI uri = pValue.uri();
		pBody.setString(pName + ".protocol", uri.getScheme());
		pBody.setString(pName + ".host", uri.getHost());
		// URI.getPort gives -1 when the URI has no explicit port, and that value is written as is.
		pBody.setInt(pName + ".port", uri.getPort());
		pBody.setString(pName + ".context", uri.getPath());
	}
	
}
