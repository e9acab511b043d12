/*
 * Carries the fields of one video entry and, like the record variant, routes getXMLEntry and
 * marshall to the video-specific method of the generator or marshaller it is given. Each field is
 * set on its own through a setter, and none is checked or required.
 */
package com.taltalix.sitemap.data;

import com.taltalix.sitemap.marshall.SitemapMarshaller;
import com.taltalix.sitemap.xml.RecordXMLGenerator;
import com.taltalix.sitemap.xml.structure.Url;

import java.util.Date;

/**
 * A video of a record listed in a video sitemap, with its thumbnail, dates, title,
 * description and collection.
 */
public class SitemapVideoData implements SitemapData {

    private String thumbnailId;
    private String recordId;
    /**
     * Both Date fields are stored and returned by reference, so changing a Date after passing it
     * in or reading it out also changes this entry.
     */
    private Date lastModified;
    private Date publicationDate;
    private String description;
    private String title;
    private String collectionId;

    public SitemapVideoData() {
    }

    /**
     * Sets only the thumbnail id; the record id, dates, title, description and collection stay
     * null until their setters run.
     */
    public SitemapVideoData(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    @Override
    public Url getXMLEntry(RecordXMLGenerator xmlgen) {
        return xmlgen.getVideoRecordEntry(this);
    }

    @Override
    public String marshall(SitemapMarshaller marshaller) {
        return marshaller.marshallVideo(this);
    }

    @Override
    public String toString() {
        // Prints only the thumbnail and record ids, e.g. "SitemapVideoData(t1, record r9)"; dates,
        // title, description and collection are left out.
        return "SitemapVideoData(" + thumbnailId + ", record " + recordId + ")";
    }
}
