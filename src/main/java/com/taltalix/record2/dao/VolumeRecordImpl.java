/*
 * Represents a volume record that keeps its bib record link as a field. It stores its sort order
 * as the J_SORT_ORDER record property.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.VolumeRecord;

public class VolumeRecordImpl extends RecordImpl implements VolumeRecord {
    private BibRecord bibRecord;
    
    protected VolumeRecordImpl() {
    }
    
    VolumeRecordImpl(RecordId recId) {
        super(recId);
    }

    @Override
    public void setBibRecord(BibRecord bibRecord) {
        this.bibRecord = bibRecord;
    }
    
    @Override
    public BibRecord getBibRecord() {
        return bibRecord;
    }

    /**
     * Passes null as the default.
     */
    public Integer getSortOrder() {
        return getRecordProperty(RecordPropertyId.J_SORT_ORDER, null);
    }

    public void setSortOrder(Integer sortOrder) {
        setRecordProperty(RecordPropertyId.J_SORT_ORDER, sortOrder);
    }
}
