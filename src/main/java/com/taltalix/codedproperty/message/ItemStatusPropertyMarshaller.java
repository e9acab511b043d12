/*
 * Converts ItemStatusProperty beans to and from a MessageBody for the ITEM_STATUS coded property
 * type. At load time the static block fills the required list with id, code and descriptions and
 * the excluded list with "type". Each constructor call then builds a stub-backed BeanMarshaller
 * from those shared lists and registers it without defaults. The collection overrides forward to
 * inherited overloads with the bean class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.ItemStatusPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItemStatusProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class ItemStatusPropertyMarshaller extends
        CodedPropertyMarshaller<ItemStatusProperty> {

    /**
     * The capacity of 5 exceeds the three names added; ArrayList treats it as an initial size
     * only.
     */
    private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(
            5);
    private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(
            1);

    static {
        REQUIRED_PROPERTIES.add("id");
        REQUIRED_PROPERTIES.add("code");
        REQUIRED_PROPERTIES.add("descriptions");

        // "type" is excluded; the ITEM_STATUS type is supplied through the superclass constructor
        // instead.
        EXCLUDED_PROPERTIES.add("type");
    }

    public ItemStatusPropertyMarshaller() {
        super(CodedPropertyType.ITEM_STATUS);
        addMarshaller(BeanMarshaller.createWithStub(ItemStatusProperty.class,
                ItemStatusPropertyStub.class, REQUIRED_PROPERTIES,
                EXCLUDED_PROPERTIES, true));
    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<ItemStatusProperty> collection) throws MessageException {
        // Forwards with the class literal, because the generic element type is not available at
        // run time.
        this.marshalCollection(output, variable, collection,
                ItemStatusProperty.class);

    }

    @Override
    public Collection<ItemStatusProperty> unmarshalCollection(
            MessageBody input, String variable) throws MessageException {
        // The result is the collection built by the inherited overload for ItemStatusProperty
        // elements.
        return this.unmarshalCollection(input, variable,
                ItemStatusProperty.class);
    }

}
