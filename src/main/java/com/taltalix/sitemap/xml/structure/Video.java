/*
 * JAXB-mapped video entry; each field becomes an element named with the video: prefix, and the
 * publication date is held as a java.util.Date.
 */
package com.taltalix.sitemap.xml.structure;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;

public class Video {
	@XmlElement(name = "video:gallery_loc")
	public String gallery_loc;
	@XmlElement(name = "video:thumbnail_loc")
	public String thumbnail_loc;
	@XmlElement(name = "video:description")
	public String description;
	@XmlElement(name = "video:title")
	public String title;
	@XmlElement(name = "video:publication_date")
	public Date publication_date; //need to change date to appropriate data type
}
