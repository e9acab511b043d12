package com.taltalix.nr;

import com.taltalix.MilNRProtocol;
import com.taltalix.computil;
import com.taltalix.iiilog;
import com.taltalix.iiiutils;
import com.taltalix.miltable;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Various routines for handing the pickup config table
 * 
 *
 */
public final class NRPickupConfigInfo {
	/**
	 * updateTable loads this once and every lookup reads it, so updateTable must run before any
	 * lookup.
	 */
	private static miltable m_Table;

	private static final String INVALID_DELIVERY_PREF = "Invalid delivery preferrence %s in pickup config";
	public enum DELIVERY_PREF {
		AR_NULL("", "UNKNOWN"),	// Placeholder
		AR_NONE("NOT SPECIFIED", "NOT_SPECIFIED"),	// Placeholder
		AR_MAIL("MAIL", "address"),
		AR_FAX("FAX", "fax"),
		AR_EMAIL("EMAIL", "email"),
		/**
		 * These captions are read once, when the enum class initializes.
		 */
		AR_ARIEL(NRSystemConfigInfo.getArielCaption(), "arielip"),
		AR_ODYSSEY(NRSystemConfigInfo.getOdysseyCaption(), "odysseyip");

		/**
		 * Ordinals matter. The "preferred" column stores an index into this array, and
		 * addReceivingMethods indexes it by position, so reordering the constants changes both.
		 */
		protected static final DELIVERY_PREF[] m_eDpAry = values();
		private final String m_sDeliveryPref;
		private final String m_sColumnName;
		private static final EnumSet<DELIVERY_PREF> INTERNATIONALIZED_DP = 
			EnumSet.of(AR_ARIEL, AR_ODYSSEY);

		DELIVERY_PREF(String sDeliveryPref, String sColumnName) {
			m_sDeliveryPref = sDeliveryPref;
			m_sColumnName = sColumnName;
		}

		public String deliveryPref() {
			// Ariel and Odyssey captions come from system config; the rest go through
			// computil.m_String.
			return (INTERNATIONALIZED_DP.contains(this) ? m_sDeliveryPref
					: computil.m_String.getString(m_sDeliveryPref));
		}

		public String getValue(int nKey) {
			return NRPickupConfigInfo.findString(nKey, m_sColumnName);
		}
	}

	private static final String NONE_SPECIFIED = computil.m_String.getString("None Specified");
	private static final String PREFERRED = "preferred";

	private NRPickupConfigInfo() {
		// no instantiation
	}

	/**
	 * Update the table data
	 */
	public static void updateTable() {
		// The data loads only on the first call; later calls keep the existing table.
		if(m_Table == null)
		{
			m_Table = new miltable();
			Hashtable ht = MilNRProtocol.getPickupLocData();
			if(ht == null)
			{
				// error processing
				m_Table.updateModel(new Vector(0));
			}
			else
			{
				m_Table.updateModel(ht);
			}
		}
	}

	/**
	 * Get the delivery preference for a given pickup location in a human form.
	 * 
	 * @param nKey The pickup location
	 * @return A Localized description of preferred delivery method
	 */
	public static String getPreferredStr(int nKey) {
		return getPreferred(nKey).deliveryPref();		
	}

	/**
	 * Get the delivery preference for a given pickup location.
	 * 
	 * @param nKey The pickup location
	 * @return The preferred delivery method
	 */
	public static DELIVERY_PREF getPreferred(int nKey) {
		DELIVERY_PREF ePref = DELIVERY_PREF.AR_NONE;
		int nPref = ePref.ordinal();

		try {
			// "4" gives AR_EMAIL and "0" gives AR_NULL. An empty or non-numeric value, "9", or
			// "-1" logs a message and keeps AR_NONE.
			nPref = Integer.parseInt(findString(nKey, PREFERRED));
			ePref = DELIVERY_PREF.m_eDpAry[nPref];
		} catch(NumberFormatException nfe) {
			iiilog.sysprint(String.format(INVALID_DELIVERY_PREF, findString(nKey, PREFERRED)));
		} catch(ArrayIndexOutOfBoundsException ae) {
			iiilog.sysprint(String.format(INVALID_DELIVERY_PREF, 
							Integer.valueOf(nPref).toString()));
		}

		return ePref;
	}

    /**
     * Add all receiving methods to the text
     *
     * @param sText The StringBuilder buffer
     * @param nKey The pickup location
     * @param bFormatAsHTML Add HTML formatting?
     * @return The number of methods added.
     */
    public static int addReceivingMethods(StringBuilder sText, int nKey, boolean bFormatAsHTML) {
        int nAdded = 0;
        DELIVERY_PREF ePreferred = getPreferred(nKey);

        String NL = (bFormatAsHTML ? "<br>" : "\n");

        // The preferred method comes first, wrapped in >> <<, even when its value is empty.
        if( ePreferred != DELIVERY_PREF.AR_NONE) {
            String sSupplyName = bFormatAsHTML ? iiiutils.htmlEncode(ePreferred.deliveryPref()) : ePreferred.deliveryPref();

            String sSupplyMethod = bFormatAsHTML ? iiiutils.htmlEncode(ePreferred.getValue(nKey)) : ePreferred.getValue(nKey);

            sText.append((bFormatAsHTML ? "&gt;&gt;" + sSupplyName + "&lt;&lt;: " : ">>" + sSupplyName + "<<: ") + sSupplyMethod + NL);
            nAdded ++;
        }

        // Visits ARIEL, ODYSSEY, MAIL, FAX, EMAIL in that order
        for( int i = 3; i < 8; i ++) {
            // i=3 gives index 5 (AR_ARIEL), and i=5 wraps to index 2 (AR_MAIL).
            nAdded += addReceivingMethod(sText, nKey, DELIVERY_PREF.m_eDpAry[i%5+2], ePreferred, bFormatAsHTML, NL);
        }

        // A blank line ends the list. When nothing was added, "None Specified" takes its place.
        sText.append(nAdded==0?iiiutils.htmlEncode(NONE_SPECIFIED) + NL:NL);

        return nAdded;
    }


	/**
	 * 
	 * @param sText The StringBuilder buffer
	 * @param nKey The pickup location
	 * @param eType The data type to add
	 * @param ePreffered The preferred delivery preference of the location
	 * @param bFormatHTML Should the output be HTML formatted?
	 * @param NL The newline character(s) to break up lines
	 * @return 1 if data added
	 */
	private static int addReceivingMethod(StringBuilder sText, 
										  int		nKey, 
										  DELIVERY_PREF eType,
										  DELIVERY_PREF ePreffered,
										  boolean	bFormatHTML,
										  String	NL) {
		int rt = 0;

		// The preferred method was already written, so it is skipped here. Blank values add
		// nothing and return 0.
		if( ! ePreffered.equals(eType)) {
			String sSupplyMethod = eType.getValue(nKey).trim();
			if( ! sSupplyMethod.isEmpty() ) {
				String sSupplyName = eType.deliveryPref();
				if(bFormatHTML) {
					sText.append(iiiutils.htmlEncode(sSupplyName) + ": " + iiiutils.htmlEncode(sSupplyMethod) + NL);
				} else {
					sText.append(sSupplyName + ": " + sSupplyMethod + NL);
				}
				rt = 1;
			}
		}
		return rt;
	}

	/**
	 * Find the value given the column name and pickup location.
	 * 
	 * @param nKey The pickup location
	 * @param sName The column name
	 * @return The requested value if found; an empty string otherwise.
	 */
	protected static String findString(int nKey, String sName)
	{
		int nColumn = findColumn(sName);
		int nRow = findRow(nKey);
		// Rows are matched on column 0 as decimal text, so 12 matches "12". A missing row or
		// column yields "".
		return (nColumn > -1 && nRow > -1 ? (String)m_Table.getValueAt(nRow, nColumn) : "");
	}


	/**
	 * Find the column in the table with the requested name
	 *
	 * @param sName The column name
	 * @return The column number in the table if found; -1 otherwise
	 */
	private static int findColumn(String sName)
	{
		int cnt = m_Table.getColumnCount();
		for(int i = 0; i < cnt; i++)
		{
			if(m_Table.getColumnName(i).equals(sName))
			{
				return i;
			}
		}
		return -1;		
	}

	/**
	 * Find row of the requested pickup location.
	 *
	 * @param nKey The pickup location
	 * @return The row of the pickup location in the table; -1 if not found.
	 */
	private static int findRow(int nKey) 
	{
		int i;
		int cnt = m_Table.getRowCount();

		String sKey = Integer.toString(nKey);
		for(i = 0; i < cnt; i++)
		{
			if(m_Table.getValueAt(i,0).equals(sKey))
				return(i);
		}
		return(-1);
	}
}
