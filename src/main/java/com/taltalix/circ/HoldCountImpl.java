/*
 * HoldCount value object with six int counts and no setters. All values arrive through the nested
 * Builder, whose chainable setters each return the same builder so calls can be strung together
 * before build.
 */
package com.taltalix.circ;

public class HoldCountImpl implements HoldCount {
    private int totalCount;
    private int pickupCount;
    private int illPickupCount;
    private int innReachPickupCount;
    private int ncipPickupCount;
    private int illCount;
    
    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getPickupCount() {
        return pickupCount;
    }

    @Override
    public int getIllPickupCount() {
        return illPickupCount;
    }

    @Override
    public int getInnReachPickupCount() {
        return innReachPickupCount;
    }

    @Override
    public int getNcipPickupCount() {
        return ncipPickupCount;
    }

    @Override
    public int getIllCount() {
        return illCount;
    }
    
    /**
     * Builder fields start at zero, so an unset count reads as zero. Nothing checks that the
     * pickup counts fit within totalCount or that any value is non-negative.
     */
    public static class Builder {
        private int totalCount;
        private int pickupCount;
        private int illPickupCount;
        private int innReachPickupCount;
        private int ncipPickupCount;
        private int illCount;
        
        /**
         * Copies the builder's current values, so a later setter call on the builder affects only
         * instances built afterwards. Example: totalCount(5).pickupCount(2).illCount(1).build()
         * reports 5, 2 and 1, with zero for illPickup, innReachPickup and ncipPickup.
         */
        public HoldCountImpl build() {
            HoldCountImpl instance = new HoldCountImpl();
            instance.totalCount = totalCount;
            instance.pickupCount = pickupCount;
            instance.illPickupCount = illPickupCount;
            instance.innReachPickupCount = innReachPickupCount;
            instance.ncipPickupCount = ncipPickupCount;
            instance.illCount = illCount;
            return instance;
        }

        public Builder totalCount(int totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        public Builder pickupCount(int pickupCount) {
            this.pickupCount = pickupCount;
            return this;
        }

        public Builder illPickupCount(int illPickupCount) {
            this.illPickupCount = illPickupCount;
            return this;
        }

        public Builder innReachPickupCount(int innReachPickupCount) {
            this.innReachPickupCount = innReachPickupCount;
            return this;
        }

        public Builder ncipPickupCount(int ncipPickupCount) {
            this.ncipPickupCount = ncipPickupCount;
            return this;
        }

        public Builder illCount(int illCount) {
            this.illCount = illCount;
            return this;
        }
    }
}
