/*
 * Holding-type local record whose location, call number, three summaries and agency code are
 * fields of the LocalRecordImpl base under LC_ keys. It reports HOLDING as its record type at the
 * site. Each constructor runs checkInnReach, with the LOCALHOLDING type when no id exists or with
 * the given id otherwise. The parent-taking constructor attaches the InstRecord only after that
 * check has passed.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalHoldingRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;

public class LocalHoldingRecordImpl extends LocalRecordImpl<HoldingRecord>
implements LocalHoldingRecord {
    
    //-------------------------------------------------------------------------
    //
    // Constructors
    //
    //-------------------------------------------------------------------------
    
    protected LocalHoldingRecordImpl() {
        // No id exists yet, so the check receives the record type constant instead.
        checkInnReach(RecordType.LOCALHOLDING); 
    }
    
    LocalHoldingRecordImpl(RecordId recId) { 
        super(recId);
        checkInnReach(recId);
    }
    
    
    LocalHoldingRecordImpl(RecordId recId, InstRecord parent) { 
        super(recId);
        checkInnReach(recId);
        // The parent is attached after super and the check, so a failing check leaves no parent
        // set.
        super.setParent(parent);
    }

    //-------------------------------------------------------------------------
    //
    // Methods
    //
    //-------------------------------------------------------------------------
    
    @Override
    public final RecordType getRecordTypeAtSite() { return RecordType.HOLDING; }

    @Override
    public String getLocation() { 
        // Casts the stored Object to String, so a non-String value under LC_LOCATION throws
        // ClassCastException here.
        return (String) getLocalRecordField(LocalRecordFieldId.LC_LOCATION);
    }

    @Override
    public void setLocation(String loc) {
        setLocalRecordField(LocalRecordFieldId.LC_LOCATION, loc);
    }
    
    @Override
    public String getCallNumber() { 
        return (String) getLocalRecordField(LocalRecordFieldId.LC_CALLNUM);
    }

    @Override
    public void setCallNumber(String callNum) {
        setLocalRecordField(LocalRecordFieldId.LC_CALLNUM, callNum);
    }
    
    @Override
    public String getHoldingsSummary() {
        // The holdings, last-issue and identity summaries each use their own LC_ key and are
        // stored as given.
        return (String) getLocalRecordField(LocalRecordFieldId.LC_HOLD_SUMM);
    }

    @Override
    public void setHoldingsSummary(String sum) {
        setLocalRecordField(LocalRecordFieldId.LC_HOLD_SUMM, sum);
    }

    @Override
    public String getLastIssueSummary() { 
        return (String) getLocalRecordField(LocalRecordFieldId.LC_LAST_SUMM); 
    }

    @Override
    public void setLastIssueSummary(String summary) {
        setLocalRecordField(LocalRecordFieldId.LC_LAST_SUMM, summary);
    }

    @Override
    public String getIdentitySummary() { 
        return (String) getLocalRecordField(LocalRecordFieldId.LC_IDENT_SUMM); 
    }

    @Override
    public void setIdentitySummary(String ident) {
        setLocalRecordField(LocalRecordFieldId.LC_IDENT_SUMM, ident);
    }

    @Override
    public String getAgencyCode() { 
        // Unlike the other getters, agency goes through the base class helper, which receives the
        // key, instead of a direct cast.
        return super.getAgencyCode(LocalRecordFieldId.LC_AGENCY); 
    }
    
    @Override
    public void setAgencyCode(String code) {
        // The code is stored as given, null included, unlike the item record, which turns null
        // into an empty string.
        setLocalRecordField(LocalRecordFieldId.LC_AGENCY, code);
    }
}
