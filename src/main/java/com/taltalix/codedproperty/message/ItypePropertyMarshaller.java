/*
 * Converts ItypeProperty beans to and from a MessageBody for the ITYPE coded property type. The
 * static block lists eight required names, five of which (the order and four id references) get
 * null defaults in the constructor. The configured stub-backed BeanMarshaller is then added to the
 * superclass. The collection methods hand the ItypeProperty class to inherited overloads.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.ItypePropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class ItypePropertyMarshaller extends
        CodedPropertyMarshaller<ItypeProperty> {

    /**
     * The capacity of 7 is only an initial size. Eight names are added, so the ArrayList grows
     * once.
     */
    private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(
            7);
    private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(
            1);

    static {
        REQUIRED_PROPERTIES.add("id");
        REQUIRED_PROPERTIES.add("code");
        REQUIRED_PROPERTIES.add("displayOrder");
        REQUIRED_PROPERTIES.add("descriptions");
        // The four names ending in Id are reference values. Each of them gets a null default in
        // the constructor.
        REQUIRED_PROPERTIES.add("categoryId");
        REQUIRED_PROPERTIES.add("physicalFormatId");
        REQUIRED_PROPERTIES.add("targetAudienceId");
        REQUIRED_PROPERTIES.add("collectionId");

        EXCLUDED_PROPERTIES.add("type");
    }

    public ItypePropertyMarshaller() {
        super(CodedPropertyType.ITYPE);
        BeanMarshaller<ItypeProperty> m = BeanMarshaller.createWithStub(
                ItypeProperty.class, ItypePropertyStub.class,
                REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true);
        // displayOrder and the four Id names default to null. id, code and descriptions are
        // required but get no default.
        m.addDefaultValue("displayOrder", null);
        m.addDefaultValue("categoryId", null);
        m.addDefaultValue("physicalFormatId", null);
        m.addDefaultValue("targetAudienceId", null);
        m.addDefaultValue("collectionId", null);
        addMarshaller(m);

    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<ItypeProperty> collection) throws MessageException {
        // The class literal replaces the element type that the type parameter loses at run time.
        this.marshalCollection(output, variable, collection,
                ItypeProperty.class);

    }

    @Override
    public Collection<ItypeProperty> unmarshalCollection(MessageBody input,
            String variable) throws MessageException {
        // Returns the collection built by the inherited overload for ItypeProperty elements.
        return this.unmarshalCollection(input, variable, ItypeProperty.class);
    }

}
