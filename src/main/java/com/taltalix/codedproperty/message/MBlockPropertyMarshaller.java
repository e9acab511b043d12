/*
 * Converts MBlockProperty beans to and from a MessageBody for the MBLOCK coded property type. The
 * constructor registers one stub-backed BeanMarshaller built from the shared static lists (id,
 * code and descriptions required, "type" excluded) and sets no defaults. The collection pair
 * forwards to inherited overloads with the bean class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.MBlockPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MBlockProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class MBlockPropertyMarshaller extends
        CodedPropertyMarshaller<MBlockProperty> {

    /**
     * The capacity of 5 is a starting size; three names are stored.
     */
    private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(
            5);
    private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(
            1);

    static {
        REQUIRED_PROPERTIES.add("id");
        REQUIRED_PROPERTIES.add("code");
        REQUIRED_PROPERTIES.add("descriptions");

        // "type" is left to the superclass, which receives the MBLOCK constant.
        EXCLUDED_PROPERTIES.add("type");
    }

    public MBlockPropertyMarshaller() {
        super(CodedPropertyType.MBLOCK);
        addMarshaller(BeanMarshaller.createWithStub(MBlockProperty.class,
                MBlockPropertyStub.class, REQUIRED_PROPERTIES,
                EXCLUDED_PROPERTIES, true));
    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<MBlockProperty> collection) throws MessageException {
        // The class literal supplies the runtime element type for the inherited overload.
        this.marshalCollection(output, variable, collection, MBlockProperty.class);

    }

    @Override
    public Collection<MBlockProperty> unmarshalCollection(MessageBody input,
            String variable) throws MessageException {
        // Returns the inherited overload's collection for MBlockProperty elements.
        return this.unmarshalCollection(input, variable, MBlockProperty.class);
    }

}
