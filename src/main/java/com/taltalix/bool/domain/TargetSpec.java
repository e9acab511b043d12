/*
 * Describes what a search looks at: a RecordSpec plus a kind (Type) and a discriminator value
 * whose class that kind fixes. The builder sets the record through forRecord or its shortcuts, and
 * sets the type and discriminator together through matching or its typed shortcuts. build then
 * rejects a missing record or discriminator, or a discriminator of the wrong class.
 * discriminatorAs relies on that check, so a caller gets the value back only as its kind's class
 * or a supertype of it.
 */
package com.taltalix.bool.domain;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Objects;
import com.taltalix.bool.domain.RecordSpec.RelationType;
import com.taltalix.record2.RecordType;

/**
 * Specification of a search target.
 * 
 * @see TargetQuery
 */
public class TargetSpec {
    /**
     * build checks the discriminator against discriminatorClass with isInstance; ID and
     * SPECIAL_FIELD both take an Integer.
     */
    public static enum Type {
        ID(Integer.class),
        CODE(String.class),
        FIELD(FieldSpec.class),
        SPECIAL_FIELD(Integer.class),
        LINK(RecordSpec.class);
        
        private final Class<?> discriminatorClass;
        
        private Type(final Class<?> discriminatorClass) {
            this.discriminatorClass = discriminatorClass;
        }
        
        public Class<?> discriminatorClass() {
            return discriminatorClass;
        }
    }
    
    private final RecordSpec record;  
    private final Type type;
    private final Object discriminator;
    
    private TargetSpec(final RecordSpec record, final Type type, final Object discriminator) {
        this.record = record;
        this.type = type;
        this.discriminator = discriminator;
    }

    public RecordSpec record() {
        return record;
    }
    
    public Type type() {
        return type;
    }
    
    public Class<?> discriminatorClass() {
        return type.discriminatorClass();
    }
    
    @SuppressWarnings("unchecked")
    public <T> T discriminatorAs(final Class<T> clazz) {
        // Example: for a FIELD target, discriminatorAs(Object.class) passes, while
        // discriminatorAs(Integer.class) throws IllegalArgumentException.
        checkArgument(clazz.isAssignableFrom(discriminatorClass()), String.format("class mismatch (%s != %s)", clazz, discriminatorClass()));
        // The unchecked cast holds because build already checked that the discriminator is an
        // instance of the type's class.
        return (T)discriminator;
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(record, type, discriminator);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof TargetSpec) {
            final TargetSpec that = (TargetSpec)obj;
            // Type is an enum, so == is enough; all three fields take part, matching hashCode.
            return Objects.equal(this.record, that.record)
                && this.type == that.type
                && Objects.equal(this.discriminator, that.discriminator);
        }
        return false;
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Builds {@link TargetSpec} instances.
     *
     */
    public static class Builder {
        private RecordSpec record;
        private Type type;
        private Object discriminator;
        
        /**
         * Instances come only from TargetSpec.builder().
         */
        private Builder() {
        }
        
        public Builder forRecord(final RecordSpec recordSpec) {
            this.record = recordSpec;
            return this;
        }
        
        public Builder matchingRecordsOfType(final RecordType type) {
            return forRecord(RecordSpec.matchingRecordsOfType(type));
        }
        
        public Builder matchingRelatedRecords(final RecordType type) {
            // SOFT is used when no relation is given.
            return matchingRelatedRecords(type, RecordSpec.RelationType.SOFT);
        }
        
        public Builder matchingRelatedRecords(final RecordType type, final RelationType relation) {
            return forRecord(RecordSpec.matchingRelatedRecords(type, relation));
        }
        
        public Builder matchingRecordsRelatedUsingTag(final RecordType recordType, final char tag) {
            return forRecord(RecordSpec.matchingRecordsRelatedUsingTag(recordType, tag));
        }
        
        public Builder matchingId(final Integer id) {
            return matching(Type.ID, id);
        }
        
        public Builder matchingCode(final String code) {
            return matching(Type.CODE, code);
        }
        
        public Builder matchingField(final FieldSpec fieldSpec) {
            return matching(Type.FIELD, fieldSpec);
        }
        
        public Builder matchingFieldsWithTag(final char tag) {
            return matchingField(FieldSpec.builder().forTag(tag).build());
        }
        
        public Builder matchingSpecialField(final Integer number) {
            return matching(Type.SPECIAL_FIELD, number);
        }
        
        public Builder matchingLink(final RecordSpec linkSpec) {
            return matching(Type.LINK, linkSpec);
        }
        
        /**
         * Each call replaces any earlier type and discriminator, so the last matching call wins.
         * It is package-private so in-package readers can pass a Type and value directly, and
         * build checks that the two belong together.
         */
        Builder matching(final Type type, final Object discriminator) {
            this.type = type;
            this.discriminator = discriminator;
            return this;
        }
        
        public TargetSpec build() {
            // The record and discriminator are checked first, so a builder given only a record
            // fails here with IllegalStateException.
            checkState(record != null, "record must be specified");
            checkState(discriminator != null, "discriminator must be specified");
            
            // Example: matching(Type.ID, "12") fails, because a String is not an Integer.
            checkArgument(type.discriminatorClass().isInstance(discriminator), 
                    String.format("\"%s\" is not assignable as %s", discriminator, type));
            
            return new TargetSpec(record, type, discriminator);
        }
    }
}
