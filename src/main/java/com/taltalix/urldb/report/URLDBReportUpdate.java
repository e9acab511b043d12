/*
 * Tracks one URL check result through the update process: its user selection, an optional
 * replacement URL, and its outcome. `markUpdated`, `markIgnored` and `markBusy` each set their own
 * flag, clear the other two and clear the error, while `setError` clears all three flags. At most
 * one outcome is therefore recorded at a time. `toString` turns that state into the label text for
 * the change column.
 */
package com.taltalix.urldb.report;

import com.taltalix.urldb.UrlAddress;

class URLDBReportUpdate
{
	private UrlAddress m_result;

	private String m_sNewURL;

	private boolean m_bSelected;

	private boolean m_bUpdated;

	private boolean m_bIgnored;

	private boolean m_bBusy;

	private String m_sError;

	URLDBReportUpdate( UrlAddress result )
	{
		m_result = result;
	}

	private UrlAddress getResult()
	{
		return m_result;
	}

	public String getRecord()
	{
		return getResult().getRecord();
	}

	public String getOldURL()
	{
		return getResult().getUrl();
	}

	public String getNewURL()
	{
		// A non-null override wins even when it is empty; only a null override falls back to the
		// result's location.
		if( m_sNewURL != null )
		{
			return m_sNewURL;
		}

		return getResult().getLocation();
	}

	void setNewURL( String newURL )
	{
		m_sNewURL = newURL;
	}

	public boolean isUpdatable()
	{
		String sLocation = getResult().getLocation();
		// A row is updatable only if it has a non-empty new location and has not yet been marked
		// updated.
		if( sLocation == null || sLocation.length() == 0 )
		{
			return false;
		}

		if( m_bUpdated )
		{
			// Don't allow the updated to be updated further
			return false;
		}

		return true;
	}

	public boolean isSelected()
	{
		return m_bSelected;
	}

	public void setSelected( boolean b )
	{
		m_bSelected = b;
	}

	/**
	 * Means: record has been updated
	 */
	void markUpdated()
	{
		m_bUpdated = true;
		m_bBusy = false;
		m_bIgnored = false;
		m_sError = null;
	}

	boolean isUpdated()
	{
		return m_bUpdated;
	}

	/**
	 * Means: record is ignored
	 */
	void markIgnored()
	{
		m_bIgnored = true;
		m_bBusy = false;
		m_bUpdated = false;
		m_sError = null;
	}

	boolean isIgnored()
	{
		return m_bIgnored;
	}

	/**
	 * Means: record was busy
	 */
	void markBusy()
	{
		m_bBusy = true;
		m_bIgnored = false;
		m_bUpdated = false;
		m_sError = null;
	}

	boolean isBusy()
	{
		return m_bBusy;
	}

	/**
	 * Means: update failed with the given error
	 */
	void setError( String error )
	{
		m_bBusy = false;
		m_bIgnored = false;
		m_bUpdated = false;
		m_sError = error;
	}

	String getError()
	{
		return m_sError;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Status checks run in a fixed order: updated, ignored, busy, error, then updatable. Parts
		// are joined with the character whose code is 1. For example, a busy row gives "BUSY",
		// that character, then the new URL. A row that matches none of these gets plain "NO
		// CHANGE" with no URL.
		if( isUpdated() )
		{
			buf.append( "UPDATED: " + (char) 1 );
			buf.append( getNewURL() );

		}
		else if( isIgnored() )
		{
			buf.append( "NO CHANGE" + (char) 1 );
			buf.append( getNewURL() );

		}
		else if( isBusy() )
		{
			buf.append( "BUSY" + (char) 1 );
			buf.append( getNewURL() );

		}
		else if( getError() != null )
		{
			buf.append( "ERROR" + (char) 1 );
			buf.append( getNewURL() );
			// An error adds a second separator before the message, so this label has three parts
			// instead of two.
			buf.append( (char) 1 );
			buf.append( "MESSAGE: " );
			buf.append( getError() );
		}
		else if( isUpdatable() )
		{
			buf.append( "CHANGE TO: " + (char) 1 );
			buf.append( getNewURL() );

		}
		else
		{
			buf.append( "NO CHANGE" );
		}

		return buf.toString();
	}
}
