/*
 * Encodes a Field as a compact object with its code under c and its data under d, and decodes it
 * back into a FieldImpl.
 */
package com.taltalix.recordprofile.message;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.FieldImpl;

/**
 * Custom type marshalling for simple {@link Field}s.
 *
 */
public class FieldTypeAdapter extends AbstractTypeAdapter<Field>
{
    @Override
    protected void marshalTo(Field field, Serializer serializer)
    {
        serializer.add("c", field.getCode());
        serializer.add("d", field.getData());
    }

    @Override
    protected Field unmarshalFrom(Deserializer deserializer)
    {
        Optional<String> ifCode = deserializer.objectNamed("c", String.class);
        Optional<String> ifData = deserializer.objectNamed("d", String.class);
        // Both c and d must be present; if either is missing the result is null rather than a
        // partial field.
        return ifCode.isPresent() && ifData.isPresent() ? new FieldImpl(ifCode.get(), ifData.get()) : null;
    }
}
