package com.taltalix.mobilecollection;

import com.taltalix.datefield;

import java.util.Calendar;

/**
 * The fields are package-visible, so code in this package can bypass the copying getter and
 * setter.
 */
public class RouteTableEntry
{
    Calendar m_TransferDate; 
    String m_sLoc;
    int m_iDays;
    String m_sStatus;

    RouteTableEntry()
    {
        // Default entry: no transfer date, empty location and status, and 0 days.
        this( null, "", 0, "");
    }

    RouteTableEntry( Calendar transferDay, String loc, int days, String status)
    {
        m_TransferDate = transferDay;
        m_sLoc = loc;
        m_iDays = days;
        m_sStatus = status;
    }

    /**
     * @return int - days parameter
     */
    public int getDays()
    {
        return m_iDays;
    }

    /**
     * @return Calendar - copy of the transfer date, or null if unset
     */
    public Calendar getTransferDate()
    {
        // Returns a clone, so callers cannot change the stored date.
        return (m_TransferDate==null)? null:(Calendar)m_TransferDate.clone();
    }

    /**
     * @return String - loc parameter
     */
    public String getLoc()
    {
        return m_sLoc;
    }

    /**
     * @return String - status parameter
     */
    public String getStatus()
    {
        return m_sStatus;
    }

    public void setDays( int iDays )
    {
        m_iDays = iDays;
    }
    
    public void setTransferDate( Calendar transferDate )
    {
        // Stores a clone, so later changes to the argument do not affect this entry.
        m_TransferDate = (transferDate==null)? null:(Calendar)transferDate.clone();
    }
    
    public void setLoc( String sLoc )
    {
        m_sLoc = sLoc;
    }
    
    public void setStatus( String sStatus )
    {
        m_sStatus = sStatus;
    }
    
    /**
     * @return String - String form of date field for display purposes
     */
    public String getDisplayTransferDate()
    {
        if ( m_TransferDate == null )
            return "";

        return datefield.calendarToFmtString(m_TransferDate);  
    }
    
    /**
     * @return boolean - true: Transfer date is set; false: unset
     */
    public boolean isTransferDateSet()
    {
        return (getTransferDate()!=null);
    }
    
    /**
     * @return Calendar with days field add to next date
     */
    public static Calendar calcaulateNextTransferDate( RouteTableEntry entry )
    {
        Calendar cal = entry.getTransferDate();
        if ( cal == null )
            return null;
        
        cal = (Calendar)cal.clone();
        // Adds whole calendar days across month ends. For example, 30 January plus 3 days gives 2
        // February, and negative days move the date back.
        cal.add( Calendar.DATE, entry.getDays());
        return cal;
    }

} // RouteTableEntry
