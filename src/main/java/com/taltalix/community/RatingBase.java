package com.taltalix.community;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Base implementation of Rating.
 */
public abstract class RatingBase implements Rating, Serializable {

    /**
     * Unique identification.
     */
    protected Long id;

    /**
     * Asset that was rated.
     */
    protected Asset asset;

    /**
     * User who made the rating.
     */
    protected User user;

    /**
     * Value of the rating.
     */
    protected int value;

    /**
     * Set to the current time by the value constructor; stays null after the no-arg constructor.
     */
    protected Date rowCreatedGmt;

    /**
     * No-arg constructor.
     */
    protected RatingBase() {
    }

    /**
     * Create a new <code>Rating</code> instance.
     * 
     * @param asset Asset that was rated.
     * @param user Who rated the asset.
     * @param value Rating value.
     */
    protected RatingBase(final Asset asset,
                         final User user,
                         int value) {
        this.asset = asset;
        this.user = user;
        this.value = value;
        rowCreatedGmt = new Date();
    }


    @Override
    public int getValue() {
        return value;
    }

    @Override
    public Asset getAsset() {
        return asset;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getRowCreatedGmt() {
        return rowCreatedGmt;
    }

    @Override
    public Date getRowCreatedGmtString() {
        Date rowCreatedGmt = null;
        Calendar local = new GregorianCalendar();
        // The raw offset excludes daylight saving. UTC-5 gives -18,000,000 ms, moving 12:00 UTC to
        // 07:00 UTC in any season.
        int rawOffset = local.getTimeZone().getRawOffset();
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        try {
            // A null creation date, as after the no-arg constructor, throws inside the try. Any
            // failure is printed to standard output and null is returned.
            rowCreatedGmt = dateFormatGmt.parse(dateFormatGmt.format(new Date(getRowCreatedGmt().getTime() + rawOffset)));
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return rowCreatedGmt;
    }

    /**
     * Test the specified object for equality. Rating is equal to another object if the provided object is a Rating
     * and has the same asset and user.
     * 
     * @return <code>true</code> if the object is equivalent to this.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj instanceof RatingBase) {
            RatingBase rating = (RatingBase) obj;
            // Value and creation date are ignored, so two ratings of one asset by one user are
            // equal even with different values. Throws NullPointerException if this rating's asset
            // or user is null.
            return asset.equals(rating.asset) && user.equals(rating.user);
        }
        return false;
    }

    /**
     * Base equals and hashCode on asset and user.
     * 
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal ratings share a hash.
        return asset.hashCode() + (19 * user.hashCode());
    }

    /**
     * Create a human-readable string of this object.
     * 
     * @return String representation.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName());
        buf.append("[");
        buf.append("asset=");
        buf.append(asset);
        buf.append(",");
        buf.append("user=");
        buf.append(user);
        buf.append(",");
        buf.append("value=");
        buf.append(value);
        buf.append("]");
        return buf.toString();
    }
}
