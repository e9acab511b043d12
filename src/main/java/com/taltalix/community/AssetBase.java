package com.taltalix.community;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * abstract base of Asset
 */
public abstract class AssetBase
        implements Asset, Serializable {
    /**
     * default ctor
     */
    protected AssetBase() {
    }

    /**
     * named ctor
     * 
     * @param type
     * @param assetNumber
     * @param itag
     */
    protected AssetBase(AssetType type, int assetNumber, String itag)
    {
        this.type = type;
        this.assetNumber = assetNumber;

        // Through this constructor the itag is never null. A null or empty value becomes "0", and
        // anything longer than 16 characters keeps its first 16, so a 20-character itag is cut to
        // 16.
        final int ITAG_MAX_LEN = 16;
        String clean_itag = null;
        if (itag == null || itag.length() == 0)
        {
            clean_itag = "0";
        }
        else if (itag.length() > ITAG_MAX_LEN)
        {
           clean_itag = itag.substring(0, ITAG_MAX_LEN);
        }
        else
        {
           clean_itag = itag;
        }
        this.itag = clean_itag;

        // get GMT date
        SimpleDateFormat dateFormatGmt =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time is formatted as GMT clock text and parsed back in the local zone, so
        // the stored Date prints GMT clock time locally. For example, at 20:00 GMT in a zone five
        // hours behind, it prints 20:00, which is an instant five hours after now. The pattern
        // drops milliseconds.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat dateFormatLocal =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            // convert GMT string to date with local timezone
            assetLastModifiedGmt =
                    dateFormatLocal.parse(dateFormatGmt.format(new Date()));
        } catch (Exception ex) {
            // If parsing fails, the message is printed and assetLastModifiedGmt stays null.
            System.out.println(ex.getMessage());
        }

    }

    /**
     * getter for id
     *
     * @return ID of asset
     */
    public Long getId()
    {
        return id;
    }

    /**
     * getter for type
     *
     */
    public AssetType getType()
    {
        return type;
    }

    /**
     * getter for assetNumber
     *
     * @return sysnum
     */
    public int getAssetNumber()
    {
        return assetNumber;
    }

    /**
     * getter for itag
     *
     * @return the itag
     */
    public String getItag()
    {
        return itag;
    }

    /**
     * getter for lastModifiedGmt
     *
     * @return lastModifiedGmt
     */
    public Date getAssetLastModifiedGmt()
    {
        return assetLastModifiedGmt;
    }

    /**
     * test impl for equality
     *
     * @param obj another object
     * @return true if meet equality
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // An exact class match is required, which keeps equals symmetric across subclasses.
        if (obj instanceof Asset
                && obj.getClass().equals(getClass())) {
            Asset asset = (Asset) obj;

            // Identity is the type plus the asset number. The id, itag and modification time are
            // ignored.
            return (getType().equals(asset.getType()))
                    && getAssetNumber() == asset.getAssetNumber();
        } else {
            return false;
        }
    }

    /**
     * gen my hash
     *
     * @return my hash value
     */
    public int hashCode() {
        // This uses the same two fields as equals, so equal assets hash alike.
        return getType().hashCode()
                + 37 * getAssetNumber();
    }

    /**
     * output me, just for logging
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(getClass().getName());
        buf.append("[");
        buf.append("type=");
        buf.append(getType());
        buf.append(",");
        buf.append("assetNumber=");
        buf.append(getAssetNumber());
        buf.append(",");
        buf.append("itag=");
        buf.append(getItag());
        buf.append(",");
        buf.append("assetLastModifiedGmt=");
        buf.append(getAssetLastModifiedGmt());
        buf.append("]");

        return buf.toString();
    }

    /**
     * the ID of the asset
     */
    protected Long id;

    /**
     * the asset type
     */
    protected AssetType type;

    /**
     * relevant resource according to asset type
     */
    protected int assetNumber;

    /**
     * the itag, at most 16 characters, "0" when none given
     */
    protected String itag;

    /**
     * date and time add or update.
     */
    protected Date assetLastModifiedGmt;
}
