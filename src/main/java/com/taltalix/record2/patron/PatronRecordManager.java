/*
 * Declares patron operations: key creation, patron type lookup, barcode by record number, and
 * reading or updating a record's opt-in status.
 */
package com.taltalix.record2.patron;

import com.taltalix.ptype.PatronType;
import com.taltalix.record2.RecordKey;

public interface PatronRecordManager {
    PatronKey createKey(int nRecordNumber);

    PatronType getPatronType(PatronKey patronKey);
    String getBarcode(int recordNumber);
    Boolean isPatronOptedIn(RecordKey key);
    void updatePatronOptStatus(RecordKey recordKey,
        Boolean blOptStatus);
}
