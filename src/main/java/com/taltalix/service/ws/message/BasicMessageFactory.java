package com.taltalix.service.ws.message;

import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageFactory;
import com.taltalix.service.message.MessageHeader;

/**
 * A simple instance of MessageFactory.
 */
public class BasicMessageFactory
    implements MessageFactory
{
    /**
     * Constructs a message using a Message.Builder with the given header.
     *
     * @param header the message header
     * @return a valid message instance.
     */
    @Override
    public Message createRequest( MessageHeader header)
    {
        // Only the header is set here; every other part of the message is left to the builder's
        // defaults.
        return new Message.Builder().withHeader(header).build();
    }

    /**
     * Creates a MessageContext object via a factory method.
     *
     * @param request request message
     * @return a valid MessageContext object
     */
    @Override
    public MessageContext createContext( Message request )
    {
        // Delegates wholly to the MessageContext factory method, so the context is built from this
        // request alone.
        return MessageContext.Create.forRequest( request );
    }
}
