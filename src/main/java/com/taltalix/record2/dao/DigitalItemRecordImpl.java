/*
 * Holds a digital item's data. Submitter, status and status-change date are read and written
 * through the inherited property accessors keyed by RecordPropertyId. Row creation date, external
 * metadata, the two dcdate values, the date-updated flag and the blob list are kept in plain
 * fields. Callers see the blob list read-only and change it through replaceBlobs, which merges
 * incoming blobs into it by external id. setParent keeps a back-reference to the owning collection
 * and, when the parent changes, asks the old one to drop this item.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.DigitalItemRecord;
import com.taltalix.record2.ExternalMetadata;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.symposia.DigitalItemBlob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DigitalItemRecordImpl
        extends RecordImpl
        implements DigitalItemRecord
{

    private Logger logger = Logger.getLogger(DigitalItemRecordImpl.class);
    private com.taltalix.record2.dao.CollectionRecordImpl parent;


    private ExternalMetadata externalMetadata;
    private List<DigitalItemBlob> blobs = new ArrayList<DigitalItemBlob>();
    private Date rowCreationDate;
    private int dcdate_asc;
    private int dcdate_des;
    private boolean dateUpdated = false;


    protected DigitalItemRecordImpl()
    {
    }

    DigitalItemRecordImpl(RecordId recId)
    {
        super(recId);
    }

    public int getSubmitter()
    {
        // Passes 0 as the default value for the submitter lookup.
        return getRecnumProperty(RecordPropertyId.D_SUBMITTER, 0);
    }

    public void setSubmitter(int recnum)
    {
        setRecnumProperty(RecordPropertyId.D_SUBMITTER, recnum);
    }

    public char getStatus()
    {
        // Passes 'n' as the default status value.
        return getCharProperty(RecordPropertyId.D_STATUS, 'n');
    }

    public void setStatus(char status)
    {
        setCharProperty(RecordPropertyId.D_STATUS, status);
    }

    public Date getStatusChanged()
    {
        // Passes null as the default, so callers may get null when no status-change date is
        // stored.
        return getDateProperty(RecordPropertyId.D_STATUS_CHANGED, null);
    }

    public void setStatusChanged(Date date)
    {
        setDateProperty(RecordPropertyId.D_STATUS_CHANGED, date);
    }

    public Date getRowCreationDate()
    {
        return rowCreationDate;
    }

    public void setRowCreationDate(Date date)
    {
        this.rowCreationDate = date;
    }

    public ExternalMetadata getExternalMetadata()
    {
        return externalMetadata;
    }

    public void setExternalMetadata(ExternalMetadata metadata)
    {
        this.externalMetadata = metadata;
    }

    public void setDcdateAsc(int dcDate)
    {
        this.dcdate_asc = dcDate;
    }

    public void setDcdateDes(int dcDate)
    {
        this.dcdate_des = dcDate;
    }

    public int getDcdateAsc()
    {
        return this.dcdate_asc;
    }

    public int getDcdateDes()
    {
        return this.dcdate_des;
    }

    public List<DigitalItemBlob> getBlobs()
    {
        // Returns a read-only view, not a copy: callers cannot add or remove blobs, but changes
        // later made through replaceBlobs show through a view they already hold.
        return Collections.unmodifiableList(blobs);
    }

    /**
     * Merges rather than replaces. An incoming blob whose external id matches a stored one has its
     * fields copied onto the stored object; any other is appended; stored blobs missing from
     * newBlobs are kept. New blobs are gathered first and appended after the loop, so each is
     * checked only against the list as it was, and two incoming blobs with the same unmatched id
     * are both added. Example: stored ids {A, B}, incoming {B, C} gives {A, B (updated), C}.
     */
    public void replaceBlobs(List<DigitalItemBlob> newBlobs)
    {
        List<DigitalItemBlob> blobsToAdd = new ArrayList<DigitalItemBlob>();

        for (DigitalItemBlob newBlob : newBlobs)
        {
            if (isExistingBlob(newBlob))
            {
                updateExistingBlob(newBlob);
            }
            else
            {
                blobsToAdd.add(newBlob);
            }
        }

        blobs.addAll(blobsToAdd);
    }

    private boolean isExistingBlob(DigitalItemBlob blob)
    {
        for (DigitalItemBlob existingBlob : blobs)
        {
            // Stored blobs need non-null external ids, since equals is called on them.
            if (existingBlob.getExternalId().equals(blob.getExternalId()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the first stored blob with the same external id. replaceBlobs calls this only after
     * isExistingBlob found a match, so existingBlob is not null when passed on.
     */
    private void updateExistingBlob(DigitalItemBlob blob)
    {
        DigitalItemBlob existingBlob = null;

        for (DigitalItemBlob b : blobs)
        {
            if (b.getExternalId().equals(blob.getExternalId()))
            {
                existingBlob = b;
                break;
            }
        }

        updateBlobFields(existingBlob, blob);
    }

    /**
     * Copies attributes onto the stored object in place, so its identity and external id stay the
     * same and references to it stay valid.
     */
    private void updateBlobFields(DigitalItemBlob to, DigitalItemBlob from)
    {
        to.setExternalResource(from.getExternalResource());

        to.setFilename(from.getFilename());
        to.setFormat(from.getFormat());

        to.setProvenanceMetadata(from.getProvenanceMetadata());
        to.setRightsMetadata(from.getRightsMetadata());
        to.setSourceMetadata(from.getSourceMetadata());
        to.setTextAvailable(from.isTextAvailable());
        to.setWatermarkAllowed(from.isWatermarkAllowed());

        to.setMediumThumbnail(from.getMediumThumbnail());
        to.setSource(from.getSource());
        to.setThumbnail(from.getThumbnail());
    }

    public boolean isDcDateUpdated()
    {
        return dateUpdated;
    }

    public void setDcDateUpdated(boolean updated) { dateUpdated = updated; }

    /**
     * Nothing happens when the new parent is the same object as, or equal to, the current one.
     * Otherwise the field is reassigned before the old parent, if any, is asked to remove this
     * item. The new parent is not asked to add the item.
     */
    void setParent(CollectionRecordImpl parent)
    {
        if (parent != null  &&  this.parent != null  &&  parent.equals(this.parent))
        {
            return;
        }
        // Covers the case where both are null, which the equals check above does not handle.
        if (parent == this.parent)
        {
            return;
        }

        CollectionRecordImpl oldParent = this.parent;
        this.parent = parent;

        if (oldParent != null)
        {
            oldParent.removeItem2(this);
        }
    }
}
