/*
 * Creates a new child record of a fixed type under an existing parent of a fixed type, and links
 * the two. createRecord checks the parent, then opens it read-only or locks it for writing,
 * depending on which side stores the link. It runs the NewRecord dialog with a Handler listening.
 * The Handler links and saves the records when the dialog reports the new record, and createRecord
 * returns the record the Handler saved, or null.
 */
package com.taltalix.symposia;

import com.taltalix.ILSModel;
import com.taltalix.NewRecord;
import com.taltalix.NewRecordModel;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordManager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.pwrec;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

class SymposiaAddRecord
{
    private RecordType im_parentType;
    private RecordType im_childType;
    SymposiaAddRecord(RecordType parentType, RecordType childType) {
        im_parentType = parentType;
        im_childType = childType;
    }
    private RecordType getParentType() { return im_parentType; }
    private RecordType getChildType() { return im_childType; }

    /**
     * All four tests must pass: a non-null ID, of the parent type, for a stored record, with
     * permission from pwrec to create the child type. For example, an ID of the child type fails
     * the second test.
     */
    public boolean canCreate(RecordID parentID) {
        return (parentID != null &&
                parentID.getRecordType() == getParentType() &&
                RecordUtils.recordExists(parentID) &&
                pwrec.canCreateRectype(getChildType()));
    }

    // NOTE: this method isn't correct -- it's only appropriate if
    // the parent is the only parent of the preferred type.  Otherwise,
    // we should support the show record algorithm to find the right record.
    public WorkRec createRecord(ILSModel model, iiipanel parent) {
        return createRecord(model.getParentRecord(),
                            model.createNewRecordModel(getChildType()),
                            parent);
    }

    public WorkRec createRecord(WorkRec rec, NewRecordModel newModel,
                                iiipanel parent)
    {
        // A null parent record becomes a null ID, which canCreate rejects, so null is returned.
        RecordID parentID = (rec != null ? rec.getRecordID() : null);
        if (!canCreate(parentID)) {
            return null;
        }

        String dlgTitle = milstring.getInstance().format("Add New %0",
            new Object[] { getChildType().getTitleDisplay() });

        // Lock the record
        WorkRec parentRec;
        // When the child holds the link, the parent is only read; otherwise the parent is locked
        // and loaded so that the Handler can save it.
        if (RecordUtils.isChildInChildLink(getChildType())) {
            // We should never want to update this record, since the child
            // will store the link
            parentRec = (WorkRec)
                RecordManager.Utils.openRead(this, parentID);
        }
        else {
            // The parent stores the link, so open it for writing
            parentRec = (WorkRec)
                RecordManager.Utils.openWrite(this, parentID);
            // Load the record so we can store it later
            parentRec.load();
            if (!parentRec.isLocked()) {
                milmsgbox dlg = new milmsgbox(dlgTitle);
                dlg.addMessage(milstring.getInstance().getString(
                                   "Couldn't lock parent record."));
                dlg.showDialog(parent);
                parentRec.close();
                return null;
            }
        }

        NewRecord nr = NewRecord.create(newModel, parent);
        Handler handler = new Handler(parentRec, parent);
        nr.addRecordListener(handler);
        nr.createRecord(dlgTitle);
        // The parent is closed here whether or not a record was created; getNewRecord stays null
        // unless the Handler saved one.
        parentRec.close();
        return handler.getNewRecord();
    }

    /**
     * Reacts only to event ID 7, whose data must be the UpdateHandler used for saving; other event
     * IDs are ignored.
     */
    private static class Handler
        implements recordlistener
    {
        private WorkRec im_parentRec;
        private WorkRec im_newRecord;
        private iiipanel im_parent;
        private Handler(WorkRec parentRec, iiipanel parent) {
            im_parentRec = parentRec;
            im_parent = parent;
        }
        private WorkRec getNewRecord() { return im_newRecord; }
        public void recordAction(recordevent e) {
            switch (e.getID()) {
            case 7:
                WorkRec newRec = e.getRecord();
                Object data = e.getData();
                if (!(data instanceof UpdateHandler)) {
                    milstring ms = milstring.getInstance();
                    milmsgbox dlg = new milmsgbox("Error");
                    dlg.addMessage(ms.getString("Cannot create new record:"));
                    dlg.addMessage(ms.getString(
                                       "No update handler was specified!"));
                    dlg.showDialog(im_parent);
                    return;
                }
                UpdateHandler handler = (UpdateHandler)data;
                saveNewRecord(newRec, handler);
                break;
            }
        }
        /**
         * Links first, saves the parent when the parent stores the link, saves any new blobs of a
         * digital item, then saves the child. If the child save fails, the link is removed and the
         * parent is saved again when it holds the link, so the stored parent does not point at an
         * unsaved record.
         */
        private void saveNewRecord(WorkRec newRec, UpdateHandler handler) {
            // Pessimistically store the link
            LinkUtils.linkRecords(im_parentRec, newRec);

            if (!RecordUtils.isChildInChildLink(newRec.getRecordType())) {
                // Try to store the updated parent record
                if (!RecordUtils.updateRecord(im_parentRec, handler)) {
                    // The parent couldn't be stored, so undo the link.
                    LinkUtils.unlinkRecords(im_parentRec, newRec);
                    return;
                }
            }

            if (newRec instanceof DigitalItemRecord) {
                // Persist any new blobs
                DigitalItemRecord newItem = (DigitalItemRecord)newRec;
                for (int i = 0; i < newItem.getBlobCount(); i++) {
                    DigitalItemBlob blob = newItem.getBlobAt(i);
                    if (blob.isNew()) {
                        // Only blobs marked new are saved here; blobs that already exist are left
                        // untouched.
                        BlobUtils.saveNewBlob(blob);
                    }
                }
            }

            // Try to store the newly-created record
            if (RecordUtils.updateRecord(newRec, handler)) {
                im_newRecord = newRec;
            }
            else {
                // The store failed for some reason.
                LinkUtils.removeLink(im_parentRec, newRec);
                if (!RecordUtils.isChildInChildLink(newRec.getRecordType())) {
                    RecordUtils.updateRecord(im_parentRec, handler);
                }
            }
        }
    }
}
