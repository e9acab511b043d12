/*
 * Declares paged retrieval of sitemap entries of one SitemapType, plus a count of those entries.
 */
package com.taltalix.record2.symposia.dao;

import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.data.SitemapType;

import java.util.List;

public interface SitemapDao 
{
	public List<SitemapData> fetchSitemap( int offset, int limit, SitemapType sitemapType );
	
	public Integer getSitemapCount( SitemapType sitemapType );
}
