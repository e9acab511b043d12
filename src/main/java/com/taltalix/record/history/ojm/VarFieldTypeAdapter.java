/*
 * Converts a VarField to and from JSON: tag and content are always written, and marcTag and the
 * two indicators only when present. On input a field that has neither a tag nor a marcTag yields
 * null, and indicators are read only when a marcTag is present.
 */
package com.taltalix.record.history.ojm;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record.history.VarField;

public class VarFieldTypeAdapter
    extends AbstractTypeAdapter<VarField>
{
    @Override
    protected void marshalTo(
        VarField varField,
        Serializer serializer)
    {
        serializer.add("tag", varField.tag());
        serializer.addIfPresent("marcTag", varField.marcTag());
        serializer.addIfPresent("ind1", varField.marcInd1());
        serializer.addIfPresent("ind2", varField.marcInd2());
        serializer.add("content", varField.content());
    }

    @Override
    protected VarField unmarshalFrom(
        Deserializer deserializer)
    {
        VarField varField = null;
        Optional<Character> ifTag =
            deserializer.objectNamed("tag", Character.class);
        Optional<String> ifMarcTag =
            deserializer.objectNamed("marcTag", String.class);
        if (ifTag.isPresent() || ifMarcTag.isPresent()) {
            VarField.Builder builder =
                VarField.builder().
                    withTag(ifTag.orNull()).
                    withMarcTag(ifMarcTag.orNull());
            // Without a marcTag, any ind1 or ind2 in the JSON is ignored.
            if (ifMarcTag.isPresent()) {
                String indString =
                    deserializer.
                        objectNamed("ind1", String.class).or("");
                // Only the first character is kept, so "ab" gives 'a', and an empty or missing
                // string sets nothing.
                if (indString.length() > 0) {
                    builder.withMarcInd1(indString.charAt(0));
                }
                indString =
                    deserializer.
                        objectNamed("ind2", String.class).or("");
                if (indString.length() > 0) {
                    builder.withMarcInd2(indString.charAt(0));
                }
            }
            // Content may be absent and is then passed to the builder as null.
            builder.withContent(
                deserializer.objectNamed("content", String.class).orNull());
            varField = builder.build();
        }
        return varField;
    }
}
