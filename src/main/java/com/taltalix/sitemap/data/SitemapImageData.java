/*
 * Holds one image of a record for an image sitemap as a mutable bean whose fields stay null until
 * set. It turns itself into output by handing itself to the caller's collaborator: getXMLEntry
 * asks the RecordXMLGenerator for an image entry and marshall asks the SitemapMarshaller to
 * marshal an image, so the format logic lives in those classes.
 */
package com.taltalix.sitemap.data;

import com.taltalix.sitemap.marshall.SitemapMarshaller;
import com.taltalix.sitemap.xml.RecordXMLGenerator;
import com.taltalix.sitemap.xml.structure.Url;

import java.util.Date;

/**
 * An image (a blob of a record) listed in an image sitemap, with its caption, title and
 * licence.
 */
public class SitemapImageData implements SitemapData {

    private String blobId;
    private String recordId;
    private Date lastModified;
    private String caption;
    private String license;
    private String title;

    public SitemapImageData() {
    }

    /**
     * Sets only the blob id; the record id, date and texts stay null.
     */
    public SitemapImageData(String blobId) {
        this.blobId = blobId;
    }

    public String getBlobId() {
        return blobId;
    }

    public void setBlobId(String blobId) {
        this.blobId = blobId;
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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Url getXMLEntry(RecordXMLGenerator xmlgen) {
        return xmlgen.getImageRecordEntry(this);
    }

    @Override
    public String marshall(SitemapMarshaller marshaller) {
        return marshaller.marshallImage(this);
    }

    /**
     * Unset ids print as "null", e.g. SitemapImageData(b1, record null).
     */
    @Override
    public String toString() {
        return "SitemapImageData(" + blobId + ", record " + recordId + ")";
    }
}
