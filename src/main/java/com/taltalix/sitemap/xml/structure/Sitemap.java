/*
 * Location and last-modified date held in public fields, with no JAXB annotations.
 */
package com.taltalix.sitemap.xml.structure;

import java.util.Date;

public class Sitemap {
	public String loc;
	public Date lastmod;
}
