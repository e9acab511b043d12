/*
 * Holds an item key with an optional status code and description as an immutable value, built
 * through Builder and compared, hashed and printed by all three values.
 */
package com.taltalix.bib;

import com.google.common.base.Objects;
import com.taltalix.record2.RecordKey;

public interface XcatItemInfo {
    RecordKey getItemKey();
    String getStatus();                   // may be null
    String getStatusDescription();        // may be null

    class Impl implements XcatItemInfo {
        private final RecordKey itemKey;
        private final String status;
        private final String statusDescription;

        /**
         * Only Builder.build calls this. No value is checked, so a null key is accepted too.
         */
        private Impl(RecordKey itemKey, String status, String statusDescription) {
            this.itemKey = itemKey;
            this.status = status;
            this.statusDescription = statusDescription;
        }

        @Override public RecordKey getItemKey() {
            return itemKey;
        }

        @Override public String getStatus() {
            return status;
        }

        @Override public String getStatusDescription() {
            return statusDescription;
        }

        /**
         * Matches any XcatItemInfo through its getters. Two items with the same key but different
         * statuses are unequal, and null statuses compare equal to each other.
         */
        @Override public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj instanceof XcatItemInfo) {
                XcatItemInfo that = (XcatItemInfo) obj;
                return Objects.equal(itemKey, that.getItemKey()) &&
                        Objects.equal(status, that.getStatus()) &&
                        Objects.equal(statusDescription, that.getStatusDescription());
            }
            return false;
        }

        @Override public int hashCode() {
            return Objects.hashCode(itemKey, status, statusDescription);
        }

        @Override public String toString() {
            return Objects.toStringHelper(getClass()).
                    add("itemKey", itemKey).
                    add("status", status).
                    add("statusDescription", statusDescription).
                    toString();
        }
    }

    class Builder {
        private RecordKey itemKey;
        private String status;
        private String statusDescription;

        public Builder forItem(RecordKey id) {
            itemKey = id;
            return this;
        }

        /**
         * Reads back the status stored so far without building. It stays null until withStatus is
         * called with a non-null value.
         */
        public String status() {
            return status;
        }

        public Builder withStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder withStatusDescription(String statusDescription) {
            this.statusDescription = statusDescription;
            return this;
        }

        /**
         * Each call creates a new Impl from the current fields, so one builder can yield several
         * items if fields change between calls.
         */
        public XcatItemInfo build() {
            return new Impl(itemKey, status, statusDescription);
        }
    }
}
