package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.taltalix.record2.RecordType;

/**
 * A saved search.
 *
 */
public class SavedSearch {
    
    /**
     * After build, name is never null and the optional parts are absent rather than null.
     */
    private final String name;
    private final Optional<RecordType> recordType;
    private final Optional<String> range;
    private final Optional<PartialQuery> query;
    private final boolean template;
    
    private SavedSearch(
            final String name,
            final Optional<RecordType> recordType,
            final Optional<String> range,
            final Optional<PartialQuery> query,
            final boolean template) {
        this.name = name;
        this.recordType = recordType;
        this.range = range;
        this.query = query;
        this.template = template;
    }

    /**
     * The name of the {@code SavedSearch}. 
     * 
     * @return the name of the {@code SavedSearch}
     */
    public String name() {
        return name;
    }

    /**
     * The {@code RecordType} for records retrieved by running the {@code SavedSearch}.
     * 
     * @return the {@code RecordType} for records retrieved by running the {@code SavedSearch}
     */
    public Optional<RecordType> recordType() {
        return recordType;
    }

    /**
     * The expression range.
     * 
     * @return the expression range
     */
    public Optional<String> range() {
        return range;
    }
    
    /**
     * The partial query this {@code SavedSearch} runs.
     * 
     * @return the partial query this {@code SavedSearch} runs
     */
    public Optional<PartialQuery> query() {
        return query;
    }
    
    /**
     * Determines if this {@code SavedSearch} is a template.
     * 
     * @return {@code true} if this {@code SavedSearch} is a template, {@code false} otherwise
     */
    public boolean isTemplate() {
        return template;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so the two stay consistent.
        return Objects.hashCode(name, recordType, range, query, template);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) { return true; }
        if (o instanceof SavedSearch) {
            final SavedSearch that = (SavedSearch)o;
            return Objects.equal(this.name, that.name)
                    && Objects.equal(this.recordType, that.recordType)
                    && Objects.equal(this.range, that.range)
                    && Objects.equal(this.query, that.query)
                    && Objects.equal(this.template, that.template);
        }
        return false;
    } 
    
    @Override
    public String toString() {
        // Range and query are left out of the text, so two unequal searches can print the same.
        return Objects.toStringHelper(getClass())
                .add("name", name)
                .add("recordType", recordType)
                .add("template", template)
                .toString();
    }
    
    /**
     * Returns a new {@link Builder} instance.
     * 
     * @return a new {@code Builder} instance
     */
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Builds immutable instances of {@link SavedSearch}.
     *
     */
    public static class Builder {
        /**
         * Builder fields stay nullable until build converts them.
         */
        private String name;
        private RecordType recordType;
        private String range;
        private PartialQuery query;
        /**
         * Boxed so an unset value is null. Build turns null into false.
         */
        private Boolean template;
        
        public Builder() {
        }
        
        /**
         * Sets the name of the saved search.
         * 
         * @param name the name of the saved search
         * @return this {@code Builder} object
         */
        public Builder named(final String name) {
            this.name = name;
            return this;
        }

        /**
         * Specifies the type of record the saved search retrieves. 
         * 
         * @param recordType the record type
         * @return this {@code Builder} object
         */
        public Builder retrievingRecordsOfType(final RecordType recordType) {
            this.recordType = recordType;
            return this;
        }
        
        /**
         * Sets the expression range that limits the search.
         * 
         * @param range the expression range
         * @return this {@code Builder} object
         */
        public Builder belongingToRange(final String range) {
            this.range = range;
            return this;
        }

        /**
         * Sets the query the saved search runs.
         * 
         * @param query the query
         * @return this {@code Builder} object
         */
        public Builder matching(final PartialQuery query) {
            this.query = query;
            return this;
        }
        
        /**
         * Identifies the saved search query as a template.
         * 
         * @param template {@code true} for a template search, {@code false} otherwise
         * @return this {@code Builder} object
         */
        public Builder asTemplate(final Boolean template) {
            this.template = template;
            return this;
        }
        
        /**
         * Returns a new {@link SavedSearch} instance.
         * 
         * @return a new {@link SavedSearch} instance.
         */
        public SavedSearch build() {
            // A null name becomes "", and any unset Optional part becomes absent.
            return new SavedSearch(Strings.nullToEmpty(name), 
                                   Optional.fromNullable(recordType), 
                                   Optional.fromNullable(range), 
                                   Optional.fromNullable(query),
                                   Optional.fromNullable(template).or(Boolean.FALSE));
        }
    }
}
