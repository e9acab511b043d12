/*
 * JAXB-mapped url entry: loc maps by field name, the others by explicit element names.
 */
package com.taltalix.sitemap.xml.structure;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;

public class Url {
	public String loc;
	@XmlElement(name = "lastmod")
	public Date lastModified;
	@XmlElement(name = "image:image")
	public Image image;
	@XmlElement(name = "video:video")
	public Video video;
}
