/*
 * Provides one Gson configuration shared by the message classes: the common Date handling plus
 * adapters for message bodies, origins, service calls and call sequences, each registered for the
 * type and its subtypes.
 */
package com.taltalix.ojm.message;

import com.google.gson.GsonBuilder;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageOrigin;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallSequence;

/**
 * A gson MessageBody marshaller factory
 *
 */
public interface Marshalling {

    public static final GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder() {
        @Override
        public GsonBuilder apply( GsonBuilder builder ) {

            // COMMON_BUILDER runs first, so the Date adapter is in place before the message
            // adapters are added; the same builder is returned for further chaining.
            return GsonMarshaller.COMMON_BUILDER.apply( builder )
                                    .registerTypeHierarchyAdapter( MessageBody.class, new MessageBodyTypeAdapter() )
                                    .registerTypeHierarchyAdapter( MessageOrigin.class, new MessageOriginTypeAdapter() )
                                    .registerTypeHierarchyAdapter( ServiceCall.class, new ServiceCallTypeAdapter() )
                                    .registerTypeHierarchyAdapter( ServiceCallSequence.class, new ServiceCallSequenceTypeAdapter() );
        }
    };

}
