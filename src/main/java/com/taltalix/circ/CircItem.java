/*
 * Read-only view of a circulated item: record key, due date, loan rule, renew and recall status,
 * timestamp, and the dum1 to dum3, dumm and iDumm values.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface CircItem {

    public char getDum1();
    
    public char getDum2();
    
    public char getDum3();
    
    public RecordKey getRecordKey();
    
    public Date getDueDate();
    
    public int getLoanrule();
    
    public int getRenewStat();
    
    public int getRecallStat();
    
    public String getDumm();
    
    public Date getTimestamp();
    
    public String getIDumm();
}
