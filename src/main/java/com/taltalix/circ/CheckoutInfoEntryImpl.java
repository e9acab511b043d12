/*
 * Mutable CheckoutInfoEntry filled through plain setters, one for each getter. Nothing is
 * validated, so unset keys, dates and strings read back as null, and unset ints read back as zero.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public class CheckoutInfoEntryImpl implements CheckoutInfoEntry {
    private RecordKey patronKey;
    private RecordKey itemKey;
    /**
     * The Date setters store, and the getters return, the caller's objects by reference. Changing
     * a Date after setting it therefore also changes this entry.
     */
    private Date dueDate;
    private Date odueDate;
    private int loanRule;
    private int numOdues;
    private String itemLoc;
    private String patronLoc;
    private String opacMsg;
    
    /**
     * Each setter replaces its field outright, and nothing checks that the patron and item keys
     * belong to the same checkout. Because no field is required, a half-filled entry can be handed
     * out through the interface.
     */
    public void setPatronKey(RecordKey rkey) {
    	patronKey = rkey;
    }

    @Override
    public RecordKey getPatronKey() {
        return patronKey;
    }
    
    public void setItemKey(RecordKey rkey) {
    	itemKey = rkey;
    }

    @Override
    public RecordKey getItemKey() {
        return itemKey;
    }
    
    public void setDueDate(Date d) {
    	dueDate = d;
    }

    @Override
    public Date getDueDate() {
        return dueDate;
    }
    
    public void setOdueDate(Date d) {
    	odueDate = d;
    }

    @Override
    public Date getOdueDate() {
        return odueDate;
    }
    
    public void setLoanRule(int lr) {
    	loanRule = lr;
    }

    @Override
    public int getLoanRule() {
        return loanRule;
    }
    
    public void setNumOdues(int n) {
    	numOdues = n;
    }

    @Override
    public int getNumOdues() {
        return numOdues;
    }
    
    public void setItemLoc(String s) {
    	itemLoc = s;
    }

    @Override
    public String getItemLoc() {
        return itemLoc;
    }
    
    public void setPatronLoc(String s) {
    	patronLoc = s;
    }

    @Override
    public String getPatronLoc() {
        return patronLoc;
    }
    
    public void setOpacMsg(String s) {
    	opacMsg = s;
    }

    @Override
    public String getOpacMsg() {
        return opacMsg;
    }
}
