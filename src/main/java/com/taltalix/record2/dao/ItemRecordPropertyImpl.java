/*
 * Holds an item's call number, its normalized form, its barcode and the record key the call number
 * came from, capping each stored string at 1000 characters.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ItemRecordProperty;
import com.taltalix.record2.RecordKey;

public class ItemRecordPropertyImpl implements ItemRecordProperty {
    
    private Long id;
    private RecordKey recordKey;
    private String callnumber;
    private String callnumberNorm;
    private String barcode;
    private RecordKey callnumberSourceRecordKey;

    public ItemRecordPropertyImpl() {
    }
    
    public ItemRecordPropertyImpl(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    /**
     * Both record keys are assigned directly, while the three strings go through their setters so
     * that the length cap applies to them.
     */
    public void update(RecordKey recordKey, String callnumber, String callnumberNorm, RecordKey callnumberSourceRecordKey, String barcode) {
        this.recordKey = recordKey;
        setCallnumber(callnumber);
        setCallnumberNorm(callnumberNorm);
        this.callnumberSourceRecordKey = callnumberSourceRecordKey;
        setBarcode(barcode);
    }
    
    @Override
    public RecordKey getRecordKey() {
        return recordKey;
    }

    @Override
    public String getCallnumber() {
        return callnumber;
    }

    @Override
    public String getCallnumberNorm() {
        return callnumberNorm;
    }

    public RecordKey getCallnumberSourceRecordKey() {
        return callnumberSourceRecordKey;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    public void setRecordKey(RecordKey recordKey) {
        this.recordKey = recordKey;
    }

    public void setCallnumber(String callnumber) {
        this.callnumber = _trim(callnumber);
    }

    public void setCallnumberNorm(String callnumberNorm) {
        this.callnumberNorm = _trim(callnumberNorm);
    }

    public void setCallnumberSourceRecordKey(RecordKey callnumberSourceRecordKey) {
        this.callnumberSourceRecordKey = callnumberSourceRecordKey;
    }

    public void setBarcode(String barcode) {
        this.barcode = _trim(barcode);
    }

    /**
     * Only cuts length: a 1200-character value keeps its first 1000 characters, whitespace is not
     * stripped and null stays null.
     */
    private String _trim(String s) {
        if (s != null && s.length() > 1000) {
            return s.substring(0, 1000);
        }
        return s;
    }

}
