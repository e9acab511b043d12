/*
 * Turns sitemap record, image and video data into single strings and back. A record is stored as
 * its bare record id. Images and videos are written as fixed-order fields joined by ":::", with
 * null strings and dates written as empty fields and empty fields read back as null. Each
 * unmarshall method reads fields in exactly the order its marshall method writes them, so the two
 * must be changed together.
 */
package com.taltalix.sitemap.marshall;

import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.data.SitemapImageData;
import com.taltalix.sitemap.data.SitemapRecordData;
import com.taltalix.sitemap.data.SitemapVideoData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * implement marshalling operations for default types
 * 
 * 
 */
public class SitemapMarshallerImpl implements SitemapMarshaller {

    private static final String SEPARATOR = ":::";
    /**
     * Dates keep only whole seconds, so milliseconds are lost in a round trip: 10:15:30.250 comes
     * back as 10:15:30.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    @Override
    public String marshallRecord(SitemapRecordData record) {
        return record.getRecordId();
    }

    @Override
    public SitemapData unmarshallRecord(String record) {
        return new SitemapRecordData(record);
    }

    /**
     * Writes six fields in the order blobId, recordId, last modified, caption, license, title; a
     * null title leaves the string ending in ":::".
     */
    @Override
    public String marshallImage(SitemapImageData image) {
        StringBuilder sb = new StringBuilder();

        // blobId
        sb.append(marshallString(image.getBlobId())).append(SEPARATOR);
        // recordId
        sb.append(marshallString(image.getRecordId())).append(SEPARATOR);
        // last modified
        sb.append(marshallDate(image.getLastModified())).append(SEPARATOR);
        // caption
        sb.append(marshallString(image.getCaption())).append(SEPARATOR);
        // license
        sb.append(marshallString(image.getLicense())).append(SEPARATOR);
        // title
        sb.append(marshallString(image.getTitle()));

        return sb.toString();
    }

    @Override
    public SitemapData unmarshallImage(String image) {
        // split items
        String[] properties = image.split(SEPARATOR, -1);
        SitemapImageData imageData = new SitemapImageData();

        int i = 0;
        // blobId
        imageData.setBlobId(unmarshallString(properties[i++]));
        // recordId
        imageData.setRecordId(unmarshallString(properties[i++]));
        // last modified
        imageData.setLastModified(unmarshallDate(properties[i++]));
        // caption
        imageData.setCaption(unmarshallString(properties[i++]));
        // license
        imageData.setLicense(unmarshallString(properties[i++]));
        // title
        imageData.setTitle(unmarshallString(properties[i++]));

        return imageData;
    }

    /**
     * Writes seven fields in the order thumbnailId, recordId, last modified, publication date,
     * description, title, collectionId.
     */
    @Override
    public String marshallVideo(SitemapVideoData video) {
        StringBuilder sb = new StringBuilder();

        // thumbnailId
        sb.append(marshallString(video.getThumbnailId())).append(SEPARATOR);
        // recordId
        sb.append(marshallString(video.getRecordId())).append(SEPARATOR);
        // last modified
        sb.append(marshallDate(video.getLastModified())).append(SEPARATOR);
        // publication date
        sb.append(marshallDate(video.getPublicationDate())).append(SEPARATOR);
        // description
        sb.append(marshallString(video.getDescription())).append(SEPARATOR);
        // title
        sb.append(marshallString(video.getTitle())).append(SEPARATOR);
        // collectionId
        sb.append(marshallString(video.getCollectionId()));

        return sb.toString();
    }

    @Override
    public SitemapData unmarshallVideo(String video) {
        // split items
        String[] properties = video.split(SEPARATOR, -1);
        SitemapVideoData toReturn = new SitemapVideoData();

        int i = 0;
        // thumbnailId
        toReturn.setThumbnailId(unmarshallString(properties[i++]));
        // recordId
        toReturn.setRecordId(unmarshallString(properties[i++]));
        // last modified
        toReturn.setLastModified(unmarshallDate(properties[i++]));
        // publication date
        toReturn.setPublicationDate(unmarshallDate(properties[i++]));
        // description
        toReturn.setDescription(unmarshallString(properties[i++]));
        // title
        toReturn.setTitle(unmarshallString(properties[i++]));
        // collectionId
        toReturn.setCollectionId(unmarshallString(properties[i++]));

        return toReturn;
    }

    private String marshallString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Maps an empty field back to null, so a property set to the empty string returns as null
     * rather than empty.
     */
    private String unmarshallString(String str) {
        return StringUtils.isEmpty(str) ? null : str;
    }

    private String marshallDate(Date date) {
        return date == null ? "" : DATE_FORMAT.format(date);
    }

    /**
     * A date field that does not match the format gives null instead of an exception.
     */
    private Date unmarshallDate(String date) {
        try {
            return StringUtils.isEmpty(date) ? null : DATE_FORMAT.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }
}
