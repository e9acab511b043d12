/*
 * JAXB-mapped image entry; each field becomes an element whose name carries the image: prefix.
 */
package com.taltalix.sitemap.xml.structure;

import javax.xml.bind.annotation.XmlElement;

public class Image {
	@XmlElement(name = "image:loc")
	public String loc;
	@XmlElement(name = "image:caption")
	public String caption;
	@XmlElement(name = "image:title")
	public String title;
	@XmlElement(name = "image:licence")
	public String licence;
}
