package com.taltalix.record2;

import java.util.Date;

/**
 * A patron hold request that is handled within the same site.
 */
public interface SameSiteRequest extends
							PatronItemLinkKey,
							RecordKeyAssociation
{	
	public int     		getDlPickupCodeKey ();
	public String       getCentralSiteCode ();
	public String       getPatronAgencyCode ();
	public SameSiteStatus   	 		getStatus ();

	// Queued Request's position among siblings belonging to same parent.
	@Deprecated
	public int    		getPositionInParent ();			// don't use me
	/**
	 * The setter takes an Integer but the getter returns int, so this interface gives no defined
	 * read-back for a null setting.
	 */
	@Deprecated
	public void   		setPositionInParent (Integer pos);
	public void   		setPositionInChild (int pos);

	@Deprecated
	public VirtualPatronInfo getVirtualPatronInfo ();
	
	public void setCentralSiteCode (String string);
	public void setPatronAgencyCode (String string);
	public void setStatus (SameSiteStatus pending);
	/**
	 * The pickup code key is a primitive int and has no null state.
	 */
	public void setDlPickupCodeKey (int i);
	public Date getLastUpdated ();
	public void setLastUpdated (Date date);
}
