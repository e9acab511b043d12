package com.taltalix.phraseindex;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.taltalix.record2.RecordType;

import java.util.List;

/**
 * Filters for var fields by record types, tag and MARC tags.
 */
public class FieldFilter {

    private final List<RecordType> recordTypes;
    private final char tag;
    private final List<String> marcTags;

    private FieldFilter(Builder builder) {
        // The builder's iterables are copied into immutable lists, so later changes to the
        // caller's collections do not reach the filter. Null becomes an empty list, and a null
        // element makes copyOf throw.
        recordTypes = (builder.recordTypes != null)
                ? ImmutableList.copyOf(builder.recordTypes) : ImmutableList.<RecordType> of();
        // Only the first character is kept, for example "ab" gives 'a'. A null or empty string
        // gives '\0', which means no tag filtering.
        tag = Strings.nullToEmpty(builder.tag).length() > 0 ? builder.tag.charAt(0) : 0;
        marcTags = (builder.marcTags != null)
                ? ImmutableList.copyOf(builder.marcTags) : ImmutableList.<String> of();
    }

    /**
     * The record types supported by the filter. If empty then no record type
     * filter is done. To know if there is at least one record type you can get
     * the size of the list, e.g. <code>filter.recordTypes().size() > 0</code>
     * 
     * @return the list of types.
     * @see RecordType
     */
    public List<RecordType> recordTypes() {
        return recordTypes;
    }

    /**
     * The tag supported by the filter. If '\0' then no tag is filtered.
     * 
     * @return the tag, or '\0'
     */
    public char tag() {
        return tag;
    }

    /**
     * The marcTags supported by the filter. Empty if there is none.
     * 
     * @return the marcTags
     */
    public List<String> marcTags() {
        return marcTags;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Iterable<RecordType> recordTypes;
        private String tag;
        private Iterable<String> marcTags;

        public Builder forRecordTypes(Iterable<RecordType> recordTypes) {
            this.recordTypes = recordTypes;
            return this;
        }

        public Builder forTag(char tag) {
            this.tag = String.valueOf(tag);
            return this;
        }

        public Builder forTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder forMarcTags(Iterable<String> marcTags) {
            this.marcTags = marcTags;
            return this;
        }

        public FieldFilter build() {
            return new FieldFilter(this);
        }
    }

    /**
     * This filter has no record types, no tag and no MARC tags, so nothing is filtered.
     */
    public static final FieldFilter EMPTY = FieldFilter.builder().build();
}
