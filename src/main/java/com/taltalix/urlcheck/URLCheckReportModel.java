/*
 * Tallies processing results by record: each result's "changes" count sorts the record ID into a
 * changed, unchanged or busy list, and positive counts are added to a running total.
 */
package com.taltalix.urlcheck;

import com.taltalix.record.RecordID;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class URLCheckReportModel
{
	private Vector vRecords = new Vector();
	private Vector vNoRecords = new Vector();
	private Vector vBusyRecords = new Vector();
	private int nTotalChanges;
	
	public void add(Map info, RecordID recID)
	{
		// Example: "3" adds the record to the changed list and 3 to the total, "0" adds it to the
		// no-change list, "-1" to busy; any other negative count adds it nowhere.
		int nChanges = Integer.parseInt((String) info.get("changes"));
		if (nChanges > 0)
		{
			vRecords.add(recID);
			nTotalChanges += nChanges;
		}
		else if (nChanges == 0)
			vNoRecords.add(recID);
		else if (nChanges == -1)
			vBusyRecords.add(recID);
	}
	
	public void clear()
	{
		nTotalChanges = 0;
		vRecords.clear();
		vNoRecords.clear();
		vBusyRecords.clear();
	}
	
	public List getRecordsChanged()
	{
		// These getters return the live Vectors, so later add or clear calls show through them.
		return vRecords;
	}
	
	public List getRecordsNoChange()
	{
		return vNoRecords;
	}

	public List getBusyRecords()
	{
		return vBusyRecords;
	}

	public int getTotalChanges()
	{
		return nTotalChanges;
	}
	
	
}
