/*
 * Contract for producing sitemap XML text from data and index XML from a file count.
 */
package com.taltalix.sitemap.xml;

import com.taltalix.sitemap.data.SitemapData;

import java.util.Date;
import java.util.List;

public interface SitemapXMLGenerator {
	public String getSitemapXMLText(List<SitemapData> sitemapDataList);
	public String getIndexXMLText(int totalSitemapFilesCount, Date date);
}
