package com.taltalix.vendor;

import java.util.Date;

/**
 * A vendor dimension is a collaborative object used to transport the contents
 * of a vendor row. A vendor dimension contains all of the data for a single
 * row in the database.
 * 
 * @see VendorDimensionBase
 *
 */
public interface VendorDimension {
    
    /**
     * @return Gets the token number of this vendor dimension.
     */
    long getTokenNum();
    
    /**
     * @return A VendorRecordKey corresponding to this entry's data.
     */
    VendorRecordKey getRecordKey();
    
    /**
     * @return The accounting unit code number for this dimension.
     */
    int getAccountingUnitCodeNum();
    
    /**
     * @return This dimension's vendor code.
     */
    String getCode();
    
    /**
     * @return This dimension's vendor name.
     */
    String getName();

    /**
     * @return This dimension's deletion date.
     */
    Date getDeletionDate();

    /**
     * @return This dimension's creation date.
     */
    Date getCreationDate();

}
