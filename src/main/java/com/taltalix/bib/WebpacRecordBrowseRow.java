/*
 * Holds one row of a record-browse result: a bib record with its item records, request status,
 * rating stats, locations and item counts. Impl keeps the nine values and returns them unchanged.
 * Builder gathers them through chained calls, and build() hands them to Impl in declared order.
 * Nothing checks the values, so any Builder field left unset reaches the row as null, 0 or false.
 */
package com.taltalix.bib;

import com.taltalix.circ.RequestableStatus;
import com.taltalix.community.RatingStats;
import com.taltalix.dfile.RecordInfo;

import java.util.List;

public interface WebpacRecordBrowseRow {
    RecordInfo getBib();
    List<RecordInfo> getItems();
    RequestableStatus getRequestableStatus();
    boolean getAllItemsAreLinkedToCheckins();
    RatingStats getRatingStats();
    int getBookableItemCount();
    List<String> getLocations();
    int getLocationCount();
    int getAvailableItemCount();

    /**
     * Only the constructor sets these fields and there are no setters, so a row does not change
     * after construction. The lists it holds can still change, because they are kept as the same
     * references passed in, not copies.
     */
    class Impl implements WebpacRecordBrowseRow {
        private RecordInfo bib;
        private List<RecordInfo> items;
        private RequestableStatus requestableStatus;
        private boolean allItemsAreLinkedToCheckins;
        private RatingStats ratingStats;
        private int bookableItemCount;
        private List<String> locations;
        /**
         * Stored apart from locations, so it need not equal locations.size(). Nothing here ties
         * the two together: a row could list 3 locations and report a count of 10.
         */
        private int locationCount;
        private int availableItemCount;

        /**
         * Argument order matters. bookableItemCount, locationCount and availableItemCount are all
         * ints, so swapping two of them still compiles and silently mixes the counts.
         */
        public Impl(RecordInfo bib, List<RecordInfo> items, RequestableStatus requestableStatus, boolean allItemsAreLinkedToCheckins, RatingStats ratingStats, int bookableItemCount, List<String> locations, int locationCount, int availableItemCount) {
            this.bib = bib;
            this.items = items;
            this.requestableStatus = requestableStatus;
            this.allItemsAreLinkedToCheckins = allItemsAreLinkedToCheckins;
            this.ratingStats = ratingStats;
            this.bookableItemCount = bookableItemCount;
            this.locations = locations;
            this.locationCount = locationCount;
            this.availableItemCount = availableItemCount;
        }

        @Override
        public RecordInfo getBib() {
            return bib;
        }

        @Override
        public List<RecordInfo> getItems() {
            return items;
        }

        @Override
        public RequestableStatus getRequestableStatus() {
            return requestableStatus;
        }

        @Override
        public boolean getAllItemsAreLinkedToCheckins() {
            return allItemsAreLinkedToCheckins;
        }

        @Override
        public RatingStats getRatingStats() {
            return ratingStats;
        }

        @Override
        public int getBookableItemCount() {
            return bookableItemCount;
        }

        @Override
        public List<String> getLocations() {
            return locations;
        }

        @Override
        public int getLocationCount() {
            return locationCount;
        }

        @Override
        public int getAvailableItemCount() {
            return availableItemCount;
        }
    }

    /**
     * Each with method stores one value and returns this for chaining, and calling one twice keeps
     * the last value. build() can run more than once, and each call makes a new Impl that shares
     * the same list references.
     */
    class Builder {
        private RecordInfo bib;
        private List<RecordInfo> items;
        private RequestableStatus requestableStatus;
        private boolean allItemsAreLinkedToCheckins;
        private RatingStats ratingStats;
        private int bookableItemCount;
        private List<String> locations;
        private int locationCount;
        private int availableItemCount;

        public Builder forBib(RecordInfo bib) {
            this.bib = bib;
            return this;
        }

        public Builder withItems(List<RecordInfo> items) {
            this.items = items;
            return this;
        }

        public Builder withRequestableStatus(RequestableStatus requestableStatus) {
            this.requestableStatus = requestableStatus;
            return this;
        }

        public Builder withAllItemsAreLinkedToCheckins(boolean allItemsAreLinkedToCheckins) {
            this.allItemsAreLinkedToCheckins = allItemsAreLinkedToCheckins;
            return this;
        }

        public Builder withRatingStats(RatingStats ratingStats) {
            this.ratingStats = ratingStats;
            return this;
        }

        public Builder withBookableItemCount(int bookableItemCount) {
            this.bookableItemCount = bookableItemCount;
            return this;
        }

        public Builder withLocations(List<String> locations) {
            this.locations = locations;
            return this;
        }

        public Builder withLocationCount(int locationCount) {
            this.locationCount = locationCount;
            return this;
        }

        public Builder withAvailableItemCount(int availableItemCount) {
            this.availableItemCount = availableItemCount;
            return this;
        }

        /**
         * Unset fields pass through as Java defaults. For example, a builder with only forBib
         * called yields a row with null items, status, stats and locations, zero for all three
         * counts and false for the checkin flag.
         */
        public WebpacRecordBrowseRow build() {
            return new Impl(bib, items, requestableStatus, allItemsAreLinkedToCheckins, ratingStats, bookableItemCount, locations, locationCount, availableItemCount);
        }
    }
}
