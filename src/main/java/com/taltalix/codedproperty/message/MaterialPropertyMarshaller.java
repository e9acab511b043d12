/*
 * Converts MaterialProperty beans to and from a MessageBody for the MATERIAL coded property type.
 * The constructor registers three bean marshallers on this instance, in order: a stub-backed one
 * for MaterialProperty built from the static lists, then plain ones for MaterialPropertyName and
 * IIILanguage. The first gets defaults for five properties, and materialPropertyFacets is also
 * marked as a collection property. The collection overrides pass the MaterialProperty class to
 * inherited overloads.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.MaterialPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyName;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.translation.IIILanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class MaterialPropertyMarshaller extends
        CodedPropertyMarshaller<MaterialProperty> {

    /**
     * The capacity of 8 matches the eight names the static block adds.
     */
    private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(
            8);
    private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(
            1);

    static {
        REQUIRED_PROPERTIES.add("id");
        REQUIRED_PROPERTIES.add("code");
        REQUIRED_PROPERTIES.add("displayOrder");
        REQUIRED_PROPERTIES.add("descriptions");
        REQUIRED_PROPERTIES.add("categoryId");
        REQUIRED_PROPERTIES.add("public");
        REQUIRED_PROPERTIES.add("physicalFormatId");
        // materialPropertyFacets is the only listed name that is also registered as a collection
        // property.
        REQUIRED_PROPERTIES.add("materialPropertyFacets");

        EXCLUDED_PROPERTIES.add("type");
    }

    public MaterialPropertyMarshaller() {
        super(CodedPropertyType.MATERIAL);
        BeanMarshaller<MaterialProperty> m = BeanMarshaller.createWithStub(
                MaterialProperty.class, MaterialPropertyStub.class,
                REQUIRED_PROPERTIES, EXCLUDED_PROPERTIES, true);
        // Three names get null defaults, "public" gets false, and materialPropertyFacets gets an
        // empty set. id, code and descriptions get none.
        m.addDefaultValue("displayOrder", null);
        m.addDefaultValue("categoryId", null);
        m.addDefaultValue("physicalFormatId", null);
        m.addDefaultValue("public", false);
        // Collections.emptySet() returns one shared, immutable set, so this default cannot be
        // added to in place.
        m.addDefaultValue("materialPropertyFacets", Collections.emptySet());
        // Declares materialPropertyFacets as a collection-valued property, matching the set given
        // as its default.
        m.addCollectionProperty("materialPropertyFacets");
        this.addMarshaller(m);

        // Built with plain create, with no stub and no name lists. It is registered on this same
        // instance next to the MaterialProperty marshaller.
        BeanMarshaller<MaterialPropertyName> materialPropertyNameMarshaller = BeanMarshaller
                .create(MaterialPropertyName.class);
        addMarshaller(materialPropertyNameMarshaller);

        // A third marshaller, for IIILanguage, again built without a stub or name lists.
        BeanMarshaller<IIILanguage> languageMarshaller = BeanMarshaller
                .create(IIILanguage.class);
        addMarshaller(languageMarshaller);
    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<MaterialProperty> collection) throws MessageException {
        // The class literal gives the inherited overload the element type that the type parameter
        // loses at run time.
        this.marshalCollection(output, variable, collection,
                MaterialProperty.class);

    }

    @Override
    public Collection<MaterialProperty> unmarshalCollection(MessageBody input,
            String variable) throws MessageException {
        // Returns the inherited overload's collection for MaterialProperty elements.
        return this.unmarshalCollection(input, variable, MaterialProperty.class);
    }

}
