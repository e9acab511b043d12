/*
 * CircItem that takes every field in a single constructor call and also exposes setters, so an
 * instance can be adjusted after it is created. Getters return fields exactly as stored.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public class CircItemImpl implements CircItem {
    /**
     * Arguments are stored as given, in parameter order. Null keys, dates or strings are kept as
     * null, and no value is range-checked.
     */
    public CircItemImpl(char dum1, char dum2, char dum3,
            RecordKey recordKey, Date dueDate, 
            int loanrule, int renewStat, int recallStat, 
            String dumm, Date timestamp, String iDumm) {
        this.dum1 = dum1; this.dum2 = dum2; this.dum3 = dum3;
        this.recordKey = recordKey;
        this.dueDate = dueDate;
        this.loanrule = loanrule;
        this.renewStat = renewStat; this.recallStat = recallStat;
        this.dumm = dumm;
        this.timestamp = timestamp;
        this.iDumm = iDumm;
    }
    
    private char dum1;
    private char dum2;
    private char dum3;
    private RecordKey recordKey;
    /**
     * Dates are kept by reference, so a caller that changes a Date it passed in or got back also
     * changes this item.
     */
    private Date dueDate;
    private int loanrule;
    private int renewStat;
    private int recallStat;
    private String dumm;
    private Date timestamp;
    private String iDumm;
    
    public char getDum1() {
        return dum1;
    }
    
    public char getDum2() {
        return dum2;
    }
    
    public char getDum3() {
        return dum3;
    }
    
    public RecordKey getRecordKey() {
        return recordKey;
    }
    
    public Date getDueDate() {
        return dueDate;
    }
    
    public int getLoanrule() {
        return loanrule;
    }
    
    public int getRenewStat() {
        return renewStat;
    }
    
    public int getRecallStat() {
        return recallStat;
    }
    
    public String getDumm() {
        return dumm;
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public String getIDumm() {
        return iDumm;
    }

    public void setDum1(char dum1) {
        this.dum1 = dum1;
    }

    public void setDum2(char dum2) {
        this.dum2 = dum2;
    }

    public void setDum3(char dum3) {
        this.dum3 = dum3;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setLoanrule(int loanrule) {
        this.loanrule = loanrule;
    }

    /**
     * recallStat has no setter, so it keeps the value given to the constructor for the life of the
     * instance.
     */
    public void setRenewStat(int renewStat) {
        this.renewStat = renewStat;
    }

    public void setDumm(String dumm) {
        this.dumm = dumm;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setIDumm(String iDumm) {
        this.iDumm = iDumm;
    }
}
