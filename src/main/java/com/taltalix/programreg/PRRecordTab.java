package com.taltalix.programreg;

import com.taltalix.ILSModel;
import com.taltalix.RecordTabPanel;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.iiiaction;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.SectionRecord;
import com.taltalix.resources.IconProxy;
import com.taltalix.tabpanel;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;

/**
 *
 * Provides general functions for Tab Panels
 * in the PR record view.
 *
 */
public class PRRecordTab extends RecordTabPanel
{
    public static milstring m_String = milstring.getInstance();

    /**
     * This is non-null only while busySectionRecord holds the record open for writing.
     * freeSectionRecord closes it and resets it to null.
     */
    protected SectionRecord m_WorkingSectionRecord = null;

    protected void updateView()
    {
    }

    protected void updateTitle(Object value)
    {
    }

    /**
     * Returns the tab panel name.
     * @return the tab panel name
     */
    public tabpanel.Name getTabName()
    {
        return null;
    }

    public ILSModel getILSModel()
    {
      return m_ILSModel;
    }

    /**
     * Returns true if the m_WorkingSectionRecord is stale compared to the ILS's current version
     * and needs to be refreshed.
     */

    protected boolean isSectionStale()
    {
        // Get the current Updated() timestamp of the record
        MilDenseTimestamp cachedTime = getSectionRecord().getUpdated();

        // Get the last updated time of the ILS' version
        long serverTime = milstdprotocol.getRecordLastUpdated(getSectionRecord().getRecordID());
        // Seconds are cleared on the server time, and the division drops milliseconds. Staleness
        // is therefore judged to the minute: a cached 10:05:00 against a server 10:05:40 counts as
        // current.
        MilDenseTimestamp serverTimestamp = new MilDenseTimestamp(serverTime);

        // Peel the seconds off the server time before comparing
        Calendar calServerTime = serverTimestamp.toCalendar();
        calServerTime.set(Calendar.SECOND,0);


        return (cachedTime.toUnixTimestamp() < (calServerTime.getTimeInMillis()/1000));


    }


    protected ProgramRecord getProgramRecord()
    {
    	return (ProgramRecord)getILSModel().getParentRecord();
    }

    /**
     *  If the m_WorkingSectionRecord is busy, return it, otherwise
     * return getLinkedRecord() which is the unbusy section record provided
     * by the framework
     */
    protected SectionRecord getSectionRecord()
    {
        // The record held for writing takes precedence over the framework's linked record.
        if (m_WorkingSectionRecord != null)
          return m_WorkingSectionRecord;

        return (SectionRecord)getLinkedRecord();
    }


	/**
	 * Fetches busy Section Record
	 */

	protected boolean busySectionRecord()
    {
		RecordID sectionRecID = getILSModel().getLinkedRecord().getRecordID();
		// The record counts as acquired only if it opened and reports busy(). Otherwise it is
		// closed and cleared, so getSectionRecord falls back to the linked record.
		m_WorkingSectionRecord = (SectionRecord) RecordManager.Utils.openRecord(this, sectionRecID, RecordOp.WRITE);

		if (m_WorkingSectionRecord != null && m_WorkingSectionRecord.busy())
			return true;

		milmsgbox.doWarning(this, m_String.getString("Busy Record"), m_String.getString("Section record is busy."));

		if (m_WorkingSectionRecord != null)
			m_WorkingSectionRecord.close();

		m_WorkingSectionRecord = null;
		return false;
	}

	/**
	 * Frees the busy Section Record
	 */

	protected void freeSectionRecord()
	{
		if (m_WorkingSectionRecord != null)
		{
			m_WorkingSectionRecord.close();
			m_WorkingSectionRecord = null;
		}
	}

    public boolean quit()
    {
        return exit();
    }


    /**
     * Subclasses implement updateEnabled to set their own enabled state.
     */
    protected abstract class PRAction extends iiiaction
    {
	    protected PRAction(String id, String name)
	    {
	        super(id, name);
	    }

	    protected PRAction(String id, String name, IconProxy icon)
	    {
	        super(id, name, icon);
	    }
	    public abstract void updateEnabled();
	}

}
