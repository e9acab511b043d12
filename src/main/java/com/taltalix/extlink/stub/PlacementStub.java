/*
 * Placement bean that keeps a collection of PlacementLink entries, keyed in practice by link type
 * and language. getPlacementLink finds an entry, setPlacementLink updates an entry or adds one,
 * and removePlacementLink deletes the first entry that matches. All three apply the same rule: a
 * link with a null language counts as "eng".
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.Placement;
import com.taltalix.extlink.PlacementLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PlacementStub
implements Placement
{

	protected int resourceId;
	protected boolean passAnyTest;
	protected String matchToken;
	protected String placementType;
	
	protected Collection<PlacementLink> placementLinks;
	
	/**
	 * Both constructors start with an empty ArrayList, which setPlacementLink needs before it can
	 * add.
	 */
	public PlacementStub()
	{
		placementLinks = new ArrayList<PlacementLink>();
	}
	
	public PlacementStub(String placementType, int resourceId)
	{
		this.placementType = placementType;
		placementLinks = new ArrayList<PlacementLink>();
		this.resourceId = resourceId;
	}
	
	public int getResourceId() {
		return resourceId;
	}
	public boolean isPassAnyTest() {
		return passAnyTest;
	}
	public String getMatchToken() {
		return matchToken;
	}
	public String getPlacementType() {
		return placementType;
	}
	public Collection<PlacementLink> getPlacementLinks() {
		return placementLinks;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	public void setPassAnyTest(boolean passAnyTest) {
		this.passAnyTest = passAnyTest;
	}
	public void setMatchToken(String matchToken) {
		this.matchToken = matchToken;
	}
	public void setPlacementType(String placementType) {
		this.placementType = placementType;
	}
	public void setPlacementLinks(Collection<PlacementLink> placementLinks) {
		this.placementLinks = placementLinks;
	}
	
	/**
	 * Returns the first link whose type equals linkType and whose language matches. A null link
	 * language matches only "eng". Example: with one link of type "buy" and a null language, a
	 * call with ("buy", "eng") returns it and ("buy", "fre") returns null. A null language
	 * argument throws when it meets a link with a null language.
	 */
	public PlacementLink getPlacementLink(String linkType, String language)
	{
		if (getPlacementLinks() == null)
			return null;
		for(PlacementLink pll : getPlacementLinks())
			if (pll.getLinkType().equals(linkType))
				if (pll.getLanguage() == null)
				{
					if ((language.equals("eng")))
						return pll;
				}
				else
					if (pll.getLanguage().equals(language))
						return pll;
		return null;
	}
	
	/**
	 * Uses "eng" as the language.
	 */
	public PlacementLink getPlacementLink(String linkType)
	{
		return getPlacementLink(linkType, "eng");
	}
	
	/**
	 * Changes active and link on the matching entry if there is one; otherwise it creates a
	 * PlacementLinkStub with this type and language and appends it. A later call with the same
	 * type and language then updates that entry instead of adding a second one.
	 */
	public void setPlacementLink(String linkType, boolean active, String link, String language)
	{
		PlacementLink pll = getPlacementLink(linkType, language);
		if (pll == null)
		{
			pll = new PlacementLinkStub();
			pll.setLinkType(linkType);
			pll.setLanguage(language);
			// Adds straight to the field, so placementLinks must be non-null and modifiable here.
			placementLinks.add(pll);
		}
		pll.setActive(active);
		pll.setLink(link);		
	}
	
	/**
	 * Uses "eng" as the language.
	 */
	public void setPlacementLink(String linkType, boolean active, String link)
	{
		setPlacementLink(linkType, active, link, "eng");
	}
	
	/**
	 * Uses the iterator's remove so the collection can be changed during the loop. It returns
	 * after the first match, so at most one entry is removed.
	 */
	public void removePlacementLink(String linkType, String language)
	{
		if (getPlacementLinks() == null)
			return;
		for(Iterator<PlacementLink> iter = getPlacementLinks().iterator(); iter.hasNext();)
		{
			PlacementLink pll = iter.next();
			if (pll.getLinkType().equals(linkType))
			{
				if (pll.getLanguage() == null)
				{
					if ((language.equals("eng")))
					{
						iter.remove();
						return;
					}
				}
				else
					if (pll.getLanguage().equals(language))
					{
						iter.remove();
						return;
					}
			}
		}
	}
	
}
