/*
 * Converts LanguageProperty beans to and from a MessageBody for the LANGUAGE coded property type.
 * The static block fills two shared lists: four required names and the excluded "type". The
 * constructor builds a stub-backed BeanMarshaller from them, gives "public" a default of false and
 * registers it. The collection overrides delegate with the LanguageProperty class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.LanguagePropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.LanguageProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class LanguagePropertyMarshaller extends
        CodedPropertyMarshaller<LanguageProperty> {

    /**
     * The capacity of 3 is an initial size only. Four names are added, and the ArrayList grows as
     * needed.
     */
    private static Collection<String> REQUIRED_PROPETIES = new ArrayList<String>(
            3);
    private static Collection<String> EXCLUDED_PROPETIES = new ArrayList<String>(
            1);

    static {
        REQUIRED_PROPETIES.add("id");
        REQUIRED_PROPETIES.add("code");
        REQUIRED_PROPETIES.add("descriptions");
        // "public" is the one name beyond id, code and descriptions, and it is the only one that
        // gets a default below.
        REQUIRED_PROPETIES.add("public");

        EXCLUDED_PROPETIES.add("type");
    }

    public LanguagePropertyMarshaller() {
        super(CodedPropertyType.LANGUAGE);
        BeanMarshaller<LanguageProperty> m = BeanMarshaller.createWithStub(
                LanguageProperty.class, LanguagePropertyStub.class,
                REQUIRED_PROPETIES, EXCLUDED_PROPETIES, true);
        // The default here is false rather than the null used for optional names in several
        // sibling marshallers.
        m.addDefaultValue("public", false);
        addMarshaller(m);

    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<LanguageProperty> collection) throws MessageException {
        // Passes LanguageProperty as the element class, which erasure would otherwise hide.
        this.marshalCollection(output, variable, collection,
                LanguageProperty.class);

    }

    @Override
    public Collection<LanguageProperty> unmarshalCollection(MessageBody input,
            String variable) throws MessageException {
        // Returns the collection that the inherited overload reads for LanguageProperty elements.
        return this.unmarshalCollection(input, variable, LanguageProperty.class);
    }

}
