package com.taltalix.record;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.text.FieldUtils;

/**
 * Base class of the index (NDX) records - vendors, contacts - which are found by a code
 * rather than a record number. Subclasses name the fields holding the code and description.
 */
public abstract class AbstractNdxRecord extends WorkRec.Parent {

    protected AbstractNdxRecord(Object creator, RecordID id) {
        super(creator, id);
    }

    protected abstract FieldSpec getCodeSpec();

    protected abstract FieldSpec getDescSpec();

    public String getCode() {
        return FieldUtils.getContent(this, getCodeSpec());
    }

    public String getDescription() {
        return FieldUtils.getContent(this, getDescSpec());
    }

    /**
     * Looks the code up in the index of the record type; null when no record has that code.
     */
    public static RecordID findRecordID(RecordType rectype, String sCode) {
        int nAddr = ndxrec.getInstance(rectype).getNdxAddr(sCode);
        if (nAddr <= 0) {
            return null;
        }
        return new RecordID(rectype, nAddr);
    }

    /**
     * Opens and loads the record of the type with the given code; null when no record has it.
     */
    protected static WorkRec createRecord(Object creator, RecordType rectype, String sCode) {
        RecordID recID = findRecordID(rectype, sCode);
        if (recID == null) {
            return null;
        }
        WorkRec rec = WorkRec.getRecord(creator, recID, WorkRec.Op.READ);
        rec.load();
        return rec;
    }
}
