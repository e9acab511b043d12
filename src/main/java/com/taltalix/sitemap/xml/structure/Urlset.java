/*
 * JAXB root element wrapping the url list, each list item written as a url element.
 */
package com.taltalix.sitemap.xml.structure;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Urlset {
	/**
	 * Static, so every Urlset shares this one namespace string.
	 */
	@XmlAttribute
	public static String xmlns = "http://www.sitemaps.org/schemas/sitemap/0.9";
	@XmlElement(name = "url")
	public List<Url> urlList;
}
