/*
 * Writes and reads a stream of ServiceCallSequence objects as one top-level JSON array in UTF-8,
 * one element per sequence, using a shared Gson built on first use with the message adapters.
 */
package com.taltalix.ojm.message;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.taltalix.service.message.ServiceCallSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class JsonServiceCalls {

    private static final Supplier<Gson> gsonSupplier = Suppliers.memoize( new Supplier<Gson>() {
        @Override
        public Gson get() {
            return Marshalling.BUILDER.apply( new GsonBuilder() ).setPrettyPrinting().create();
        }
    } );

    public static void writeTo( Iterable<ServiceCallSequence> sequences, OutputStream out ) throws IOException {

        // Output is UTF-8 indented by two spaces, and each sequence is streamed into the open
        // array rather than collected first.
        JsonWriter writer = new JsonWriter( new OutputStreamWriter( out, "UTF-8" ) );
        writer.setIndent( "  " );

        writer.beginArray();

        Gson gson = gsonSupplier.get();

        for (ServiceCallSequence sequence : sequences) {
            gson.toJson( sequence, ServiceCallSequence.class, writer );
        }

        writer.endArray();

        // Closing the JsonWriter flushes buffered output and also closes the given stream.
        writer.close();
    }

    public static Iterable<ServiceCallSequence> readFrom( InputStream in ) throws IOException {

        JsonReader reader = new JsonReader( new InputStreamReader( in, "UTF-8" ) );
        try {
        reader.beginArray();

        Gson gson = gsonSupplier.get();

        List<ServiceCallSequence> sequences = Lists.newArrayList();

        while (reader.hasNext()) {
            ServiceCallSequence sequence = gson.fromJson( reader, ServiceCallSequence.class );
            // Elements that convert to null, such as a sequence without calls, are skipped.
            if (sequence != null) {
                sequences.add( sequence );
            }
        }

        reader.endArray();

        return sequences;
        } finally {
            // The reader, and with it the input stream, is closed whether reading succeeds or
            // fails.
            reader.close();
        }
    }

}
