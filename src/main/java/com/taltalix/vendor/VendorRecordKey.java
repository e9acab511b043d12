package com.taltalix.vendor;

/**
 * Interface for a Vendor table's Record Key format.
 */
public interface VendorRecordKey {
    
    /**
     * Gets the record number for this vendor.
     * 
     * @return vendor's record number
     */
    int getRecordNumber();
    
    /**
     * Gets the campus code for this vendor.
     * 
     * @return vendor's campus code
     */
    String getCampusCode();

}
