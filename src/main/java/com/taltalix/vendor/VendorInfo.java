package com.taltalix.vendor;

import com.taltalix.record2.RecordKey;

/**
 * 
 * Vendor information interface.
 *
 */
public interface VendorInfo {
    
    /**
     * @return The vendor code.
     */
    String getCode();
    
    /**
     * @return The vendor description.
     */
    String getDescription();
    
    /**
     * Gets the record key of the vendor.
     * 
     * @return The RecordKey for the vendor
     */
    RecordKey getRecordKey();
    
    /**
     * Gets the offset of the vendor.
     * 
     * @return the offset
     */
    int getOffset();
}
