/*
 * Writes a ServiceCallSequence as received, async and calls members and rebuilds one from them,
 * treating calls as required.
 */
package com.taltalix.ojm.message;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallSequence;

import java.util.Date;

public class ServiceCallSequenceTypeAdapter extends AbstractTypeAdapter<ServiceCallSequence> {

    @Override
    protected void marshalTo( ServiceCallSequence sequence, Serializer serializer ) {

        if (sequence == null) {
            return;
        }

        serializer.add( "received", sequence.receivedAt() );
        serializer.add( "async", sequence.prefersAsync() );
        serializer.add( "calls", sequence.calls() );
    }

    @Override
    protected ServiceCallSequence unmarshalFrom( Deserializer deserializer ) {
        
        // A calls member that is missing or not an array makes the whole sequence null, which
        // JsonServiceCalls.readFrom then skips.
        Optional<Iterable<ServiceCall>> ifCalls = deserializer.listNamed( "calls", ServiceCall.class );
        
        if (ifCalls.isPresent()) {
            
            // A missing received time gives null, and a missing async flag defaults to false.
            return ServiceCallSequence.builder().of( ifCalls.get() )
                                        .receivedAt( deserializer.objectNamed( "received", Date.class ).orNull() )
                                        .preferringAsync( deserializer.objectNamed( "async", Boolean.class ).or( false ) )
                                        .build();            
        } else {
            // invalid sequence without calls
            return null;
        }
    }
}
