package com.taltalix.community;

import java.util.Date;

/**
 * Rating object.
 */

public interface Rating {
    /**
     * Returns the asset that was rated.
     * 
     * @return Asset that was rated.
     */
    Asset getAsset();

    /**
     * Returns the patron who made the rating.
     * 
     * @return User who made the rating.
     */
    User getUser();

    /**
     * Returns the value of the rating.
     * 
     * @return Value of rating.
     */
    int getValue();

    /**
     * Returns the date the rating was created.
     * 
     * @return Creation date.
     */
    Date getRowCreatedGmt();

    /**
     * Returns the creation date shifted by the local raw time zone offset.
     * 
     * @return rowCreatedGmt Date object.
     */
    Date getRowCreatedGmtString();

}
