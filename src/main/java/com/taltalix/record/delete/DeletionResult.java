/*
 * Holds the outcome of deleting one child record: its ID, an error message, and the IDs of related
 * holding and volume records reported with it. Success depends only on the message, which the
 * constructor turns from null into an empty string. All fields except id and message start null
 * and stay null until their setters are called.
 */
package com.taltalix.record.delete;

import com.google.common.base.Strings;
import com.taltalix.record.RecordID;

/**
 * Holds results of deleting a child record
 */
public class DeletionResult {
    
    private final RecordID id;
    private final String message;
    private RecordID[] attachedIds;
    private RecordID[] monoHoldingIds;
    private RecordID volumeId;
    private RecordID deletedVolumeId;
    
    /**
     * Constructor.
     */
    public DeletionResult(RecordID id) {
        this(id, null);
    }
   
    /**
     * Constructor.
     */
    public DeletionResult(RecordID id, String message) {
        this.id = id;
        this.message = Strings.nullToEmpty(message);
    }
    
    public RecordID recordId() {
        return id;
    }
    
    public String message() {
        return message;
    }
    
    /**
     * Because a null message is stored as "", both DeletionResult(id) and DeletionResult(id, null)
     * report success, and any non-empty message reports failure.
     */
    public boolean isSuccessful() {
        return message.isEmpty();
    }
    
    public RecordID[] attachedIds() {
        return attachedIds;
    }
    
    public void setAttached(RecordID[] ids) {
        attachedIds = ids;
    }
    
    public RecordID[] monoHoldingIds() {
        return monoHoldingIds;
    }
    
    void setMonoHoldingIds(RecordID[] ids) {
        monoHoldingIds = ids;
    }
    
    public RecordID volumeId() {
        return volumeId;
    }
    
    void setVolumeId(RecordID id) {
        volumeId = id;
    }
    
    public RecordID deletedVolumeId() {
        return deletedVolumeId;
    }
    
    void setDeletedVolumeId(RecordID id) {
        deletedVolumeId = id;
    }
    
}
