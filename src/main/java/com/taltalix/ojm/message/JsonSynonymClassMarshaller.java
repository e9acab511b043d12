/*
 * Stores a value in a message body through a JSON-friendly substitute type: writing converts the
 * value with fromSynonym and marshals the result as JSON, and reading parses the JSON as the JSON
 * class and maps it back with toSynonym.
 */
package com.taltalix.ojm.message;

import com.google.common.base.Function;
import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.Result;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.io.StringReader;
import java.io.StringWriter;

public class JsonSynonymClassMarshaller<J, S> extends ClassMarshallerBase<S> {

    private final Class<J>      jsonClass;
    private final Marshaller    jsonMarshaller;
    private final Function<J,S> toSynonym;
    private final Function<S,J> fromSynonym;

    public JsonSynonymClassMarshaller( Marshaller jsonMarshaller, Class<J> jsonClass, Class<S> synonymClass, Function<J,S> toSynonym, Function<S,J> fromSynonym ) {
        super( synonymClass );
        this.jsonMarshaller = jsonMarshaller;
        this.jsonClass = jsonClass;
        this.toSynonym = toSynonym;
        this.fromSynonym = fromSynonym;
    }

    @Override
    public S unmarshalClass( MessageBody body, String name ) throws MessageException {
        Result result;
        String jsonAsString = body.getString( name, "" );
        try {
            result = jsonMarshaller.unmarshalFrom( new StringReader( jsonAsString ) );
        } catch (Throwable t) {
            throw new MessageException( 106, "unmarshal failed" );
        }
        // If the JSON converts to null, toSynonym is not applied and null is returned; toSynonym
        // must not return null, since Optional.transform rejects that.
        return result.as( jsonClass ).transform( toSynonym ).orNull();
    }

    @Override
    public void marshalClass( MessageBody body, String name, S synonym ) throws MessageException {

        // A null value writes nothing, so fromSynonym never receives null.
        if (synonym == null) {
            return;
        }

        StringWriter writer = new StringWriter();

        try {
            // Failures inside fromSynonym are caught here too and reported as a marshal failure.
            jsonMarshaller.marshalTo( fromSynonym.apply( synonym ), writer );
        } catch (Throwable t) {
            throw new MessageException( 106, "marshal failed" );
        }

        body.setString( name, writer.toString() );
    }

}
