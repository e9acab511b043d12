package com.taltalix.record.delete;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordLinkManager;
import com.taltalix.util.RecordBridge;

import java.util.Map;

/**
 * Deletes a child record. A child record is an item, holding, or volume record.
 * This class is not thread safe.
 */
public class ChildRecordDeleter {
    
    private final RecordManager recordManager;
    private final RecordLinkManager linkManager;
    private final boolean includeAttached;
    
    private WorkRec.Child childRec;
    private final Map<RecordID, ItemRecord> itemsLinkedToHoldings;
    private CheckinRecord itemHoldingRec;
    private VolumeRecord itemVolumeRec;
    private RecordID[] monoHoldingIds;
    private RecordID itemVolumeId;
    private boolean itemLinkedToMultipleBibs;
    private final Map<RecordID, String> errorMessages;
    
    /**
     * Constructor.
     * 
     * @param recMan
     *            a record manager
     * @param linkMan
     *            a record link manager
     * @param includeAttached
     *            Determines whether we attempt to delete attached records, such
     *            as an item's attached holding record if it's the holding
     *            record's only item and/or the item's attached volume record if
     *            it's the volume record's only item.
     */
    public ChildRecordDeleter(
            RecordManager recMan,
            RecordLinkManager linkMan,
            boolean includeAttached) {
        
        recordManager = recMan;
        linkManager = linkMan;
        this.includeAttached = includeAttached;

        this.itemsLinkedToHoldings = Maps.newHashMap();
        this.errorMessages = Maps.newHashMap();
    }
    
    /**
     * Attempts to delete a child record and the attached items/volumes as
     * described in {@link #ChildRecordDeleter(RecordManager,
     * RecordLinkManager, boolean) the constructor}.
     * 
     * @param recID
     *            the ID of the record to be deleted. The ID should be that of
     *            an item, holding or volume.
     * @return an object containing information about the deletion
     */
    public DeletionResult delete(RecordID recID) {
        // When loading fails, skip to the end: release the child and report the error stored under
        // recID.
        if (loadRecords(recID)) {
            if (recID.getRecordType() == RecordType.ITEM) {
                // loadRecords opens the item's volume even when includeAttached is false.
                // Releasing it here keeps deleteRecordsHelper from deleting it.
                if (!includeAttached && itemVolumeRec != null) {
                    itemVolumeRec.close();
                    itemVolumeRec = null;
                }
            } else if (recID.getRecordType() == RecordType.CHECKIN) {
                // A holding is refused outright if any of its items is linked to more than one
                // bib. In that case nothing is deleted.
                if (itemLinkedToMultipleBibs) {
                    childRec.close();
                    childRec = null;
                    clear();
                    return new DeletionResult(recID,
                            "Found linked item that is attached to more than one bib");
                }
            }
            
            return deleteRecordsHelper();
        }
        
        // Every false return from loadRecords has already stored a message under recID, so this
        // result carries that message.
        childRec.close();
        childRec = null;
        clear();
        
        return new DeletionResult(recID, errorMessages.get(recID));
    }
    
    /**
     * Closes every linked record opened by loadRecords and drops the IDs gathered for the result.
     * childRec, errorMessages and itemLinkedToMultipleBibs are left as they are.
     */
    private void clear() {
        monoHoldingIds = null;
        itemVolumeId = null;
        
        for (ItemRecord itemRec : itemsLinkedToHoldings.values()) {
            itemRec.close();
        }
        itemsLinkedToHoldings.clear();
        
        if (itemHoldingRec != null) {
            itemHoldingRec.close();
            itemHoldingRec = null;
        }
        
        if (itemVolumeRec != null) {
            itemVolumeRec.close();
            itemVolumeRec = null;
        }
    }
    
    /**
     * Deletes the child first, then a holding's items, then an item's volume and then its holding.
     * Each record is closed after its attempt. The result is successful if at least one record was
     * deleted.
     */
    private DeletionResult deleteRecordsHelper() {
        RecordID childId = childRec.getRecordID();
        boolean oneDeleted = false;        
        
        if (deleteLinkedRecord(childRec)) {
            oneDeleted = true;
        } else {
            // If the child was not deleted, none of its linked records may be. Clearing empties
            // the item map and nulls the volume and holding, so the steps below skip them. It also
            // nulls the IDs reported in the result.
            clear();
        }
        
        childRec.close();
        childRec = null;
        
        // A failure on one item does not stop the attempts on the remaining items.
        for (ItemRecord itemRec: itemsLinkedToHoldings.values()) {
            if (deleteLinkedRecord(itemRec)) {
                oneDeleted = true;
            }
            itemRec.close();
        }
        itemsLinkedToHoldings.clear();
        
        RecordID deletedVolumeId = null;
        
        // This is non-null only for an item child that is its volume's last item. With
        // includeAttached false, delete has already released it.
        if (itemVolumeRec != null) {
            RecordID recID = itemVolumeRec.getRecordID();
            if (deleteLinkedRecord(itemVolumeRec)) {
                oneDeleted = true;
                deletedVolumeId = recID;
            }
                        
            itemVolumeRec.close();
            itemVolumeRec = null;
        }
        
        // This is set only for an item child whose holding has no other items. On success, the
        // reported mono holding IDs become just this holding's ID.
        if (itemHoldingRec != null) {
            RecordID recID = itemHoldingRec.getRecordID();
            
            if (deleteLinkedRecord(itemHoldingRec)) {
                oneDeleted = true;
                monoHoldingIds = new RecordID[] { recID };
            }
                        
            itemHoldingRec.close();
            itemHoldingRec = null;
        }
        
        // One deletion is enough for success, even if other records failed. The child's own error
        // is reported only when nothing was deleted.
        DeletionResult result = (oneDeleted) 
                ? new DeletionResult(childId) 
                : new DeletionResult(childId, errorMessages.get(childId));
        result.setMonoHoldingIds(monoHoldingIds);
        // volumeId is reported only with includeAttached. deletedVolumeId is reported either way,
        // but it stays null unless a volume was deleted.
        if (includeAttached) {
            result.setVolumeId(itemVolumeId);
        }
        result.setDeletedVolumeId(deletedVolumeId);
        
        return result;
    }
    
    /**
     * Opens the child for write and, depending on its type, the linked records that may be deleted
     * with it. Returns false if any needed lock fails, with the message stored under recID. Every
     * record opened is left open for the caller to close.
     */
    private boolean loadRecords(RecordID recID) {
        itemLinkedToMultipleBibs = false;
        childRec = (WorkRec.Child) RecordManager.Utils.openRecord(recordManager, this, recID, RecordOp.WRITE);
        
        // An unlocked record is still open and must be closed; delete does this.
        if (!childRec.isLocked()) {
            // could not lock the record, so just quit
            addErrorMessage(recID, childRec.getStatusType().getPresentationName());
            return false;
        }
        
        boolean bLoadOK = true;
        
        boolean bSupportsMonoHoldings = (childRec instanceof CheckinRecord) && CheckinRecord.supportsMonoHoldings();
        boolean bSupportsVolumeRecords = VolumeRecord.isAvailable();
        // Nothing linked needs loading when attached records are excluded and neither mono
        // holdings (holding child only) nor volume records are in use.
        if (!includeAttached && !bSupportsMonoHoldings && !bSupportsVolumeRecords) {
            return bLoadOK;
        }
        
        if (childRec instanceof CheckinRecord) {
            RecordID[] itemIds = ((CheckinRecord)childRec).getItems();
            // For a holding child, its item IDs are reported as the mono holding IDs.
            monoHoldingIds = itemIds;
            for (RecordID itemId : itemIds) {
                ItemRecord itemRec = (ItemRecord) RecordManager.Utils.openRecord(recordManager, this, itemId, RecordOp.WRITE);
                // The item is stored before its lock is checked, so clear also closes an item that
                // failed to lock.
                itemsLinkedToHoldings.put(itemId, itemRec);
                
                if (!itemRec.isLocked()) {
                    // stop trying to lock, mark as unable to load records
                    bLoadOK = false;
                    String status = itemRec.getStatusType().getPresentationName();
                    addErrorMessage(recID, "Link " + itemId.getSimpleName() + ": " + status);
                    
                    // The remaining items are not opened.
                    break;
                } else if (LinkUtils.getLinkCount(itemRec, RecordType.BIB) > 1) {
                    // need to check the item to see if it belongs to more than one bib
                    itemLinkedToMultipleBibs = true;
                }
            }
        } else if (childRec instanceof ItemRecord) {
            ItemRecord itemRec = (ItemRecord) childRec;
            RecordID holdingId;
            // Only the item's first holding link (index 0) is considered.
            if ((holdingId = LinkUtils.getLink(itemRec, 0, RecordType.CHECKIN)) != null) {
                if (includeAttached) {
                    // check to see if it's the holding record's only remaining 
                    // item, if it is then we want to delete the holding otherwise 
                    // it's orphaned
                    Iterable<RecordKey> holdingItems =
                        linkManager.findClassicLinksOfTypeFor(RecordBridge.getKey(holdingId), RecordBridge.convertRecordType(RecordType.ITEM));
                    
                    // Items are compared by record number. For example, a holding whose items are
                    // [this item] is deleted, while one with [this item, another] is kept.
                    if (Iterables.isEmpty(holdingItems)
                            || (Iterables.size(holdingItems) == 1 && (Iterables
                                    .get(holdingItems, 0).getRecordNumber() == itemRec
                                    .getRecordNumber()))) {
                        // it's the holding record's only item: we can delete
                        // the holding
                        
                        itemHoldingRec = (CheckinRecord) RecordManager.Utils.openRecord(recordManager, this, holdingId, RecordOp.WRITE);
                   
                        // Any failed lock makes the whole load fail, so neither the item nor the
                        // holding is deleted.
                        if (!itemHoldingRec.isLocked()) {
                            // stop trying to lock, mark as unable to load records
                            bLoadOK = false;
                            String status = itemHoldingRec.getStatusType().getPresentationName();
                            addErrorMessage(recID, "Link " + holdingId.getSimpleName() + ": " + status);
                        }
                    }
                }
            }
            
            // The volume is checked even after a failed holding lock. Both failures are stored
            // under recID, so the volume message replaces the holding message.
            itemVolumeId = itemRec.getVolumeID();
            if (itemVolumeId != null) {
                // check if its volume's only remaining item, if it is then
                // we want to delete the volume otherwise it's orphaned
                Iterable<RecordKey> volumeItems =
                        linkManager.findClassicLinksOfTypeFor(
                        RecordBridge.getKey(itemVolumeId),
                        RecordBridge.convertRecordType(RecordType.ITEM));
                
                if (Iterables.isEmpty(volumeItems)
                        || (Iterables.size(volumeItems) == 1 && (Iterables
                                .get(volumeItems, 0).getRecordNumber() == itemRec
                                .getRecordNumber()))) {
                    // it's the volume's last item: we can delete the
                    // volume rec once the item is deleted
                    
                    itemVolumeRec = (VolumeRecord) RecordManager.Utils.openRecord(recordManager, this, itemVolumeId, RecordOp.WRITE);
               
                    if (includeAttached && !itemVolumeRec.isLocked()) {
                        // stop trying to lock, mark as unable to load records
                        bLoadOK = false;
                        String status = itemVolumeRec.getStatusType().getPresentationName();
                        addErrorMessage(recID, "Link " + itemVolumeId.getSimpleName() + ": " + status);
                    }
                }
            }
        }
        
        return bLoadOK;
    }
    
    /**
     * Deletes one record and returns true only if its status comes back DELETED. A record linked
     * to more than one parent of its parent's type is refused. Errors are stored under this
     * record's own ID, not the child's.
     */
    private boolean deleteLinkedRecord(WorkRec.Child rec) {
        boolean bError;
        RecordType parentRecType = rec.getParentID().getRecordType();
        if (LinkUtils.getLinkCount(rec, parentRecType) > 1) {
            bError = true;
            addErrorMessage(rec, "Record is attached to more than one "
                    + parentRecType.getRawDisplay() + " record.");
        } else {
            rec.getData().setProperty("delrecs_mode", Boolean.TRUE);
            
            // report runtime exceptions as error messages instead of propagating them
            RecordStatus status = null;
            String errorMsg = null;
            try {
                // Runtime exceptions are recorded as error messages instead of propagating.
                status = rec.delete();
            } catch (RuntimeException rtE) {
                errorMsg = rtE.getMessage();
            }
            
            bError = (status == null || status.getType() != RecordStatus.DELETED);
            
            if (bError) {
                String message = (status != null) ? status.getMessage() : errorMsg;
                // A fixed text is stored when neither the status nor the exception gives a
                // message. Because an empty message means success, a missing message would
                // otherwise not read as a failure.
                if (message == null) {
                    message = "no status";
                }
                addErrorMessage(rec, message);
            }
        }
        
        return !bError;
    }
    
    private void addErrorMessage(Record rec, String message) {
        addErrorMessage(rec.getRecordID(), message);
    }
    
    /**
     * Stores one message per ID; a later message replaces an earlier one.
     */
    private void addErrorMessage(RecordID recId, String message) {
        errorMessages.put(recId, message);
    }

}
