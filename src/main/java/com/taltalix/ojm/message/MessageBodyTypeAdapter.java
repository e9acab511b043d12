/*
 * Writes each key of a message body as a JSON member and reads a JSON object back into a new body
 * through the flattened map that asMap produces.
 */
package com.taltalix.ojm.message;

import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.service.message.MessageBody;

/**
 * A TypeAdapter for a MessageBody
 *
 * @see MessageBody
 *
 */
public class MessageBodyTypeAdapter extends AbstractTypeAdapter<MessageBody> {

    @Override
    protected void marshalTo( MessageBody body, Serializer json ) {
        if (body == null) {
            return;
        }
        for (String key : body.getKeys()) {
            json.add( key, body.getValue( key ) );
        }
    }

    @Override
    protected MessageBody unmarshalFrom( Deserializer json ) {
        return JsonMessageBody.from( json.asMap() );
    }

}
