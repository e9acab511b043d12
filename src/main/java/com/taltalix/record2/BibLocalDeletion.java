/*
 * A local deletion on a bib, with an id, display order, deletion date, site code, raw comment and
 * ownership-level flag, all settable except the id.
 */
package com.taltalix.record2;

import java.util.Date;

public interface BibLocalDeletion
{
	public Long getId();
	
	public int getDisplayOrder();
	public void setDisplayOrder(int newVal);
	
	public Date getDeletionDate();
	public void setDeletionDate(Date newVal);
	
	public String getSiteCode();
	public void setSiteCode(String newVal);
	
	public String getRawComment();
	public void setRawComment(String newVal);
	
	public boolean getHasOwnershipLevel();
	public void setHasOwnershipLevel(boolean newVal);
}
