/*
 * Bean for one link: its type, target, active flag and language. It does not implement
 * Serializable. Each accessor reads or writes one field.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.PlacementLink;

public class PlacementLinkStub
implements PlacementLink
{
	protected String linkType;
	protected String link;
	/**
	 * Starts false, so a new link is inactive until setActive(true).
	 */
	protected boolean active;
	/**
	 * Defaults to "eng"; the setter may still store null.
	 */
	protected String language = "eng";
	
	public String getLinkType() {		
		return linkType;
	}
	public String getLink() {		
		return link;
	}
	public boolean isActive() {		
		return active;
	}
	public String getLanguage() {
		return language;
	}
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setActive(boolean active) {		
		this.active = active;
	}
	public void setLanguage(String lang) {
		
		this.language = lang;
		
	}
}
