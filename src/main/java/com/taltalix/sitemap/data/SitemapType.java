package com.taltalix.sitemap.data;

/**
 * types of supported sitemaps
 *
 * 
 */
public enum SitemapType {

    /**
     * One constant for each sitemap kind supported here.
     */
    DATA, IMAGE, VIDEO;
}
