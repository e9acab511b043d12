/*
 * Stores a value under one string field of a message body as gzip-compressed JSON, Base64-encoded.
 * marshalClass writes the JSON through a gzip stream into memory and stores the Base64 text of the
 * bytes. unmarshalClass looks at the first non-blank character to tell plain JSON from squeezed
 * text and decodes only the latter. Either way the text goes to the same JSON marshaller, and any
 * failure becomes a MessageException with code 106.
 */
package com.taltalix.ojm.message;

import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.Result;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stores a value under one field of a message body as its JSON form squeezed (gzip, then
 * Base64), for values whose JSON is large. Plain JSON in the field is read as well.
 */
public class SqueezingJsonClassMarshaller<T> extends ClassMarshallerBase<T> {

    private final Marshaller jsonMarshaller;

    public SqueezingJsonClassMarshaller( Marshaller jsonMarshaller, Class<T> valueClass ) {
        super( valueClass );
        this.jsonMarshaller = jsonMarshaller;
    }

    @Override
    public T unmarshalClass( MessageBody body, String name ) throws MessageException {
        // A missing field is read as an empty document.
        String squeezed = body.getString( name, "" );
        Result result;
        try {
            String trimmed = squeezed.trim();
            Reader reader;
            // The Base64 alphabet has no '{' or '[', so squeezed text is never taken for plain
            // JSON. A blank field reaches the JSON marshaller as an empty reader.
            if (trimmed.length() == 0 || trimmed.startsWith( "{" ) || trimmed.startsWith( "[" )) {
                reader = new StringReader( squeezed );
            } else {
                // The trimmed text is decoded because the basic Base64 decoder rejects any
                // character outside its alphabet, surrounding white space included.
                byte[] zipped = Base64.getDecoder().decode( trimmed );
                reader = new InputStreamReader( new GZIPInputStream( new ByteArrayInputStream( zipped ) ), StandardCharsets.UTF_8 );
            }
            result = jsonMarshaller.unmarshalFrom( reader );
        } catch (Throwable t) {
            throw new MessageException( 106, "unmarshal failed" );
        }
        return result.as( getTargetClass() ).orNull();
    }

    @Override
    public void marshalClass( MessageBody body, String name, T value ) throws MessageException {
        // A null value leaves the field unset.
        if (value == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Writer writer = new OutputStreamWriter( new GZIPOutputStream( bytes ), StandardCharsets.UTF_8 );
            jsonMarshaller.marshalTo( value, writer );
            // Closing finishes the gzip stream and writes its trailer; the bytes read below would
            // be incomplete without it.
            writer.close();
        } catch (Throwable t) {
            throw new MessageException( 106, "marshal failed" );
        }
        body.setString( name, Base64.getEncoder().encodeToString( bytes.toByteArray() ) );
    }
}
