/*
 * Converts ItypePropertyCategory beans to and from a MessageBody for the ITYPE_CATEGORY category
 * type. This class declares no name lists: REQUIRED_PROPERTIES and EXCLUDED_PROPERTIES resolve to
 * members of its supertypes. It overrides single-object marshal and unmarshal as well as the
 * collection pair. Each override delegates to an inherited overload, passing the
 * ItypePropertyCategory class literal.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.ItypePropertyCategoryStub;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.ItypePropertyCategory;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.Collection;

public class ItypePropertyCategoryMarshaller extends
        CodedPropertyCategoryMarshaller<ItypePropertyCategory> {

    public ItypePropertyCategoryMarshaller() {
        super(CodedPropertyCategoryType.ITYPE_CATEGORY);

        // The required and excluded name lists used here are inherited, so a change to them in a
        // supertype also changes this marshaller.
        BeanMarshaller<ItypePropertyCategory> m = BeanMarshaller
                .createWithStub(ItypePropertyCategory.class,
                        ItypePropertyCategoryStub.class, REQUIRED_PROPERTIES,
                        EXCLUDED_PROPERTIES, true);
        // id gets a default of 0, not null; this is the only default registered here.
        m.addDefaultValue("id", 0);
        addMarshaller(m);

    }

    @Override
    public void marshal(MessageBody output, String variable,
            ItypePropertyCategory object) throws MessageException {
        // The single-object override passes the class literal so the inherited overload knows the
        // concrete bean type.
        this.marshal(output, variable, object, ItypePropertyCategory.class);
    }

    @Override
    public ItypePropertyCategory unmarshal(MessageBody input, String variable)
            throws MessageException {
        // Returns the bean that the inherited overload reads from the variable, typed through the
        // class argument.
        return this.unmarshal(input, variable, ItypePropertyCategory.class);
    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<ItypePropertyCategory> collection)
            throws MessageException {
        // Supplies the element class that generic erasure hides at run time.
        this.marshalCollection(output, variable, collection,
                ItypePropertyCategory.class);

    }

    @Override
    public Collection<ItypePropertyCategory> unmarshalCollection(
            MessageBody input, String variable) throws MessageException {
        // Returns the inherited overload's collection for ItypePropertyCategory elements.
        return this.unmarshalCollection(input, variable,
                ItypePropertyCategory.class);
    }
}
