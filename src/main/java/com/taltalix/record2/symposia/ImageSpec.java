package com.taltalix.record2.symposia;

/**
 * Image Spec class for external object.
 * 
 * 
 */
public class ImageSpec
{
    /**
     * All fields start false or null until set.
     */
    private boolean watermark;
    private String content;
    private boolean image;

    /**
     * Indicates whether or not this image has a watermark applied to it.
     * 
     * @return true if the image has a watermark
     */
    public boolean isWatermark()
    {
        return this.watermark;
    }

    public void setWatermark(boolean b)
    {
        this.watermark = b;
    }

    /** @return the content of the image */
    public String getContent()
    {
        return this.content;
    }

    public void setContent(String s)
    {
        this.content = s;
    }

    /**
     * Set by the caller, never derived from content.
     */
    public boolean isImage()
    {
        return image;
    }

    public void setImage(boolean b)
    {
        this.image = b;
    }
}
