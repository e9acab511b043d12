/*
 * Carries the location, status, item type, home-pickup flag and an optional circable flag for one
 * item. Values are gathered step by step in Builder, and build hands them to the private Impl
 * constructor, whose fields are final. equals and hashCode both use all five fields, so equal
 * values also hash alike.
 */
package com.taltalix.circ;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * Immutable record of the information needed for each item in home pickup.
 */
public interface HomePickupItemInfo {
    String loc();

    String status();
    
    int itype();
    
    boolean homePickup();
    
    Optional<Boolean> circable();
    
    /**
     * Value class whose fields are fixed at construction; its constructor is private, and
     * Builder.build is the only caller shown.
     */
    static class Impl implements HomePickupItemInfo {
        private final String loc;
        private final String status;
        private final int itype;
        private final boolean homePickup;
        private final Optional<Boolean> circable;
        
        private Impl(String loc,
                     String status,
                     int itype, 
                     boolean homePickup, 
                     Optional<Boolean> circable) {
            this.loc = loc;
            this.status = status;
            this.itype = itype;
            this.homePickup = homePickup;
            this.circable = circable;
        }

        @Override public String loc() { return loc; }
        @Override public String status() { return status; }
        @Override public int itype() { return itype; }
        @Override public boolean homePickup() { return homePickup; }
        @Override public Optional<Boolean> circable() { return circable; }
        
        @Override
        public int hashCode() {
            return Objects.hashCode(loc, 
                    status, 
                    itype, 
                    homePickup, 
                    circable);
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            
            // Only another Impl can be equal. itype and homePickup are autoboxed for
            // Objects.equal, and circable is compared with Optional.equals, so absent matches only
            // absent.
            if (!(obj instanceof Impl)) {
                return false;
            }
            
            Impl that = (Impl) obj;
            return Objects.equal(this.loc, that.loc) &&
                    Objects.equal(this.status, that.status) &&
                    Objects.equal(this.itype, that.itype) &&
                    Objects.equal(this.homePickup, that.homePickup) &&
                    this.circable.equals(that.circable);
        }
        
    }
    
    /**
     * Each setter returns the builder for chaining; a field never set keeps its default, which is
     * null for loc and status, 0 for itype and false for homePickup.
     */
    static class Builder {
        private String loc;
        private String status;
        private int itype;
        private boolean homePickup;
        private Optional<Boolean> circable;
        
        public Builder withLocation(String loc) {
            this.loc = loc;
            return this;
        }
        
        public Builder withStatus(String status) {
            this.status = status;
            return this;
        }
        
        public Builder withItype(int itype) {
            this.itype = itype;
            return this;
        }
        
        public Builder withHomePickup(boolean homePickup) {
            this.homePickup = homePickup;
            return this;
        }
        
        /**
         * A null value leaves circable absent.
         */
        public Builder withCircable(Boolean circable) {
            this.circable = Optional.fromNullable(circable);
            return this;
        }
        
        /**
         * Each call builds a new Impl from the current values, so later setter calls leave
         * instances already built unchanged.
         */
        public HomePickupItemInfo build() {
            return new Impl(loc, status, itype, homePickup, circable);
        }
    }
}
