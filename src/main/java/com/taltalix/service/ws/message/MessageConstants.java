package com.taltalix.service.ws.message;

/**
 * Constants used to create the XML stream for the message.
 */
public interface MessageConstants
{
    /** The namespace URI for all messages. */
    String NAMESPACE_URI                = "http://www.vendor.example/service/message";

    /** Local name for message. */
    String REQUEST_LOCAL_NAME           = "messageRequest";
    /** Local name for a list of messages. */
    String REQUESTS_LOCAL_NAME          = "messageRequests";
    /** Local name for response. */
    String RESPONSE_LOCAL_NAME          = "messageResponse";
}
