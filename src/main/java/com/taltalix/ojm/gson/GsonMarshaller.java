/*
 * Builds a Gson instance by chaining configuration functions and uses it to write objects to a
 * writer and to parse a reader into a tree. Parsing happens once in unmarshalFrom; conversion to a
 * type waits until the returned GsonResult is asked for one.
 */
package com.taltalix.ojm.gson;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.taltalix.ojm.Marshaller;

import java.io.Reader;
import java.io.Writer;
import java.util.Date;

/**
 * Marshaller adapter for features of GSON
 *
 */
public class GsonMarshaller implements Marshaller {

    public interface Builder extends Function<GsonBuilder,GsonBuilder> {}

    /**
     * Registers the Date adapter for Date and every subclass of it.
     */
    public static final Builder COMMON_BUILDER = new Builder() {
        @Override
        public GsonBuilder apply( GsonBuilder builder ) {
            return builder.registerTypeHierarchyAdapter( Date.class, new DateTypeAdapter() );
        }
    };

    private final Gson gson;

    public static GsonMarshaller buildUsing( Function<GsonBuilder,GsonBuilder>... assemblers ) {
        GsonBuilder builder = new GsonBuilder();
        // Assemblers run in the given order, each getting the builder the previous one returned;
        // with none, a default Gson is built.
        for (Function<GsonBuilder,GsonBuilder> assembler : assemblers) {
            builder = assembler.apply( builder );
        }
        return new GsonMarshaller( builder.create() );
    }

    GsonMarshaller( Gson gson ) {
        Preconditions.checkArgument( gson != null, "Gson must be specified" );
        this.gson = gson;
    }

    @Override
    public void marshalTo( Object obj, Writer writer ) {
        Preconditions.checkArgument( writer != null, "writer must be specified" );
        this.gson.toJson( obj, writer );
    }

    @Override
    public GsonResult unmarshalFrom( Reader reader ) {
        Preconditions.checkArgument( reader != null, "reader must be specified" );
        return new GsonResult( gson, new JsonParser().parse( reader ) );
    }

}
