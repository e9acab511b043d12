/*
 * Turns a request message into a callback that copies the request's origin, service call and
 * sequence id into the MIME headers of the outgoing message. This only happens when that message
 * is SAAJ-backed; any other message type is left untouched.
 */
package com.taltalix.service.ws.client;

import com.google.common.base.Function;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageOrigin;

import javax.xml.soap.MimeHeaders;

import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.soap.saaj.SaajSoapMessage;

/**
 * Generate a request callback based on the supplied message.
 * 
 * 
 */
public class RequestCallbackGenerator implements Function<Message, WebServiceMessageCallback>
{
	@Override
	public WebServiceMessageCallback apply(final Message request)
	{
		return new WebServiceMessageCallback() {
			@Override
			public void doWithMessage(WebServiceMessage message)
			{
				if (message instanceof SaajSoapMessage)
				{
					MimeHeaders headers = ((SaajSoapMessage) message).getSaajMessage().getMimeHeaders();
					MessageOrigin origin = request.getHeader().getOrigin();

					headers.addHeader("Authorization", String.format("DS-ORIGIN %s", origin.describe()));
					// Absent callerId, user or app values become empty strings, so the header
					// always keeps three semicolon-separated fields; with only app "x" present it
					// reads ";;x".
					headers.addHeader(
						"X-III-Origin",
						String.format("%s;%s;%s", origin.callerId().or(""), origin.user().or(""), origin.app()
							.or("")));
					// The value is the service type's string form, a colon, then the method name.
					headers.addHeader(
						"X-III-ServiceCall",
						String.format(
							"%s:%s",
							request.getHeader().getServiceType(),
							request.getHeader().getMethodName()));

					// add the sequence id header when one is set
					String sequenceId = request.getHeader().getSequenceId();
					// An empty id adds no header. The id must not be null, since length() is
					// called on it.
					if (sequenceId.length() > 0)
					{
						headers.addHeader("X-III-Sequence", sequenceId);
					}
				}
			}
		};
	}
}
