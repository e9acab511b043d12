package com.taltalix.service.ws.message;

import com.taltalix.service.ServiceException;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageDispatcher;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.MessageFault;
import com.taltalix.service.message.MessageHeader;
import com.taltalix.service.message.MessageType;
import com.taltalix.service.message.MessageUtils;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallSequence;

import org.apache.log4j.Logger;
import org.springframework.ws.server.endpoint.AbstractMarshallingPayloadEndpoint;

/**
 * Receives the SOAP payload of a data-service request: a {@code messageRequest} is unmarshalled
 * with {@link MessageMarshaller}, handed to the dispatcher and its reply marshalled back; a
 * {@code messageRequests} sequence is handed to the dispatcher as a whole. An exception comes back
 * as the reply's fault, with its stack trace in the body.
 */
public class MessageReceiverEndpoint extends AbstractMarshallingPayloadEndpoint {

    private static final Logger logger = Logger.getLogger(MessageReceiverEndpoint.class);

    private final MessageDispatcher dispatcher;

    public MessageReceiverEndpoint(MessageDispatcher dispatcher) {
        super(new MessageMarshaller());
        this.dispatcher = dispatcher;
    }

    @Override
    protected Object invokeInternal(Object requestObject) throws Exception {
        if (requestObject instanceof ServiceCallSequence) {
            dispatcher.invokeSequence((ServiceCallSequence) requestObject);
            return null;
        }
        Message request = (Message) requestObject;
        try {
            return dispatcher.invoke(ServiceCall.from(request));
        }
        catch (Throwable t) {
            logger.debug("request failed", t);
            MessageHeader header = request.getHeader();
            Message response = new Message.Builder()
                .withHeader(new MessageHeader.Builder()
                    .forMessageType(MessageType.RESPONSE)
                    .forServiceType(header.getServiceType())
                    .forMethodNamed(header.getMethodName())
                    .build())
                .build();
            int errorCode = (t instanceof ServiceException)
                ? ((ServiceException) t).getErrorCode() : MessageException.GENERIC_EXCEPTION;
            response.setFault(new MessageFault.Builder()
                .withErrorCode(errorCode)
                .withErrorMessage(String.valueOf(t.getMessage()))
                .build());
            MessageUtils.setThrowable(response, t);
            return response;
        }
    }
}
