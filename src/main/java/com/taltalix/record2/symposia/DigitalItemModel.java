package com.taltalix.record2.symposia;

import com.taltalix.record2.ExternalMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * DigitalItemModel contains all the model information
 *
 * it contains:
 *   1.  recordNumber
 *   2.  external meta data
 *   3.  all blobs
 * 
 *
 */
public class DigitalItemModel
{
    private int recordNumber;
    private String title;
    /**
     * -1 means no previous or next record until one is set.
     */
    private int prevRecordNumber = -1;
    private int nextRecordNumber = -1;
    private String prevRecordBlobID;
    private String nextRecordBlobID;
    private int position;
    private int coll_item_toal;
    private ExternalMetadata metadata;
    /**
     * This initializer is repeated in the constructor; either way the list starts empty and
     * non-null.
     */
    private List<DigitalItemBlob> blobs = new ArrayList<DigitalItemBlob>();
    /**
     * Downloads are allowed unless turned off, restricted and suppressed default to false, and
     * indexable defaults to false.
     */
    private boolean permit_download = true;
    private String password = null;
    private boolean restricted = false;
    private boolean suppressed = false;
    private boolean indexable;

    public DigitalItemModel(int recordNumber)
    {
        this.recordNumber = recordNumber;
        this.blobs = new ArrayList<DigitalItemBlob>();
    }

    /**
     * @return the database record number
     */
    public int getRecordNumber() {
      return recordNumber;
    }

    public void setTitle(String t) {
      title = t;
    }

    public String getTitle() {
      return title;
    }

    public void setNextRecordNumber(int recNum) {
      nextRecordNumber = recNum;
    }

    public int getNextRecordNumber() {
      return nextRecordNumber;
    }

    public void setPrevRecordNumber(int recNum) {
      prevRecordNumber = recNum;
    }

    public int getPrevRecordNumber() {
      return prevRecordNumber;
    }

    public void setPosition(int pos)
    {
        position = pos;
    }

    public int getPosition()
    {
        return position;
    }

    public void setColl_item_toal(int total)
    {
        coll_item_toal = total;
    }

    public int getColl_item_toal()
    {
        return coll_item_toal;
    }

    public void setPrevRecordBlobID(String blobID) {
      prevRecordBlobID = blobID;
    }

    public String getPrevRecordBlobID() {
      return prevRecordBlobID;
    }

    public void setNextRecordBlobID(String blobID) {
      nextRecordBlobID = blobID;
    }

    public String getNextRecordBlobID() {
      return nextRecordBlobID;
    }

    /**
     * @return the external metadata for this digitized object
     */
    public ExternalMetadata getExternalMetadata()
    {
        return this.metadata;
    }

    /**
     * Set the ExternalMetadata Object
     * @param md Metadata describing this model
     */
    public void setExternalMetadata(ExternalMetadata md)
    {
        this.metadata = md;
    }

    /**
     * @return the list of DigitalItemBlob Objects associated with this DigitalItem
     */
    public List<DigitalItemBlob> getBlobs()
    {
        // Only reachable after setBlobs(null). The fresh list is not stored, so additions to it
        // are lost.
        if(blobs == null)
        {
           return new ArrayList<DigitalItemBlob>();
        }
        else
        {
            return this.blobs;
        }
    }

    /**
     * Sets the DigitalItemBlob Object list
     * @param blobs blobs to set to this model
     */
    public void setBlobs(List<DigitalItemBlob> blobs)
    {
        // The list is kept as given, not copied; null is accepted.
        this.blobs = blobs;
    }

    /**
     * Adds a blob to what we've already got
     * @param blob a blob entry to be added
     */
    public void addBlob(DigitalItemBlob blob)
    {
        // Null blobs are skipped. This throws NullPointerException if setBlobs(null) was called
        // earlier.
        if(blob != null)
        {
             this.blobs.add(blob);
        }
    }

    /**
     * Indicates if this digital item is available for download.
     * @param value      value to set that determines if this item is available fro downloading
     */
    public void setDownloadPermitted(boolean value)
    {
        this.permit_download = value;
    }

    /**
     * Indicates if this digital item is available for download.
     * @return           would user be allowed to download this item(s)
     */
    public boolean getDownloadPermitted() {
        return this.permit_download;
    }

    /**
     * Set the password for this item; the default is null.
     * We just store and retrieve it.
     * @param value      the password
     */
    public void setPassword(String value)
    {
        // Stored as given; nothing here checks or hides it.
        this.password = value;
    }

    /**
     * @return           the stored password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Set the restricted status for this item; the default is false.
     * @param value      whether this item is restricted
     */
    public void setRestricted(boolean value)
    {
        restricted = value;
    }

    /**
     * Indicates whether or not the given digitized object is
     * "restricted".
     *
     * @return true if the given digitized object is restricted, otherwise false
     */
    public boolean isRestricted()
    {
        return restricted;
    }

    /**
     * Set the suppressed status for this item; the default is false.
     * @param value      whether this item is suppressed
     */
    public void setSuppressed(boolean value)
    {
        suppressed = value;
    }

    /**
     * Indicates whether or not the given digitized object is
     * "suppressed".
     *
     * @return true if the given digitized object is suppressed, otherwise false
     */
    public boolean isSuppressed()
    {
        return suppressed;
    }

    /**
     * getter to return whether or not this model should be indexed
     */
    public boolean isIndexable()
    {
        return indexable;
    }

    /**
     * setter to set whether or not this model should be indexed
     */
    public void setIndexable(boolean indexable)
    {
        this.indexable = indexable;
    }

    @Override
    public String toString()
    {
        return new StringBuffer().
            append(getClass().getName()).
            append('[').
            append("recnum=").
            append(getRecordNumber()).
            append(",").
            append("metadata=").
            append(getExternalMetadata()).
            append(",").
            append("blobs=").
            append(getBlobs()).
            append(']').
            toString();
    }
}
