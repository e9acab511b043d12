package com.taltalix.bib.stub;

import com.taltalix.bib.BibRecordKeyBase;

/**
 * Concrete key built from the record number and campus code.
 */
public class BibRecordKeyStub extends BibRecordKeyBase {

    /**
     * Constructs an instance for the given record number and campus code.
     *
     * @param recordNumber the record number.
     * @param campusCode the campus code.
     */
    public BibRecordKeyStub(int recordNumber, String campusCode) {
        super(recordNumber, campusCode);
    }
}
