/*
 * Holds one patron's collection-agency state: record number, status, removal and last-report
 * timestamps in epoch seconds, and the amount owed as an integer. It can be built from a JDBC
 * ResultSet row, using the column-name constants, or from a data-service ColagencyPatron,
 * converting dates and BigDecimal amounts into the same integer forms. Status text comes from a
 * localized lookup of the status code.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.collectionagency.ColagencyStatus;
import com.taltalix.connect.money;
import com.taltalix.milstring;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class CollectagencyPatronSQLRec
{
    private static milstring m_String = milstring.getInstance();
    /**
     * These column names are also used by the report table model when it sorts by removal time or
     * status.
     */
    public static final String TABLE_NAME                 = "colagencypatron";
    public static final String RECNUM_COL                 = "iPatronNum";
    public static final String STATUS_COL                 = "iStatus";
    public static final String TIMEREMOVED_COL            = "timeRemoved";
    public static final String TIMEREPTLASTRUN_COL        = "timeReportLastRun";
    public static final String AMT_OWED_COL               = "amtOwed";
    public static final int COLAGENCYPATRON_UNKNOWN =     0;
    public static final int COLAGENCYPATRON_NEW =         1;
    public static final int COLAGENCYPATRON_UPDATE =      2;
    public static final int COLAGENCYPATRON_UNCHANGED =   3;
    public static final int COLAGENCYPATRON_REMOVED =     4;

    /**
     * A value of -1 marks a field that has not been set.
     */
    private int               m_Recnum = -1;
    private ColagencyStatus   m_Status = null;
    private int               m_RemovalTimeStamp = -1;
    private int               m_ReptLastRunTimeStamp = -1;
    private int               m_AmtOwed = 0;
    
    /**
     * Every public constructor runs this first, so the status is never null before being set.
     */
    private CollectagencyPatronSQLRec()
    {
        m_Recnum = -1;
        m_Status = ColagencyStatus.UNKNOWN;
        m_RemovalTimeStamp = -1;
        m_ReptLastRunTimeStamp = -1;
        m_AmtOwed = 0;
    }
    
    public CollectagencyPatronSQLRec(ResultSet rSet) throws SQLException
    {
        this();            
        setRecnum(rSet.getInt(RECNUM_COL));
        setRemovalTimeStamp(rSet.getInt(TIMEREMOVED_COL));
        ColagencyStatus[] status  = ColagencyStatus.values();
        // iStatus holds an ordinal of ColagencyStatus, so reordering the enum changes how stored
        // values map to statuses, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        setStatus(status[rSet.getInt(STATUS_COL)]);
        setReptLastRunTimeStamp(rSet.getInt(TIMEREPTLASTRUN_COL));
        setAmtOwed(rSet.getInt(AMT_OWED_COL));            
    }
    public CollectagencyPatronSQLRec(ColagencyPatron patron)
    {
        this();
        setRecnum(patron.getPatronKey().getRecordNumber());
        // A null date becomes 0 here, not -1, so "no removal" reads as 0 from either source.
        setRemovalTimeStamp(_ts(patron.getTimeRemoved()));
        setStatus(patron.getStatus());
        setReptLastRunTimeStamp(_ts(patron.getTimeReportLastRun()));
        setAmtOwed(_scaled(patron.getOwedAmt()));        
    }
    
    /**
     * Converts a decimal amount to money and narrows the result of valueOf to int.
     */
    private int _scaled(BigDecimal amount)
    {
        money money = new money(amount);
        return (int)money.valueOf();
    }

    /**
     * Converts a date to whole epoch seconds, truncating the milliseconds; for example, 1,000,500
     * ms becomes 1000. A null date gives 0.
     */
    private int _ts(Date date)
    {
        if (date != null)
        {
            Calendar cal = Calendar.getInstance();       
            cal.setTime(date);
            Long millis = cal.getTimeInMillis();
            millis = millis / 1000;
            return millis.intValue();
        }
        return 0;
    }
    
    /**
     * Same lookup as getStatusString, but for any status passed in.
     */
    public static String colagencyPatronStatusToString(ColagencyStatus status)
    {
        return m_String.getString(status.getCode());
    }
    
    public int getRecnum()
    {
        return m_Recnum;
    }
    public int getRemovalTimeStamp()
    {
        return m_RemovalTimeStamp;
    }
    public ColagencyStatus getStatus()
    {
        return m_Status;
    }
    public String getStatusString()
    {
        // Uses the current status, which is UNKNOWN if none was set.
        return m_String.getString(getStatus().getCode());
    }
    public void setRecnum(int recnum)
    {
        m_Recnum = recnum;
    }
    public void setRemovalTimeStamp(int timeStamp)
    {
        m_RemovalTimeStamp = timeStamp;
    }
    public void setStatus(ColagencyStatus status)
    {
        m_Status = status;
    }
    public int getReptLastRunTimeStamp()
    {
        return m_ReptLastRunTimeStamp;
    }
    public void setReptLastRunTimeStamp(int timeStamp)
    {
        m_ReptLastRunTimeStamp = timeStamp;
    }
    public static String getStatusString(ColagencyStatus statusCode)
    {
        return m_String.getString(statusCode.getCode());
    }
    public int getAmtOwed()
    {
        return m_AmtOwed;
    }
    public void setAmtOwed(int amtOwed)
    {
        this.m_AmtOwed = amtOwed;
    }
}
