/*
 * Stores a value in a message body as a JSON string under a name and reads it back, using the
 * given Marshaller for the JSON form. When a TypeToken is given it drives unmarshalling so generic
 * targets keep their arguments; otherwise the class passed to the base class is used.
 */
package com.taltalix.ojm.message;

import com.google.gson.reflect.TypeToken;
import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.Result;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.io.StringReader;
import java.io.StringWriter;

public class JsonClassMarshaller<T> extends ClassMarshallerBase<T> {

    private final Marshaller  jsonMarshaller;
    private final TypeToken   typeToken;

    public JsonClassMarshaller( Marshaller jsonMarshaller, Class<T> valueClass ) {
        this (jsonMarshaller, valueClass, null);
    }

    public JsonClassMarshaller( Marshaller jsonMarshaller, Class<T> valueClass, TypeToken typeToken ) {
        super( valueClass );
        this.jsonMarshaller = jsonMarshaller;
        this.typeToken = typeToken;
    }

    @Override
    public T unmarshalClass( MessageBody body, String name ) throws MessageException {
        // The entry is read with an empty-string default, and any failure while parsing is
        // reported as the same MessageException.
        String jsonAsString = body.getString( name, "" );
        Result result;
        try {
            result = jsonMarshaller.unmarshalFrom( new StringReader( jsonAsString ) );
        } catch (Throwable t) {
            throw new MessageException( 106, "unmarshal failed" );
        }

        return typeToken != null ? (T) result.as( typeToken ).orNull() : result.as( getTargetClass() ).orNull();
    }

    @Override
    public void marshalClass( MessageBody body, String name, T value ) throws MessageException {

        // A null value writes nothing, so the body is left untouched.
        if (value == null) {
            return;
        }

        StringWriter writer = new StringWriter();

        try {
            jsonMarshaller.marshalTo( value, writer );
        } catch (Throwable t) {
            throw new MessageException( 106, "marshal failed" );
        }

        // The entry is set only after marshalling succeeds, so a failure leaves the body
        // unchanged.
        body.setString( name, writer.toString() );
    }

}
