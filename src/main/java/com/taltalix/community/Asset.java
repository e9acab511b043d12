package com.taltalix.community;

import java.util.Date;

/**
 * An asset within the community module
 */
public interface Asset
{

    /**
     * getter for id
     *
     * @return ID of asset
     */
    Long getId();

    /**
     * getter for type
     *
     */
    AssetType getType();

    /**
     * getter for assetNumber
     *
     */
    int getAssetNumber();

    /**
     * getter for itag
     *
     * @return the itag
     */
    String getItag();

    /**
     * getter for AssetLastModifiedGmt
     *
     */
    Date getAssetLastModifiedGmt();
}
