/*
 * Reports a record's key, its deletion date, and whether it is or was locked.
 */
package com.taltalix.record2;

import java.util.Date;

public interface RecordStatus {

    public RecordKey getRecordKey();

    public Date getDeletionDate();

    public boolean wasLocked();

    public boolean isLocked();
}
