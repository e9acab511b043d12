/*
 * Static fields keep the current patron, scanned patron barcode, rapid-hold string and hold
 * limits; clearRapidHoldData resets a non-empty rapid-hold string to "|||".
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;

/**
 * Circulation state shared between the circulation panels.
 */
class milcircstates
{
	static PatronRecord m_Patron;
	static String m_sScannedPBarcode;
	static String m_sRapidHoldData;
  static int[] m_MaxHolds;

	public static void clearRapidHoldData()
	{
		if (m_sRapidHoldData != null && m_sRapidHoldData.length() > 0 )
		{
			m_sRapidHoldData = "|||";
		}
	}
	
	public void prepareForGc()
	{
	}
	
}
