package com.taltalix.community;

import java.util.Collection;

/**
 * community data of an asset
 */
public interface CommunityDimension
{
    /**
     * getter for tokenNum
     */
    long getTokenNum();


    /**
     * getter for asset record key
     */
    RecordKey getAssetRecordKey();

    /**
     * getter for collection of contribution dimensions
     */
    Collection<PatronContribution> getPatronContributions();
}
