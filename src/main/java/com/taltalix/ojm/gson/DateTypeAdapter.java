/*
 * Stores a Date as its count of milliseconds since the epoch and rebuilds it from that number;
 * only JSON primitives are read back, and any other element gives null.
 */
package com.taltalix.ojm.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public final JsonElement serialize( Date value, Type typeOfSrc, JsonSerializationContext context ) {
        return new JsonPrimitive( value.getTime() );
    }

    @Override
    public final Date deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {
        if (!json.isJsonPrimitive()) {
            return null;
        }
        // A numeric string such as "1500" also parses, while text like "true" makes getAsLong
        // throw.
        return new Date( json.getAsLong() );
    }

}
