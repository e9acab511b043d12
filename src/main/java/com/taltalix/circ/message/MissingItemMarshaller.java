/*
 * Serialises a MissingItem into MessageBody entries under a name prefix: the item RecordKey, an
 * optional one-character status stored as a string, an optional current status and a deleted flag.
 * Reading rebuilds it through MissingItem.Builder.
 */
package com.taltalix.circ.message;

import com.taltalix.circ.MissingItem;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class MissingItemMarshaller extends ClassMarshallerBase<MissingItem> {
    public MissingItemMarshaller() {
        super(MissingItem.class);
    }

    @Override
    public MissingItem unmarshalClass(MessageBody body, String name) {
        MissingItem.Builder builder = new MissingItem.Builder().forItem(unmarshal(body, name+".item", RecordKey.class))
            .withCurrentStatus(unmarshal(body, name+".currentStatus", String.class))
            .withDeleted(body.getBoolean(name+".deleted", false));
        String statusStr = body.getString(name+".status", "");
        // Status is a char, so only the first character of a non-empty string is used; an empty or
        // absent status leaves the builder's status unset.
        if (statusStr.length() > 0)
            builder.withStatus(statusStr.charAt(0));
        return builder.build();
    }

    @Override
    public void marshalClass(MessageBody body, String name, MissingItem mi) {
        marshal(body, name+".item", mi.itemKey());
        mi.status().ifPresent(c -> marshal(body, name+".status", c.toString()));
        mi.currentStatus().ifPresent(s -> marshal(body, name+".currentStatus", s));
        // Only true is written; on reading, an absent flag defaults to false, so both cases
        // round-trip.
        if (mi.isDeleted())
            marshal(body, name+".deleted", true);
    }
}
