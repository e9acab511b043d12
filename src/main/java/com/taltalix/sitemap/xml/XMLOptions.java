/*
 * Mutable holder for six string settings: a base URI and five prefixes. It does no validation or
 * defaulting, so each getter returns exactly what its setter last stored.
 */
package com.taltalix.sitemap.xml;

public class XMLOptions {
	/**
	 * No initializer, so this field and the five below read as null until their setters are
	 * called.
	 */
	private String baseURI;
	private String itemPrefix;
	private String imagePrefix;
	private String sitemapXMLPrefix;
	private String videoGalleryPrefix;
	private String videoThumbnailPrefix;
	
	public String getBaseURI() {
		return baseURI;
	}
	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}
	public String getItemPrefix() {
		return itemPrefix;
	}
	public void setItemPrefix(String itemPrefix) {
		this.itemPrefix = itemPrefix;
	}
	public String getImagePrefix() {
		return imagePrefix;
	}
	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}
	public String getSitemapXMLPrefix() {
		return sitemapXMLPrefix;
	}
	public void setSitemapXMLPrefix(String sitemapXMLPrefix) {
		this.sitemapXMLPrefix = sitemapXMLPrefix;
	}
	public String getVideoGalleryPrefix() {
		return videoGalleryPrefix;
	}
	public void setVideoGalleryPrefix(String videoGalleryPrefix) {
		this.videoGalleryPrefix = videoGalleryPrefix;
	}
	public String getVideoThumbnailPrefix() {
		return videoThumbnailPrefix;
	}
	public void setVideoThumbnailPrefix(String videoThumbnailPrefix) {
		this.videoThumbnailPrefix = videoThumbnailPrefix;
	}
	
}
