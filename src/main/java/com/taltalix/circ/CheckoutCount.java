/*
 * Read-only checkout tallies: total, overdue, ncip, ill and innReach counts.
 */
package com.taltalix.circ;

public interface CheckoutCount {
    int getTotalCount();
    int getOverdueCount();
    int getNcipCount();
    int getIllCount();
    int getInnReachCount();
}
