/*
 * Converts a CitationGroup to and from a JSON object that holds an enum recordType and a citations
 * list, and decoding builds a private CitationGroupImpl. Each Citation in turn carries groups, so
 * this adapter and CitationTypeAdapter nest into each other.
 */
package com.taltalix.recordprofile.message;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of type adapter for {@link CitationGroup}.
 *
 */
public class CitationGroupTypeAdapter extends AbstractTypeAdapter<CitationGroup>
{
    /**
     * Plain holder that only unmarshalFrom creates; it copies the given citations into its own
     * ArrayList.
     */
    private static class CitationGroupImpl implements CitationGroup
    {
        private final RecordType recordType;
        private final List<Citation> citations = new ArrayList<>();

        private CitationGroupImpl(RecordType recordType, Iterable<Citation> citations)
        {
            this.recordType = recordType;
            // A missing citations list leaves the list empty rather than null, so getCitations
            // never returns null.
            if (citations != null)
                Iterables.addAll(this.citations, citations);
        }

        @Override
        public RecordType getRecordType()
        {
            return recordType;
        }

        @Override
        public List<Citation> getCitations()
        {
            // Returns the internal list itself, so changes a caller makes show up in this group.
            return citations;
        }
    }

    @Override
    protected void marshalTo(CitationGroup group, Serializer serializer)
    {
        serializer.addEnum("recordType", group.getRecordType());
        serializer.add("citations", group.getCitations());
    }

    @Override
    protected CitationGroup unmarshalFrom(Deserializer deserializer)
    {
        // Without recordType the whole group decodes to null, even when citations were present.
        Optional<RecordType> ifRecordType = deserializer.enumNamed("recordType", RecordType.class);
        return ifRecordType.isPresent() ? new CitationGroupImpl(ifRecordType.get(), deserializer.listNamed("citations", Citation.class).orNull()) : null;
    }
}
