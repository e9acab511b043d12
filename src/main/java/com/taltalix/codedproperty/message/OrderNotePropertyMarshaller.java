/*
 * Converts OrderNoteProperty beans to and from a MessageBody for the ORDERNOTE coded property
 * type. The constructor registers one stub-backed BeanMarshaller built from id, code and
 * descriptions as required names and "type" as excluded, with no default values. The collection
 * methods hand the OrderNoteProperty class to inherited overloads.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.OrderNotePropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.OrderNoteProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class OrderNotePropertyMarshaller extends
        CodedPropertyMarshaller<OrderNoteProperty> {

    /**
     * The capacity of 5 is a sizing hint only; the static block adds three names.
     */
    private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(
            5);
    private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(
            1);

    static {
        REQUIRED_PROPERTIES.add("id");
        REQUIRED_PROPERTIES.add("code");
        REQUIRED_PROPERTIES.add("descriptions");

        // The type itself is given to the superclass as ORDERNOTE, not marshalled as a bean
        // property.
        EXCLUDED_PROPERTIES.add("type");
    }

    public OrderNotePropertyMarshaller() {
        super(CodedPropertyType.ORDERNOTE);
        addMarshaller(BeanMarshaller.createWithStub(OrderNoteProperty.class,
                OrderNotePropertyStub.class, REQUIRED_PROPERTIES,
                EXCLUDED_PROPERTIES, true));
    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<OrderNoteProperty> collection) throws MessageException {
        // The class literal supplies the element type that the erased parameter cannot.
        this.marshalCollection(output, variable, collection,
                OrderNoteProperty.class);

    }

    @Override
    public Collection<OrderNoteProperty> unmarshalCollection(MessageBody input,
            String variable) throws MessageException {
        // Returns the inherited overload's collection for OrderNoteProperty elements.
        return this.unmarshalCollection(input, variable,
                OrderNoteProperty.class);
    }

}
