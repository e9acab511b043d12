/*
 * Maps a MessageOrigin to a flat JSON object with fixed members plus an optional ext object of
 * extra properties, and rebuilds it through MessageOrigin's builder. Absent fields are left out
 * when writing and handed to the builder as null when reading.
 */
package com.taltalix.ojm.message;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.service.message.MessageOrigin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A TypeAdapter for {@link MessageOrigin} objects
 *
 */
public class MessageOriginTypeAdapter extends AbstractTypeAdapter<MessageOrigin> {

    @Override
    protected void marshalTo( MessageOrigin origin, Serializer serializer ) {

        if (origin == null) {
            return;
        }

        serializer.addIfPresent( "id", origin.id() );
        serializer.addIfPresent( "machine", origin.machine() );
        serializer.addIfPresent( "process", origin.process() );
        serializer.addIfPresent( "pid", origin.pid() );
        serializer.addIfPresent( "caller", origin.callerId() );
        serializer.addIfPresent( "app", origin.app() );
        serializer.addIfPresent( "user", origin.user() );
        serializer.addIfPresent( "statGroup", origin.statGroup() );

        // Property names are copied into a list so they can be sorted, which keeps the member
        // order of ext stable from one run to the next.
        List<String> propertyNames = Lists.newArrayList( origin.propertyNames() );

        // With no extra properties the ext member is left out rather than written as an empty
        // object.
        if (!propertyNames.isEmpty()) {

            JsonObject json = new JsonObject();

            // The nested serializer writes into the new object but shares the outer context.
            Serializer extSerializer = serializer.copyUsing( json );

            Collections.sort( propertyNames );

            for (String name : propertyNames) {
                extSerializer.addIfPresent( name, origin.property( name ) );
            }

            serializer.add( "ext", json );
        }
    }

    @Override
    protected MessageOrigin unmarshalFrom( Deserializer json ) {

        // Missing or null members become null builder arguments; pid is read as Integer, so a
        // non-integer value there makes Gson throw.
        MessageOrigin.Builder builder = MessageOrigin.builder()
                                    .forId( json.objectNamed( "id", String.class ).orNull() )
                                    .fromMachine( json.objectNamed( "machine", String.class ).orNull() )
                                    .fromProcess( json.objectNamed( "process", String.class ).orNull() )
                                    .withPid( json.objectNamed( "pid", Integer.class ).orNull() )
                                    .fromCaller( json.objectNamed( "caller", String.class ).orNull() )
                                    .fromApp( json.objectNamed( "app", String.class ).orNull() )
                                    .fromUser( json.objectNamed( "user", String.class ).orNull() )
                                    .fromStatGroup( json.objectNamed( "statGroup", String.class ).orNull() );

        Map<String, String> extProperties = json.mapNamed( "ext", String.class ).orNull();

        // Each ext entry becomes a builder property, and entries whose values read as null are
        // passed on as null.
        if (extProperties != null) {
            for (String name : extProperties.keySet()) {
                builder.withProperty( name, extProperties.get( name ) );
            }
        }

        return builder.build();
    }

}
