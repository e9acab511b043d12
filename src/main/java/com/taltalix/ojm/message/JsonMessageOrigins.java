/*
 * Renders a MessageOrigin as indented JSON through a Gson that is built once, on first use, with
 * the message adapters, so the origin adapter's member layout applies.
 */
package com.taltalix.ojm.message;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltalix.service.message.MessageOrigin;

public class JsonMessageOrigins {

    private static final Supplier<Gson> gsonSupplier = Suppliers.memoize( new Supplier<Gson>() {
        @Override
        public Gson get() {
            return Marshalling.BUILDER.apply( new GsonBuilder() ).setPrettyPrinting().create();
        }
    } );

    public static String asJson( MessageOrigin origin ) {
        return gsonSupplier.get().toJson( origin, MessageOrigin.class );
    }

}
