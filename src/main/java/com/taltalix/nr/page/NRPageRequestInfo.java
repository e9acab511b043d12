/*
 * Holds one paged request and its mutable handling state. The full constructor stores the parsed
 * request fields, turns the pickup key and patron preference strings into values, and derives the
 * location from the paged item list; parse failures are logged and leave defaults. Setters then
 * change the printed, selected, fill status, status, staff note and processed result values. copy
 * pushes this object's state into another instance, sharing the list and info references. Every
 * field is transient, so Java serialization skips all of them.
 */
package com.taltalix.nr.page;

import com.taltalix.computil;
import com.taltalix.iiilog;
import com.taltalix.nr.NRJournalInfo;
import com.taltalix.nr.NRPatronInfo;
import com.taltalix.nr.NRShared;

import java.util.List;

public class NRPageRequestInfo
{
	/**
	 * Preferences are looked up by ordinal: setPatronPref maps a numeric code to an entry through
	 * m_eTpAry.
	 */
	private enum PATRON_PREF
	{
		PP_NULL( "" ),										// invalid preference
		PP_NONE( "Not Specified"),							// default value
		PP_ELECTRONIC( "Electronic"),
		PP_HARDCOPY("Hard Copy");
		
		/**
		 * Cached values() array, so lookups don't clone the array on each call; its length of 4
		 * bounds the accepted codes to 1 through 3.
		 */
		static final PATRON_PREF [] m_eTpAry = PATRON_PREF.values();
		private final String m_sPrefName;

		private PATRON_PREF( String sPrefName )
		{
			m_sPrefName = sPrefName;
		}
		/**
		 * Passes the stored label to computil.m_String.getString and returns that result rather
		 * than the raw label.
		 */
		protected final String preferrenceName()
		{
			return computil.m_String.getString( m_sPrefName );
		}
	}
	private transient boolean m_bPrinted;									// Printable AND printed == true
	private transient boolean m_bSelected;								// The user selected this record for action
	/**
	 * Starts at NR_NONE under both constructors, since neither constructor assigns it.
	 */
	private transient NRShared.NR_ACTION m_eFillStatus = NRShared.NR_ACTION.NR_NONE;
	private transient int m_nPickupKey;
	/**
	 * m_ePREF is what getPatronPref reads; m_nPatronPref is not set by setPatronPref, only zeroed
	 * by the default constructor and carried over by copy.
	 */
	private transient PATRON_PREF m_ePREF;
	private transient int m_nPatronPref;

	private transient String m_sDateReceived;
	private transient String m_sStatus;							// could be null
	private transient String m_sLocation;
	private transient String m_sRequestID;
	private transient String m_sPagedListID;
	private transient String m_sStaffNote;
	private transient String m_sNote;
	private transient String m_sCitation;
	private transient String m_sListPos;
	private transient String m_sListTotal;
	private transient String m_sPagedLocations;
	
	private transient NRJournalInfo m_oJournalInfo;
	private transient List<NRPagedListInfo> m_vPagedInfo;
	private transient List<String> m_vPassHistory;
	private transient NRPatronInfo m_oPatronInfo;

	private transient NRPageRequests.RESULT m_eProcessedResult;

	private static final String INVALID_PICKUP_KEY = "Request %s has invalid pickup key %s.";
	
	private static final String MULTI = "multi";
	private static final String NON_NUMERIC_PREF = "Non-numeric patron pref %s";
	
	/**
	 * setLocation and setPatronPref run last; setLocation reads the paged list passed in here.
	 */
	protected NRPageRequestInfo( boolean bPrinted, String sDateRec, String sRequestID, String sPagedID, 
		List<NRPagedListInfo> vPagedInfo, List<String> vPassHistory, NRJournalInfo oJournalInfo, String sStaffNote, String sNote,
		String sCitation, String sPickupKey, String sPagedList, String sListPos, String sListTotal, String sPatronPref, NRPatronInfo oPatronInfo)
	{
		m_bPrinted = bPrinted;
		m_sDateReceived = sDateRec;
		m_sRequestID = sRequestID;
		m_sPagedListID = sPagedID;
		m_vPagedInfo = vPagedInfo;
		m_vPassHistory = vPassHistory;
		m_oJournalInfo = oJournalInfo;
		m_sStaffNote = sStaffNote;
		m_sNote = sNote;
		m_sCitation = sCitation;
		try
		{
			// For example, "12" gives 12, while "", "abc" or null throw NumberFormatException.
			m_nPickupKey = Integer.parseInt( sPickupKey );
		}
		catch( NumberFormatException e )
		{
			e.printStackTrace();
			
			iiilog.sysprint(String.format( INVALID_PICKUP_KEY, sRequestID, sPickupKey));
			// On a non-numeric pickup key, the key stays 0 and construction continues.
		}
		m_oPatronInfo = oPatronInfo;
		m_sPagedLocations = sPagedList;
		m_sListPos = sListPos;
		m_sListTotal = sListTotal;
		
		setLocation(m_vPagedInfo);
		setPatronPref( sPatronPref);
	}
	
	/**
	 * Builds an empty request with empty strings, null lists and infos, and the PP_NONE
	 * preference. setLocation(null) takes its else branch, so the location becomes "multi".
	 */
	public NRPageRequestInfo()
	{
		m_bPrinted = false;
		m_sDateReceived = "";
		m_sRequestID = "";
		m_sPagedListID = "";
		m_vPagedInfo = null;
		m_vPassHistory = null;
		m_oJournalInfo = null;
		m_sStaffNote = "";
		m_sNote = "";
		m_sCitation = "";
		m_nPickupKey = 0;
		m_nPatronPref = 0;
		m_oPatronInfo = null;
		m_sPagedLocations = "";
		m_sListPos = "";
		m_sListTotal = "";
		m_ePREF = PATRON_PREF.PP_NONE;
		
		setLocation(null);
	}
	public String getRequestID()
	{
		return m_sRequestID;
	}
	protected String getPagedID()
	{
		return m_sPagedListID;
	}
	public List<NRPagedListInfo> getPagedList()
	{
		return m_vPagedInfo;
	}
	public List<String> getPassHistory()
	{
		return m_vPassHistory;
	}
	protected NRJournalInfo getJournalInfo()
	{
		return m_oJournalInfo;
	}
	public String getStaffNote()
	{
		return m_sStaffNote;
	}
	public void setStaffNote( String sStaffNote)
	{
		m_sStaffNote = sStaffNote;
	}
	protected String getNote()
	{
		return m_sNote;
	}
	protected String getCitation()
	{
		return m_sCitation == null ? "" : m_sCitation;
		// citation could be null
	}
	public NRPatronInfo getPatronInfo()
	{
		return m_oPatronInfo;
	}
	protected boolean getPrinted()
	{
		return m_bPrinted;
	}
	protected void setPrinted( boolean bPrinted)
	{
		m_bPrinted = bPrinted;
	}
	protected int getPickupKey()
	{
		return m_nPickupKey;
	}
	/**
	 * m_ePREF is non-null after either constructor, so this does not throw unless copy was given a
	 * source whose m_ePREF is null.
	 */
	protected String getPatronPref()
	{
		return m_ePREF.preferrenceName();
	}
	private void setPatronPref( String sPatronPref)
	{
		int nPref = 0;
		try
		{
			nPref = Integer.parseInt( sPatronPref);
		}
		catch( NumberFormatException e )
		{
			iiilog.sysprint(String.format( NON_NUMERIC_PREF, sPatronPref ));
		}
		
		// Only codes 1 to 3 select an entry: "1" gives PP_NONE, "2" gives PP_ELECTRONIC and "3"
		// gives PP_HARDCOPY. "0", "4", negative codes and non-numeric input (nPref stays 0) all
		// fall back to PP_NONE, so PP_NULL is never chosen.
		m_ePREF = (nPref > 0 && nPref < PATRON_PREF.m_eTpAry.length) ? PATRON_PREF.m_eTpAry[ nPref] : PATRON_PREF.PP_NONE;
	}
	protected boolean isSelected()
	{
		return m_bSelected;
	}
	protected void setSelected( boolean bSelected)
	{
		m_bSelected = bSelected;
	}
	protected String getDateReceived()
	{
		return m_sDateReceived;
	}
	public String getStatus()
	{
		return m_sStatus;
	}
	public void setStatus( String sStatus)
	{
		m_sStatus = sStatus;
	}
	protected NRShared.NR_ACTION getFillStatus()
	{
		return m_eFillStatus;
	}
	public void setFillStatus( NRShared.NR_ACTION eStatus)
	{
		m_eFillStatus = eStatus;
	}
	public String getPagedLocations()
	{
		return m_sPagedLocations;
	}
	protected String getListPos()
	{
		return m_sListPos;
	}
	protected String getListTotal()
	{
		return m_sListTotal;
	}

	/**
	 * An empty list gives "multi" just like null or two or more items. A single item's branch code
	 * is stored unchanged.
	 */
	private void setLocation( List<NRPagedListInfo> vPagedInfo)
	{
		// set the location to branch code of first item if there is only one;
		// otherwise use "multi";
		if( vPagedInfo != null && vPagedInfo.size() == 1)
			m_sLocation = vPagedInfo.get(0).getBranchCode();
		else
			m_sLocation = MULTI;
	}
	protected String getLocation()
	{
		return m_sLocation;
	}
	/**
	 * Stays null until a caller records an outcome.
	 */
	public void setProcessedResult( NRPageRequests.RESULT eProcessedResult)
	{
		m_eProcessedResult = eProcessedResult;
	}
	public NRPageRequests.RESULT getProcessedResult()
	{
		return m_eProcessedResult;
	}
	/**
	 * Copies this object's state into r, not the reverse. Lists, journal info and patron info are
	 * shared with r, not duplicated. m_bSelected is not copied.
	 */
	protected void copy( NRPageRequestInfo r)
	{
		r.m_sCitation = m_sCitation;
		r.m_sDateReceived = m_sDateReceived;
		r.m_eFillStatus = m_eFillStatus;
		r.m_oJournalInfo = m_oJournalInfo;
		r.m_sListPos = m_sListPos;
		r.m_sListTotal = m_sListTotal;
		// The location is copied rather than recomputed from the list, so r keeps this object's
		// derived value.
		r.m_sLocation = m_sLocation;
		r.m_sNote = m_sNote;
		r.m_sPagedListID = m_sPagedListID;
		r.m_vPagedInfo = m_vPagedInfo;
		r.m_sPagedLocations = m_sPagedLocations;
		r.m_vPassHistory = m_vPassHistory;
		r.m_oPatronInfo = m_oPatronInfo;
		r.m_nPatronPref = m_nPatronPref;
		r.m_ePREF = m_ePREF;
		r.m_nPickupKey = m_nPickupKey;
		r.m_bPrinted = m_bPrinted;
		r.m_eProcessedResult = m_eProcessedResult;
		r.m_sRequestID = m_sRequestID;
		r.m_sStaffNote = m_sStaffNote;
		r.m_sStatus = m_sStatus;
		
	}
}
