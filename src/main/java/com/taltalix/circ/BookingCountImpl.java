/*
 * Immutable BookingCount that has no setters. Its fields are filled only by the nested Builder,
 * which copies its own two counts into a new instance.
 */
package com.taltalix.circ;

public class BookingCountImpl implements BookingCount {
    private int totalCount;
    private int warningCount;
    
    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getWarningCount() {
        return warningCount;
    }
    
    public static class Builder {
        private int totalCount;
        private int warningCount;
        
        /**
         * Each call returns a fresh instance, so one builder can produce several results. Any
         * count left unset stays zero.
         */
        public BookingCountImpl build() {
            BookingCountImpl instance = new BookingCountImpl();
            instance.totalCount = totalCount;
            instance.warningCount = warningCount;
            return instance;
        }

        public Builder totalCount(int totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        public Builder warningCount(int warningCount) {
            this.warningCount = warningCount;
            return this;
        }
    }
}
