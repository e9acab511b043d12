/*
 * Order-type local record whose acquisition type, location, status summary, code3 and agency code
 * are fields of the LocalRecordImpl base under LO_ keys. It reports ORDER as its record type at
 * the site. Each constructor runs checkInnReach, with the LOCALORDER type when no id exists or
 * with the given id otherwise, and the parent-taking constructor attaches the InstRecord only
 * after that check.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalOrderRecord;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;

public class LocalOrderRecordImpl extends LocalRecordImpl<OrderRecord> 
implements LocalOrderRecord {

    
    
    //-------------------------------------------------------------------------
    //
    // Constructors
    //
    //-------------------------------------------------------------------------    

    protected LocalOrderRecordImpl() { 
        checkInnReach(RecordType.LOCALORDER); 
    }
    
    LocalOrderRecordImpl(RecordId recId) { 
        super(recId);
        checkInnReach(recId);
    }
    
    
    LocalOrderRecordImpl(RecordId recId, InstRecord parent) { 
        super(recId);
        checkInnReach(recId);
        // The parent is attached after the check, so a failing check leaves no parent set.
        super.setParent(parent);
    }

    
    //-------------------------------------------------------------------------
    //
    // Methods
    //
    //-------------------------------------------------------------------------

    @Override
    public final RecordType getRecordTypeAtSite() { return RecordType.ORDER; }

    @Override
    public Character getAcqTypeCode() {
        // The typed overload with a null Character fixes the return type, so no cast is needed
        // here.
        return getLocalRecordField(LocalRecordFieldId.LO_ACQTYPE, (Character) null);
    }

    @Override
    public void setAcqTypeCode(Character code) {
        setLocalRecordField(LocalRecordFieldId.LO_ACQTYPE, code);
    }
    
    @Override
    public String getLocation() { 
        return getLocalRecordField(LocalRecordFieldId.LO_LOCATION, (String) null); 
    }
    
    @Override
    public void setLocation(String loc) {
        setLocalRecordField(LocalRecordFieldId.LO_LOCATION, loc);
    }

    @Override
    public String getOrderStatusSummary() {
        // The status summary is read through the untyped overload and cast, so a non-String value
        // throws ClassCastException.
        return (String) getLocalRecordField(LocalRecordFieldId.LO_STATUS_SUM);
    }
    
    @Override
    public void setOrderStatusSummary(String status) {
        setLocalRecordField(LocalRecordFieldId.LO_STATUS_SUM, status);        
    }
    
    @Override
    public Character getCode3() { 
        return getLocalRecordField(LocalRecordFieldId.LO_CODE3, (Character) null);
    }

    @Override
    public void setCode3(Character code) {
        setLocalRecordField(LocalRecordFieldId.LO_CODE3, code);
    }
    
    @Override
    public String getAgencyCode() {
        // Agency goes through the base class helper, which receives the LO_AGENCY key.
        return super.getAgencyCode(LocalRecordFieldId.LO_AGENCY);
    }
    
    @Override
    public void setAgencyCode(String code) {
        // A null code is stored as given, unlike the item record, which replaces null with an
        // empty string.
        setLocalRecordField(LocalRecordFieldId.LO_AGENCY, code);
    }
}
