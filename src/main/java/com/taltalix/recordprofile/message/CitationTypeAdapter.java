/*
 * Converts a Citation to and from a JSON object with a record key under record and lists under
 * fields and groups, and decoding builds a private CitationImpl. Only record is required. Groups
 * are decoded as CitationGroup, whose own citations lead back into this adapter.
 */
package com.taltalix.recordprofile.message;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordKey;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of type adapter for {@link Citation}.
 *
 */
public class CitationTypeAdapter extends AbstractTypeAdapter<Citation>
{
    private static class CitationImpl implements Citation
    {
        private final RecordKey recordKey;
        private final List<Field> fields = new ArrayList<>();
        private final List<CitationGroup> groups = new ArrayList<>();

        /**
         * A null fields or groups argument leaves the matching list empty, so the getters never
         * return null. Non-null iterables are copied element by element rather than kept.
         */
        private CitationImpl(RecordKey recordKey, Iterable<Field> fields, Iterable<CitationGroup> groups)
        {
            this.recordKey = recordKey;
            if (fields != null)
                Iterables.addAll(this.fields, fields);
            if (groups != null)
                Iterables.addAll(this.groups, groups);
        }

        @Override
        public RecordKey getRecordKey()
        {
            return recordKey;
        }

        @Override
        public List<Field> getFields()
        {
            // The getters hand out the internal lists directly, so edits by callers change this
            // citation.
            return fields;
        }

        @Override
        public List<CitationGroup> getGroups()
        {
            return groups;
        }
    }

    @Override
    protected void marshalTo(Citation citation, Serializer serializer)
    {
        serializer.add("record", citation.getRecordKey());
        serializer.add("fields", citation.getFields());
        serializer.add("groups", citation.getGroups());
    }

    @Override
    protected Citation unmarshalFrom(Deserializer deserializer)
    {
        // An absent record key makes the whole citation null. A present key with no fields or
        // groups still decodes: an object holding only a record gives a citation with two empty
        // lists.
        Optional<RecordKey> ifRecord = deserializer.objectNamed("record", RecordKey.class);
        return ifRecord.isPresent() ? new CitationImpl(ifRecord.get(), deserializer.listNamed("fields", Field.class).orNull(), deserializer.listNamed("groups", CitationGroup.class).orNull()) : null;
    }
}
