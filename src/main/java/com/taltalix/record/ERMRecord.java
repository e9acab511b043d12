/*
 * Parent work record that adds or removes a soft link from another record to this record's ID,
 * then saves that record through RecordUtils.updateRecord.
 */
package com.taltalix.record;

import com.taltalix.SoftLink;
import com.taltalix.util.ErrorHandler;

public class ERMRecord extends WorkRec.Parent {

    public ERMRecord(Object creator, RecordID recid) {
        super(creator, recid);
    }

    public boolean addSoftLink(
            WorkRec rec,
            ErrorHandler errorHandler,
            UpdateHandler updateHandler) {
        boolean result = false;

        // A SoftLink.Exception is published to errorHandler and gives false without saving;
        // otherwise the result is whatever updateRecord returns.
        try {
            SoftLink.addLink(rec, getRecordID());
            result = true;
        } catch (SoftLink.Exception e) {
            errorHandler.publish(e.getMessage());
            result = false;
        }
        if (result) {
            result = RecordUtils.updateRecord(rec, updateHandler);
        }
        return result;
    }

    public boolean removeSoftLink(
            WorkRec rec,
            ErrorHandler errorHandler,
            UpdateHandler updateHandler) {
        boolean result = false;
        // Same flow as addSoftLink: a failed removal is reported and skips the save.
        try {
            SoftLink.removeLink(rec, getRecordID());
            result = true;
        } catch (SoftLink.Exception e) {
            errorHandler.publish(e.getMessage());
            result = false;
        }
        if (result) {
            result = RecordUtils.updateRecord(rec, updateHandler);
        }
        return result;
    }
}
