package com.taltalix;

import java.text.Collator;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps track of the current portloca selected by the user at login time.
 * This will be used by holds calculations to determine the availability
 * list for holds.
 */
public class portloca {

	public static final String TYPE_ALL				= "a";
	public static final String TYPE_VALID			= "v";
	public static final String TYPE_INVALID		= "i";
	public static final String TYPE_MULTI			= "m";

	/**
	 * Set once the portloca has been loaded from the server, so the
	 * protocol constructor only loads it once.
	 */
	private static boolean m_bInitialized = false;

	/**
	 * These fields are static, so every instance shares one description, type and list; the
	 * no-argument constructor overwrites them for all instances.
	 */
	private static String m_sDesc = "";
	private static String m_sListType = "";
	private static Vector m_vList = null;
	
	/**
	 * The sorted flag is per instance while the list is shared, so each new instance sorts the
	 * list again on its first lookup.
	 */
	private boolean m_bSorted = false;


	/**
	 * Constructor
	 */
	public portloca( milcircprotocol mp ) {
		// Make this call only once
		if( !m_bInitialized ) {
			Hashtable ht = mp.getPortloca();
			// A null table leaves m_bInitialized false, so the next construction tries the load
			// again.
			if( ht == null )
				return;
			m_sDesc = (String)ht.get( "desc" );
			m_sListType = (String)ht.get( "type" );
			m_vList = (Vector)ht.get( "list" );
			m_bInitialized = true;
		}
	}


	/**
	 * Constructor
	 */
	public portloca() {
		user u = user.getCurrentUser();
		if( u != null ) {
			int nPortlocaID = u.getPortloca();
			Hashtable ht = milstdprotocol.getUserPortloca(nPortlocaID);
			if( ht == null )
				return;
			m_sDesc = (String)ht.get( "desc" );
			m_sListType = (String)ht.get( "type" );
			m_vList = (Vector)ht.get( "list" );
			sortList();
		}
	}


	public String getDesc() {
		return m_sDesc;
	}


	public String getListType() {
		return m_sListType;
	}


	public Vector getList() {
		return m_vList;
	}


	public String getFirstLocation() {
		if (m_vList == null || m_vList.isEmpty())
			return "";
		else
			return (String)m_vList.elementAt(0);
	}


	public void sortList() {
		if (m_vList == null) return;
		Object [] aData = m_vList.toArray();
		Arrays.sort(aData);
		Vector v = new Vector();
		// addAll returns false for an empty list, so an empty list is never flagged as sorted and
		// is re-sorted on each lookup.
		if (v.addAll(Arrays.asList(aData))) {
			m_vList = v;
			m_bSorted = true;
		}
	}
	

	public boolean inList( String sCode ) {
		if( m_sListType == null )
			return false;
		// With TYPE_ALL every code matches before sCode is looked at.
		if( m_sListType.equals( TYPE_ALL ) ) {
			return true;
		}
		String sNone = sCode.trim();
		if (sNone.equals("none")) {
			return true;
		}	
		
		int nIndex = 0;
		
		// The binary search below needs an ordered list, so sorting happens on the first lookup.
		if (!m_bSorted){ 
			sortList();
		}
		
		nIndex = bSearch(sCode);

		// For a valid list, found means allowed; for an invalid list, not found means allowed.
		// TYPE_MULTI and any other type give false.
		if( (nIndex > -1 && m_sListType.equals( TYPE_VALID )) ||
		    (nIndex == -1 && m_sListType.equals( TYPE_INVALID )) )
			return true;

		return false;
	}


	/**
	 * Like inList, but compares the codes with surrounding blanks removed on both sides, so a
	 * code from another source matches a padded list entry.
	 */
	public boolean inListOfTrimmedLocations( String sCode ) {
		if( m_sListType == null || sCode == null )
			return false;
		if( m_sListType.equals( TYPE_ALL ) ) {
			return true;
		}
		String sTrimmed = sCode.trim();
		if (sTrimmed.equals("none")) {
			return true;
		}
		boolean bFound = false;
		if (m_vList != null) {
			for (int i = 0; i < m_vList.size() && !bFound; i++) {
				Object o = m_vList.get(i);
				bFound = (o != null) && sTrimmed.equals(o.toString().trim());
			}
		}
		return (bFound && m_sListType.equals( TYPE_VALID )) ||
		       (!bFound && m_sListType.equals( TYPE_INVALID ));
	}


	private int bSearch(String sCode){
		if(m_vList == null ) return -1;
		
		int low = 0;
		int high = m_vList.size() - 1;
		
		while (low <= high) {
			int mid = (low + high) / 2;
			int index;
			index = sCode.compareTo((String)m_vList.get(mid));
			if (index < 0) {
 				high = mid - 1;
			}
			else if (index > 0) {
				low = mid + 1;
			}
			else {
				return mid;
      		}
		}
		return -1;
	}

}
