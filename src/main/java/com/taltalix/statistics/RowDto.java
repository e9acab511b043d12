/*
 * Holds one row of optional settings as an immutable value that can only be made through its
 * nested Builder. Callers chain the Builder's setters and then call build. Each nullable field set
 * on the Builder becomes a Guava Optional in the row, so readers check isPresent instead of
 * testing for null.
 */
package com.taltalix.statistics;

import com.google.common.base.Optional;

public class RowDto {

    private final int id;
    private final Optional<Integer> fieldNumber;
    private final Optional<Integer> fieldNumber2;
    private final Optional<String> value;
    private final Optional<String> value2;
    private final Optional<Integer> format;
    private final Optional<Integer> collHiding;
    private final Optional<Integer> xtabFormat;
    private final Optional<Integer> xtabSequence;
    private final Optional<Integer> xtabWidth;

    /**
     * Wraps each nullable Builder field with fromNullable, so a setter that was never called, or
     * was called with null, gives Optional.absent(). The wrapped value is copied into a final
     * field, so later changes to the Builder do not alter this row.
     */
    private RowDto(Builder builder) {
        this.id = builder.id;
        this.fieldNumber = Optional.fromNullable(builder.fieldNumber);
        this.fieldNumber2 = Optional.fromNullable(builder.fieldNumber2);
        this.value = Optional.fromNullable(builder.value);
        this.value2 = Optional.fromNullable(builder.value2);
        this.format = Optional.fromNullable(builder.format);
        this.collHiding = Optional.fromNullable(builder.collHiding);
        this.xtabFormat = Optional.fromNullable(builder.xtabFormat);
        this.xtabSequence = Optional.fromNullable(builder.xtabSequence);
        this.xtabWidth = Optional.fromNullable(builder.xtabWidth);
    }

    public int id() {
        return id;
    }

    public Optional<Integer> fieldNumber() {
        return fieldNumber;
    }

    public Optional<Integer> fieldNumber2() {
        return fieldNumber2;
    }

    public Optional<String> value() {
        return value;
    }

    public Optional<String> value2() {
        return value2;
    }

    public Optional<Integer> format() {
        return format;
    }

    public Optional<Integer> collHiding() {
        return collHiding;
    }

    public Optional<Integer> xtabFormat() {
        return xtabFormat;
    }

    public Optional<Integer> xtabSequence() {
        return xtabSequence;
    }

    public Optional<Integer> xtabWidth() {
        return xtabWidth;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The id is a primitive with no "unset" state, so a row built without calling withId gets
         * id 0.
         */
        private int id;
        /**
         * These fields are nullable boxed types, and null here is how "absent" is recorded until
         * build converts it.
         */
        private Integer fieldNumber;
        private Integer fieldNumber2;
        private String value;
        private String value2;
        private Integer format;
        private Integer collHiding;
        private Integer xtabFormat;
        private Integer xtabSequence;
        private Integer xtabWidth;

        public Builder withId(int id) {
            this.id = id;
            return this;
        }

        /**
         * Each setter accepts null and overwrites whatever was set before, so passing null clears
         * an earlier value and the last call wins.
         */
        public Builder withFieldNumber(Integer fieldNumber) {
            this.fieldNumber = fieldNumber;
            return this;
        }

        public Builder withFieldNumber2(Integer fieldNumber2) {
            this.fieldNumber2 = fieldNumber2;
            return this;
        }

        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withValue2(String value2) {
            this.value2 = value2;
            return this;
        }

        public Builder withFormat(Integer format) {
            this.format = format;
            return this;
        }

        public Builder withCollHiding(Integer collHiding) {
            this.collHiding = collHiding;
            return this;
        }

        public Builder withXtabFormat(Integer xtabFormat) {
            this.xtabFormat = xtabFormat;
            return this;
        }

        public Builder withXtabSequence(Integer xtabSequence) {
            this.xtabSequence = xtabSequence;
            return this;
        }

        public Builder withXtabWidth(Integer xtabWidth) {
            this.xtabWidth = xtabWidth;
            return this;
        }

        /**
         * Reads the Builder's current fields at call time, so one Builder can produce several
         * rows, each reflecting the setters called before that build.
         */
        public RowDto build() {
            return new RowDto(this);
        }
    }
}
