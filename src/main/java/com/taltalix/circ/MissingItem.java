/*
 * Holds a missing item's key, optional status code, optional current status text and deleted flag
 * as an immutable object made through its nested Builder. Accessors wrap the nullable status
 * fields in java.util.Optional; equality is Object identity because equals and hashCode are not
 * overridden.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

import java.util.Optional;

/**
 * Represents a missing item.
 *
 */
public class MissingItem {

    private final RecordKey itemKey;
    private final Character status;
    private final String currentStatus;
    private final boolean deleted;

    private MissingItem(final Builder builder) {
        itemKey = builder.itemKey;
        status = builder.status;
        currentStatus = builder.currentStatus;
        // The builder's flag is primitive, so an item is reported as not deleted unless
        // withDeleted(true) was called.
        deleted = builder.deleted;
    }

    /**
     * @return the item key
     */
    public RecordKey itemKey() {
        // Returned as stored, so null when forItem was never called.
        return itemKey;
    }

    /**
     * @return the character status code
     */
    public Optional<Character>  status() {
        return Optional.ofNullable(status);
    }

    /**
     * @return the current status, if any
     */
    public Optional<String>  currentStatus() {
        return Optional.ofNullable(currentStatus);
    }

    /**
     * @return if the item is deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    public static class Builder {

        private RecordKey itemKey;
        private Character status;
        private String currentStatus;
        private boolean deleted;

        public Builder forItem(final RecordKey itemKey) {
            this.itemKey = itemKey;
            return this;
        }

        public Builder withStatus(final Character status) {
            this.status = status;
            return this;
        }

        public Builder withCurrentStatus(final String currentStatus) {
            this.currentStatus = currentStatus;
            return this;
        }

        public Builder withDeleted(final boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        /**
         * Copies the current builder values; the builder can be reused to build further items.
         */
        public MissingItem build() {
            return new MissingItem(this);
        }

    }

}
