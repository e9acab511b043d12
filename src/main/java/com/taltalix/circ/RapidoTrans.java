/*
 * Holds one Rapido transaction for an item, made of item and patron keys, both agency codes, a
 * circ ID and a due date, as an immutable value made through its nested Builder. The item key and
 * item agency code are returned as stored, while the patron key, patron agency code and circ ID
 * are wrapped in Guava Optional. equals and hashCode cover all six fields, so transactions with
 * the same values compare equal.
 */
package com.taltalix.circ;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

/**
 * Represents a Rapido transaction for an item.
 *
 */
public class RapidoTrans {

    private final RecordKey itemKey;
    private final RecordKey patronKey;
    private final String itemAgencyCode;
    private final String patronAgencyCode;
    private final String circId;
    /**
     * Primitive, so a transaction built without withDueDate has a due date of 0, which cannot be
     * told apart from an explicit 0.
     */
    private final long dueDate;

    private RapidoTrans(final Builder builder) {
        itemKey = builder.itemKey;
        patronKey = builder.patronKey;
        itemAgencyCode = builder.itemAgencyCode;
        patronAgencyCode = builder.patronAgencyCode;
        circId = builder.circId;
        dueDate = builder.dueDate;
    }

    /**
     * @return the item key
     */
    public RecordKey itemKey() {
        // Not wrapped in Optional, so it is null if forItem was never called.
        return itemKey;
    }

    /**
     * @return the patron key
     */
    public Optional<RecordKey> patronKey() {
        return Optional.fromNullable(patronKey);
    }

    /**
     * @return the item agency code
     */
    public String itemAgencyCode() {
        // Also returned unwrapped; null when andItemAgenycode was never called.
        return itemAgencyCode;
    }

    /**
     * @return the patron agency code
     */
    public Optional<String> patronAgencyCode() {
        return Optional.fromNullable(patronAgencyCode);
    }

    /**
     * @return the circ ID, if any
     */
    public Optional<String> circId() {
        return Optional.fromNullable(circId);
    }

    /**
     * @return the due date
     */
    public long dueDate() {
        return dueDate;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof RapidoTrans) {
            final RapidoTrans that = (RapidoTrans) obj;
            // The long due date is autoboxed to Long here, so Objects.equal compares values rather
            // than references; the other fields may be null, and two nulls count as equal.
            return Objects.equal(itemKey,           that.itemKey)
                && Objects.equal(patronKey,         that.patronKey)
                && Objects.equal(itemAgencyCode,    that.itemAgencyCode)
                && Objects.equal(patronAgencyCode,  that.patronAgencyCode)
                && Objects.equal(circId,            that.circId)
                && Objects.equal(dueDate,           that.dueDate);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // dueDate is boxed into the varargs array as well, so equal transactions get equal hash
        // codes.
        return Objects.hashCode(itemKey, patronKey, itemAgencyCode, patronAgencyCode, circId, dueDate);
    }

    public static class Builder {

        private RecordKey itemKey;
        private RecordKey patronKey;
        private String itemAgencyCode;
        private String patronAgencyCode;
        private String circId;
        private long dueDate;

        public Builder forItem(final RecordKey itemKey) {
            this.itemKey = itemKey;
            return this;
        }

        public Builder andItemAgenycode(final String itemAgencyCode) {
            this.itemAgencyCode = itemAgencyCode;
            return this;
        }

        public Builder withPatron(final RecordKey patronKey) {
            this.patronKey = patronKey;
            return this;
        }

        public Builder withPatronAgencyCode(final String patronAgencyCode) {
            this.patronAgencyCode = patronAgencyCode;
            return this;
        }

        public Builder withCircId(final String circId) {
            this.circId = circId;
            return this;
        }

        public Builder withDueDate(final long dueDate) {
            this.dueDate = dueDate;
            return this;
        }

        /**
         * Each call builds a new transaction from the builder's current values, so later setter
         * calls leave transactions already built unchanged.
         */
        public RapidoTrans build() {
            return new RapidoTrans(this);
        }

    }

}
