/*
 * Maps an ItemBlock to and from three MessageBody entries under a name prefix: the type's id
 * string, the key and the int limit.
 */
package com.taltalix.circ.message;

import com.taltalix.circ.ItemBlock;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class ItemBlockMarshaller extends ClassMarshallerBase<ItemBlock> {
    public ItemBlockMarshaller() {
        super(ItemBlock.class);
    }

    @Override
    public ItemBlock unmarshalClass(MessageBody body, String name) {
        // An empty or unrecognised type id makes forId yield no type, so null is returned; a
        // missing key or limit falls back to "" or 0.
        return ItemBlock.Type.forId(body.getString(name+".type",  "")).map(
            t -> new ItemBlock(t, body.getString(name+".key", ""), body.getInt(name+".limit", 0)))
            .orElse(null);
    }

    @Override
    public void marshalClass(MessageBody body, String name, ItemBlock block) {
        body.setString(name+".type", block.type().id());
        body.setString(name+".key", block.key());
        body.setInt(name+".limit", block.limit());
    }
}
