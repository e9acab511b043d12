package com.taltalix.sitemap.data;

import java.util.Date;

/**
 * utility wrapper to make building video properties easier
 * 
 * 
 */
public class SitemapVideoDataWrapper {

    /**
     * default string separator for concatenating video properties with multiple
     * values
     */
    public static final String DEFAULT_SEPARATOR = "\n";

    /**
     * underlying data
     */
    private SitemapVideoData video;

    /**
     * empty constructor
     */
    public SitemapVideoDataWrapper() {
        video = new SitemapVideoData();
    }

    /**
     * allow selecting data
     *
     * @param video
     */
    public SitemapVideoDataWrapper(SitemapVideoData video) {
        // The given instance is kept without copying, so the setters change it directly.
        this.video = video;
    }

    /**
     * This returns the live object that the setters modify.
     */
    public SitemapVideoData getVideo() {
        return video;
    }

    public void setVideo(SitemapVideoData video) {
        this.video = video;
    }


    /**
     * The argument is stored as the last modified date.
     */
    public SitemapVideoDataWrapper setLastModified(Date publicationDate) {
        video.setLastModified(publicationDate);
        return this;
    }

    /**
     * The argument is stored as the publication date.
     */
    public SitemapVideoDataWrapper setPublicationDate(Date lastModified) {
        video.setPublicationDate(lastModified);
        return this;
    }

    /**
     * set record id
     *
     * @param recordId
     * @return
     */
    public SitemapVideoDataWrapper setRecordId(String recordId) {
        video.setRecordId(recordId);
        return this;
    }

    
    /**
     * set the video title
     *
     * @param title
     * @return
     */
    public SitemapVideoDataWrapper setTitle(String title) {
        video.setTitle(title);
        return this;
    }

    /**
     * append video title to existing one, adding a \n between them
     *
     * @param title
     * @return
     */
    public SitemapVideoDataWrapper appendTitle(String title) {
        // For example, the title "A" followed by appendTitle("B") gives "A\nB". A null argument
        // leaves the title unchanged.
        video.setTitle(join(video.getTitle(), title));
        return this;
    }
    
     public SitemapVideoDataWrapper setDescription(String desc){
        video.setDescription(desc);
        return this;
    }
     
     /**
      * This joins with a newline, like appendTitle. A null description becomes the argument alone.
      */
     public SitemapVideoDataWrapper appendDescription(String desc){
         video.setDescription(join(video.getDescription(), desc));
         return this;
     }

     
    /**
     * set the thumbnail blob id
     *
     * @param thumbnailId
     * @return
     */
    public SitemapVideoDataWrapper setThumbnailId(String thumbnailId) {
        video.setThumbnailId(thumbnailId);
        return this;
    }


    /**
     * set the collection blob id
     *
     * @param collectionId
     * @return
     */
    public SitemapVideoDataWrapper setCollectionId(String collectionId) {
        video.setCollectionId(collectionId);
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
        // An existing empty string still gets the separator: joining "" with "B" gives "\nB".
        return current == null ? toJoin : current + DEFAULT_SEPARATOR + toJoin;
    }
}
