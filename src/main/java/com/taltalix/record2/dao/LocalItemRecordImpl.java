/*
 * Item-type local record. Its itype, location, call number, note, agency, volume, copy number, URL
 * and URL text are fields of the LocalRecordImpl base under LI_ keys. Status code, hold count and
 * due date are plain fields of this object and bypass setLocalRecordField. It reports ITEM as its
 * record type at the site, and its parent and position accessors always throw AssertionError.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InstRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;

import java.util.Date;

public class LocalItemRecordImpl extends LocalRecordImpl<ItemRecord>
implements LocalItemRecord {
    
    //-------------------------------------------------------------------------
    //
    // Members
    //
    //-------------------------------------------------------------------------

    private Character
    statusCode = null;

    /**
     * statusCode, numHolds and dueDate live only on this object, not among the keyed local record
     * fields.
     */
    private Integer
    numHolds;
    
    private Date
    dueDate;
    
    //-------------------------------------------------------------------------
    //
    // Constructors
    //
    //-------------------------------------------------------------------------
    
    protected LocalItemRecordImpl() { 
        // No id exists yet, so the check receives the LOCALITEM type constant instead.
        checkInnReach(RecordType.LOCALITEM); 
    }
    
    LocalItemRecordImpl(RecordId recId) { 
        super(recId);
        checkInnReach(recId);
    }
    

    //-------------------------------------------------------------------------
    //
    // Methods
    //
    //-------------------------------------------------------------------------

    @Override
    public final RecordType getRecordTypeAtSite() { return RecordType.ITEM; }

    @Override
    public Short getItype() {
        // The stored value must be a Short; any other type under LI_I_TYPE throws
        // ClassCastException here.
        return (Short) getLocalRecordField(LocalRecordFieldId.LI_I_TYPE);
    }

    @Override
    public void setItype(Short itype) {
        setLocalRecordField(LocalRecordFieldId.LI_I_TYPE, itype);
    }

    @Override
    public String getLocation() { 
        return (String) getLocalRecordField(LocalRecordFieldId.LI_LOCATION);
    }

    @Override
    public void setLocation(String location) {
        setLocalRecordField(LocalRecordFieldId.LI_LOCATION, location);
    }
    
    @Override
    public String getCallNumber() { 
        return (String) getLocalRecordField(LocalRecordFieldId.LI_CALLNUM);
    }

    @Override
    public void setCallNumber(String callNum) {
        setLocalRecordField(LocalRecordFieldId.LI_CALLNUM, callNum);
    }
    
    @Override
    public String getNote() {
        return (String) getLocalRecordField(LocalRecordFieldId.LI_NOTE);
    }
    
    @Override
    public void setNote(String note) {
        setLocalRecordField(LocalRecordFieldId.LI_NOTE, note);
    }

    @Override
    public String getAgencyCode() {
        return super.getAgencyCode(LocalRecordFieldId.LI_AGENCY);
    }
    
    @Override
    public void setAgencyCode(String code) {
        // A null code is stored as an empty string, so this setter never writes null under
        // LI_AGENCY.
        setLocalRecordField(LocalRecordFieldId.LI_AGENCY, 
                code == null ? "" : code);
    }

    @Override
    public String getVolumeText() { 
        return (String) getLocalRecordField(LocalRecordFieldId.LI_VOLTEXT); 
    }

    @Override
    public void setVolumeText(String vol) {
        setLocalRecordField(LocalRecordFieldId.LI_VOLTEXT, vol);
    }

    @Override
    public Integer getCopyNum() { 
        // The (Integer) cast on null picks the typed overload of getLocalRecordField, fixing the
        // return type and passing null as its second argument.
        return getLocalRecordField(LocalRecordFieldId.LI_COPYNUM, (Integer) null);
    }

    @Override
    public void setCopyNum(Integer copyNum) { 
        setLocalRecordField(LocalRecordFieldId.LI_COPYNUM, copyNum); 
    }
    
    @Override
    public Character getStatusCode() { 
        return statusCode;
    }
    
    @Override
    public void setStatusCode(Character status) {
        statusCode = status;
    }
    
    @Override
    public Integer getNumHolds() {
        return numHolds;
    }

    @Override
    public void setNumHolds(Integer n) {
        numHolds = n;
    }
    
    @Override
    public Date getDueDate() {
        return dueDate;
    }

    @Override
    public void setDueDate(Date due) {
        // Stores a copy, so later changes to the caller's Date do not move the due date; null
        // clears it. The getter returns the stored instance itself.
        dueDate = (due != null ? new Date(due.getTime()) : null);
    }

	@Override
	public String getUrl() { 
		// URL and URL text use separate LI_ keys and are cast to String on read.
		return (String) getLocalRecordField(LocalRecordFieldId.LI_URL); 
	}

	@Override
	public void setUrl(String url) {
		setLocalRecordField(LocalRecordFieldId.LI_URL,url);
	}

	@Override
	public String getUrlText() {
		return (String) getLocalRecordField(LocalRecordFieldId.LI_URLTEXT); 
	}

	@Override
	public void setUrlText(String urlText) {
		setLocalRecordField(LocalRecordFieldId.LI_URLTEXT,urlText);
		
	}

    //-------------------------------------------------------------------------
    //
    // Unsupported operations
    //
    //-------------------------------------------------------------------------

    @Override
    @Deprecated
    public InstRecord getParent() {
        // AssertionError is an Error, so callers catching Exception do not intercept it; this
        // record type supports no parent.
        throw new AssertionError();
    }

    @Override
    @Deprecated
    public void setParent(InstRecord parent) {
        throw new AssertionError();
    }
    
    @Override
    @Deprecated
    public int getPositionInParent() {
        // Position in parent is unsupported as well and always throws.
        throw new AssertionError();
    }
    
    @Override
    @Deprecated
    public void setPositionInParent(int pos) {
        throw new AssertionError();
    }
}
