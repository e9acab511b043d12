/*
 * Wraps a BrowseEntry, handing record id and title on to it, and adds browse display data. That
 * data is a detail list, a blob, a creation date, per-media counts and a position. The getHas*
 * methods derive their answers from the counts, so the setNum methods drive them, while the
 * setHas* methods only store flags. Titles can be cut to a fixed length for display.
 */
package com.taltalix.record2.symposia;

import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.BrowseEntryDetail;
import com.taltalix.record2.RecordId;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * DigitalItemBrowseEntry implements BrowseEntry
 * 
 */
public class DigitalItemBrowseEntry implements BrowseEntry
{
    /**
     * Record id and title come from here, so it must be non-null before getRecordId, getTitle or
     * getTitleTruncated is called.
     */
    private BrowseEntry base;
    private Date creationDate;
    /**
     * Never null after construction or setDetails, because null is replaced by an empty list.
     */
    private List<BrowseEntryDetail> details;
    private DigitalItemBlob blob;
    private boolean hasAudio;
    private boolean hasVideo;
    private boolean hasText;
    private int videoNum;
    private int audioNum;
    private int imageNum;
    private int docNum;
    private int otherNum;
    private int position;
    /**
     * Maximum title length kept by getTitleTruncated before the ellipsis is appended.
     */
    private static final int CHAR_LIMIT = 80;
    private static final String ELLIPSE = "...";

    public DigitalItemBrowseEntry(BrowseEntry base)
    {
        this.base = base;
        this.details = Collections.emptyList();
        this.hasAudio = false;
        this.hasVideo = false;
        this.hasText = false;
        // Defaults to the time the entry is constructed until setCreationDate replaces it.
        this.creationDate = new Date();
    }

    public RecordId getRecordId()
    {
        return base.getRecordId();
    }

    public String getTitle()
    {
        return base.getTitle();
    }

    /**
     * Walks the details in order and returns the content of the first one tagged 'r', after
     * passing it through RecordModelUtil.truncateLongURL. It returns null when no detail has that
     * tag or the list is empty.
     */
    public String getDescription()
    {
        BrowseEntryDetail detail;
        if(details != null)
        {
            for(int i = 0; i < details.size(); i++)
            {
                detail = details.get(i);
                if(detail.getTag() == 'r')
                {
                    return RecordModelUtil.truncateLongURL(detail.getContent());
                }
            }
        }
        return null;
    }

    public List<BrowseEntryDetail> getDetails()
    {
        return details;
    }

    public void setDetails(List<BrowseEntryDetail> l)
    {
        // A null argument becomes the shared immutable empty list, so callers must not try to add
        // to the list after passing null.
        details = (l != null) ? l : Collections.<BrowseEntryDetail> emptyList();
    }

    public DigitalItemBlob getBlob()
    {
        return blob;
    }

    public void setBlob(DigitalItemBlob blob)
    {
        this.blob = blob;
    }

    public void setCreationDate(Date date)
    {
        this.creationDate = date;
    }

    public Date getCreationDate()
    {
        return this.creationDate;
    }

    public void setHasVideo(boolean hasVideo)
    {
        this.hasVideo = hasVideo;
    }

    public void setHasAudio(boolean hasAudio)
    {
        this.hasAudio = hasAudio;
    }

    public void setHasText(boolean hasText)
    {
        this.hasText = hasText;
    }

    /**
     * Uses videoNum > 0 and not the hasVideo field, so only setVideoNum changes this answer.
     */
    public boolean getHasVideo()
    {
        return (this.videoNum > 0);
    }

    public boolean getHasAudio()
    {
        return (this.audioNum > 0);
    }

    public boolean getHasText()
    {
        // Text presence is derived from the document count, docNum.
        return (this.docNum > 0);
    }

    public boolean getHasImage()
    {
        return (this.imageNum > 0);
    }

    public boolean getHasOther()
    {
        return (this.otherNum > 0);
    }

    public void setVideoNum (int num)
    {
        this.videoNum = num;
    }

    public void setAudioNum (int num)
    {
        this.audioNum = num;
    }

    public void setImageNum (int num)
    {
        this.imageNum = num;
    }

    public void setDocNum (int num)
    {
        this.docNum = num;
    }

    public void setOtherNum (int num)
    {
        this.otherNum = num;
    }

    public void setPosition(int num)
    {
        this.position = num;
    }

    public int getVideoNum()
    {
        return (this.videoNum);
    }

    public int getAudioNum()
    {
        return (this.audioNum);
    }

    public int getImageNum()
    {
        return (this.imageNum);
    }

    public int getDocNum()
    {
        return (this.docNum);
    }

    public int getOtherNum()
    {
        return (this.otherNum);
    }

    public int getPosition()
    {
        return (this.position);
    }

    /**
     * A title of 100 characters yields its first 80 plus "...", 83 in all. A title of exactly 80
     * comes back unchanged. A null title throws here.
     */
    public String getTitleTruncated()
    {
        String title = base.getTitle();
        int length = title.length();
        boolean addEllipse = false;

        if(length > CHAR_LIMIT) {
            length = CHAR_LIMIT;
            addEllipse = true;
        }

        if(addEllipse) {
            return title.substring(0, length) + ELLIPSE;
        } else {
            return title.substring(0, length);
        }
    }

    @Override
    public String toString()
    {
        // Includes the media counts but leaves out position and creation date.
        return new StringBuffer().
            append(getClass().getName()).
            append('[').
            append("recordId=").
            append(getRecordId()).
            append(",").
            append("title=").
            append(getTitle()).
            append(",").
            append("blob=").
            append(getBlob()).
            append(',').
            append("image =").
            append(this.imageNum).
            append(',').
            append("audio =").
            append(this.audioNum).
            append(',').
            append("video =").
            append(this.videoNum).
            append(',').
            append("doc =").
            append(this.docNum).
            append(',').
            append("other =").
            append(this.otherNum).
            append(',').
            append("details=").
            append(getDetails()).
            append(']').toString();
    }
}
