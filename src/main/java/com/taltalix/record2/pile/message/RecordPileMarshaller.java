/*
 * Maps a RecordPile to and from string fields of a message body, each key being the caller's
 * prefix plus ".name" or ".description"; unmarshalling reads back the fields that marshalling
 * writes.
 */
package com.taltalix.record2.pile.message;

import com.taltalix.record2.RecordPile;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class RecordPileMarshaller extends ClassMarshallerBase<RecordPile> {

    public RecordPileMarshaller() {
        super(RecordPile.class);
    }

    @Override
    public RecordPile unmarshalClass(MessageBody body, String prefix) throws MessageException {
        String name = body.getString(prefix + ".name", null);
        // A missing name field means no pile was written under this prefix, so null is returned
        // rather than a pile.
        if (name == null) {
            return null;
        }
        return new RecordPile.Builder()
                .withName(name)
                .withDescription(body.getString(prefix + ".description", null))
                .build();
    }

    @Override
    public void marshalClass(MessageBody body, String prefix, RecordPile pile) throws MessageException {
        body.setString(prefix + ".name", pile.name());

        // An absent description writes no field, so unmarshalling later passes the null default to
        // the builder.
        if (pile.description().isPresent()) {
            body.setString(prefix + ".description", pile.description().get());
        }
    }
}
