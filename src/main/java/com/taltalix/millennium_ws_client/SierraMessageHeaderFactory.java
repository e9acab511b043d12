/*
 * Builds message headers for service calls. Each header registers a traced message named
 * "<lowercased service type>:<method>" and takes its sequence id from that message, its origin
 * from a shared origin supplier, and the traced message itself as its trace.
 */
package com.taltalix.millennium_ws_client;

import com.taltalix.md.ConversationTracer;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.MessageHeader;

public class SierraMessageHeaderFactory implements MessageHeader.Factory {

    private MessageOriginSupplier originSupplier = MessageOriginSupplier.instance();

    @Override
    public void useOriginId(String s) {
        // Changes the origin that every header built afterwards carries.
        originSupplier.useOriginId(s);
    }

    @Override
    public MessageHeader newHeader(ServiceType st, String methodName) {

        ConversationTracer.Message tracedMessage =
                ConversationTracer.Get.mine().newMessageNamed(st.name().toLowerCase() +
                        ':' + methodName);

        return new MessageHeader.Builder()
                .forServiceType(st)
                .forMethodNamed(methodName)
                .from(originSupplier.get())
                .withSequenceId(tracedMessage.getSequenceId())
                .withTrace(tracedMessage)
                .build();
    }
}
