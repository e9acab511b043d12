/*
 * Carries the options for one getWebpacRecordBrowse call: which bibs to load and with what spec,
 * and which extras to add for them, such as items with their own spec and pubdisp params,
 * requestables under a filter, ratings, bookable counts and locations. Callers set values on the
 * nested Builder in any order and then call build. build passes the ten current values to an Impl
 * that has no setters and returns each value unchanged. Unset flags read as false and unset
 * references as null.
 */
package com.taltalix.bib;

import com.taltalix.circ.RequestFilter;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordSpec;

import java.util.List;

/**
 * Parameter object for getWebpacRecordBrowse
 */
public interface WebpacRecordBrowseRequest {

    /**
     * Impl returns the very list handed to the builder, not a copy.
     */
    List<RecordKey> getBibKeys();

    RecordSpec getBibSpec();

    /**
     * True if items are needed, else false
     */
    boolean getWantItems();

    RecordSpec getItemsSpec();

    PubdispOrderParams getItemsParams();

    /**
     * True if requestables are needed, else false.
     */
    boolean getWantRequestables();

    /**
     * Determines how to get requestables.
     */
    RequestFilter getRequestFilter();

    /**
     * Ratings are requested if true.
     */
    boolean getWantRatings();

    /**
     * Wants count of booking items if true, else not.
     */
    boolean getWantBookableCount();

    /**
     * Wants list of locations codes included in response if true, else not.
     */
    boolean getWantLocations();

    /**
     * Member classes of an interface are implicitly public and static, so Impl and Builder can be
     * used from outside this package.
     */
    static class Impl implements WebpacRecordBrowseRequest {
        private List<RecordKey> bibKeys;
        private RecordSpec bibSpec;
        private boolean wantItems;
        private RecordSpec itemsSpec;
        private PubdispOrderParams itemsParams;
        private boolean wantRequestables;
        private RequestFilter requestFilter;
        private boolean wantRatings;
        private boolean wantBookableCount;
        private boolean wantLocations;

        /**
         * Arguments are positional, and wantRatings, wantBookableCount and wantLocations are three
         * booleans in a row, so swapping two of them still compiles; build keeps that order.
         */
        public Impl(
            List<RecordKey> bibKeys,
            RecordSpec bibSpec,
            boolean wantItems,
            RecordSpec itemsSpec,
            PubdispOrderParams itemsParams,
            boolean wantRequestables,
            RequestFilter requestFilter,
            boolean wantRatings,
            boolean wantBookableCount,
            boolean wantLocations
        ) {
            this.bibKeys = bibKeys;
            this.bibSpec = bibSpec;
            this.wantItems = wantItems;
            this.itemsSpec = itemsSpec;
            this.itemsParams = itemsParams;
            this.wantRequestables = wantRequestables;
            this.requestFilter = requestFilter;
            this.wantRatings = wantRatings;
            this.wantBookableCount = wantBookableCount;
            this.wantLocations = wantLocations;
        }

        @Override
        public List<RecordKey> getBibKeys() {
            return bibKeys;
        }

        @Override
        public RecordSpec getBibSpec() {
            return bibSpec;
        }

        @Override
        public boolean getWantItems() {
            return wantItems;
        }

        @Override
        public RecordSpec getItemsSpec() {
            return itemsSpec;
        }

        @Override
        public PubdispOrderParams getItemsParams() {
            return itemsParams;
        }

        @Override
        public boolean getWantRequestables() {
            return wantRequestables;
        }

        @Override
        public RequestFilter getRequestFilter() {
            return requestFilter;
        }

        @Override
        public boolean getWantRatings() {
            return wantRatings;
        }

        @Override
        public boolean getWantBookableCount() {
            return wantBookableCount;
        }

        @Override
        public boolean getWantLocations() {
            return wantLocations;
        }
    }

    /**
     * Every setter returns this for chaining, and a value set twice keeps the last one. build does
     * not reset anything, so one builder can produce several requests, and those requests share
     * any unchanged references such as the bibKeys list or the specs.
     */
    static class Builder {
        private List<RecordKey> bibKeys;
        private RecordSpec bibSpec;
        private boolean wantItems;
        private RecordSpec itemsSpec;
        private PubdispOrderParams itemsParams;
        private boolean wantRequestables;
        private RequestFilter requestFilter;
        private boolean wantRatings;
        private boolean wantBookableCount;
        private boolean wantLocations;

        /**
         * Stores the caller's list itself, so changes made to it after build are seen through
         * getBibKeys.
         */
        public Builder forBibKeys(List<RecordKey> bibKeys) {
            this.bibKeys = bibKeys;
            return this;
        }

        public Builder usingBibSpec(RecordSpec bibSpec) {
            this.bibSpec = bibSpec;
            return this;
        }

        /**
         * Items are not wanted by default; itemsSpec and itemsParams are still stored and passed
         * on whatever this flag is.
         */
        public Builder wantingItems(boolean wantItems) {
            this.wantItems = wantItems;
            return this;
        }

        public Builder usingItemsSpec(RecordSpec itemsSpec) {
            this.itemsSpec = itemsSpec;
            return this;
        }

        public Builder usingItemsParams(PubdispOrderParams itemsParams) {
            this.itemsParams = itemsParams;
            return this;
        }

        public Builder wantingRequestables(boolean wantRequestables) {
            this.wantRequestables = wantRequestables;
            return this;
        }

        public Builder usingRequestFilter(RequestFilter requestFilter) {
            this.requestFilter = requestFilter;
            return this;
        }

        public Builder wantingRatings(boolean wantRatings) {
            this.wantRatings = wantRatings;
            return this;
        }

        public Builder wantingBookableCount(boolean wantBookableCount) {
            this.wantBookableCount = wantBookableCount;
            return this;
        }

        public Builder wantingLocations(boolean wantLocations) {
            this.wantLocations = wantLocations;
            return this;
        }

        /**
         * Adding a field means changing this call, the Impl constructor and Impl's getters
         * together, keeping the argument order matched.
         */
        public WebpacRecordBrowseRequest build() {
            return new Impl(
                bibKeys,
                bibSpec,
                wantItems,
                itemsSpec,
                itemsParams,
                wantRequestables,
                requestFilter,
                wantRatings,
                wantBookableCount,
                wantLocations
            );
        }
    }
}
