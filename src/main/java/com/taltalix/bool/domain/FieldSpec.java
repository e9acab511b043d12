/*
 * Describes a field to match as an immutable value built through FieldSpec.Builder. The builder
 * collects nullable values through chained setters. build() wraps each one in
 * Optional.fromNullable, so a value that was never set, or set to null, becomes Optional.absent().
 * The ermHolding flag starts false and usingErmHolding can only turn it on. equals and hashCode
 * cover all six values, so specs built with the same settings are equal.
 */
package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
* Specification of a field value.
 *
 */
public class FieldSpec {

    /**
     * Each Optional is absent when the builder never received a non-null value for it.
     */
    private final Optional<Character> tag;
    private final Optional<String> marcTag;
    private final Optional<Character> ind1;
    private final Optional<Character> ind2;
    private final Optional<String> subfields;
    private final boolean ermHolding;

    private FieldSpec(Optional<Character> tag, Optional<String> marcTag,
                      Optional<Character> ind1, Optional<Character> ind2,
                      Optional<String> subfields, boolean ermHolding) {

        this.tag = tag;
        this.marcTag = marcTag;
        this.ind1 = ind1;
        this.ind2 = ind2;
        this.subfields = subfields;
        this.ermHolding = ermHolding;
    }

    public Optional<Character> tag() {
        return tag;
    }

    public Optional<String> marcTag() {
        return marcTag;
    }

    public Optional<Character> indicator1() {
        return ind1;
    }

    public Optional<Character> indicator2() {
        return ind2;
    }

    public Optional<String> subfields() {
        return subfields;
    }

    public boolean ermHolding() {
        return ermHolding;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tag, marcTag, ind1, ind2, subfields, ermHolding);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FieldSpec) {
            FieldSpec that = (FieldSpec) o;
            // Optional.equals compares contained values, so two absent fields match and present
            // ones match by value.
            return Objects.equal(this.tag, that.tag)
                    && Objects.equal(this.marcTag, that.marcTag)
                    && Objects.equal(this.ind1, that.ind1)
                    && Objects.equal(this.ind2, that.ind2)
                    && Objects.equal(this.subfields, that.subfields)
                    && this.ermHolding == that.ermHolding;
        }
        return false;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * These stay null until set, and a later call to the same setter overwrites an earlier
         * value.
         */
        private Character tag;
        private String marcTag;
        private Character ind1;
        private Character ind2;
        private String subfields;
        private boolean ermHolding;

        public Builder forTag(Character value) {
            this.tag = value;
            return this;
        }

        public Builder forMarcTag(String value) {
            this.marcTag = value;
            return this;
        }

        public Builder withIndicator1(Character value) {
            this.ind1 = value;
            return this;
        }

        public Builder withIndicator2(Character value) {
            this.ind2 = value;
            return this;
        }

        public Builder withSubfields(String value) {
            this.subfields = value;
            return this;
        }

        /**
         * There is no way to turn the flag off again on this builder.
         */
        public Builder usingErmHolding() {
            this.ermHolding = true;
            return this;
        }

        /**
         * The builder is not reset here, so build() can be called again and each result reflects
         * the values set so far.
         */
        public FieldSpec build() {
            return new FieldSpec(Optional.fromNullable(tag), Optional.fromNullable(marcTag),
                                 Optional.fromNullable(ind1), Optional.fromNullable(ind2),
                    Optional.fromNullable(subfields), ermHolding);
        }
    }
}
