/*
 * Link entity joining an institution record to one local item record, with a position, bib number
 * and agency code. The item record and its key are set together by _setLocalItemRecord, which both
 * the public constructor and setLocalItemRecord call, so the key matches whichever item was set
 * last. The parent is assigned only in the public constructor and has no accessor here.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.LocalLink;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class LocalLinkImpl
implements LocalLink {
    
    //-------------------------------------------------------------------------
    //
    // Members
    //
    //-------------------------------------------------------------------------
    
    private Long 
    id;

    private InstRecord
    parent;

    private RecordKey
    localItemKey;
    
    private LocalItemRecord
    localItem;
    
    private int
    position;

    private Integer bibNumber;
    
    private String agencyCode;
    
    //-------------------------------------------------------------------------
    //
    // Constructors
    //
    //-------------------------------------------------------------------------
    
    /**
     * Constructs a DAO reference record. 
     * Applications should not create DAO records.
     */
    
    LocalLinkImpl() { }
    
    /**
     * Creates a reference-record link.
     */
    
    public LocalLinkImpl(InstRecord parent, LocalItemRecord localItem) {
    	this.parent = parent;
        _setLocalItemRecord(localItem);
        // A new link keeps a null id.
        setId(null);
    }
    
    //-------------------------------------------------------------------------
    //
    // Methods
    //
    //-------------------------------------------------------------------------
    
    @Override
    public Long getId() { 
        return id; 
    }
    
    private void setId(Long id) { 
        this.id = id; 
    }

    @Override
    public int getPosition() { 
        return position; 
    }

    @Override
    public void setPosition(int n) { 
        position = n; 
    }
    
    @Override
    public RecordToken getLocalItemKey() { 
        // Returns the RecordKey field as a RecordToken, which compiles because RecordKey is
        // assignable to RecordToken.
        return localItemKey; 
    }
    
    @Override
    public LocalItemRecord getLocalItemRecord() { 
        return localItem; 
    }
    
    @Override
    public void setLocalItemRecord(LocalItemRecord r) { 
        // Goes through the private helper so the item and its key never diverge.
        _setLocalItemRecord(r); 
    }
    
    private void _setLocalItemRecord(LocalItemRecord r) {
        localItem    = r;
        // The key comes from getRecord2Key on the item; a null item clears both fields.
        localItemKey = (r == null ? null : r.getRecord2Key());
    }

    @Override
    public Integer getBibNumber() {
        return bibNumber;
    }

    @Override
    public String getAgencyCode() {
        return agencyCode;
    }

    @Override
    public void setBibNumber(Integer n) {
        // Bib number and agency code are independent of the item record and are stored as given.
        bibNumber = n;
    }

    @Override
    public void setAgencyCode(String s) {
        agencyCode = s;
    }

    @Override
    public String toString() { 
        // Reflection includes parent and localItem, so their own toString output is embedded in
        // the result.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
    
}
