/*
 * Holds one shared Gson setup that registers the record key, citation, citation group and field
 * adapters; CitationListMarshaller, for one, builds its Gson from it.
 */
package com.taltalix.recordprofile.message;

import com.google.gson.GsonBuilder;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.ojm.RecordKeyTypeAdapter;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.Field;

/**
 * Serialization codec support.
 *
 */
public class Marshalling
{
    public static final GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder()
    {
        @Override
        public GsonBuilder apply(GsonBuilder builder)
        {
            // Hierarchy registration makes each adapter apply to any implementation of its type,
            // such as CitationImpl or FieldImpl, and not only to the interface itself. The builder
            // passed in is returned.
            return builder.registerTypeHierarchyAdapter(RecordKey.class, new RecordKeyTypeAdapter())
                          .registerTypeHierarchyAdapter(Citation.class, new CitationTypeAdapter())
                          .registerTypeHierarchyAdapter(CitationGroup.class, new CitationGroupTypeAdapter())
                          .registerTypeHierarchyAdapter(Field.class, new FieldTypeAdapter());
        }
    };
}
