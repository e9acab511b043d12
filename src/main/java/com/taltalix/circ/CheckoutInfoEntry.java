/*
 * Read-only view of one checkout: patron and item keys, loan rule, numOdues, due and odue dates,
 * item and patron locations, and an opac message.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface CheckoutInfoEntry {
    RecordKey getPatronKey();
    RecordKey getItemKey();
    int getLoanRule();
    int getNumOdues();
    Date getDueDate();
    Date getOdueDate();
    String getItemLoc();
    String getPatronLoc();
    String getOpacMsg();
}
