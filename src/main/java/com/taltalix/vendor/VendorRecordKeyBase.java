package com.taltalix.vendor;

/**
 * 
 * Base implementation of the VendorRecordKey interface.
 *
 */
public class VendorRecordKeyBase implements VendorRecordKey {

    /**
     * The record number for this vendor.
     */
    private int recordNumber;
    
    /**
     * The campus code for this vendor.
     */
    private String campusCode;

    /**
     * Creates a record key from a record number and campus code.
     */
    public VendorRecordKeyBase(final int recordNumber, final String campusCode) {
        // No validation; the campus code may be null.
        this.recordNumber = recordNumber;
        this.campusCode = campusCode;
    }

    @Override
    public int getRecordNumber() {
        return recordNumber;
    }

    /**
     * Sets the record number.
     * @param recordNumber the recordNumber to set
     */
    public void setRecordNumber(final int recordNumber) {
        // Keys are mutable; objects already holding this key see the change.
        this.recordNumber = recordNumber;
    }

    @Override
    public String getCampusCode() {
        return campusCode;
    }

    /**
     * Sets the campus code.
     * @param campusCode the campusCode to set
     */
    public void setCampusCode(final String campusCode) {
        // Keys are mutable; objects already holding this key see the change.
        this.campusCode = campusCode;
    }
 
}
