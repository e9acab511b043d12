/*
 * Links one digital item blob to one slide show and gives it an order position within that show.
 * Equality and hashing depend only on the blob and slide show pair, not on the id or the order.
 */
package com.taltalix.record2.symposia.dao;

import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.SlideShow;
import com.taltalix.record2.symposia.SlideShowDigitalItemBlob;

public class SlideShowDigitalItemBlobImpl implements SlideShowDigitalItemBlob
{
    private Long id;
    private DigitalItemBlob blob;
    private SlideShow slideShow;
    private int order;
    
    /**
     * This constructor leaves blob and slideShow null, and equals, hashCode and toString all
     * dereference both fields.
     */
    protected SlideShowDigitalItemBlobImpl() {}
    
    SlideShowDigitalItemBlobImpl(DigitalItemBlob _blob, SlideShow _slideShow)
    {
        this.blob = _blob;
        this.slideShow = _slideShow;
    }
    public Long getId() 
    {
        return id;
    }
    public DigitalItemBlob getBlob() 
    {
        return blob;
    }
    public SlideShow getSlideShow() 
    {
        return slideShow;
    }
    public int getOrder() 
    {
        return order;
    }
    public void setOrder(int _order) 
    {
        this.order = _order;
    }
    /**
     * Two links to the same blob and slide show are equal even when their ids or orders differ.
     */
    public boolean equals(Object obj) 
    {
        if(this == obj)
        {
            return true;
        }
        if(obj instanceof SlideShowDigitalItemBlobImpl)
        {
            SlideShowDigitalItemBlobImpl otherSSDIBI = (SlideShowDigitalItemBlobImpl)obj;
            return this.blob.equals(otherSSDIBI.getBlob()) && this.slideShow.equals(otherSSDIBI.getSlideShow());
        }
        return false;
    }
    public int hashCode() 
    {
        // The hash is built from the same two fields as equals, so equal links always hash alike.
        return this.blob.hashCode() + 37*this.slideShow.hashCode();
    }
    public String toString() 
    {
        return "slideshow:"+this.slideShow.getName()+
            ", blob:" + this.blob.getExternalId()+
            ", filename:"+this.blob.getFilename()+
            ", format:"+this.blob.getFormat();
    }
}
