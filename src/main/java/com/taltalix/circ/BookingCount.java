/*
 * Read-only pair of booking counts: a total and a warning count.
 */
package com.taltalix.circ;

public interface BookingCount {
    int getTotalCount();
    int getWarningCount();
}
