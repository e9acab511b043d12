/*
 * Carries one item summary in private fields that have no setters. They are filled either not at
 * all, by the public no-arg constructor, or from a Builder through the private constructor. The
 * initialized flag tells the two paths apart: it stays false on the no-arg path and is true on
 * every instance that build() returns. ItemSummaryBatchStub's checks rely on this flag to skip
 * placeholder entries.
 */
package com.taltalix.bib.stub;

import com.taltalix.bib.ItemSummary;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class ItemSummaryStub implements ItemSummary {

    private RecordKey itemRecordKey;

    private String locationCode;

    private String locationName;

    private String callNumber;

    /**
     * Kept separate from avail; nothing here ties a count of zero to avail being false.
     */
    private int availableItemsCount;

    private String status;

    private int numOfHolds;
    private Date dueDate;
    private boolean avail;
    private boolean local;
    private boolean overThreshold;
    private boolean initialized;

    /**
     * Leaves every field at its Java default, including initialized = false, so
     * ItemSummaryBatchStub treats the result as empty.
     */
    public ItemSummaryStub() {
    }

    @Override
    public RecordKey getItemRecordKey() {
        return itemRecordKey;
    }

    @Override
    public String getLocationCode() {
        return locationCode;
    }

    @Override
    public String getLocationName() {
        return locationName;
    }

    @Override
    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public int getAvailableItemsCount() {
        return availableItemsCount;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public int getNumOfHolds() {
        return numOfHolds;
    }

    @Override
    public Date getDueDate() {
        return dueDate;
    }

    @Override
    public boolean isAvail() {
        return avail;
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public boolean isOverThreshold() {
        return overThreshold;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Collects values through chained setters that each return this. Unset fields keep Java
     * defaults, and numOfHolds, dueDate, overThreshold and initialized are given those same
     * defaults explicitly.
     */
    public static class Builder {

        private RecordKey itemRecordKey;
        private String locationCode;
        private String locationName;
        private String callNumber;
        private int availableItemsCount;
        private String status;
        private int numOfHolds = 0;
        private Date dueDate = null;
        private boolean avail;
        private boolean local;
        private boolean overThreshold = false;
        /**
         * No setter exists for this flag; only build() changes it.
         */
        private boolean initialized = false;

        public Builder itemRecordKey(RecordKey itemRecordKey) {
            this.itemRecordKey = itemRecordKey;
            return this;
        }
        public Builder locationCode(String locationCode) {
            this.locationCode = locationCode;
            return this;
        }
        public Builder locationName(String locationName) {
            this.locationName = locationName;
            return this;
        }
        public Builder callNumber(String callNumber) {
            this.callNumber = callNumber;
            return this;
        }

        public Builder availableItemsCount(int availableItemsCount) {
            this.availableItemsCount = availableItemsCount;
            return this;
        }
        public Builder status(String status) {
            this.status = status;
            return this;
        }
        public Builder avail(boolean avail) {
            this.avail = avail;
            return this;
        }
        public Builder local(boolean local) {
            this.local = local;
            return this;
        }
        public Builder overThreshold(boolean overThreshold) {
            this.overThreshold = overThreshold;
            return this;
        }
        public Builder numOfHolds(int numOfHolds) {
            this.numOfHolds = numOfHolds;
            return this;
        }
        public Builder dueDate(Date dueDate) {
            this.dueDate = dueDate;
            return this;
        }

        public ItemSummaryStub build() {
            // Sets the flag on the builder itself before copying. Reusing one Builder for several
            // build() calls therefore gives an initialized instance each time, each holding the
            // values set so far.
            initialized = true;
            return new ItemSummaryStub(this);
        }
    }

    /**
     * Copies the builder field by field. dueDate is assigned as the same Date reference the
     * builder held, so a later change to that Date shows through getDueDate().
     */
    private ItemSummaryStub(Builder builder) {
        itemRecordKey = builder.itemRecordKey;
        locationCode = builder.locationCode;
        locationName = builder.locationName;
        callNumber = builder.callNumber;
        availableItemsCount = builder.availableItemsCount;
        status = builder.status;
        numOfHolds = builder.numOfHolds;
        dueDate = builder.dueDate;
        avail = builder.avail;
        local = builder.local;
        overThreshold = builder.overThreshold;
        initialized = builder.initialized;
    }
}
