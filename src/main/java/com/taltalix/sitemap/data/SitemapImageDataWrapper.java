package com.taltalix.sitemap.data;

import java.util.Date;

/**
 * utility wrapper to make building image properties easier
 * 
 * 
 */
public class SitemapImageDataWrapper {

    /**
     * default string separator for concatenating image properties with multiple
     * values
     */
    public static final String DEFAULT_SEPARATOR = "\n";

    /**
     * underlying data
     */
    private SitemapImageData imageData;

    /**
     * empty constructor
     */
    public SitemapImageDataWrapper() {
        imageData = new SitemapImageData();
    }

    /**
     * allow selecting data
     *
     * @param imageData
     */
    public SitemapImageDataWrapper(SitemapImageData imageData) {
        // The given instance is used as is, not copied, so every setter changes it directly.
        // Passing null makes every setter fail.
        this.imageData = imageData;
    }

    /**
     * set image last modified date
     *
     * @param lastModified
     * @return
     */
    public SitemapImageDataWrapper setLastModified(Date lastModified) {
        // Each setter returns this so calls can be chained.
        imageData.setLastModified(lastModified);
        return this;
    }

    /**
     * set record id
     *
     * @param recordId
     * @return
     */
    public SitemapImageDataWrapper setRecordId(String recordId) {
        imageData.setRecordId(recordId);
        return this;
    }

    /**
     * set the image caption
     *
     * @param caption
     * @return
     */
    public SitemapImageDataWrapper setCaption(String caption) {
        imageData.setCaption(caption);
        return this;
    }

    /**
     * append image caption to existing one, adding a \n between them
     *
     * @param caption
     * @return
     */
    public SitemapImageDataWrapper appendCaption(String caption) {
        // A null argument leaves the caption as it is, and a null caption simply becomes the
        // argument. For example, "A" followed by appendCaption("B") gives "A\nB".
        imageData.setCaption(join(imageData.getCaption(), caption));
        return this;
    }

    /**
     * set the image title
     *
     * @param title
     * @return
     */
    public SitemapImageDataWrapper setTitle(String title) {
        imageData.setTitle(title);
        return this;
    }

    /**
     * append image title to existing one, adding a \n between them
     *
     * @param title
     * @return
     */
    public SitemapImageDataWrapper appendTitle(String title) {
        imageData.setTitle(join(imageData.getTitle(), title));
        return this;
    }

    /**
     * set the image license
     *
     * @param license
     * @return
     */
    public SitemapImageDataWrapper setLicense(String license) {
        imageData.setLicense(license);
        return this;
    }

    /**
     * append image license to existing ones, adding a \n between them
     *
     * @param license
     * @return
     */
    public SitemapImageDataWrapper appendLicense(String license) {
        imageData.setLicense(join(imageData.getLicense(), license));
        return this;
    }


    /**
     * This overwrites the blob id; there is no append form for it.
     */
    public SitemapImageDataWrapper setBlobId(String blobId) {
        imageData.setBlobId(blobId);
        return this;
    }

    /**
     * join two strings splitted by \n
     *
     * @param current
     * @param toJoin
     * @return
     */
    private String join(String current, String toJoin) {
        if (toJoin == null) {
            return current;
        }
        // An empty string is not treated like null: joining "" with "B" gives "\nB".
        return current == null ? toJoin : current + DEFAULT_SEPARATOR + toJoin;
    }

    /**
     * This returns the live object that the setters modify, not a copy.
     */
    public SitemapImageData getImageData() {
        return imageData;
    }

    public void setImageData(SitemapImageData imageData) {
        this.imageData = imageData;
    }
}
