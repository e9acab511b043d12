package com.taltalix.service.ws.client;

import com.taltalix.service.message.Message;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.client.core.WebServiceMessageExtractor;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.support.MarshallingUtils;

/**
 * Web service template whose send/receive takes a callback for the request and one for the
 * response: the request callback runs after the payload is marshalled, the response callback
 * runs before the response is unmarshalled.
 */
public class CompleteCallbackServiceTemplate extends WebServiceTemplate
{
	/**
	 * Marshals the payload, sends it to the URI and unmarshals the response.
	 *
	 * @param uri the URI.
	 * @param requestPayload the payload of the message to marshal to the webservice.
	 * @param requestCallback callback for manipulating the request message, can be <code>null</code>.
	 * @param responseCallback callback for manipulating the response message, can be <code>null</code>.
	 * @return the unmarshalled payload of the response message.
	 */
	public Message marshalSendAndReceive(String uri, final Object requestPayload,
		final WebServiceMessageCallback requestCallback, final WebServiceMessageCallback responseCallback)
	{
		if (getMarshaller() == null)
		{
			throw new IllegalStateException("No marshaller registered. Check configuration of WebServiceTemplate.");
		}
		if (getUnmarshaller() == null)
		{
			throw new IllegalStateException("No unmarshaller registered. Check configuration of WebServiceTemplate.");
		}
		return (Message) sendAndReceive(uri, new WebServiceMessageCallback()
		{
			public void doWithMessage(WebServiceMessage request) throws IOException, TransformerException
			{
				MarshallingUtils.marshal(getMarshaller(), requestPayload, request);
				if (requestCallback != null)
				{
					requestCallback.doWithMessage(request);
				}
			}
		}, new WebServiceMessageExtractor<Object>()
		{
			public Object extractData(WebServiceMessage response) throws IOException, TransformerException
			{
				if (responseCallback != null)
				{
					responseCallback.doWithMessage(response);
				}
				return MarshallingUtils.unmarshal(getUnmarshaller(), response);
			}
		});
	}
}
