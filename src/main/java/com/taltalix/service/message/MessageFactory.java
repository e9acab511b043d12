/*
 * Creates request messages from headers, and contexts around requests.
 */
package com.taltalix.service.message;

public interface MessageFactory
{
	public Message createRequest(MessageHeader header);
	public MessageContext createContext(Message request);
}
