/*
 * CheckoutCount value object with no setters. The nested Builder collects the five counts through
 * chainable setters, and build copies them into a new instance. An object that has been built does
 * not change if the builder is then reused.
 */
package com.taltalix.circ;

public class CheckoutCountImpl implements CheckoutCount {
    private int totalCount;
    private int overdueCount;
    private int ncipCount;
    private int illCount;
    private int innReachCount;
    
    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getOverdueCount() {
        return overdueCount;
    }

    @Override
    public int getNcipCount() {
        return ncipCount;
    }

    @Override
    public int getIllCount() {
        return illCount;
    }

    @Override
    public int getInnReachCount() {
        return innReachCount;
    }
    
    /**
     * Fields default to zero, so any count not set before build is reported as zero. Values are
     * taken as given: nothing checks that the parts fit within totalCount or that any count is
     * non-negative.
     */
    public static class Builder {
        private int totalCount;
        private int overdueCount;
        private int ncipCount;
        private int illCount;
        private int innReachCount;
        
        /**
         * Example: new Builder().totalCount(3).overdueCount(1).build() yields total 3, overdue 1,
         * and zero for ncip, ill and innReach.
         */
        public CheckoutCountImpl build() {
            CheckoutCountImpl instance = new CheckoutCountImpl();
            instance.totalCount = totalCount;
            instance.overdueCount = overdueCount;
            instance.ncipCount = ncipCount;
            instance.illCount = illCount;
            instance.innReachCount = innReachCount;
            return instance;
        }

        public Builder totalCount(int totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        public Builder overdueCount(int overdueCount) {
            this.overdueCount = overdueCount;
            return this;
        }

        public Builder ncipCount(int ncipCount) {
            this.ncipCount = ncipCount;
            return this;
        }

        public Builder illCount(int illCount) {
            this.illCount = illCount;
            return this;
        }

        public Builder innReachCount(int innReachCount) {
            this.innReachCount = innReachCount;
            return this;
        }
    }
}
