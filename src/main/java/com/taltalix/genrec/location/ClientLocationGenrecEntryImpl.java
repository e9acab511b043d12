package com.taltalix.genrec.location;

import com.taltalix.branch.Location;
import com.taltalix.genrec.GenrecType;
import com.taltalix.genrec.LocationGenrecEntry;

import java.util.Date;

/**
 * Genrec entry pairing a location with its last-modified time. The code, branch number and id are
 * read through from the location.
 */
public class ClientLocationGenrecEntryImpl implements LocationGenrecEntry{

	private Location m_location;
	private Date m_lastModified;
	/*
	 * Creates a new genrec Entry with the specified location
	 * and most recent modification time. Assigns null values
	 * if location and date are not specified.
	 */
	public ClientLocationGenrecEntryImpl(Location location, Date LastModified) {
		m_location = location;
		m_lastModified = LastModified;
	}

	/**
	 * The location is wrapped in a new ClientLocationImpl built from the source's location. The
	 * date is kept as given.
	 */
	public ClientLocationGenrecEntryImpl(LocationGenrecEntry locEntry)
	{
		this.m_lastModified = locEntry.getLastModified();
		this.m_location = new ClientLocationImpl(locEntry.getLocation());
	}
	/*
	 * (non-Javadoc)
	 * @see com.taltalix.genrec.LocationGenrecEntry#getLocation()
	 */
	public Location getLocation() {
		return m_location;
	}
	/*
	 * (non-Javadoc)
	 * @see com.taltalix.genrec.LocationGenrecEntry#getLastModified()
	 */
	public Date getLastModified() {
		return m_lastModified;
	}

	public void setLocation(Location location)
	{
		this.m_location = location;
	}

	public void setLastModified(Date lastModified)
	{
		this.m_lastModified = lastModified;
	}

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.genrec.GenrecEntry#getCode()
	 */
	public String getCode() {
		// With no location the code is null, while getCodeNum and getId fall back to -1.
		if(m_location != null)
			return m_location.getCode();
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.genrec.GenrecEntry#getCodeNum()
	 */
	@Deprecated
	public int getCodeNum() {
		if(m_location != null)
			return m_location.getBranchCodeNum();
		else
			return -1;
	}

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.genrec.GenrecEntry#getDisplayOrder()
	 */
	@Deprecated
	public int getDisplayOrder() {
		// Display order is not tracked here, so this always returns -1.
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.genrec.GenrecEntry#getId()
	 */
	@Deprecated
	public Long getId() {
		if(m_location != null)
			return m_location.getId();
		else
			return new Long(-1);
	}

	/*
	 * (non-Javadoc)
	 * @see com.taltalix.genrec.GenrecEntry#getType()
	 */
	public GenrecType getType() {
		return GenrecType.LOCATION;
	}

}
