package com.taltalix.service.ws.message;

import com.taltalix.service.message.MessageBodyImpl;

/**
 * A distinct, no function, implementation of MessageBody.
 */
class BasicMessageBody
    extends MessageBodyImpl
    {
    }
