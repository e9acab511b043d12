/*
 * Holds a parsed JSON tree together with the Gson that parsed it and converts the tree anew on
 * each call, so one result can be read as several types.
 */
package com.taltalix.ojm.gson;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.taltalix.ojm.Result;

/**
 * Gson based implementation of Result
 *
 */
class GsonResult implements Result {

    private final Gson        gson;
    private final JsonElement root;

    GsonResult( Gson gson, JsonElement root ) {
        Preconditions.checkArgument( gson != null, "Gson must be specified" );
        Preconditions.checkArgument( root != null, "JSON must be specified" );
        this.gson = gson;
        this.root = root;
    }

    @Override
    public <T> Optional<T> as( Class<T> valueClass ) {
        Preconditions.checkArgument( valueClass != null, "value class must be specified" );
        // A tree that converts to null, such as JSON null, becomes absent rather than an error.
        return Optional.fromNullable( gson.<T> fromJson( root, valueClass ) );
    }

    @Override
    public <T> Optional<T> as( TypeToken<T> typeToken ) {
        Preconditions.checkArgument( typeToken != null, "type token must be specified" );
        // The TypeToken keeps generic arguments, e.g. new TypeToken<List<String>>(){} yields a
        // List of String rather than raw elements.
        return Optional.fromNullable( gson.<T> fromJson( root, typeToken.getType() ) );
    }

    @Override
    public <T> Iterable<T> asListOf( Class<T> valueClass ) {

        Preconditions.checkArgument( valueClass != null, "value class must be specified" );

        ImmutableList.Builder<T> builder = ImmutableList.builder();

        // An array gives one item per element that converts to non-null; any other root is treated
        // as a one-item list, so a single object and [object] read the same.
        if (root.isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray()) {
                T value = gson.<T> fromJson( element, valueClass );
                if (value != null) {
                    builder.add( value );
                }
            }
        } else {
            // A root that converts to null gives an empty list rather than a list holding null.
            T value = gson.<T> fromJson( root, valueClass );
            if (value != null) {
                builder.add( value );
            }
        }

        return builder.build();
    }

}
