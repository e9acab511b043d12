/*
 * Converts MaterialPropertyCategory beans to and from a MessageBody for the MATERIAL_CATEGORY
 * category type. The required and excluded name lists come from its supertypes. The constructor
 * adds defaults for displayOrder and defaultCategory before registering the stub-backed
 * BeanMarshaller. All four overrides, single and collection, delegate to inherited overloads with
 * the MaterialPropertyCategory class literal.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.MaterialPropertyCategoryStub;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.MaterialPropertyCategory;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.Collection;

public class MaterialPropertyCategoryMarshaller extends
        CodedPropertyCategoryMarshaller<MaterialPropertyCategory> {
    public MaterialPropertyCategoryMarshaller() {
        super(CodedPropertyCategoryType.MATERIAL_CATEGORY);

        // REQUIRED_PROPERTIES and EXCLUDED_PROPERTIES are inherited, so edits to them in a
        // supertype change what this marshaller handles.
        BeanMarshaller<MaterialPropertyCategory> m = BeanMarshaller
                .createWithStub(MaterialPropertyCategory.class,
                        MaterialPropertyCategoryStub.class, REQUIRED_PROPERTIES,
                        EXCLUDED_PROPERTIES, true);
        // displayOrder defaults to -1 here, while MaterialProperty registers null for its
        // displayOrder.
        m.addDefaultValue("displayOrder", -1);
        // defaultCategory defaults to Boolean.FALSE.
        m.addDefaultValue("defaultCategory", Boolean.FALSE);
        addMarshaller(m);
    }

    @Override
    public void marshal(MessageBody output, String variable,
            MaterialPropertyCategory object) throws MessageException {
        // Passes the concrete class because the inherited overload cannot recover it from the
        // erased parameter.
        this
                .marshal(output, variable, object,
                        MaterialPropertyCategory.class);
    }

    @Override
    public MaterialPropertyCategory unmarshal(MessageBody input, String variable)
            throws MessageException {
        // Returns the bean read from the named variable by the inherited overload.
        return this.unmarshal(input, variable, MaterialPropertyCategory.class);
    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<MaterialPropertyCategory> collection)
            throws MessageException {
        // The element class is given explicitly for the same erasure reason as the single-object
        // methods.
        this.marshalCollection(output, variable, collection,
                MaterialPropertyCategory.class);
    }

    @Override
    public Collection<MaterialPropertyCategory> unmarshalCollection(
            MessageBody input, String variable) throws MessageException {
        // Returns the collection built by the inherited overload for MaterialPropertyCategory
        // elements.
        return this.unmarshalCollection(input, variable,
                MaterialPropertyCategory.class);
    }
}
