/*
 * Read-only hold tallies: total, pickup, ill, innReach and ncip pickup counts.
 */
package com.taltalix.circ;

public interface HoldCount {
    int getTotalCount();
    int getPickupCount();
    int getIllPickupCount();
    int getInnReachPickupCount();
    int getNcipPickupCount();
    int getIllCount();
}
