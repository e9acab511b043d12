/*
 * Contract for turning a basic record, an image record or a video record into one Url entry for
 * sitemap XML.
 */
package com.taltalix.sitemap.xml;

import com.taltalix.sitemap.data.SitemapImageData;
import com.taltalix.sitemap.data.SitemapRecordData;
import com.taltalix.sitemap.data.SitemapVideoData;
import com.taltalix.sitemap.xml.structure.Url;

public interface RecordXMLGenerator {
	public Url getBasicRecordEntry(SitemapRecordData record);
	public Url getImageRecordEntry(SitemapImageData record);
	public Url getVideoRecordEntry(SitemapVideoData video);
	
}
