package com.taltalix.statistics;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.mildataprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.security.MagicInitials;
import com.taltalix.user;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Represents one "Results File" of an Accumulation.
 *
 * Uses the existing database connection of StatDatabase for all database
 * queries.
*/

public class StatResultFile
implements Cloneable
{
    public static final String NEUTRAL = milstring.getInstance().getString("not yet started");
    public static final String START_REQUESTED = milstring.getInstance().getString("start requested");
    public static final String IN_PROGRESS = milstring.getInstance().getString("in progress");
    public static final String SUSPEND_REQUESTED = milstring.getInstance().getString("suspend requested");
    public static final String SUSPENDED = milstring.getInstance().getString("suspended");
    public static final String RESUME_REQUESTED = milstring.getInstance().getString("resume requested");
    public static final String RESUMED = milstring.getInstance().getString("resumed");
    public static final String STOP_REQUESTED = milstring.getInstance().getString("stop requested");
    public static final String STOPPED = milstring.getInstance().getString("stopped");
    public static final String COMPLETE = milstring.getInstance().getString("complete");
    public static final String SCHED_REQ = milstring.getInstance().getString("scheduling requested");
    public static final String SCHEDULED = milstring.getInstance().getString("scheduled");
    public static final String NO_LICENSE = milstring.getInstance().getString("no license");
    public static final String STOPPING = milstring.getInstance().getString("stopping");
    public static final String m_sKilled = milstring.getInstance().getString("Problem: Terminated abnormally or manually killed");
    //
    // Be sure to keep this sequence of Status values, since they are stored in the SQL database eStatus field
    //
    public static final int STATE_NEUTRAL = 1;
    public static final int STATE_START_REQ = 2;
    public static final int STATE_IN_PROGRESS = 3;
    public static final int STATE_SUSPEND_REQ = 4;
    public static final int STATE_SUSPENDED = 5;
    public static final int STATE_RESUME_REQ = 6;
    public static final int STATE_RESUMED = 7;
    public static final int STATE_STOP_REQ = 8;
    public static final int STATE_STOPPED = 9;
    public static final int STATE_COMPLETE = 10;
    public static final int STATE_SCHED_REQ = 11;
    public static final int STATE_SCHEDULED = 12;
    public static final int STATE_NO_LICENSE = 13;
    public static final int STATE_STOPPING = 14;
    //
    public static final int VIEW_ROW = 1;
    public static final int VIEW_COL = 2;
    public static final int XTAB_ROWS = 1;
    public static final int XTAB_COLS = 2;
    public static final int XTAB_NULL = 3;
    public static final int XTAB_RELOAD = 4;
    //
    public static final int MAX_FIX_FLDS = 1000;        //max # fixed fields

    /*======================= Database fields of Results File =============================*/

    private int m_idResultsFile;
    private int m_idSavedQuery;
    private String m_sResultsFileName;
    private int m_eStatus;
    private String m_sLogin;
    private String m_sAccumDateTime;
    private int m_iLastRecordCompleted;
    private int m_idScat;
    private int m_iBadRecords;
    private int m_iRecordsCompleted;
    private int m_iAccumProcessPid;
    private int m_iFiscalYearStart;
    private String m_sDescription1;
    private String m_sDescription2;
    private String m_sDescription3;
    private String m_sDescription4;
    private String m_sDescription5;
    private int m_iSelectedFld;        //Accumulator Number = Fixed fld Number
    private boolean m_bFldSelected;        //For rows, True:  fixed field rows, False:  variable field rows of m_iAgency
    private boolean m_bScheduled;
    private int     m_iBeforeRange;
    private int     m_iAfterRange;
    private int     m_iNoDateForRange;        //# records w/o any date that fits requested range
    private int     m_iAcctUnit;
    private String m_sDbName;
    private int m_idColSelectedXTab;        //idColumn of a selected cell in an XTab

    //
    // The rest are other member variables that could be calculated each time.
    //
    private int     m_iAgency; // Agency for the Accumulator Number selected by m_iSelectedfld
    protected static int m_nPassPerm = -1;
    //
    // Fields only in java, not in SQL database
    //
    private StatSavedQuery m_statSavedQuery = null;    //loaded lazily, only if needed
    private boolean m_bHasDerivedCol = false;
    private StatReportColumn m_StatReportColumn;        //the Derived Column
    private boolean m_bShowMetaColumns = false;        //optional display in Select Report Columns Dialog
    private Vector m_vXTabRows;        //cached cross tab rows
    private Vector m_vXTabColumns;        //cached cross tab columns
    private Hashtable m_CELL_INT_xtab_column;        //cell values of the selected XTab column, by idRow

    /**
     * These formatters are static and shared by every instance. setTimeString and
     * getServerDateTimeInSQLFormat change their calendars.
     */
    private static SimpleDateFormat m_SQLDateTime = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat m_SQLDate = new SimpleDateFormat ("yyyy-MM-dd");
    private static SimpleDateFormat m_DateMonth = new SimpleDateFormat ("MMM-yyyy");
    /** Our helper object for managing the event listeners and events. */
    protected EventListenerList m_ListenerList = new EventListenerList();
    private static milstring m_String = milstring.getInstance();
    //
    public static final String RECORDS_WERE_PROCESSED = milstring.getInstance().getString("records were processed.");
    public static final String RECORDS_WERE_SKIPPED = milstring.getInstance().getString("records had been deleted.");
    public static final String SPACE_CODE = milstring.getInstance().getString("Space Code");
    public static final String NO_CODE = milstring.getInstance().getString("No Code");
    public static final String BAD_CODE = milstring.getInstance().getString("Bad Code");
    public static final String NOT_IN_TABLE = milstring.getInstance().getString("Call # not in table");
    //
    //
    /*===================================  C O N S T R U C T O R=================================*/

    public StatResultFile() {}

    /**
     * Closes a ResultSet, Statement or Connection; null and any other type are ignored. A failed
     * close is logged, unless the database connection is already in error, and then dropped. It
     * always returns true, so callers can close the ResultSet and then the Statement in finally.
     */
    private boolean closeResource(String caller, String sql, Object closeMe){
        if (closeMe != null) {
            try{
                if (closeMe instanceof ResultSet)
                    ((ResultSet) closeMe).close();
                else if (closeMe instanceof Statement)
                    ((Statement) closeMe).close();
                else if (closeMe instanceof Connection)
                    ((Connection) closeMe).close();
            } catch (SQLException e) {
                if (!StatTopModel.getInstance().dbConnectionError()){
                    StatDatabase.getInstance() .logSQLException("StatResultFile ("+caller+"): " + sql, e);
                }
                System.err.println("Exception in closeResource @ "+caller);
            }
        }
        return true;
    }

    /*===========================  S E L F   I N I T I A L I Z I N G ========================*/

    /**
     *  Opens an object of StatResultFile for Review
     *
     *  @param  idResultsFile  Keystone Number of Results File that holds the Accumulation record to open.
     *  @return true if the SQL database was read successfully
     *                false if any problem
     */

    public boolean loadResultFile (int idResultsFile)
    {
        // Set before loading because loadFromSQL reads it; it stays set even when the load fails.
        m_idResultsFile = idResultsFile;
        //
        //  Try to load the rest of the data from the SQL table of Results Files, using the selected idResultsFile.
        //
        if (loadFromSQL())
            return true;
        else {
            System.out.println("Statistics, loadResultFile(): Results File #" + idResultsFile + " " +
                    m_String.getString("failed to open."));
            return false;
        }
    }

/**
  *  Creates a new Results File row with minimal data for a saved query
  *  and keeps its number in this object.
  *
  *  @param idSavedQuery The Saved Query that will accumulate into this Results File.
*/

    public void createNewResultFileRow (int idSavedQuery)
    {
        // Becomes 0 when the insert or the id lookup fails.
        m_idResultsFile = insertMinimalResultsFile(idSavedQuery);
        }

    /*=========================  D A T A B A S E   R E Q U E S T S =======================*/

    /**
     * Get a new Results File Number for a Results File to be accumulated from a Saved Query.
     * @param idSavedQuery ID number of Saved Query
     * @return New Results File number.  Zero = error.
    */
    private int insertMinimalResultsFile (int idSavedQuery)
    {
        //
        // Create a new Results File record with eStatus = STATE_NEUTRAL.
        //  The Results File Name is blank = a New Result File.
        //
        ResultSet rs = null;
        int iNextID = 0;
        long startTime = System.currentTimeMillis();
        PreparedStatement stmt = null;

        // Every return below fires 41 to close this 40, on failure as well.
        fireAction(40);
        String sSQL = "INSERT INTO RESULTS_FILE (idSavedQuery, eStatus, iAccumProcessPid, sAccumDateTime, iAcctUnit, sDbName) " +
                "VALUES (?,?,?,?,?,?)";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        try{
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,idSavedQuery);
            // A new row starts as STATE_NEUTRAL, with pid 0 and the server's current time.
            stmt.setInt(2, STATE_NEUTRAL);
            stmt.setInt(3,0);
            stmt.setString(4,getServerDateTimeInSQLFormat());
            m_iAcctUnit = AppContext.getAppContext().getAcctunit();
            m_sDbName = AppContext.getAppContext().getDBName();
            stmt.setInt(5, m_iAcctUnit);
            stmt.setString(6, m_sDbName);
            stmt.executeUpdate();
            // The INSERT statement is closed before stmt is reused, because finally only sees the
            // last statement.
            closeResource("insertMinimalResultsFile", sSQL, stmt);
            // In MySQL, last_insert_id() is kept per connection. It must run on the same
            // connection as the INSERT, with no other insert on it in between.
            stmt = conMySQL.prepareStatement("SELECT last_insert_id()");
            rs = stmt.executeQuery();
            if (rs.next()) {
                iNextID = rs.getInt("last_insert_id()");
                // The integer division happens before the Float is made, so the time is in whole
                // seconds: 1500 ms logs 1.0.
                Float f = new Float((System.currentTimeMillis() - startTime) / 1000L);
                System.out.println("Statistics: idResultsFile # " + iNextID + ", " + "created in " + f.toString() +  " seconds.");
            } else {
                fireAction(41);
                return 0;
            }
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance() .logSQLException("StatResultFile, insertMinimalResultsFile: " + sSQL, E);
            }
            System.err.println("Exception in insertMinimalResultsFile");
            fireAction(41);
            return 0;
        } finally {
            closeResource("insertMinimalResultsFile", sSQL, rs);
            closeResource("insertMinimalResultsFile", sSQL, stmt);
        }
        fireAction(41);
        return iNextID;
    }


    /**
    *  Load the Results File from the Database
*/

    private boolean loadFromSQL ()
    {

        ResultSet rSet = null;        // The everywhere Result Set
        boolean bAllNulls = true;    // Initialize this as true since Descriptions are not required

        // Initialize member variables as null or zero so we don't try to re-use old values.
        m_sResultsFileName = null;

        m_sDescription1 = null;
        m_sDescription2 = null;
        m_sDescription3 = null;
        m_sDescription4 = null;
        m_sDescription5 = null;

        fireAction(40);
        String sSQL = "SELECT * FROM RESULTS_FILE WHERE idResultsFile=?";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile); rSet =
                stmt.executeQuery();
            if ((!rSet.first())) {
                fireAction(41);
                return false;
            }
            m_idSavedQuery = rSet.getInt("idSavedQuery");
            m_sResultsFileName = rSet.getString("sResultsFileName");
            // eStatus is read as a byte; the STATE_ codes 1 to 14 fit.
            m_eStatus = rSet.getByte("eStatus");
            m_sLogin = rSet.getString("sInitials");
            if (m_sLogin != null) {
                // Old or display-test system initials are replaced by user.getMagicInitialsName,
                // and StatDatabase.replaceSystemIntials is called.
                if (MagicInitials.isMagicUserForDisplayTest(m_sLogin) || MagicInitials.isOldMagicUser(m_sLogin)) {
                    m_sLogin = user.getMagicInitialsName();
                    StatDatabase.getInstance() .replaceSystemIntials();
                }
            }
            m_sAccumDateTime = rSet.getString("sAccumDateTime");
            m_iLastRecordCompleted = rSet.getInt("iLastRecordCompleted");
            m_idScat = rSet.getInt("idScat");
            m_iBadRecords = rSet.getInt("iBadRecords");
            m_iRecordsCompleted = rSet.getInt("iRecordsCompleted");
            m_iAccumProcessPid = rSet.getInt("iAccumProcessPid");
            m_iFiscalYearStart = rSet.getInt("iFiscalYearStart");
            m_sDescription1 = rSet.getString("sDescription1");
            if (m_sDescription1 == null || m_sDescription1.equals("null"))
                    m_sDescription1 = "";
            // sDescription1 does not count. bAllNulls turns false only when one of sDescription2
            // to sDescription5 has a value, and the literal text null is treated as missing.
            m_sDescription2 = rSet.getString("sDescription2");
            if (m_sDescription2 == null || m_sDescription2.equals("null"))
                    m_sDescription2 = "";
            else
                    bAllNulls = false;        // allow blanks
            m_sDescription3 = rSet.getString("sDescription3");
            if (m_sDescription3 == null || m_sDescription3.equals("null"))
                    m_sDescription3 = "";
            else
                    bAllNulls = false;        // allow blanks
            m_sDescription4 = rSet.getString("sDescription4");
            if (m_sDescription4 == null || m_sDescription4.equals("null"))
                    m_sDescription4 = "";
            else
                    bAllNulls = false;        // allow blanks
            m_sDescription5 = rSet.getString("sDescription5");
            if (m_sDescription5 == null || m_sDescription5.equals("null"))
                    m_sDescription5 = "";
            else
                    bAllNulls = false;        // allow blanks
            m_bScheduled = rSet.getInt("bScheduled") == 1;
            m_iBeforeRange = rSet.getInt("iBeforeRange");
            m_iAfterRange = rSet.getInt("iAfterRange");
            m_iNoDateForRange = rSet.getInt("iNoDateForRange");
            m_iAcctUnit = rSet.getInt("iAcctUnit");
            m_sDbName = rSet.getString("sDbName");
            // This must come before initializeDescriptions, which calls startsWith on the name and
            // needs it non-null. A missing name, or one starting with null, marks the file as
            // killed.
            if (m_sResultsFileName == null || m_sResultsFileName.startsWith ("null" ))
                    m_sResultsFileName = m_sKilled;
            // With no stored descriptions they are rebuilt and, for a complete accumulation,
            // written back. Otherwise only sDescription4 may be refreshed, and only in memory.
            if (bAllNulls)
                    initializeDescriptions();
            else
                    updateDescriptions();
            if (rSet.getObject("iSelectedFld") == null)
                    m_iSelectedFld = 0;
            else m_iSelectedFld = rSet.getInt("iSelectedFld");
            // bFldSelected is not read from the row; every load resets it to fixed-field rows.
            m_bFldSelected = true;
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException ("StatResultFile, loadFromSQL: " + sSQL, E);
            }
            System.err.println("Exception in loadFromSQL");
            fireAction(41);
            return false;
        }finally {
            closeResource("loadFromSQL", sSQL, rSet);
            closeResource("loadFromSQL", sSQL, stmt);
        }
        fireAction(41);
        return true;
    }

    /**
    *  Load the data that Accumulation updates into this Results File.
    *
    *  @return true if there are no exceptions.
    *
    *  Side Effects:
    *  <ul>eStatus is read from the SQL</ul>
    *  <ul>iLastRecordCompleted is read from the SQL</ul>
    *  <ul>iBadRecords is read from the SQL</ul>
    *  <ul>iRecordsCompleted is read from the SQL</ul>
*/
    public boolean updateCountsFromSQL ()
    {
        ResultSet rSet = null; // The everywhere Result Set
        // Initialize member variables as null so we don't try to re-use old values.
        m_sResultsFileName = null;
        
        // The name and sDescription1 are cleared and not read again, so they stay null until
        // loadFromSQL runs.
        m_sDescription1 = null;
        String sSQL = "SELECT eStatus, iLastRecordCompleted, iBadRecords, iRecordsCompleted" +
            " FROM RESULTS_FILE WHERE idResultsFile=?";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            rSet = stmt.executeQuery();
            if ((!rSet.first())) {
                fireAction(41);
                return false;
            }
            m_eStatus = rSet.getByte("eStatus");
            m_iLastRecordCompleted = rSet.getInt("iLastRecordCompleted");
            m_iBadRecords = rSet.getInt("iBadRecords");
            m_iRecordsCompleted = rSet.getInt("iRecordsCompleted");
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance() .logSQLException ("StatResultFile, updateCountsFromSQL: " + sSQL, E);
            }
            System.err.println("Exception in updateCountsFromSQL");
            return false;
        } finally {
            closeResource("updateCountsFromSQL", sSQL, rSet);
            closeResource("updateCountsFromSQL", sSQL, stmt);
        }
        return true;
    }

    /**
    *  Create a Description for this Results File from settings in the Saved Query.  Only called if the
    * SQL does not contain m_sDescriptions.
*/
    private void initializeDescriptions ()
    {
        // Needs a non-null m_sResultsFileName, which loadFromSQL ensures before calling. A killed
        // file gets only sDescription1; the other lines keep the empty values loadFromSQL gave
        // them.
        if (m_sResultsFileName.startsWith (m_sKilled))
            m_sDescription1 = m_sKilled;
        else {
            m_sDescription1 = mildataprotocol.getLibname();
            m_sDescription2 = m_String.getString("Report for the")+" " +  m_sResultsFileName;
            if (m_idSavedQuery > 0) {
                if (m_statSavedQuery == null)
                       m_statSavedQuery = new StatSavedQuery(m_idSavedQuery, true);
                // For range type 1, a review file name longer than one character is shown;
                // otherwise the range text is shown.
                if (m_statSavedQuery.get_eRangeType() == 1) {        // review file range
                    String sName = m_statSavedQuery.get_sReviewFileName();
                    if (sName != null && sName.length() > 1)
                        m_sDescription3 = m_String.getString("Review File")+": " + sName;
                    else m_sDescription3 = m_String.getString("Range")+" = " + m_statSavedQuery.get_sRange();
                } else
                    m_sDescription3 = m_String.getString("Range")+" = " + m_statSavedQuery.get_sRange();
            }else
                m_sDescription3 = "";
            m_sDescription4 = m_iRecordsCompleted + " " + RECORDS_WERE_PROCESSED + "  (" +
                m_iBadRecords + " " + RECORDS_WERE_SKIPPED + ")";

            if (m_statSavedQuery != null && m_statSavedQuery.get_eQueryType() == 2) {        // periodic
                // Records in range are the completed ones minus those before, after and without a
                // date: 100 - 10 - 5 - 2 gives 83.
                int iInRng = m_iRecordsCompleted - m_iBeforeRange - m_iAfterRange - m_iNoDateForRange;
                m_sDescription5 = m_String.getString("Periodic")+":  " + iInRng + " " +
                    (iInRng == 1 ? m_String.getString("record in range") : m_String.getString("records in range")) +
                    ",  " + m_iBeforeRange + "  " + m_String.getString("before the range") + ",  " +
                    m_iAfterRange + " " + m_String.getString("after the range, and") + "  " +
                    m_iNoDateForRange + " " + m_String.getString("with blank dates.");
            }else m_sDescription5 = "";
        }
        // Stored only when the status is STATE_COMPLETE; otherwise the descriptions exist only in
        // memory.
        writeDescriptionToSQL();
    }

    /**
    *  Update this Results File's Description line 4 with the current record counts
*/
    private void updateDescriptions () {

        // A null line, or one with no space after its first character, is rebuilt. Otherwise the
        // text before the first space is read as the processed count. With 100 completed, a stored
        // 120 keeps the line, 80 rebuilds it, and a non-number keeps it as written.
        if (m_sDescription4 != null && m_sDescription4.indexOf(" ") > 0) {
            try {
                String sNum = m_sDescription4.substring(0, m_sDescription4.indexOf(" "));
                if (new Integer(sNum).intValue() >= m_iRecordsCompleted)
                        return;
            } catch (Exception e) {
                return;
            }
        }
        m_sDescription4 = m_iRecordsCompleted + " " + RECORDS_WERE_PROCESSED + "  (" + m_iBadRecords +
            " " + RECORDS_WERE_SKIPPED + ")";
    }

    /**
    *  Write all the data (with any changes) to the existing results file
*/
    public boolean writeToSQL ()
    {
        fireAction(40);

        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE RESULTS_FILE SET " +
                "idSavedQuery=?, " +
                "sResultsFileName=?, " +
                "eStatus=?, " +
                "sInitials=?, " +
                "sAccumDateTime=?, " +
                "iFiscalYearStart=?");
        // Descriptions are written only for a complete accumulation. The parameters below must
        // follow the column order built here, this optional block included, or values land in the
        // wrong columns.
        if (m_eStatus == StatResultFile.STATE_COMPLETE) {
            builder.append(", " +
                    "sDescription1=?, " +
                    "sDescription2=?, " +
                    "sDescription3=?, " +
                    "sDescription4=?, " +
                    "sDescription5=?");
        }
        builder.append(", " +
                "iSelectedFld=?, " +
                "bFldSelected=?, " +
                "bScheduled=?, " +
                "iAcctUnit=?, " +
                "sDbName=? " +
                "WHERE idResultsFile=?");
        String sSQL = builder.toString();

        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            int parameterIndex = 1;
            stmt.setInt(parameterIndex++, m_idSavedQuery);
            stmt.setString(parameterIndex++, m_sResultsFileName);
            stmt.setInt(parameterIndex++, m_eStatus);
            stmt.setString(parameterIndex++, m_sLogin);
            stmt.setString(parameterIndex++, m_sAccumDateTime);
            stmt.setInt(parameterIndex++, m_iFiscalYearStart);
            if (m_eStatus == STATE_COMPLETE) {
                stmt.setString(parameterIndex++, m_sDescription1);
                stmt.setString(parameterIndex++, m_sDescription2);
                stmt.setString(parameterIndex++, m_sDescription3);
                stmt.setString(parameterIndex++, m_sDescription4);
                stmt.setString(parameterIndex++, m_sDescription5);
            }
            stmt.setInt(parameterIndex++, m_iSelectedFld);
            stmt.setBoolean(parameterIndex++, m_bFldSelected);
            // bScheduled is stored as 1 or 0, and loadFromSQL reads it back as getInt == 1.
            stmt.setInt(parameterIndex++, b2i(m_bScheduled));
            stmt.setInt(parameterIndex++, m_iAcctUnit);
            stmt.setString(parameterIndex++, m_sDbName);
            stmt.setInt(parameterIndex++, m_idResultsFile);
            stmt.executeUpdate();
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance() .logSQLException("StatResultFile, writeToSQL: " + sSQL, E);
            }
            System.err.println("Exception in writeToSQL");
            fireAction(41);
            return false;
        } finally {
            closeResource("writeToSQL", sSQL, stmt);
       }
        fireAction(41);
        return true;
    }

    /**
    *  Write just the descriptions to the existing results file, only when the accumulation is complete
*/
    public boolean writeDescriptionToSQL ()
    {
        // Descriptions are stored only once accumulation is complete. Any other status returns
        // false and writes nothing.
        if (m_eStatus != STATE_COMPLETE)
            return false;
        String sSQL = "UPDATE RESULTS_FILE SET" +
                " sDescription1=?," +
                " sDescription2=?," +
                " sDescription3=?," +
                " sDescription4=?," +
                " sDescription5=?" +
                " WHERE idResultsFile=?";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setString(1, m_sDescription1);
            stmt.setString(2, m_sDescription2);
            stmt.setString(3, m_sDescription3);
            stmt.setString(4, m_sDescription4);
            stmt.setString(5, m_sDescription5);
            stmt.setInt(6, m_idResultsFile);
            stmt.executeUpdate();
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance() .logSQLException ("StatResultFile, writeDescriptionToSQL: " + sSQL, E);
            }
            System.err.println("Exception in writeDescriptionToSQL");
            return false;
        }finally {
            closeResource("writeDescriptionToSQL", sSQL, stmt);
        }
        return true;
    }

    /**
    *  Write just the status code to the existing results file
*/
    public boolean writeStatusToSQL ()
    {
        fireAction(40);
        // Only eStatus is stored. Other fields changed in memory, such as m_sAccumDateTime, are
        // not.
        String sSQL = "UPDATE RESULTS_FILE SET eStatus=? WHERE" +
                " idResultsFile=?";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1, m_eStatus);
            stmt.setInt(2, m_idResultsFile);
            stmt.executeUpdate();
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance() .logSQLException ("StatResultFile, writeStatusToSQL: " + sSQL, E);
            }
            System.err.println("Exception in writeStatusToSQL");
            fireAction(41);
            return false;
        }finally {
            closeResource("writeStatusToSQL", sSQL, stmt);
        }
        fireAction(41);
        return true;
    }


    public  int b2i (boolean bValue)    {
        if (bValue)
            return 1;
        else return 0;
    }

    /* ================ Accumulation Control =================*/

    /**
    *  Deletes *this* Results File from the SQL database
*/
    public boolean deleteThisResultFile ()
    {
        fireAction(40);
        // Only the RESULTS_FILE row is deleted here; no other table is touched.
        String sSQL = "DELETE FROM RESULTS_FILE WHERE" +
                " idResultsFile=?";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            stmt.executeUpdate();
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, deleteThisResultFile: " + sSQL, E);
            }
            System.err.println("Exception in deleteThisResultFile");
            fireAction(41);
            return false;
        }finally {
            closeResource("deleteThisResultFile", sSQL, stmt);
        }
        fireAction(41);
        return true;
    }

    /**
    *  Requests the start (or scheduling) of accumulation for *this* Results File.
    *
    *  @return true if the status change was sent successfully.
    *                false if any problem.
    *
*/

    public boolean startAccumulation (Component parent, boolean bDebug)
    {
        // A run that is in progress or stopping is not started again. Every other status, complete
        // included, can start.
        if (m_eStatus != STATE_IN_PROGRESS && m_eStatus != STATE_STOPPING) {
            // A scheduled run keeps its old m_sAccumDateTime; only an immediate start is stamped
            // with the server time.
            if (m_bScheduled) {
                m_eStatus = STATE_SCHED_REQ;
            } else {
                m_sAccumDateTime = getServerDateTimeInSQLFormat();
                m_eStatus = STATE_START_REQ;
            }
            m_iAcctUnit = AppContext.getAppContext().getAcctunit();
            m_sDbName = AppContext.getAppContext().getDBName();

            m_parent = parent;
            m_oSRF = this;
            // The new status, accounting unit and database name are stored before the user is
            // asked about the license and before the server is notified.
            writeToSQL();
            boolean bTakeAUserLicense = licenseCheck (parent);
            // The debug dialog waits before the server is notified, which leaves time to start the
            // server process by hand.
            if (bDebug) {
                milmsgbox mb = new milmsgbox (milmsgbox.WARNING_DIALOG);
                mb.addMessage("To debug an accumulation, start the server process for idResultsFile = " +
                m_oSRF.get_idResultsFile() + ", then press OK when done.");
                mb.showDialog(parent);
            }
            // A scheduled run never takes a user license. When licenseCheck returns false, the
            // accumulation is followed in the foreground, which blocks here until the dialog's
            // task ends.
            boolean bReturn = sendChangeStatus (parent,  m_bScheduled ? false : bTakeAUserLicense);
            if (!bTakeAUserLicense)
                foregroundAccumulation (parent);

            return bReturn;
        }else return false;
    }

    private void foregroundAccumulation (final Component parent)
    {
        StatResultFile oSRF  = this;
        final Component oParent = parent;
        // The task that causes the foregroundAccumulation dialog to appear, the doTask method updates the dialog
        AccumulationDialog.Task task = new AccumulationDialog.Task()
        {
            // At most 3000 polls, three seconds apart, is about 2.5 hours. Polling ends sooner
            // once the status is neither in progress nor start requested, or when the task is
            // interrupted.
            private int max = 3000;    // maximum number of polls

            public int getMaximumValue()
            {
                return max;
            }

            public void doTask()
            {
                for (int i = 0;;i++) {
                    if (i>=max || isInterrupted())
                        return;
                    updateCounts (oSRF);
                    boolean bRet = (oSRF.get_eStatus() == STATE_IN_PROGRESS || oSRF.get_eStatus() == STATE_START_REQ);
                    if (!bRet)
                        return;
                    try {
                        Thread.sleep (3000);
                    }catch (InterruptedException e){}
                }
            }
        };
        //Get the End Date
        if (m_statSavedQuery == null)
            m_statSavedQuery = new StatSavedQuery(m_idSavedQuery, true);
        String sEnd = m_String.getString("n/a");
        // For range type 0, the end is the text after the first hyphen: 1-5000 gives 5000. With no
        // hyphen, indexOf returns -1 and the whole range is used.
        if (m_statSavedQuery.get_eRangeType() == 0) {
            sEnd = m_statSavedQuery.get_sRange();
            sEnd = sEnd.substring (sEnd.indexOf("-") + 1);
        }

        Frame frame = null;
        // parent must be a JComponent. A top-level container that is not a Frame leaves the dialog
        // with a null owner.
        Container c = ((JComponent)oParent).getTopLevelAncestor();
        if (c != null && c instanceof Frame)
            frame = (Frame) c;

        AccumulationDialog d = new AccumulationDialog(frame, m_String.getString("Accumulate in Foreground"), sEnd);
        d.setTask (task);
        d.pack();
        d.startTask();
        // After an interrupt the row is read again first, so stopAccumulation sees the current
        // status and sends nothing for a run that has already completed.
        if (task.isInterrupted()) {
            oSRF.loadFromSQL();
            stopAccumulation (oParent);
            System.out.println(m_String.getString("Statistics: Accumulation stopped for Results File number") + " " + m_idResultsFile);
        }
    }

       /***
        *=========================================================================
        * Determine whether to accumulate in the background, from the license
        * checking option of the user.
        *=========================================================================
        */

    static boolean licenseCheck (Component parent)
    {
        // Option 0: accumulate in the background.
        // Option 1: accumulate in the foreground.
        // Otherwise ask the user.
        loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
        // Option 0 returns true (background, taking a user license) and 1 returns false
        // (foreground). Any other value asks each time. The option value must not be null.
        String sOpt = userOpt.getValue(OptionKey.STAT_LICENSE_CHECKING);
        if (sOpt.equals("0"))
            return true;

        if (sOpt.equals("1"))
            return false;

        milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
        mb.addMessage(m_String.getString("Do you want to accumulate in the background?"));
        // Only a YES answer chooses the background; any other button gives the foreground.
        return (Integer) mb.showDialog(parent) == milmsgbox.YES_INT;
    }

    /**
    *  Marks *this* result file for stopping accumulations after the current record.
    *
    *  @return true if the status change was sent successfully.
    *                false if any problem.
    *
    */
    public boolean stopAccumulation (Component parent) {
        // Any status except complete can be stopped, including one that never started.
        if (m_eStatus == STATE_COMPLETE)
            return false;

        // The new time stays in memory, because writeStatusToSQL stores eStatus alone.
        m_sAccumDateTime = getServerDateTimeInSQLFormat();
        m_eStatus = STATE_STOP_REQ;
        writeStatusToSQL();

        return sendChangeStatus (parent, false);
    }

    /**
    *  Marks *this* result file for suspending accumulations after the current record.
    *
    *  @return true if the status change was sent successfully.
    *                false if any problem.
    *
    */
    public boolean suspendAccumulation (Component parent)
    {
        // Only a running or resumed accumulation can be suspended. Unlike stop and resume, this
        // writes the whole row.
        if (m_eStatus != STATE_IN_PROGRESS && m_eStatus != STATE_RESUMED )
            return false;
        if (m_eStatus ==  STATE_STOPPING )
            return false;
        m_eStatus = STATE_SUSPEND_REQ;
        writeToSQL();
        return sendChangeStatus (parent, false);
    }

    /**
    *  Resume accumulations after suspending accumulations.
    *
    *  @return true if the status change was sent successfully.
    *                false if any problem.
    *
*/
    public boolean resumeAccumulation (Component parent)
    {
        // Refused when the accumulation is running, resumed, scheduled or stopping. Any other
        // status, neutral and complete included, is resumed, and a scheduled file goes back to
        // scheduling requested.
        if (m_eStatus == STATE_IN_PROGRESS ||
           m_eStatus == STATE_RESUMED ||
           m_eStatus == STATE_SCHEDULED ||
           m_eStatus == STATE_STOPPING )
            return false;

        if (m_bScheduled) {
            m_eStatus = STATE_SCHED_REQ;
        } else {
            m_eStatus = STATE_RESUME_REQ;
        }
        writeStatusToSQL();

        boolean bTakeAUserLicense = licenseCheck (parent);
        boolean bReturn = sendChangeStatus (parent,  m_bScheduled ? false : bTakeAUserLicense);
        if (!bTakeAUserLicense)
             foregroundAccumulation (parent);

        return bReturn;
    }


    /**
    *  Sends a change in status to the server
    *
    *  @return true if new status is successfully sent to server
*/
    private boolean sendChangeStatus(Component parent, boolean bTakeAUserLicense) {
        fireAction(40);
        // Wrapped in 40 and 41 like the database calls; the license flag is passed on unchanged.
        boolean bRet = milstdprotocol.sendChangeStatus(m_idResultsFile, bTakeAUserLicense);
        fireAction(41);
        return bRet;
    }

    /*-----------------------------------ACCUMULATION CONTROL MAINTENANCE------------------------------*/

    Component m_parent;
    StatResultFile m_oSRF;

    /***
        *=========================================================================
        *  getServerDateTimeInSQLFormat
        *=========================================================================
        *  Get the date and time from the server and return in a SQL compatible string
        * @return the date and time in SQL date time format (yyyy-MM-dd HH:mm:ss)

    */

    public String getServerDateTimeInSQLFormat () {
        // Uses the server's clock and calendar, not the local ones. The formatter is static, so
        // setCalendar changes it for every instance.
        java.util.Calendar today = datefield.getDateFromServer();
        synchronized (m_SQLDateTime) {
            m_SQLDateTime.setCalendar(today);
            return m_SQLDateTime.format(today.getTime());
        }
    }

    /**
    *  Determine if the accumulation date & time is more than some minutes old.
    *
    * @param iMinutes number of minutes old
    * @return True if the accumulation date & time is more than some minutes old
    *
*/
    public boolean isAccumTimeMoreThanMinuntesOld (int iMinutes)
    {
        Calendar calNow = datefield.getDateFromServer();
        //
        //  Get the Accumulation Date from the Accumulator
        //
        java.util.Date dateAccum;
        synchronized (m_SQLDateTime) {
            dateAccum = StatResultFile.m_SQLDateTime.parse(m_sAccumDateTime, new ParsePosition(0));
        }
        java.util.Calendar calAccum =  java.util.Calendar.getInstance();
        calAccum.setTime( dateAccum );
        calAccum.add(calAccum.MINUTE, iMinutes); // Accumulation Date plus iMinutes
        //
        //  Determine if the current time is later than the Accumulation Date plus some minutes
        //
        return (calNow.after(calAccum));
    }

    /**
    *  Does nothing yet.
    *
    * @return always true
*/

    public boolean createFromSavedQuery (
       int idSavedQuery
    )
    {
        return true;
    }

    /*------------------------------Listener Maintenance ----------------------------*/

    /** Notifies each listener that the state has changed.
    *  Don't use this to handle a state change here!
    *  it should be handled by a method that doesn't get fired off by a listener!
    *  However, this does work nicely to notify calling processes that Accumulations
    * have been changed.
*/

    protected void fireChange()
    {
        ChangeEvent c = new ChangeEvent(this);
        Object[] listeners = m_ListenerList.getListenerList();
        // EventListenerList stores class and listener in pairs. Walking from the end reaches the
        // most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) {
                ChangeListener cl = (ChangeListener) listeners[i+1];
                cl.stateChanged(c);
            }
        }
    }


    /*-------------------------------------UTILITIZE FOR WARNING MESSAGES------------------------------------------*/

    /**
    *  Displays a milmsgbox containing a error message.
    * @param sMessage The message, translated here before display.
    */
    protected void reportError(Component parent, String sMessage)
    {
        milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"),milmsgbox.WARNING_DIALOG);
        msgbox.addMessage(m_String.getString(sMessage));
        msgbox.showDialog(parent);
    }
    /*-----------------------------------DISPLAY-----------------------------*/

    /**
    * @return Returns the Description info:
    *  m_sDescription1 through m_sDescription5
    *  ...to be used by grid tree panels or other displays.
*/
    public Vector getDescription()
    {
        // Always five elements in header order; any of them can be null.
        Vector v = new Vector();
        v.add(m_sDescription1);
        v.add(m_sDescription2);
        v.add(m_sDescription3);
        v.add(m_sDescription4);
        v.add(m_sDescription5);
        return v;
    }
    /**
    * @return Returns the Description info:
    *  m_sDescription1 through m_sDescription5
    *  ...but will not return the items without length
*/
    public Vector getDescriptionNoBlanks()
    {
        Vector v = new Vector();
        // All five descriptions must be non-null. loadFromSQL ensures that; after
        // updateCountsFromSQL, sDescription1 is null.
        if (m_sDescription1.length() > 0)
            v.add(m_sDescription1);
        if (m_sDescription2.length() > 0)
            v.add(m_sDescription2);
        if (m_sDescription3.length() > 0)
            v.add(m_sDescription3);
        if (m_sDescription4.length() > 0)
            v.add(m_sDescription4);
        if (m_sDescription5.length() > 0)
            v.add(m_sDescription5);
        return v;
    }

    /**
    *  Update the title lines m_sDescription1 through m_sDescription5
*/

    public void setDescription(Vector v)
    {
        // v needs at least five String elements, in header line order.
        m_sDescription1 = (String) v.get(0);
        m_sDescription2 = (String) v.get(1);
        m_sDescription3 = (String) v.get(2);
        m_sDescription4 = (String) v.get(3);
        m_sDescription5 = (String) v.get(4);
    }

    /**
         *  Determine how many rows or columns are in a particular Results File
         *  Returns -1 if error.
*/

    public int getNumberOf(int iTableType)
    {
        ResultSet rSet = null;
        int returnValue = -1;
        fireAction(40);
        String sSQL;
        switch (iTableType) {
            case VIEW_ROW:
                 sSQL = "SELECT COUNT(*) FROM VIEW_ROW WHERE idResultsFile=?";
                break;
            case VIEW_COL:
               // Cross-tab columns come from the getXTabData cache, which may hold an earlier load
               // and includes the appended Totals column.
               if (isQueryCrossTab()) {        // for XTabs, the Columns are not in the col table
                      Vector v = getXTabData(XTAB_COLS);
                      int i = v.size();
                      fireAction(41);
                      return i;
               } else
                      sSQL = "SELECT COUNT(*) FROM VIEW_COL WHERE idResultsFile=?";
               break;
           default:
              System.out.println("Statistics:  StatResultFile, getNumberOf, bad table type");
              fireAction(41);
              return -1;
          }
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            rSet = stmt.executeQuery();
            // COUNT(*) always yields a row. Here, as on an SQL error, -1 means failure and never
            // an empty file.
            if ((!rSet.first())) {
                return  -1;
            }fireAction(41);
            returnValue = rSet.getInt(1);
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance() .logSQLException("StatResultFile, getNumberOf: " + sSQL, E);
            }
            System.err.println("Exception in getNumberOf");
            fireAction(41);
            return -1;
        }finally {
            closeResource("getNumberOf", sSQL, rSet);
            closeResource("getNumberOf", sSQL, stmt);
        }
        return returnValue;
    }

    /**
         *  Select the field numbers from the row table, ordered by field number
         *
         * @return a Vector of StatReportLines
*/

    public Vector getSelectRowLabels()
    {
        ResultSet rSet = null;
        Vector vReportLines = new Vector();
        Vector<Integer> vFldNums = null;
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;

        fireAction(40);
        // Cross tabs take their labels from VIEW_COL instead, and nothing below runs.
        if (isQueryCrossTab()) {
            getXTabSelectRowLabels(vReportLines);
            fireAction(41);
            return vReportLines;
        }
        //
        // First get fixed fields
        //
        String sSQL = "SELECT iRowFldNumber FROM VIEW_ROW WHERE idResultsFile=?" +
            " AND bIsScat=0";
        int iRowFldNum;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            rSet = stmt.executeQuery();
            // With no fixed-field rows, one empty line is returned and the All Fields, collection
            // and variable-field lines are not looked up.
            if ((!rSet.first())) {
                //
                // Return an empty Report Line object for the Report line display.
                //  This is the initial set of rows at the very beginning.
                //
                StatReportLine oSRL = new StatReportLine();
                vReportLines.addElement(oSRL);
                fireAction(41);
                return vReportLines;
            }
            //
            // Load the Results File fixed field array with the existing fixed fields.
            //  You will use it to order the record # 1-999, regardless of the order by which it was selected.
            //
            vFldNums = new Vector<Integer>(MAX_FIX_FLDS);
            for (int i = 0; i < MAX_FIX_FLDS; i++) {
                vFldNums.add(new Integer(0));
            }
            do {
                iRowFldNum = rSet.getInt("iRowFldNumber");
                vFldNums.setElementAt(new Integer(1), iRowFldNum);
            } while (rSet .next());
            //
            //  Build an ordered Vector of Original Statistics Report Lines for the display.
            //   The Original Statistics Report Lines are the selected fixed fields.
            //

            Enumeration enumRF = vFldNums.elements();
            iRowFldNum= 0;
            while (enumRF.hasMoreElements()) {
                Integer integer = (Integer) enumRF.nextElement();
                if (integer.intValue() == 1) {
                    StatReportLine sRL = new StatReportLine();
                    sRL.set_bIsFixedFld(true);
                    sRL.set_iFixedFld(iRowFldNum);
                    vReportLines.addElement(sRL);
                }
                iRowFldNum ++;
            }
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance() .logSQLException("StatResultFile, getSelectRowLabels: " +sSQL, E);
            }
            System.err.println("Exception in getSelectRowLabels");
            fireAction(41);
            return vReportLines;
        } finally {
            closeResource("getSelectRowLabels", sSQL, rSet);
            closeResource("getSelectRowLabels", sSQL, stmt);
        }
        //
        // Next get All Fields and Collection Summary Report Lines
        //
        if (get_eQuery() == 1) {        // non-periodic
            // The All Fields line is offered only for non-periodic queries.
            StatReportLine oSRL = new StatReportLine();
            oSRL.set_bAllFields(true);
            vReportLines.addElement(oSRL);
        }
        // One collection line is added if any column is marked bCollectionRpt.
        sSQL = "SELECT bCollectionRpt FROM VIEW_COL WHERE idResultsFile=?" +
            " AND bCollectionRpt=1";
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            rSet = stmt.executeQuery();
            if ((rSet.first())) {
                StatReportLine oSRL = new StatReportLine();
                oSRL.set_bIsCollection(true);
                vReportLines.addElement(oSRL);
            }
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, getSelectRowLabels: " +sSQL, E);
            }
            System.err.println("Exception in getSelectRowLabels");
            fireAction(41);
            return vReportLines;
        } finally {
            closeResource("getSelectRowLabels", sSQL, rSet);
            closeResource("getSelectRowLabels", sSQL, stmt);
        }

        //
        //  Next retrieve the Variable Fields from the row table
        //
        sSQL = "SELECT iRowFldNumber, iAgency FROM VIEW_ROW WHERE idResultsFile=?" +
            " AND bIsScat=1 AND iRowFldNumber > 0 ORDER BY iRowFldNumber, iAgency";
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            rSet = stmt.executeQuery();
            if ((!rSet.first())) {
                fireAction(41);
                return vReportLines;
            }
            //
            // Load each Accumulator Number only once
            //
            int iRowFldNumPrevious = -1;
            int iAgencyPrevious = -1;
            // Records are ordered by field number and then agency, so repeats are adjacent and one
            // line is made per distinct pair. Field and agency pairs (3,1), (3,1), (3,2) give two
            // lines.
            do {
                int iAgency = rSet.getInt("iAgency");
                iRowFldNum = rSet.getInt("iRowFldNumber");
                if (iRowFldNum != iRowFldNumPrevious || iAgency != iAgencyPrevious) {
                    iRowFldNumPrevious = iRowFldNum;
                    iAgencyPrevious = iAgency;
                    StatReportLine sRL = new StatReportLine();
                    sRL.set_bIsFixedFld(false);
                    sRL.set_iAgency(iAgency);
                    sRL.set_iScatSection(iRowFldNum, true, m_idScat);
                    vReportLines.addElement(sRL);
                } else {
                    iRowFldNumPrevious = iRowFldNum;
                    iAgencyPrevious = iAgency;
                }
            } while (rSet .next());
        } catch (SQLException E)  {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, getSelectRowLabels: " + sSQL, E);
            }
            System.err.println("Exception in getSelectRowLabels");
            fireAction(41);
            return vReportLines;
        }finally {
            closeResource("getSelectRowLabels", sSQL, rSet);
            closeResource("getSelectRowLabels", sSQL, stmt);
        }
        fireAction(41);
        return vReportLines;
    }

    /**
         *  Get the line label for a row panel grid for a cross tabulation
*/
    private Vector getXTabSelectRowLabels(Vector vReportLines)
    {
        ResultSet rSet = null;
        fireAction(40);
        // For cross tabs the row labels are the VIEW_COL names, ordered by name, without the
        // hidden meta columns.
        String sSQL = "SELECT idColumn, sColName FROM VIEW_COL WHERE idResultsFile=? ORDER BY sColName";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            rSet = stmt.executeQuery();
            if ((!rSet.first())) {
                fireAction(41);
                return vReportLines;
            }
            do {
                int idColumn = rSet.getInt("idColumn");
                String sColName = rSet.getString("sColName");
                if (!isAccumColHidden(sColName)) {
                    StatReportLine oSRL = new StatReportLine();
                    oSRL.set_sRowText(sColName);
                    oSRL.set_idColumn(new Integer(idColumn));
                    vReportLines.add(oSRL);
                }
            } while (rSet .next());
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, getXTabSelectRowLabels: " +sSQL, E);
            }
            System.err.println("Exception in getXTabSelectRowLabels");
            fireAction(41);
            return vReportLines;
        }finally {
            closeResource("getXTabSelectRowLabels", sSQL, rSet);
            closeResource("getXTabSelectRowLabels", sSQL, stmt);
        }
        fireAction(41);
        return vReportLines;
    }

/**
  * Here are all the column names in an accumulation.
 */
public Vector getAllColumnNames()
{
   ResultSet rSet = null;
   Vector vAllColumnNames = new Vector();
   fireAction(40);
    String sSQL = "SELECT sColName FROM VIEW_COL WHERE idResultsFile=? ORDER BY idColumn";
   Connection conMySQL = StatDatabase.getInstance() .getConnection();
   PreparedStatement stmt = null;
    try {
       stmt = conMySQL.prepareStatement(sSQL);
       stmt.setInt(1,m_idResultsFile);
       rSet = stmt.executeQuery();
       if ((!rSet.first())) {
           fireAction(41);
           return vAllColumnNames;
       }
       do {
           String sColName = rSet.getString("sColName");
           vAllColumnNames.add(sColName);
       } while (rSet .next());
    } catch (SQLException E) {
        if (!StatTopModel.getInstance().dbConnectionError()){
            StatDatabase.getInstance().logSQLException("StatResultFile, getAllColumnNames: " +sSQL, E);
        }
        System.err.println("Exception in getAllColumnNames");
        fireAction(41);
        return vAllColumnNames;
    }finally {
        closeResource("getAllColumnNames", sSQL, rSet);
        closeResource("getAllColumnNames", sSQL, stmt);
    }
    fireAction(41);
    return vAllColumnNames;
}
/**
 * returns true if this column name (sColName) should be hidden from the user
 * or false if this column name should be seen and can be selected by the user.
 */
private boolean isAccumColHidden(String sColName)
{
    // Showing meta columns overrides the list; otherwise the names below are hidden.
    if (m_bShowMetaColumns)
        return false;
    if (sColName.compareTo("lVOLUMES") == 0 ||
        sColName.compareTo("lRecsWPayPer1") == 0 ||
        sColName.compareTo("lAvgPaidCopyPer1") == 0||
        sColName.compareTo("lRecsWPayPer2") == 0 ||
        sColName.compareTo("lAvgPaidCopyPer2") == 0||
        sColName.compareTo("lPaidCopiesPer1") == 0||
        sColName.compareTo("lPaidCopiesPer2") == 0)
        return true;
    else return false;
}

    /**
       *  Get the Column Headers for a grid view
       *
       * @return Vector of StatReportColumns
*/

    public Vector getReportColumns (boolean bIsCollectionReport)
    {
        if (isQueryCrossTab()) {
            // Use xtab column names
            Vector v = getXTabData(XTAB_COLS);
            fireAction(41);
            return v;
            } if (bIsCollectionReport) {
                // A collection report has four built columns: Period, an amount heading chosen by
                // payment range, a count heading chosen by average type, and the collection report
                // name. A payment range or average type outside 1 to 4 leaves that column's name
                // unset.
                StatReportColumn oSRCCollect = new StatReportColumn(this, true, 2);
                oSRCCollect.loadFromSQL(0, 2);
                Vector v = new Vector();
                for (int i = 0; i < 4; i++) {
                    StatReportColumn oSRC = new StatReportColumn(this, true, 2);
                    oSRC.set_iSQLIdSequence(i);
                    switch (i) {
                        case 0: oSRC.set_sColName("             " + m_String.getString("Period") + "            ");
                            break;
                        case 1:
                            switch (oSRCCollect.get_ePaymentRange()) {
                                case 1:
                                case 2:
                                    // Payment range 1 or 2 shows Paid Amount when the inflation
                                    // type is 3 or the average type is not 5; otherwise it shows
                                    // EPRICE*COPIES.
                                    if (oSRCCollect.get_eInflationType() == 3 ||
                                        oSRCCollect.get_eAverageType() != 5)
                                            oSRC.set_sColName(" " + m_String.getString("Paid Amount"));
                                    else oSRC.set_sColName(" " + m_String.getString("EPRICE*COPIES"));
                                    break;
                                case 3:
                                    oSRC.set_sColName(" " + m_String.getString("EPRICE(*c)"));
                                    break;
                                case 4:
                                    oSRC.set_sColName(" " + m_String.getString("EPRICE(*c*v)"));
                                    break;
                            }
                            break;
                        case 2:
                            switch (oSRCCollect.get_eAverageType()) {
                                case 1:
                                    oSRC.set_sColName(" " + m_String.getString("# Orders"));
                                    break;
                                case 2:
                                    oSRC.set_sColName(" " + m_String.getString("# Copies"));
                                    break;
                                case 3:
                                    oSRC.set_sColName(" " + m_String.getString("Copy w/Payments"));
                                    break;
                                case 4:
                                    oSRC.set_sColName(" " + m_String.getString("# Payments"));
                                    break;
                            }
                            break;
                        case 3:
                            oSRC.set_sColName(" " + StatReportColumn.loadCollRptName(this));
                            break;
                    }
                    v.add(oSRC);
                }
                fireAction(41);
                return v;
            }

        ResultSet rSet = null;
        Vector vReportCols = new Vector();
        //
        // Since the eColType equals the eColumnFormat before any columns (+ maybe totals)
        //   are added on, we don't need to set eColumnFormat here, as long as we still
        //   have the eColType.
        //
        fireAction(40);
        // ORDER BY idColumn matches the order of the cell values in getReportCellValue.
        // iSQLIdSequence counts only visible columns, so hidden ones take no number.
        String sSQL = "SELECT idColumn, sColName FROM VIEW_COL WHERE idResultsFile=?" +
            " AND bCollectionRpt=0 ORDER BY idColumn, eColType";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            rSet = stmt.executeQuery();
            if ((!rSet.first())) {
                fireAction(41);
                return vReportCols;
            }
            int  i = 0;
            do {
                int idColumn = rSet.getInt("idColumn");
                String sColName = rSet.getString("sColName");
                if (!isAccumColHidden(sColName)) {
                    StatReportColumn oSRC = new StatReportColumn(this,false, 4);
                    oSRC.set_iSQLIdSequence(i++);
                    oSRC.loadFromSQL(idColumn, 4);
                    // Set here and never cleared, so the flag stays true for later loads of this
                    // object.
                    if (oSRC.get_bDerivedColumn())
                        m_bHasDerivedCol = true;
                    // Derived columns and money column names are shown as currency.
                    if (oSRC.get_bDerivedColumn() == true || StatResultFile.isColMoney(oSRC.get_sColName()))
                        oSRC.set_bIsCurrency(true);
                    else oSRC.set_bIsCurrency(false);
                    // so simple cols have same sColName as complex ones
                    oSRC.set_sColName(sColName);
                    vReportCols.add(oSRC);
                }
            } while (rSet .next());
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, getReportColumns: " +sSQL, E);
            }
            System.err.println("Exception in getReportColumns");
            fireAction(41);
            return vReportCols;
        } finally {
            closeResource("getReportColumns", sSQL, rSet);
            closeResource("getReportColumns", sSQL, stmt);
        }
        fireAction(41);
        return vReportCols;
    }

        /**
           *  Given a column title, return true if it represents a money value.
           *
           * @param sColTitle title of the column
           * @return true if money
    */

        public static boolean isColMoney(String sColTitle)
        {
            // The empty string ends the list for the loop below, so new names go before it.
            String[] as = {"lPaymentsPer1", "lPaymentsPer2", "lEPRICE", "lAvgPaidCopyPer1", "lAvgPaidCopyPer2", "lMONEY_OWED",
                "lOD_PENALTY", "lDEBIT_BAL", "lEPRICEc", "lPRICE", ""};

            if (sColTitle == null) {
                System.out.println("StatResultFile, iColMoney: isColMoney received a null sColTitle!");
                return false;
            }
            for (int i = 0;
                      !as[i].equals("");
                      i++) {
                if (sColTitle.equals(as[i]))
                return true;
            }
            return false;
        }

    /**
         * Gets the values for a single row :  For example, 1, 0, 1, 3, 2009515
         *
         * @param iRow the Row Number
         * @return vector of cell values, each as a Long
*/

    public Vector getReportCellValue(int iRow)
    {
        ResultSet rSet = null;
        Vector vRowVals = new Vector();
        fireAction(40);
        // Ordered by idColumn to line up with getReportColumns. An empty Vector means there are no
        // cells; null means an SQL error.
        String sSQL = "SELECT lCellValue FROM CELL_INT WHERE idResultsFile=? AND idRow=?" +
            " ORDER BY idColumn";
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            stmt.setInt(2,iRow);
            rSet = stmt.executeQuery();
            if ((!rSet.first())) {
                fireAction(41);
                return vRowVals;
            }
            do {
                vRowVals.add(new Long(rSet.getLong("lCellValue")));
            } while (rSet .next());
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, getReportCellValue: " +sSQL, E);
            }
            System.err.println("Exception in getReportCellValue");
            fireAction(41);
            return null;
        }finally {
            closeResource("getReportCellValue", sSQL, rSet);
            closeResource("getReportCellValue", sSQL, stmt);
        }
        fireAction(41);
        return vRowVals;
    }

    /**
*  Get the row values for a single result file from the SQL database,
*  with period and grand totals added.
*
    * @return a Vector of StatReportPanelRows
*/

public synchronized Vector getReportRows ()
    {
        ResultSet rSet = null;
        Vector vRows = new Vector ();
        fireAction(40);
        if (isQueryCrossTab()) {        // Get all data rows this set, then AddTotals
            Vector v = getXTabData (XTAB_ROWS);
            fireAction(41);
            return v;
        }

        boolean bNumericSequence = false;
        // Field numbers are padded to two digits for the fixflds lookup: 5 becomes 05, while 12
        // stays 12.
        String sNum = new Integer(m_iSelectedFld).toString();   // Get field type for possible numeric sort
        if (sNum.length() == 1)
            sNum = "0" + sNum;
        // Variable-field rows always use the numeric sequence. Fixed-field rows use it only for a
        // non-periodic query on a field whose type passes the ijk#b test.
        if (!m_bFldSelected ||            // variable field rows
            (m_bFldSelected && sNum != null && !sNum.equals("0") && get_eQuery() == 1 &&
             "ijk#b".indexOf(fixflds.getType(sNum)) > 0))
                 bNumericSequence = true;        // Selected, and is integer type
        StringBuilder buffer = new StringBuilder();
        buffer.append("SELECT idRow, sRowValue, sRowValue2, eRowFormat FROM VIEW_ROW" +
                " WHERE idResultsFile=? AND iRowFldNumber=?" +
                " AND bIsScat=?");
        if (!m_bFldSelected) {
            buffer.append(" AND iAgency=?");
        }
        // sRowValue2 holds the period. Ordering by it first keeps each period's rows together,
        // which addTotals relies on.
        buffer.append(" ORDER BY sRowValue2, iRowFldNumber, ");
        if (bNumericSequence)
            buffer.append("iRowSequence, iAgency");
        else
            buffer.append("sRowValue, iAgency");
        String sSQL = buffer.toString();
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            stmt.setInt(2,m_iSelectedFld);
            // bIsScat is the reverse of m_bFldSelected, and only variable-field rows are filtered
            // by agency.
            stmt.setBoolean(3,!m_bFldSelected);
            if (!m_bFldSelected) {
                stmt.setInt(4,m_iAgency);
            }
            rSet = stmt.executeQuery();
            if ((!rSet.first())) {
                fireAction(41);
                return vRows;
            }
            do {
                StatReportPanelRow oSRPR = new StatReportPanelRow(1);
                oSRPR.set_idRow(rSet.getInt("idRow"));
                oSRPR.set_eRowFormat(rSet.getInt("eRowFormat"));
                String sRowValue = rSet.getString("sRowValue");
                // The stored space and no-code markers get the display codes ' ' and '' plus a
                // meaning text. Any other value is used as the row header as stored.
                if (sRowValue.equals("!!!!SpAcE")) {
                    oSRPR.set_sCode("' '");        // flag for time series display
                    oSRPR.set_sMeaning(getSpaceCodeLabel(new Integer(m_iSelectedFld).toString()));
                } else if (sRowValue.equals("!!!!NoCoDe")) {
                    oSRPR.set_sCode("''");        // flag for time series display
                    oSRPR.set_sMeaning(NO_CODE);
                } else
                    oSRPR.set_sCode(sRowValue);        // really the row header
                String sRowValue2 = rSet.getString("sRowValue2");
                // A non-empty sRowValue2 must be an integer string, or the Integer constructor
                // throws.
                if (sRowValue2 != null && sRowValue2.length() > 0)
                    oSRPR.set_iPeriod(new Integer(sRowValue2));
                oSRPR.set_eQueryType(get_eQuery());
                setTimeString(oSRPR);        // sets the period text for each line
                vRows.add (oSRPR);
            } while (rSet .next());

            // Add the NoCall row, if any.
            if (!m_bFldSelected) {
                // At most one NoCall row is appended, before the totals, so it falls in the last
                // period group.
                AddInNoCall(vRows);
            }
            //      Get the Column Totals and add to the Row vector
            vRows = addTotals (vRows, get_eQuery());

        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, getReportRows: " +sSQL, E);
            }
            System.err.println("Exception in getReportRows");
            fireAction(41);
            return vRows;
        }finally {
            closeResource("getReportRows", sSQL, rSet);
            closeResource("getReportRows", sSQL, stmt);
        }
        fireAction(41);
        return vRows;
    }

    private void AddInNoCall(Vector vRows)
    {
        ResultSet rSet = null;        // The everywhere Result Set
        // Field number 0 holds the NoCall row. An m_iAgency of -1 or less means all agencies; the
        // field starts at 0, so the agency filter applies unless it is set otherwise.
        String sSQL = "SELECT idRow, sRowValue FROM VIEW_ROW WHERE idResultsFile=? AND iRowFldNumber=0 AND bIsScat=1";
        if (m_iAgency > -1) {
            sSQL += " AND iAgency=?";
        }
        Connection conMySQL = StatDatabase.getInstance() .getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1,m_idResultsFile);
            if (m_iAgency > -1) {
                stmt.setInt(2,m_iAgency);
            }
            rSet = stmt.executeQuery();
            if ((!rSet.first())) {
                return;
            }
            do {
                String sRowValue = rSet.getString("sRowValue");
                // Only the first NoCall record is used.
                if (sRowValue.equals("NoCall")) {
                    StatReportPanelRow oSRPR = new StatReportPanelRow(1);        // for the Row Grid
                    oSRPR.set_idRow(rSet.getInt("idRow"));
                    oSRPR.set_sCode(sRowValue);
                    vRows.add (oSRPR);
                    return;
                }
            } while (rSet .next());
        } catch (SQLException E) {
            if (!StatTopModel.getInstance().dbConnectionError()){
                StatDatabase.getInstance().logSQLException("StatResultFile, AddInNoCall: " +sSQL, E);
            }
            System.err.println("Exception in AddInNoCall");
            fireAction(41);
            return;
        } finally {
            closeResource("AddInNoCall", sSQL, rSet);
            closeResource("AddInNoCall", sSQL, stmt);
        }
    }

        /**
           * get all of the possible fixed fields rows for a result file when doing an All Field Collection Report
           *
           * @return Vector of all possible system code rows
*/
        public Vector getAllFieldsRows ()
        {
            ResultSet rSet = null;        // The everywhere Result Set
            Vector vRows = new Vector ();
            fireAction(40);
            String sSQL = "SELECT idRow, iRowFldNumber, sRowValue, eRowFormat FROM VIEW_ROW WHERE idResultsFile=? AND bIsScat=0" +
                " ORDER BY iRowFldNumber, sRowValue";
            Connection conMySQL = StatDatabase.getInstance() .getConnection();
            PreparedStatement stmt = null;
            try {
                stmt = conMySQL.prepareStatement(sSQL);
                stmt.setInt(1,m_idResultsFile);
                rSet = stmt.executeQuery();
                if ((!rSet.first())) {
                    fireAction(41);
                    return vRows;
                }
                do {
                    StatReportPanelRow oSRPR = new StatReportPanelRow(1);
                    oSRPR.set_idRow(rSet.getInt("idRow"));
                    oSRPR.set_iRowFldNumber(rSet.getInt("iRowFldNumber"));
                    oSRPR.set_eRowFormat(rSet.getInt("eRowFormat"));
                    String sRowValue = rSet.getString("sRowValue");
                    oSRPR.set_sCode(sRowValue);
                    oSRPR.set_eQueryType(get_eQuery());
                    vRows.add (oSRPR);
                } while (rSet .next());
                // sRowValue order is text order, so numeric fields are re-sorted within each field
                // number.
                sortAllFieldsNumericRows (vRows);        // Sort numeric individual fields range
            } catch (SQLException E) {
                if (!StatTopModel.getInstance().dbConnectionError()){
                    StatDatabase.getInstance().logSQLException("StatResultFile, getAllFieldsRows: " +sSQL, E);
                }
                System.err.println("Exception in getAllFieldsRows");
                fireAction(41);
                return vRows;
            }finally {
                closeResource("getAllFieldsRows", sSQL, rSet);
                closeResource("getAllFieldsRows", sSQL, stmt);
            }
            fireAction(41);
            return vRows;
        }

        /**
           * get all of the possible fixed fields rows for a result file when doing a Collection Report
           *
           * @param oSRC a collection report column
           * @return Vector of all possible system code rows
*/
        public Vector getCollectionRows (StatReportColumn oSRC)
        {
            ResultSet rSet = null;        // The everywhere Result Set
            Vector vRows = new Vector ();
            // Loaded before the loop because m_statSavedQuery is read directly there, not through
            // get_eQuery.
            if (m_statSavedQuery == null)
                    m_statSavedQuery = new StatSavedQuery(m_idSavedQuery, true);
            fireAction(40);
            String sSQL = "SELECT idRow, iRowFldNumber, sRowValue, eRowCollHiding FROM VIEW_ROW WHERE idResultsFile=? AND bIsScat=0" +
                " ORDER BY iRowFldNumber, sRowValue";
            Connection conMySQL = StatDatabase.getInstance() .getConnection();
            PreparedStatement stmt = null;
            try {
                stmt = conMySQL.prepareStatement(sSQL);
                stmt.setInt(1,m_idResultsFile);
                rSet = stmt.executeQuery();
                if ((!rSet.first())) {
                    fireAction(41);
                    return vRows;
                }
                do {
                    // Each VIEW_ROW record yields a group of rows. First the data row (type 4),
                    // then a type 5 row only for a two-period query that is not periodic, then
                    // types 6 and 7, then a blank (type 2). The bits of eRowCollHiding hide them
                    // in turn: 1 the data row, 2 the type 5 row, 4 type 6, 8 type 7 and 0x10 the
                    // blank. A value of 5 hides the data row and the type 6 row.
                    StatReportPanelRow oSRPR = new StatReportPanelRow(4);
                    int idRow = new Integer(rSet.getInt("idRow"));
                    oSRPR.set_idRow(idRow);        // SQL id row # from VIEW_ROW table
                    oSRPR.set_iRowFldNumber(new Integer(rSet.getInt("iRowFldNumber")));
                    int eRCH = new Integer(rSet.getInt("eRowCollHiding"));
                    oSRPR.set_eRowCollHiding(eRCH);        // SQL eRowCollHiding from VIEW_ROW table
                    if ((eRCH & 1) > 0)
                            oSRPR.setVisible(false);
                    String sRowValue = rSet.getString("sRowValue");
                    oSRPR.set_sCode(sRowValue);
                    oSRPR.set_eQueryType(get_eQuery());
                    vRows.add (oSRPR);
                    // Add in any Period 2 Total, Percents and Money rows
                    if (m_statSavedQuery.get_eQueryType() != 2 && m_statSavedQuery.isTwoPeriodQuery()) {
                        oSRPR = new StatReportPanelRow(5);
                        oSRPR.set_eQueryType(get_eQuery());
                        oSRPR.set_idRow(idRow);
                        oSRPR.set_eRowCollHiding(eRCH);
                        if ((eRCH & 2) > 0)
                            oSRPR.setVisible(false);
                        vRows.add (oSRPR);
                    }
                    oSRPR = new StatReportPanelRow(6);
                    oSRPR.set_eQueryType(get_eQuery());
                    oSRPR.set_idRow(idRow);
                    oSRPR.set_eRowCollHiding(eRCH);
                    if ((eRCH & 4) > 0)
                            oSRPR.setVisible(false);
                    vRows.add (oSRPR);
                    oSRPR = new StatReportPanelRow(7);
                    oSRPR.set_eQueryType(get_eQuery());
                    oSRPR.set_idRow(idRow);
                    oSRPR.set_eRowCollHiding(eRCH);
                    if ((eRCH & 8) > 0)
                            oSRPR.setVisible(false);
                    vRows.add (oSRPR);
                    oSRPR = new StatReportPanelRow(2);
                    if ((eRCH & 0x10) > 0)
                            oSRPR.setVisible(false);
                    vRows.add (oSRPR);
                } while (rSet .next());
            }
            catch (SQLException E) {
                if (!StatTopModel.getInstance().dbConnectionError()){
                    StatDatabase.getInstance().logSQLException("StatResultFile, getAllFieldsRows: " +sSQL, E);
                }
                System.err.println("Exception in getAllFieldsRows");
                fireAction(41);
                return vRows;
            }finally {
                closeResource("getAllFieldsRows", sSQL, rSet);
                closeResource("getAllFieldsRows", sSQL, stmt);
            }
            fireAction(41);
            oSRC = null;
            return vRows;
        }

         /**
            *  Sort numeric individual fields range within fixed field
*/
        private void sortAllFieldsNumericRows(Vector vRows)
        {
            // vRows arrives ordered by field number, so each field's rows form one run. Runs of a
            // numeric field type are gathered in vSubset, sorted, and written back over the same
            // positions starting at iStart. Runs of other types are left alone.
            Vector vSubset = new Vector();
            int iLastFld = 0;
            int iThisFld = 0;
            int iStart = 0;
            boolean bIsNumeric = false;
            //
            // Build a sub-vector of the current numeric all fields range within the fixed field
            //
            for (int i = 0; i < vRows.size(); i++) {
                StatReportPanelRow oSRPR = (StatReportPanelRow) vRows.elementAt(i);
                iThisFld = oSRPR.get_iRowFldNumber();
                // The first row sets the current field and its type before any change is tested.
                if (iLastFld == 0) {
                    iLastFld = iThisFld;
                    String sNum = new Integer(iThisFld).toString();
                    if (sNum.length() == 1)
                            sNum = "0" + sNum;
                    bIsNumeric = "ijk#b".indexOf(fixflds.getType(sNum)) > 0;
                }
                //
                // If current numeric field is not the same as previous, process the stack.
                //   Process by sorting the report rows sub-vector and placing it back into original.
                //
            if (iLastFld != iThisFld) {
                if (vSubset.size() > 0) {
                    sortNumericRows (vSubset, false);
                    int k = 0;
                    for (int j = iStart; j < iStart + vSubset.size(); j++) {
                        vRows.setElementAt((StatReportPanelRow) vSubset.elementAt(k), j);
                        k++;
                    }
                    vSubset = new Vector();
                }
                iStart = i;
                iLastFld = iThisFld;
                String sNum = new Integer(iThisFld).toString();
                if (sNum.length() == 1)
                        sNum = "0" + sNum;
                bIsNumeric = "ijk#b".indexOf(fixflds.getType(sNum)) > 0;
            }
            //
            //  If numeric, put the ReportPanelRow into the sub-vector for the next pass.
            //
            if (iLastFld == iThisFld && bIsNumeric){
                    vSubset.add(oSRPR);
            }
        }
            // The last run has no field change after it, so it is sorted and written back here.
            if (vSubset.size() > 0) {
                sortNumericRows (vSubset, false);
                int k = 0;
                for (int j = iStart; j < iStart + vSubset.size(); j++) {
                    vRows.setElementAt((StatReportPanelRow) vSubset.elementAt(k), j);
                    k++;
                }
                vSubset = new Vector();
            }
    }

     /**
        *  Bubble Sort re-sorting any numeric series rows by their numeric code
        * @param vRows Vector of report rows, sorted in place
*/
        private void sortNumericRows (Vector vRows, boolean bPeriodicScat)
        {
            // Codes are compared as integers, so 10, 2, 33 come out as 2, 10, 33 where text order
            // gave 10, 2, 33. A pair in which either code is not an integer is skipped. With
            // bPeriodicScat, only neighbours with the same sTime are compared. The outer loop ends
            // early after a pass with no swap.
            for (int i = 0; i < vRows.size() - 1; i++) {
                boolean bSwapped = false;
                for (int j = 0; j < vRows.size() - 1; j++) {
                    StatReportPanelRow oSRPRj = (StatReportPanelRow) vRows.elementAt(j);
                    StatReportPanelRow oSRPRjPlus1 = (StatReportPanelRow) vRows.elementAt(j + 1);
                    int ij;
                    int ijPlus1;
                    try{
                        if (bPeriodicScat) {
                            if (!oSRPRj.get_sTime().equals(oSRPRjPlus1.get_sTime()))
                                    continue;
                        }
                        ij = new Integer(oSRPRj.get_sCode()).intValue();
                        ijPlus1 = new Integer(oSRPRjPlus1.get_sCode()).intValue();
                    }catch (Exception e){
                        continue;        // this pair is not numeric, continue past
                    }

                    if (ij > ijPlus1) {
                        bSwapped = true;
                        StatReportPanelRow oSRPRSave = (StatReportPanelRow) vRows.elementAt(j);
                        vRows.setElementAt(vRows.elementAt(j + 1), j);
                        vRows.setElementAt(oSRPRSave, j + 1);
                    }
                }
                if (!bSwapped) {     // No more swaps?
                    return;
                }
            }
        }

        /**
           *   Sets the timepoints label
           *
           *  @param oSRPR  Report Panel Row to receive the new date
*/
        private void setTimeString(StatReportPanelRow oSRPR) {
            if (m_statSavedQuery == null)
                    m_statSavedQuery = new StatSavedQuery(m_idSavedQuery, true);
            // Only periodic queries get a time label. Any other query type or time unit leaves
            // sTime unset.
            switch (get_eQuery()) {
                case 1: // Non-Periodic
                    return;
                case 2: // Periodic
                    switch (m_statSavedQuery.get_ePeriodicTimeUnit()) {
                        case 1: // by YEAR
                            // Period 1 is the start year itself, so start year N with period 3
                            // gives N + 2.
                            oSRPR.set_sTime(new Integer(m_statSavedQuery.get_iPeriodicStartYear() + oSRPR.get_iPeriod() -
                                1).toString());
                            return;
                        case 2: { // by QUARTER
                            String sQtr = m_statSavedQuery.get_sPeriodicStartQuarter();
                            StringTokenizer st = new StringTokenizer (sQtr,"Q");
                            int iQtr = new Integer(st.nextToken()).intValue();
                            int iYr = new Integer(st .nextToken()).intValue();
                            // sQtr holds the quarter, a Q, then the year. For start 3QN and period
                            // 3, iQtrCalc is 5, the year goes up by (5-1)/4 = 1 and the quarter
                            // becomes 5 % 4 = 1, giving 1Q(N+1). A remainder of 0 maps to quarter
                            // 4.
                            int iQtrCalc = iQtr - 1 + oSRPR.get_iPeriod();
                            iYr += (iQtrCalc - 1) / 4;
                            iQtr = iQtrCalc % 4 == 0 ? 4 : iQtrCalc % 4;
                            oSRPR.set_sTime(new Integer(iQtr).toString() + "Q" + new Integer(iYr).toString());
                            return;
                        }
                        case 3: {
                            // Periodic by MONTH, with a Start Date for the Starting MONTH
                            String sMonth = m_statSavedQuery.get_sDatePeriodicStartMonth();
                            // parse leaves the parsed date in the shared formatter's own calendar,
                            // which getCalendar returns and add then changes in place. A start in
                            // November with period 3 gives January of the next year in MMM-yyyy
                            // form.
                            StatResultFile.m_SQLDate.parse(sMonth, new ParsePosition(0));
                            Calendar cal = StatResultFile.m_SQLDate.getCalendar();
                            cal.add(Calendar.MONTH, oSRPR.get_iPeriod() - 1);
                            Date dateNew = cal.getTime();
                            oSRPR.set_sTime(StatResultFile.m_DateMonth.format(dateNew));
                            return;
                        }
                        case 4: {
                            // Periodic by DAY, with a Start Date for the Starting DAY
                            String sDay = m_statSavedQuery.get_sDatePeriodicStartDay();
                            // Period 1 is the start day. A start on the 27th of a 29-day February
                            // with period 4 gives the 1st of March.
                            StatResultFile.m_SQLDate.parse(sDay, new ParsePosition(0));
                            Calendar cal2 = StatResultFile.m_SQLDate.getCalendar();
                            cal2.add(Calendar.DATE, oSRPR.get_iPeriod() - 1);
                            Date dateNew2 = cal2.getTime();
                            oSRPR.set_sTime(StatResultFile.m_SQLDate.format(dateNew2));
                            return;
                        } // end case by DAY
                    } // end switch
            } // end switch
        }

        /**
           * Add periodic summaries, column totals, and grand totals to a Vector of StatReportPanelRows
           * This handles blank separator lines also.
           *
           * @param vRows Vector of StatReportPanelRow objects
           * @param eQueryType the currently selected query type, periodic, non-periodic, etc.
           * @return a new Vector of the rows with added period totals and grand totals.
           *
           */
        private Vector addTotals (Vector vRows, int eQueryType) {
            // Periodic rows must arrive grouped by period, which getReportRows gets by ordering on
            // sRowValue2 first. Each time the period changes, a block of blank and total rows goes
            // in before the new row, and one more blank and total follow the last row. For periods
            // 1, 1, 2 the result is r1, r2, blank, total, blank, blank, r3, blank, total.
            StatReportPanelRow oSRPR = null;
            Vector vNew = new Vector();
            int iLastPeriod = 0;
            // The size is taken once, so rows appended to vRows inside the loop are never visited.
            int iInitSize = vRows.size();
            for (int i = 0; i < iInitSize; i++) {
                oSRPR = (StatReportPanelRow) vRows.elementAt(i);
                // Query types 1 and 3 only copy the rows. Bit 1 of a row's eRowFormat hides that
                // row in every branch.
                if (eQueryType == 1 || eQueryType == 3) { // Non-periodic and cross tabs have no totals per period
                    if ((oSRPR.get_eRowFormat() & 1) > 0)
                            oSRPR.setVisible(false);
                    vNew.add(oSRPR);
                } else if (iLastPeriod == 0 || iLastPeriod == oSRPR.get_iPeriod()) {
                    iLastPeriod = oSRPR.get_iPeriod();
                    // Same period, just add the row
                    if ((oSRPR.get_eRowFormat() & 1) > 0)
                            oSRPR.setVisible(false);
                    vNew.add(oSRPR);
                } else {
                    // The separator rows take their visibility from the previous row's eRowFormat:
                    // bit 2 hides the first blank, 4 the total, and 8 and 0x10 the two trailing
                    // blanks.
                    int eRowFormat = 0;
                    if (i > 0)
                            eRowFormat = ((StatReportPanelRow) vRows.elementAt(i - 1)).get_eRowFormat();
                    iLastPeriod = oSRPR.get_iPeriod();
                    // Otherwise,add blank separator line
                    StatReportPanelRow oBlank = new StatReportPanelRow(2);
                    oSRPR.set_eQueryType(get_eQuery());
                    vRows.add(oSRPR);
                    if ((eRowFormat & 2) > 0)
                            oBlank.setVisible(false);
                    vNew.add(oBlank);
                    // Add total line
                    StatReportPanelRow oTotal = new StatReportPanelRow(3);
                    if ((eRowFormat & 4) > 0)
                            oTotal.setVisible(false);
                    vNew.add(oTotal);
                    // Add blank line
                    oBlank = new StatReportPanelRow(2);
                    if ((eRowFormat & 8) > 0)
                            oBlank.setVisible(false);
                    vNew.add(oBlank);
                    // Add token blank line
                    oBlank = new StatReportPanelRow(2);
                    if ((eRowFormat & 0x10) > 0)
                            oBlank.setVisible(false);
                    vNew.add(oBlank);
                    // Add new row
                    if ((oSRPR.get_eRowFormat() & 1) > 0)
                            oSRPR.setVisible(false);
                    vNew.add(oSRPR);
                } // end else
            } // end for each row

            // Row Summaries and Grand totals for all periods
            if (oSRPR != null) {
                // The closing blank and total follow every query type, 1 and 3 included, and are
                // hidden by the last row's bits 2 and 4. An empty input returns an empty Vector
                // with no total.
                int eRowFormat = oSRPR.get_eRowFormat();
                // Add blank line
                StatReportPanelRow oBlank = new StatReportPanelRow(2);
                if ((eRowFormat & 2) > 0)
                        oBlank.setVisible(false);
                vNew.add(oBlank);
                // Add total line
                StatReportPanelRow oTotal = new StatReportPanelRow(3);
                if ((eRowFormat & 4) > 0)
                        oTotal.setVisible(false);
                vNew.add(oTotal);
            }
            return vNew;
        }

        /**
            *  Get a vector of all the report row numbers for this one Result File
            *  @return a vector of all the idRow values
            */

        public Vector getAllReportRowNumbers ()
        {
            ResultSet rSet = null;        // The everywhere Result Set
            Vector vRowNumbers = new Vector ();
            fireAction(40);
            String sSQL = "SELECT idRow FROM VIEW_ROW WHERE idResultsFile=?";
            Connection conMySQL = StatDatabase.getInstance() .getConnection();
            PreparedStatement stmt = null;
            try {
                stmt = conMySQL.prepareStatement(sSQL);
                stmt.setInt(1,m_idResultsFile);
                rSet = stmt.executeQuery();
                if ((!rSet.first())) {
                    fireAction(41);
                    return vRowNumbers;
                }
                do {
                    vRowNumbers.add(new Integer(rSet.getInt("idRow")));
                } while (rSet .next());
            } catch (SQLException E) {
                if (!StatTopModel.getInstance().dbConnectionError()){
                    StatDatabase.getInstance().logSQLException("StatResultFile, getReportRowNumbers: " +sSQL, E);
                }
                System.err.println("Exception in getReportRowNumbers");
                fireAction(41);
                return vRowNumbers;
            }finally {
                closeResource("getReportRowNumbers", sSQL, rSet);
                closeResource("getReportRowNumbers", sSQL, stmt);
            }
            fireAction(41);
            return vRowNumbers;
        }

        /**
           *  Read the CELL_INT table based upon m_idColSelectedXTab to read in all cells
           *  for a particular column.
           *  The cross table methods will lookup sub table values from this table
           *  instead of going back to SQL for every request for a cell value.
*/
private void getAllCellsForOneXtabColumn()
{
    PreparedStatement stmt = null;
    ResultSet rCELL_INT_set = null;
     // Each call replaces the table with a fresh one. After an SQL error it stays empty and every
     // lookup in addACell yields null. The query filters on idColumn alone, and the entries are
     // keyed by idRow.
     m_CELL_INT_xtab_column = new Hashtable();
     Connection conMySQL =StatDatabase.getInstance().getConnection();
     String s = "SELECT idRow, lCellValue FROM CELL_INT WHERE idColumn = " + m_idColSelectedXTab;
     try
     {
          stmt = conMySQL.prepareStatement(s);
          rCELL_INT_set = stmt.executeQuery();
          while(rCELL_INT_set.next())
               m_CELL_INT_xtab_column.put(new Integer(rCELL_INT_set.getInt("idRow")), new Long(rCELL_INT_set.getLong("lCellValue")));
     }
     catch(SQLException E)
     {
         if (!StatTopModel.getInstance().dbConnectionError()){
            StatDatabase.getInstance().logSQLException("getAllCellsForOneXtabColumn: " + s, E);
        }
     }
     finally {
         closeResource("getAllCellsForOneXtabColumn", s, rCELL_INT_set);
         closeResource("getAllCellsForOneXtabColumn", s, stmt);
     }
}


        /**
         *  Gets the X & Y labels and tabulated data for a cross tabulation.
         * @param eDataType = XTAB_ROWS to return Y or Rows
         *                                     = XTAB_COLS to return X or Columns
         *                                     = XTAB_RELOAD to read data from SQL instead of returning cached data.
         *                                     = XTAB_NULL to return null and delete cached data,
         *                                        to force later reload & redisplay of crosstab.
         * @return either a Vector of Rows or of Columns.
*/

        public synchronized Vector getXTabData (int eDataType)
        {
            // Check for already loaded vectors
            ResultSet rSet = null; // The everywhere Result Set
            // The counter used will insure in the StatReportColumn that sorting the columns doesn't disturb the
            // order of the cells
            int iNatural = 0;
            // ROWS and COLS return the cached vector when there is one. NULL drops both caches and
            // returns null. RELOAD drops them and rebuilds, but it has no case in the final switch
            // and so returns null; callers read the rebuilt data with a later ROWS or COLS call.
            switch (eDataType) {
                case XTAB_ROWS:
                    if (m_vXTabRows != null)
                            return m_vXTabRows;
                    break;
                case XTAB_COLS:
                    if (m_vXTabColumns != null)
                            return m_vXTabColumns;
                    break;
                case XTAB_NULL:
                    m_vXTabRows = null;
                    m_vXTabColumns = null;
                    return null;
                case XTAB_RELOAD:
                    m_vXTabRows = null;
                    m_vXTabColumns = null;
                  break;
            }
            // Both caches are non-null from here on. An early return below leaves an empty or
            // partial vector, and later calls return it from cache until NULL or RELOAD clears it.
            m_vXTabRows = new Vector ();
            m_vXTabColumns = new Vector ();
            // Build the X_Columns first
            String sSQL  = "SELECT sRowValue, idRow, eXTabColFormat, iXTabColSequence, iXTabColWidth FROM VIEW_ROW WHERE idResultsFile=?" +
                " ORDER BY sRowValue";
            Connection conMySQL = StatDatabase.getInstance() .getConnection();
            PreparedStatement stmt = null;
            try {
                stmt = conMySQL.prepareStatement(sSQL);
                stmt.setInt(1,m_idResultsFile);
                rSet = stmt.executeQuery();
                if ((!rSet.first())) {
                    return m_vXTabColumns;
                }
                // Rows come ordered by sRowValue, so equal X values are adjacent and only the
                // first of each becomes a column. The stored markers get display labels here.
                // addACell maps them the same way to find the column, so the two places must
                // agree.
                String sLast = "";
                do {
                    String sRowValue = rSet.getString("sRowValue");
                    if (sLast.equals(sRowValue))        // eliminate duplicates
                            continue;
                    sLast = sRowValue;
                    StatReportColumn oSRC = new StatReportColumn(this, false, 3);
                    if (sRowValue.equals("!!!!SpAcE"))
                             oSRC.set_sColName(SPACE_CODE);
                    else if (sRowValue.equals("Gap"))
                             oSRC.set_sColName(NOT_IN_TABLE);
                    else if (sRowValue.equals("!!!!NoCoDe"))
                             oSRC.set_sColName(NO_CODE);
                    else
                            oSRC.set_sColName(sRowValue);
                    oSRC.set_eColType(1);
                    oSRC.set_idRowXTab(rSet.getInt("idRow"));
                    oSRC.set_eColumnFormat(rSet.getInt("eXTabColFormat"));
                    oSRC.set_iColumnSequence(rSet.getInt("iXTabColSequence"));
                    oSRC.set_iColumnWidth(rSet.getInt("iXTabColWidth"));
                    // The counter used will insure in the StatReportColumn that sorting the columns doesn't disturb the
                    // order of the cells
                    oSRC.set_iSQLIdSequence(iNatural++);
                    // Bit 1 of eXTabColFormat hides the column but keeps it in the vector, so cell
                    // positions still line up.
                    if ((oSRC.get_eColumnFormat() & 1) > 0)        // hide columns with invisible flags
                            oSRC.setVisible(false);
                    m_vXTabColumns.add (oSRC);
                } while (rSet .next());
            } catch (SQLException E) {
                if (!StatTopModel.getInstance().dbConnectionError()){
                    StatDatabase.getInstance().logSQLException("StatResultFile, getReportRowNumbers: " +sSQL, E);
                }
                System.err.println("Exception in getReportRowNumbers");
                return m_vXTabColumns;
            }finally {
                closeResource("getReportRowNumbers", sSQL, rSet);
                closeResource("getReportRowNumbers", sSQL, stmt);
            }
            // Sort Values if the data is numeric for both lists
            if (m_statSavedQuery == null)
                 m_statSavedQuery = new StatSavedQuery(m_idSavedQuery, true);
            // When the X field's type is numeric, the columns are sorted by the integer value of
            // their names. This happens before the Totals column is appended.
            String sNum = new Integer(m_statSavedQuery.get_iXTabXField()).toString();
            if (sNum.length() == 1)
                   sNum = "0" + sNum;
            if ("ijk#b".indexOf(fixflds.getType(sNum)) > 0)
                   sortXTabColumns();
            // Now get the data for all the Rows
            boolean bDoNumericColumnSort = false;
            sNum = new Integer(m_statSavedQuery.get_iXTabYField()).toString();
            if (sNum.length() == 1)
                   sNum = "0" + sNum;
            if ("ijk#b".indexOf(fixflds.getType(sNum)) > 0)        // Round type to insure all integers
                   bDoNumericColumnSort = true;
            sSQL  = "SELECT idRow, iRowFldNumber, sRowValue, iRowFldNumber2, sRowValue2, eRowFormat FROM VIEW_ROW" +
                " WHERE idResultsFile=?" +
                " ORDER BY " + (bDoNumericColumnSort ? "ROUND(sRowvalue2), sRowValue" : "sRowValue2, sRowValue");
            // With ROUND the Y text sorts as numbers, so 2, 10, 33 keep that order instead of 10,
            // 2, 33. Records that share a Y value stay adjacent, which the inner loop below needs.
            try {
                stmt = conMySQL.prepareStatement(sSQL);
                stmt.setInt(1,m_idResultsFile);
                rSet = stmt.executeQuery();
                if ((!rSet.first())) {
                    return m_vXTabRows;
                }
                //
                //  Note:  The desired Field Numbers are:  iRowFldNumber = X  and iRowFldNumber2 = Y
                //
                getAllCellsForOneXtabColumn();
                // The cell cache for the selected column must be filled before the first addACell
                // call.
                String sLast = "";        //Row header of a row
                boolean bOuter = true;
                boolean bInner = true;
                // Each outer pass builds one row for one Y value. The inner loop adds one cell per
                // record and stops when sRowValue2 changes or the records run out. A record with
                // either field number at or below 0 is skipped and makes no row.
                while (bOuter) {
                    StatReportPanelRow oSRPR = new StatReportPanelRow(1);
                    oSRPR.set_eQueryType(3);
                    oSRPR.set_idRow(rSet.getInt("idRow"));
                    oSRPR.set_eRowFormat(rSet.getInt("eRowFormat"));
                    // check for valid row:  both fields > 0
                    if (rSet.getInt("iRowFldNumber") <= 0 || rSet.getInt("iRowFldNumber2") <= 0) {
                        bOuter = rSet.next();        // check next row
                        continue;        // this row is no good, don't add it
                    }
                    bInner = true;
                    do {
                        // Y Label on left
                        String sRowValue2 = rSet.getString("sRowValue2");        // y value
                        if (sRowValue2.equals("!!!!SpAcE")) {
                            oSRPR.set_sCode("' '");        // flag for time series display
                            oSRPR.set_sMeaning(SPACE_CODE);
                        } else if (sRowValue2.equals("!!!!NoCoDe")) {
                            oSRPR.set_sCode("''");        // flag for time series display
                            oSRPR.set_sMeaning(NO_CODE);
                        } else
                            oSRPR.set_sCode(sRowValue2);
                        // Cell values
                        int iThisIdRow = rSet.getInt("idRow");        //Sql idRow in current record
                        addACell(iThisIdRow, oSRPR, rSet.getString("sRowValue"));
                        // Check for done cycling through columns for this row label
                        sLast = sRowValue2;        // save this value
                        bOuter = rSet.next();
                        if (bOuter) {
                            if (!sLast.equals(rSet.getString("sRowValue2")))
                               bInner = false;
                        }else
                           bInner = false;        // eof
                  } while (bInner);        // end inner loop
                  m_vXTabRows.add (oSRPR);        // Create a new row
             } // end outer loop
             //
             // Add in the row totals and grand total
             //
             m_vXTabRows = addTotals (m_vXTabRows, get_eQuery());
       } catch (SQLException E) {
           if (!StatTopModel.getInstance().dbConnectionError()){
               StatDatabase.getInstance().logSQLException("StatResultFile, getXTabData: " +sSQL, E);
           }
           System.err.println("Exception in getXTabData");
           return m_vXTabRows;
       }finally {
           closeResource("getXTabData", sSQL, rSet);
           closeResource("getXTabData", sSQL, stmt);
       }
       //
       // Sort the rows numerically for this cross tab type
       //
       if (m_statSavedQuery.get_eXTabType() == 3)
              sortNumericRows(m_vXTabRows, false);
       //
       // Create the last Column  (Totals) & Add to Columns Vector
       //
       StatReportColumn oSRC = new StatReportColumn(this,false, 3);
       // The Totals column is appended after addACell has sized every row vector. Each row is
       // therefore one short until the loop below appends its horizontal sum, and that sum then
       // sits under Totals.
       oSRC.set_sColName( "  " + m_String.getString("Totals") + "  ");
       oSRC.set_eColType(3);
       oSRC.set_iSQLIdSequence(iNatural ++);        //sort order
       m_vXTabColumns.add(oSRC);
       //
       // Add totals horizontally cells to the last column (when painted in the Spreadsheet)
       //
       for (int i = 0; i < m_vXTabRows.size(); i++) {        // For each row
           StatReportPanelRow oSRPR = (StatReportPanelRow) m_vXTabRows.elementAt(i);
           // Only type 1 rows carry cell vectors; blank and total rows from addTotals are passed
           // by. Cells of 4, 0 and 7 give a horizontal total of 11.
           if (oSRPR.get_eRowType() == 1) {
               Vector v = oSRPR.get_vRowValues();
               long lHorizTotal = 0;
                 for (int j = 0; j < v.size(); j++)        // For each column
                      lHorizTotal += ((Long) v.elementAt(j)).longValue();
                 v.add(new Long(lHorizTotal));
            }
       }
       // end for each row
       //
       switch (eDataType) {
           case XTAB_ROWS:
               return m_vXTabRows;
           case XTAB_COLS:
               return m_vXTabColumns;
           case XTAB_NULL:
               return null;
       }
       return null;
    }

    /**
         *  Sort numeric columns by 1,2,3,...n
*/
    private void sortXTabColumns ()
    {
        // Bubble sort on the column names read as integers, stopping after a pass with no swap. A
        // pair in which either name is not an integer is left as it is.
        Vector vCols = m_vXTabColumns;
        for (int i = 0; i < vCols.size() - 1; i++) {
            boolean bSwapped = false;
            for (int j = 0; j < vCols.size() - 1; j++) {
                StatReportColumn oSRCj = (StatReportColumn) vCols.elementAt(j);
                StatReportColumn  oSRCjPlus1 = (StatReportColumn) vCols.elementAt(j + 1);
                int ij;
                int ijPlus1;
                try
                {
                     ij = new Integer(oSRCj.get_sColName()).intValue();
                     ijPlus1 = new Integer(oSRCjPlus1.get_sColName()).intValue();
                }
                catch (Exception E) {
                      continue;        // ...this pair is not numeric
                }
                if (ij > ijPlus1) {
                     bSwapped = true;
                     StatReportColumn  oSRCSave = (StatReportColumn) vCols.elementAt(j);
                     vCols.setElementAt(vCols.elementAt(j + 1), j);
                     vCols.setElementAt(oSRCSave, j + 1);
                }
            }
            if (!bSwapped)        // No more swaps?
                    break;
        }
    }

    private void addACell(int iThisIdRow, StatReportPanelRow oSRPR, String sRowValue) {
        ResultSet rSet = null;
        // The row vector is created on first use, with one zero for each column known at that
        // time, so a column with no record for this row shows 0.
        if (oSRPR.get_vRowValues() == null) {
               Vector v = new Vector();
               for (int i = 0; i < m_vXTabColumns.size(); i++)
                      v.add(new Long(0));
            oSRPR.set_vRowValues(v);
        }
        //
        // Set the cell value
        //
        Long longCellValue = (Long) m_CELL_INT_xtab_column.get(new Integer(iThisIdRow));
        if (longCellValue == null)
               longCellValue = new Long(0);
        // The first column whose header equals the X value, or equals the label that marker was
        // given in getXTabData, receives the cached value.
        for (int i = 0; i < m_vXTabColumns.size(); i++) {
            StatReportColumn oSRC = (StatReportColumn) m_vXTabColumns.elementAt(i);
            String sColName = oSRC.get_sColName();
            // Check for a column header that matches this cell's X data
            if (sColName.equals(sRowValue) ||
                (sRowValue.equals("!!!!SpAcE") && sColName.equals(SPACE_CODE)) ||
                (sRowValue.equals("!!!!NoCoDe") && sColName.equals(NO_CODE)) ||
                (sRowValue.equals("Gap") && sColName.equals(NOT_IN_TABLE))) {
               oSRPR.get_vRowValues().setElementAt(longCellValue, i);
               break;
            } else if (sColName.equals(sRowValue) || (sRowValue.equals("!!!!NoCoDe") && sColName.equals(NO_CODE))) {
               oSRPR.get_vRowValues().setElementAt(longCellValue, i);
               break;
            }
        }
    }

    public boolean isQueryCrossTab () {
        int eQuery = get_eQuery();        // Is returned from calling m_statSavedQuery.get_eQueryType();
        return eQuery == 3;
    }

    public boolean isQueryPeriodic () {
        int eQuery = get_eQuery();        // Is returned from calling m_statSavedQuery.get_eQueryType();
        return eQuery == 2;
    }

    /**
     * The saved query is loaded on first use, which reads the database. Type 1 is non-periodic, 2
     * periodic and 3 cross tab.
     */
    private int get_eQuery() {
        if (m_statSavedQuery == null)
               m_statSavedQuery = new StatSavedQuery(m_idSavedQuery, true);

        return m_statSavedQuery.get_eQueryType();
    }

    public char get_cRecordType() {
        if (m_statSavedQuery == null)
               m_statSavedQuery = new StatSavedQuery(m_idSavedQuery, true);

        return m_statSavedQuery.get_cRecordType();
    }

    public String getSpaceCodeLabel(String sFixnum) {
        int dataType = fixflds.getDataType(sFixnum);
        String sKey;
        // Data types 4 and 5 store a space code as three spaces; other types store it as one.
        if (dataType == 4 || dataType == 5)
               sKey = "   ";
        else
               sKey = " ";
        String sDesc = "";
        PopModel pm = fixcodes.getInstance().getModel(sFixnum);
        // A missing code table gives BAD_CODE, and so does a null description. An empty
        // description falls back to SPACE_CODE.
        if (pm == null)
             return BAD_CODE;
        else {
            DefaultPopModel dpm = (DefaultPopModel) pm;
            sDesc = dpm.getDescription(sKey);
            if (sDesc == null)
               return BAD_CODE;
            else if (sDesc.length() > 0)
               return sDesc;
            else
               return SPACE_CODE;
        }
    }


	/*-----------------------------------ENCAPULATE GRID TREE TABLE RELEVENT METHODS-----------------------------*/

    /**
     *   Get the Results File ID number.
     *
     * @return m_idResultsFile
    */
    public int get_idResultsFile() {
        return m_idResultsFile;
    }

    /**
    *   Get the ID number of the Saved Query that made this Results File.
    *
    * @return m_idSavedQuery
*/
    public int get_idSavedQuery() {
        return m_idSavedQuery;
    }

    /**
    *  Get the name of this Results File
    *
    * @return  m_sResultsFileName
*/
    public String get_sResultsFileName() {
        return m_sResultsFileName;
    }

    /**
    *  Get the status number of this Results File
    *
    * @return m_eStatus
*/
    public int get_eStatus() {
        return m_eStatus;
    }

    /**
    *  Get the initials of the Staff who created this Results File
    *
    * @return m_sLogin
*/
    public String get_sLogin() {
        return m_sLogin;
    }

    /**
    *  Date & time of create or last run, depending on Status
    *
    * @return m_sAccumDateTime
*/
    public String get_sAccumDateTime() {
        return m_sAccumDateTime;
    }

    /**
    *  What was the last Record number accepted for
    * this Results File
    *
    * @return m_iLastRecordCompleted
*/
    public int get_iLastRecordCompleted() {
        return m_iLastRecordCompleted;
    }

    /**
    *  Get the ID number of the Summary created for any
    * records that the User deleted.
    *
    * @return m_idScat
*/
    public int get_idScat() {
        return m_idScat;
    }

    /**
    *  Number of Bad records
    *
    * @return m_iBadRecords
*/
    public int get_iBadRecords() {
        return m_iBadRecords;
    }

    /**
    *  Number of Good records
    *
    * @return m_iRecordsCompleted
*/
    public int get_iRecordsCompleted() {
        return m_iRecordsCompleted;
    }

    /**
    *  Unix process ID (pid) of accumulator program
    *
    * @return m_iAccumProcessPid
*/
    public int get_iAccumProcessPid() {
        return m_iAccumProcessPid;
    }

    /**
    *  The month in which the fiscal year begins
*/
public int get_iFiscalYearStart()
{
    return m_iFiscalYearStart;
}

    /**
    *  Description for Report Header line 1
    *
    * @return m_sDescription1
*/
    public String get_sDescription1() {
        return m_sDescription1;
    }

    /**
    *  Description for Report Header line 2
    *
    * @return m_sDescription2
*/
    public String get_sDescription2() {
        return m_sDescription2;
    }

    /**
    *  Description for Report Header line 3
    *
    * @return m_sDescription3
*/
    public String get_sDescription3() {
        return m_sDescription3;
    }

    /**
    *  Description for Report Header line 4
    *
    * @return m_sDescription4
*/
    public String get_sDescription4() {
        return m_sDescription4;
    }

    /**
    *  Description for Report Header line 5
    *
    * @return m_sDescription5
*/
    public String get_sDescription5() {
        return m_sDescription5;
    }

    /**
    *  The fixed field Number selected in a vertical rows report, or in a cross
    *  tabulation
    *
    * @return m_iSelectedFld
*/
    public int get_iSelectedFld() {
        return m_iSelectedFld;
    }

    /**
    *  An Agency for a Variable Field in a vertical rows report with m_bFldSelected as false
    *
    * @return  m_iAgency
*/
    public int  get_iAgency() {
        return m_iAgency;
    }

    /**
    *  Query the Fixed Field Flag for which rows are read.
    *  @return True if the rows are fixed field rows of the selected field
    *                False if the rows are variable field rows of m_iAgency
*/
    public boolean get_bFldSelected() {
        return m_bFldSelected;
    }

    /**
    *  Get the Scheduled flag
    *  @return true if will run as batch job on Statserver
*/
    public boolean get_bScheduled() {
        return m_bScheduled;
    }

    /**
    * @return Count of the number of records because
    *         its date was before the range
*/
public int get_iBeforeRange()
    {
        return m_iBeforeRange;
    }

    /**
    * @return Count of the number of records because
    *         its date was after the range
*/
    public int get_iAfterRange() {
        return m_iAfterRange;
    }

    /**
    * @return Count of the number of records because
    *         no date was given
*/
    public int get_iNoDateForRange() {
        return m_iNoDateForRange;
    }

    /**
    * @return if true, then show META columns ...for example, in the selected cross tab columns
*/
    public boolean showMetaColumns() {
        return m_bShowMetaColumns;
    }

    /**
    * @return the Derived Column, in java, not SQL
*/
    public StatReportColumn getDerivedColumn(){
        return m_StatReportColumn;
    }

    public boolean hasDerivedCol(){
        return m_bHasDerivedCol;
    }
    /**
    *  Get the selected column for a cross tabulation, where the cell value is int data type
    * @return m_idColSelectedXTab
*/
    public int get_idColSelectedXTab() {
        return m_idColSelectedXTab;
    }

    /**
    * @return The SQL database accounting unit that this result file was validated against
*/
    public int get_iAcctUnit(){
        return m_iAcctUnit;
    }

    /**
    * @return The SQL database name that this Result File was validated against
*/
    public String get_sDbName(){
        return m_sDbName;
    }


    /**
    *  Set the ID number for this result file
*/
    public void set_idResultsFile(int idResultsFile){
         m_idResultsFile = idResultsFile;
    }

    /**
    *  Set the ID number of the Saved Query that made this Results File.
    *
    * @param idSavedQuery ID number of the Saved Query
*/
    public void set_idSavedQuery(int idSavedQuery) {
        m_idSavedQuery = idSavedQuery;
    }

    /**
    * Sets the name of this Results File
    *
    * @param sResultsFileName the new name
*/

    public void set_sResultsFileName(String sResultsFileName){
        m_sResultsFileName = sResultsFileName;
    }

    /**
    *  Set the status number of this Results File
    *
    *  @param  eStatus  The new status number
*/
    public void set_eStatus(int eStatus) {
        m_eStatus = eStatus;
    }

    /**
    *  Sets the initials of the Staff who created this Results File
    * @param sLogin New staff initials.
*/
public void set_sLogin(String sLogin) {
        m_sLogin = sLogin;
}

    /**
    * Sets the date and time text string of last date and time of create or last run
*/
    public void set_sAccumDateTime(String sAccumDateTime){
        m_sAccumDateTime = sAccumDateTime;
    }

    /**
    *  What was the last Record number accepted for
    *  this Results File
*/
    public void set_iLastRecordCompleted(int iLastRecordCompleted) {
        m_iLastRecordCompleted = iLastRecordCompleted;
    }

    /**
    *  Number of Bad records
*/
    public void set_iBadRecords(int iBadRecords) {
        m_iBadRecords = iBadRecords;
    }

    /**
    *  Number of Good records
*/
    public void set_iRecordsCompleted(int iRecordsCompleted) {
        m_iRecordsCompleted = iRecordsCompleted;
    }

    /**
    *  Unix process ID (pid) of accumulator program
*/
    public void set_iAccumProcessPid(int iAccumProcessPid) {
        m_iAccumProcessPid = iAccumProcessPid;
    }
    /**
     * @param iFiscalYearStart The month in which the fiscal year begins
*/
    public void set_iFiscalYearStart(int iFiscalYearStart) {
        m_iFiscalYearStart = iFiscalYearStart;
    }
    /**
    *  Description for Report Header
*/
    public void set_sDescription1(String sDescription1)
    {
        m_sDescription1 = sDescription1;
    }

    /**
    *  Description for Report Header
*/
    public void set_sDescription2(String sDescription2)
    {
        m_sDescription2 = sDescription2;
    }

    /**
     * Description for Report Header
     */
    public void set_sDescription3(String sDescription3)
    {
        m_sDescription3 = sDescription3;
    }

    /**
     * Description for Report Header
     */
    public void set_sDescription4(String sDescription4)
    {
        m_sDescription4 = sDescription4;
    }

    /**
     * Description for Report Header
     */
    public void set_sDescription5(String sDescription5)
    {
        m_sDescription5 = sDescription5;
    }

    /**
     * The fixed field Number selected in a vertical rows report, or in a cross
     * tabulation
     */
    public void set_iSelectedFld(int iSelectedFld)
    {
        m_iSelectedFld = iSelectedFld;
    }

    /**
     * An Agency for a Variable Field in a vertical rows report with m_bFldSelected as false
     */
    public void set_iAgency(int iAgency) { m_iAgency = iAgency;}

    public void set_idScat(int idScat) { m_idScat = idScat; }

    public void set_iBeforeRange(int iBeforeRange) { m_iBeforeRange = iBeforeRange; }

    public void set_iAfterRange(int iAfterRange) { m_iAfterRange = iAfterRange; }

    public void set_iNoDateForRange(int iNoDateForRange) { m_iNoDateForRange = iNoDateForRange; }

    /**
    *  Set the Row Source Flag
    * True if the rows are fixed field rows of the selected field
     * False if the rows are variable field rows of m_iAgency
*/
    public void set_bFldSelected(boolean bFldSelected) {
        m_bFldSelected = bFldSelected;
    }

    /**
     * Set the scheduled flag
     */
    public void set_bScheduled(boolean bScheduled)
    {
        m_bScheduled = bScheduled;
    }

    /**
     * Set the SQL database accounting unit
     */
    public void set_iAcctUnit (int iAcctUnit){
        m_iAcctUnit = iAcctUnit;    
    }

    /**
     * Set the SQL database name
     */
    public void set_sDbName (String sDbName)
    {
        m_sDbName = sDbName;
    }

    /**
     * Set the default show of META columns ...for example, in the selected cross tab columns
     */
    public void showMetaColumns(boolean bShow)
    {
        m_bShowMetaColumns = bShow;
    }

    /**
     * Save the the Derived Column, in java, not SQL
     */
    public void setDerivedColumn(StatReportColumn oSDC)
    {
        m_StatReportColumn = oSDC;
    }

    /**
     * Set the selected column for a cross tabulation, where the cell value is int data type
     */
    public void set_idColSelectedXTab(int idColumn)
    {
        m_idColSelectedXTab = idColumn; 
    }
    
    
        /*================================== O T H E R   M E T H O D S  ============================================*/

    /**
    *  Makes a shallow copy of this Result File.
    *
    * @return a copy of this
*/
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow: the clone shares the listener list, the cached vectors and the saved query, so
        // a listener added to either object reaches both.
        return super.clone();
    }

/*------------------------------Listener Maintenance------------------------------------*/

/** Adds an iiieventlistener to this object.
    * @param l iiieventlistener to add.
    */
    public void addiiieventlistener(iiieventlistener l) {
        m_ListenerList.add(iiieventlistener.class, l);
    }

    /** Removes an iiieventlistener from this object if it exists.
    * @param l iiieventlistener to remove, if present.
    */
    public void removeiiieventlistener(iiieventlistener l) {
        m_ListenerList.remove(iiieventlistener.class, l);
    }

    /**
    * Notify all listeners in the m_ListenerList object that
    * the event specified by nId has occurred
    *
    * @param nId the id of the needed event
*/
public void fireAction(int nId)
    {
        fireAction(nId,null,null);
    }

    /**
    * Notify all listeners in the m_ListenerList object that
    * the event specified by nId has occurred
    *
    * @param nId the id of the needed event
    * @param Data any needed Data
*/
public void fireAction(int nId,Object Data)
    {
        fireAction(nId,Data,null);
    }

    /**
    * Notify all listeners in the m_ListenerList object that
    * the event specified by nId has occurred
    *
    * @param nId the id of the needed event
    * @param Data any needed Data
    * @param e an origonal incoming event
*/
    public void fireAction(int nId, Object Data, AWTEvent e) {
        iiievent event = new iiievent(this, nId, Data, e);
        fireAction(event);
    }

    /**
    * Notify all listeners in the m_ListenerList object that
    * the event specified by nId has occurred
    * @param Action the event that has occurred
*/
    public void fireAction(iiievent Action) {
        Object[] listeners = m_ListenerList.getListenerList();
        // Same pair layout as in fireChange: each class entry is followed by its listener.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == iiieventlistener.class) {
                iiieventlistener l = (iiieventlistener) listeners[i + 1];
                l.processiiievent(Action);
            }
        }
    }
}
