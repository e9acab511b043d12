/*
 * Declares how record ids are resolved, either from an accounting unit and code or from a record
 * number, and how ids or tokens become loaded, resurrected or local records; each id lookup takes
 * a virtual flag.
 */
package com.taltalix.record2;

public interface RecordLoader {

    RecordId loadRecordId(RecordType recordType, int accountingUnit, String code, boolean isVirtual);

    RecordId loadRecordId(RecordType recordType, int recordNumber, boolean isVirtual);

    Record loadRecord(RecordId recordId);

    LocalRecord<?> loadLocalRecord(RecordId recordId, InstRecord inst, RecordToken lsRecordToken);

    Record loadRecord(RecordId recordId, boolean fPrimeRecord);

    Record resurrectRecord(RecordId recordId);

    Record forceLoadRecord(RecordToken recordToken);
    LocalRecord<?> resurrectLocalRecord(RecordId recordId, InstRecord inst, RecordToken lsRecordToken);

}
