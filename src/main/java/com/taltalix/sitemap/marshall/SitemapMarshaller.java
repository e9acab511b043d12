package com.taltalix.sitemap.marshall;

import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.data.SitemapImageData;
import com.taltalix.sitemap.data.SitemapRecordData;
import com.taltalix.sitemap.data.SitemapVideoData;

/**
 * contract for marshalling support types. should be able to create string
 * representation and recreate the data from it
 * 
 * 
 */
public interface SitemapMarshaller {

    /**
     * marshall a passed record to string representation
     *
     * @param record
     * @return
     */
    String marshallRecord(SitemapRecordData record);

    /**
     * marshall a passed image to string representation
     *
     * @param image
     * @return
     */
    String marshallImage(SitemapImageData image);

    /**
     * marshall a passed video to string representation
     *
     * @param video
     * @return
     */
    String marshallVideo(SitemapVideoData video);

    /**
     * unmarshall record from string to SitemapRecordData
     *
     * @param record
     * @return
     */
    SitemapData unmarshallRecord(String record);

    /**
     * recreate sitemap image from string
     *
     * @param image
     * @return
     */
    SitemapData unmarshallImage(String image);

    /**
     * recreate video from string
     *
     * @param video
     * @return
     */
    SitemapData unmarshallVideo(String video);
}
