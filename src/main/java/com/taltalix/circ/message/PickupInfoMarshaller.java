/*
 * Converts a PickupInfo to and from MessageBody entries under a name prefix: the item RecordKey,
 * nested through the base marshaller, plus a plain description string.
 */
package com.taltalix.circ.message;

import com.taltalix.circ.PickupInfo;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class PickupInfoMarshaller extends ClassMarshallerBase<PickupInfo> {
    public PickupInfoMarshaller() {
        super(PickupInfo.class);
    }

    @Override
    public PickupInfo unmarshalClass(MessageBody body, String name) {
        RecordKey itemKey = unmarshal(body, name+".item", RecordKey.class);
        // Without an item key no PickupInfo can be built, so null is returned; a missing
        // description becomes an empty string.
        return (itemKey == null) ? null
            : new PickupInfo(itemKey, body.getString(name+".description", ""));
    }

    @Override
    public void marshalClass(MessageBody body, String name, PickupInfo pi) {
        marshal(body, name+".item", pi.itemKey());
        body.setString(name+".description", pi.description());
    }

}
