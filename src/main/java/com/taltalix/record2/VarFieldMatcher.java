/*
 * Decides whether a variable-length field passes a filter made of a set of single-character tags
 * and a MARC tag prefix. An empty set or an empty prefix puts no limit on that part. Instances
 * come only from the nested builder, which collects the tags and trims the prefix.
 */
package com.taltalix.record2;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public class VarFieldMatcher {
    private final Collection<Character> tags;
    private final String marcTagStart;

    private VarFieldMatcher(Collection<Character> tags, String marcTagStart) {
        this.tags = tags;
        this.marcTagStart = marcTagStart;
    }

    public Collection<Character> tags() {
        return tags;
    }

    public String marcTagStart() {
        return marcTagStart;
    }

    /**
     * A null field never matches, and both tests must pass. For example, tags {'a'} with prefix
     * "24" accept tag 'a' with MARC tag "245". They reject a null MARC tag, which is compared as
     * an empty string.
     */
    public boolean matches(VarFieldData field) {
        return field != null
                && (tags.isEmpty() || tags.contains(field.getTag()))
                && (marcTagStart.isEmpty()
                        || Strings.nullToEmpty(field.getMarcTag())
                                .startsWith(marcTagStart));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ImmutableSet.Builder<Character> tagsBuilder =
                ImmutableSet.builder();
        private String marcTagStart;

        public Builder forTag(char c) {
            tagsBuilder.add(c);
            return this;
        }

        public Builder forMarcTagsStartingWith(String s) {
            marcTagStart = s;
            return this;
        }

        public VarFieldMatcher build() {
            return new VarFieldMatcher(
                    tagsBuilder.build(),
                    Strings.nullToEmpty(marcTagStart).trim());
        }

    }
}
