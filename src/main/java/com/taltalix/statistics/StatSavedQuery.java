/*
 * Holds every setting of one saved statistics query and mirrors one row of the SAVED_QUERY table.
 * The constructor either reads an existing row by id through loadFromSQL (LOAD_FROM_SQL) or fills
 * in defaults and inserts a new row whose auto-increment key becomes the object's id (NEW_QUERY).
 * Setters change memory only. writeToSQL pushes all fields back with two UPDATE statements,
 * writeStartedDateTimeToSQL writes only the last-run stamp, deleteThisSavedQuery removes the row,
 * and doCopy clones the object and inserts the clone as a new row. buildViewVectors and its
 * private helpers turn the settings into parallel label and value lists for display. Each database
 * method takes its connection from StatDatabase, closes what it opened through closeResource, and
 * logs SQL errors only while StatTopModel reports no connection error.
 */
package com.taltalix.statistics;

import com.taltalix.AppContext;
import com.taltalix.datefield;
import com.taltalix.fixflds;
import com.taltalix.milmsgbox;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.security.MagicInitials;
import com.taltalix.user;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * StatSavedQuery Bean
 */
public class StatSavedQuery implements Cloneable {

    // Set when the query has been changed
    public boolean m_bQueryHasChanged;

    // Query type constants
    public static final int QUERY_FLD_STAT = 1;
    /**
     * Stored in m_eQueryType with QUERY_FLD_STAT and QUERY_CROSSTAB. A periodic query makes
     * buildViewVectors return right after the periodic rows, so it never shows the orders time
     * rows.
     */
    public static final int QUERY_PERIODIC = 2;
    public static final int QUERY_CROSSTAB = 3;

    // Time Resolution
    public static final int TIME_YEAR = 1;
    /**
     * The time-resolution values are shared by m_eTimeResolution, which addOrdersValues switches
     * on, and by m_ePeriodicTimeUnit, which addPeriodicValues switches on. Quarters and years also
     * show a fiscal or calendar year choice; months and days do not.
     */
    public static final int TIME_QUARTER = 2;
    public static final int TIME_MONTH = 3;
    public static final int TIME_DAY = 4;

    // Year types
    public static final int TIME_R_LAST_PER_VS_PER_BEFORE = 1;
    /**
     * Period-selection values used by m_eYearType, m_eQuarterType, m_eMonthType and
     * m_eDayRangeType. isTwoPeriodQuery treats every value except TIME_R_ONE_PER as a comparison
     * of two periods.
     */
    public static final int TIME_R_LAST_PER_VS_SAME_LAST_YR = 2;
    public static final int TIME_R_ONE_PER = 3;
    public static final int TIME_R_TWO_PER = 4;

    // Cross tab types
    public static final int XTAB_BOTH_FIXFLD = 1;
    /**
     * Says which cross-tab axis takes its name from StatScat's section list instead of the fixflds
     * table: HORIZ for the X field, VERT for the Y field, and BOTH_FIXFLD for neither axis.
     */
    public static final int XTAB_HORIZ_SCAT = 2;
    public static final int XTAB_VERT_SCAT = 3;

    // Range constants
    public static final int USE_RANGE = 1;
    /**
     * When m_eEndCase equals USE_END, buildViewVectors adds the special end-case row for a plain
     * range query. New queries start with USE_RANGE in both m_eRangeType and m_eEndCase.
     */
    public static final int USE_END = 2;
    public static final int USE_BEGINNING = 3;

    /**
     * All display labels and the default query name pass through getString on this one shared
     * instance.
     */
    private static milstring m_String = milstring.getInstance();

    // Constructor arguments
    public static final boolean LOAD_FROM_SQL = true;
    public static final boolean NEW_QUERY = false;
    /**
     * Values for doCopy's argument. ADD_COPY_STRING appends a space and the (COPY) label to the
     * copied name.
     */
    public static final boolean ADD_COPY_STRING = true;
    public static final boolean NO_COPY_STRING = false;

    /**
     * Primary key of the SAVED_QUERY row. It is -1 after a failed load and 0 when the INSERT or
     * the id lookup failed; otherwise it is the key read from the database.
     */
    private int m_idSavedQuery;
    private boolean m_bIsDisplayableSavedQuery;
    private String m_sSavedQueryName;
    private String m_sLogin;
    /**
     * Dates and times are kept as text in the yyyy-MM-dd and HH:mm:ss patterns of m_SQLDate and
     * m_SQLTime, and are written to the database as strings.
     */
    private String m_sDateCreated = "0000-00-00";
    private String m_sTimeCreated = "00:00:00";
    private String m_sDateLastRun = "0000-00-00";
    private String m_sTimeLastRun = "00:00:00";
    /**
     * Selects the range kind shown by buildViewVectors: 0 range, 1 review file, 2 index, 3
     * advanced search. m_sRange supplies the value for 0, 2 and 3; m_sReviewFileName supplies it
     * for 1.
     */
    private int m_eRangeType;
    private int m_eEndCase;
    private int m_eIndexType;
    private String m_sRange;
    private int m_eQueryType;
    /**
     * One letter naming the record type. buildViewVectors maps a, b, c, i, o, p, r and v to
     * RecordType titles, and the database column stores the letter's numeric character code.
     */
    private char m_cRecordType;
    private boolean m_bSplitMultiFields;
    private boolean m_bLimitByTime;
    private boolean m_bBaseOnPaidDates;
    private boolean m_bSplitByCopies;
    /**
     * A TIME_* value that chooses which of the year, quarter, month or day groups below applies.
     * It is shown only for order records in field-statistics and cross-tab reports, and only when
     * m_bLimitByTime is set.
     */
    private int m_eTimeResolution;
    private boolean m_bFieldUseFiscalYear;
    /**
     * Year group: m_eYearType is a TIME_R_* value, m_iYear1 is the single chosen year, and
     * m_iYear2a and m_iYear2b are the two compared years.
     */
    private int m_eYearType;
    private int m_iYear1;
    private int m_iYear2a;
    private int m_iYear2b;
    /**
     * Quarter group: m_eQuarterType is a TIME_R_* value, m_sQuarter1 is the single quarter, and
     * the 2a and 2b strings are the two compared quarters.
     */
    private int m_eQuarterType;
    private String m_sQuarter1;
    private String m_sQuarter2a;
    private String m_sQuarter2b;
    /**
     * Month group, laid out like the quarter group: the type, then one month, then two compared
     * months.
     */
    private int m_eMonthType;
    private String m_sDateMonth1;
    private String m_sDateMonth2a;
    private String m_sDateMonth2b;
    /**
     * Day group: the 1Start/1End pair is used for one range, and the 2a and 2b pairs are used when
     * two ranges are compared.
     */
    private int m_eDayRangeType;
    private String m_sDateDay1Start;
    private String m_sDateDay1End;
    private String m_sDateDay2aStart;
    private String m_sDateDay2aEnd;
    private String m_sDateDay2bStart;
    private String m_sDateDay2bEnd;
    /**
     * Periodic settings: the date field number, looked up in fixflds as a two-digit string, the
     * TIME_* unit, the number of periods, and a start value of which only the one matching the
     * unit is shown.
     */
    private int m_iPeriodicDateFld;
    private int m_ePeriodicTimeUnit;
    private boolean m_bPeriodicUseFiscalYr;
    private int m_iNumberOfPeriods;
    private int m_iPeriodicStartYear;
    private String m_sPeriodicStartQuarter;
    private String m_sDatePeriodicStartMonth;
    private String m_sDatePeriodicStartDay;
    /**
     * Cross-tab settings: the XTAB_* type, then the X and Y field numbers. These are 1-based
     * indexes into StatScat's list for a scat axis, and fixflds numbers otherwise.
     */
    private int m_eXTabType;
    private int m_iXTabXField;
    private int m_iXTabYField;
    /**
     * Displayed as On or Off in buildViewVectors.
     */
    private boolean m_bFastAccumulation;
    private int m_eCallNoPriority;
    /**
     * Default account unit and database name come from AppContext when a new query is created.
     */
    private int m_iAcctUnit;
    private String m_sDbName;
    private String m_sReviewFileName;

    protected static int m_nPassPerm = -1;

    /**
     * Static formatters shared by all instances. The getServer...InSQLFormat methods reset their
     * calendar to the server calendar before each use.
     */
    private static SimpleDateFormat m_SQLDate = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat m_SQLTime = new SimpleDateFormat("HH:mm:ss");

    /**
     * Holds the ChangeListener registrations that fireChange notifies.
     */
    protected EventListenerList m_ListenerList = new EventListenerList();

    /**
     *	Constructor for the StatSavedQuery object, creates a reference to an existing StatSavedQuery object
     *  or creates an entry in MySQL and copies the object here
     */
    public StatSavedQuery(int idSavedQuery, boolean bLoadInstance) {

        // The id is stored first because loadFromSQL selects the row by m_idSavedQuery.
        m_idSavedQuery = idSavedQuery;
        m_bQueryHasChanged = false;

        // When the load fails, the id becomes -1 so callers can tell that the query was not
        // loaded. Fields already read before an SQL error keep their values.
        if (bLoadInstance) {
            if (loadFromSQL() == false)
                // There was an error.  The saved query could not be loaded.
                {
                m_idSavedQuery = -1;
                return;
            }

        } else {
            // For a new query, the id passed in is discarded and replaced by the key the insert
            // returns, which is 0 if the insert failed.
            m_idSavedQuery = InsertADefaultSavedQuery();
        }
    } // StatSavedQuery constructor

    /**
     * Loads this saved query from the database
     */
    public boolean loadFromSQL() {
        ResultSet rSet = null;
        // One row is expected per id, since the key column is matched exactly.
        String sSQL = "SELECT * FROM SAVED_QUERY WHERE idSavedQuery=?";
        Connection conMySQL = StatDatabase.getInstance().getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1, m_idSavedQuery);
            rSet = stmt.executeQuery();
            // first() positions on the matching row and returns false when no row has this id.
            boolean bFirst = rSet.first();
            if (bFirst == false)
                    //If a statistical report has been deleted by someone else, then
                    //the idSavedQuery associated with it will not be found in the database.
                {
                return false;
            }

            // Column names must match SAVED_QUERY exactly. The enum-like columns are read with
            // getByte, so their stored values must fit a byte, -128 to 127.
            m_idSavedQuery = rSet.getInt("idSavedQuery");
            m_bIsDisplayableSavedQuery = rSet.getBoolean("bIsDisplayableSavedQuery");
            m_sSavedQueryName = rSet.getString("sSavedQueryName");
            m_sLogin = rSet.getString("sInitials");
            m_sDateCreated = rSet.getString("sDateCreated");
            m_sTimeCreated = rSet.getString("sTimeCreated");
            m_sDateLastRun = rSet.getString("sDateLastRun");
            m_sTimeLastRun = rSet.getString("sTimeLastRun");

            m_eRangeType = rSet.getByte("eRangeType");
            m_eEndCase = rSet.getByte("eEndCase");
            m_eIndexType = rSet.getByte("eIndexType");
            m_sRange = rSet.getString("sRange");

            m_eQueryType = rSet.getByte("eQueryType");
            // The stored character code is cast back to a letter; for example, 98 becomes 'b'.
            m_cRecordType = (char) rSet.getByte("cRecordType");
            m_bSplitMultiFields = rSet.getBoolean("bSplitMultiFields");
            m_bLimitByTime = rSet.getBoolean("bLimitByTime");
            m_bBaseOnPaidDates = rSet.getBoolean("bBaseOnPaidDates");
            m_bSplitByCopies = rSet.getBoolean("bSplitByCopies");
            m_eTimeResolution = rSet.getByte("eTimeResolution");

            m_bFieldUseFiscalYear = rSet.getBoolean("bFieldUseFiscalYear");
            m_eYearType = rSet.getByte("eYearType");
            m_iYear1 = rSet.getInt("iYear1");
            m_iYear2a = rSet.getInt("iYear2a");
            m_iYear2b = rSet.getInt("iYear2b");

            m_eQuarterType = rSet.getByte("eQuarterType");
            m_sQuarter1 = rSet.getString("sQuarter1");
            m_sQuarter2a = rSet.getString("sQuarter2a");
            m_sQuarter2b = rSet.getString("sQuarter2b");

            m_eMonthType = rSet.getByte("eMonthType");
            m_sDateMonth1 = rSet.getString("sDateMonth1");
            m_sDateMonth2a = rSet.getString("sDateMonth2a");
            m_sDateMonth2b = rSet.getString("sDateMonth2b");

            m_eDayRangeType = rSet.getByte("eDayRangeType");
            m_sDateDay1Start = rSet.getString("sDateDay1Start");
            m_sDateDay1End = rSet.getString("sDateDay1End");
            m_sDateDay2aStart = rSet.getString("sDateDay2aStart");
            m_sDateDay2aEnd = rSet.getString("sDateDay2aEnd");
            m_sDateDay2bStart = rSet.getString("sDateDay2bStart");
            m_sDateDay2bEnd = rSet.getString("sDateDay2bEnd");

            m_iPeriodicDateFld = rSet.getInt("iPeriodicDateFld");
            m_ePeriodicTimeUnit = rSet.getByte("ePeriodicTimeUnit");
            m_bPeriodicUseFiscalYr = rSet.getBoolean("bPeriodicUseFiscalYr");
            m_iNumberOfPeriods = rSet.getInt("iNumberOfPeriods");
            m_iPeriodicStartYear = rSet.getInt("iPeriodicStartYear");
            m_sPeriodicStartQuarter = rSet.getString("sPeriodicStartQuarter");
            m_sDatePeriodicStartMonth = rSet.getString("sDatePeriodicStartMonth");
            m_sDatePeriodicStartDay = rSet.getString("sDatePeriodicStartDay");

            m_eXTabType = rSet.getByte("eXTabType");
            m_iXTabXField = rSet.getInt("iXTabXField");
            m_iXTabYField = rSet.getInt("iXTabYField");

            m_bFastAccumulation = rSet.getBoolean("bFastAccumulation");
            m_eCallNoPriority = rSet.getInt("eCallNoPriority");
            m_iAcctUnit = rSet.getInt("iAcctUnit");
            m_sDbName = rSet.getString("sDbName");
            m_sReviewFileName = rSet.getString("sReviewFileName");
        } catch (SQLException e) {
            System.err.println("Exception in loadFromSQL");
            if (StatTopModel.getInstance().dbConnectionError() == false) {
                StatDatabase.getInstance().logSQLException("StatSavedQuery, loadFromSQL: " + sSQL, e);
            }
            return false;
        } finally {
            // The result set is closed before its statement. closeResource ignores null, so this
            // also works when prepareStatement itself failed.
            closeResource("loadFromSQL", sSQL, rSet);
            closeResource("loadFromSQL", sSQL, stmt);
        }
        // replace old magic user initials from the database and from this object

        if (MagicInitials.isMagicUserForDisplayTest(m_sLogin) || MagicInitials.isOldMagicUser(m_sLogin)) {
            m_sLogin = user.getMagicInitialsName();
            StatDatabase.getInstance().replaceSystemIntials();
        }

        return true;
    }

    /**
     * Saves every field except the id to the existing row with two UPDATE statements: sSQL covers
     * the general, range, year and settings columns, and sSQL2 covers the quarter, month, day,
     * periodic and cross-tab columns. It returns false at the first failure, so if the first
     * UPDATE succeeds and the second fails, the row holds only the first half of the new values.
     * It never creates a row, and it returns true even when the id matches nothing.
     */
    public boolean writeToSQL() {

        // Placeholders are numbered in the order the columns are listed here. The setter indexes
        // below must follow the same order, with the id bound last at 29.
        String sSQL = "UPDATE SAVED_QUERY SET"
                + " bIsDisplayableSavedQuery=?,"
                + " sSavedQueryName=?,"
                + " sInitials=?,"
                + " sDateCreated=?,"
                + " sTimeCreated=?,"
                + " sDateLastRun=?,"
                + " sTimeLastRun=?,"

                + " eRangeType=?,"
                + " eEndCase=?,"
                + " eIndexType=?,"
                + " sRange=?,"

                + " eQueryType=?,"
                + " cRecordType=?,"
                + " bSplitMultiFields=?,"
                + " bLimitByTime=?,"
                + " bBaseOnPaidDates=?,"
                + " bSplitByCopies=?,"
                + " eTimeResolution=?,"

                + " bFieldUseFiscalYear=?,"
                + " eYearType=?,"
                + " iYear1=?,"
                + " iYear2a=?,"
                + " iYear2b=?,"

                + " bFastAccumulation=?,"
                + " eCallNoPriority=?,"
                + " iAcctUnit=?,"
                + " sDbName=?,"
                + " sReviewFileName=?"

                + " WHERE idSavedQuery=?";

        // Twenty-six column placeholders, followed by the id as parameter 27.
        String sSQL2 = "UPDATE SAVED_QUERY SET"
                + " eQuarterType=?,"
                + " sQuarter1=?,"
                + " sQuarter2a=?,"
                + " sQuarter2b=?,"

                + " eMonthType=?,"
                + " sDateMonth1=?,"
                + " sDateMonth2a=?,"
                + " sDateMonth2b=?,"

                + " eDayRangeType=?,"
                + " sDateDay1Start=?,"
                + " sDateDay1End=?,"
                + " sDateDay2aStart=?,"
                + " sDateDay2aEnd=?,"
                + " sDateDay2bStart=?,"
                + " sDateDay2bEnd=?,"

                + " iPeriodicDateFld=?,"
                + " ePeriodicTimeUnit=?,"
                + " bPeriodicUseFiscalYr=?,"
                + " iNumberOfPeriods=?,"
                + " iPeriodicStartYear=?,"
                + " sPeriodicStartQuarter=?,"
                + " sDatePeriodicStartMonth=?,"
                + " sDatePeriodicStartDay=?,"

                + " eXTabType=?,"
                + " iXTabXField=?,"
                + " iXTabYField=?"

                + " WHERE idSavedQuery=?";

        Connection conMySQL = StatDatabase.getInstance().getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);

            // Booleans are written as 1 or 0 through b2i.
            stmt.setInt(1, b2i(m_bIsDisplayableSavedQuery));
            stmt.setString(2, m_sSavedQueryName);
            stmt.setString(3, m_sLogin);
            stmt.setString(4, m_sDateCreated);
            stmt.setString(5, m_sTimeCreated);
            stmt.setString(6, m_sDateLastRun);
            stmt.setString(7, m_sTimeLastRun);

            stmt.setInt(8, m_eRangeType);
            stmt.setInt(9, m_eEndCase);
            stmt.setInt(10, m_eIndexType);
            stmt.setString(11, m_sRange);

            stmt.setInt(12, m_eQueryType);
            // The char widens to int, so the letter's code is stored; for example, 'b' is stored
            // as 98.
            stmt.setInt(13, m_cRecordType);
            stmt.setInt(14, b2i(m_bSplitMultiFields));
            stmt.setInt(15, b2i(m_bLimitByTime));
            stmt.setInt(16, b2i(m_bBaseOnPaidDates));
            stmt.setInt(17, b2i(m_bSplitByCopies));
            stmt.setInt(18, m_eTimeResolution);

            stmt.setInt(19, b2i(m_bFieldUseFiscalYear));
            stmt.setInt(20, m_eYearType);
            stmt.setInt(21, m_iYear1);
            stmt.setInt(22, m_iYear2a);
            stmt.setInt(23, m_iYear2b);

            stmt.setInt(24, b2i(m_bFastAccumulation));
            stmt.setInt(25, m_eCallNoPriority);
            stmt.setInt(26, m_iAcctUnit);
            stmt.setString(27, m_sDbName);
            stmt.setString(28, m_sReviewFileName);

            // Parameter 29 binds the WHERE clause to this query's row.
            stmt.setInt(29, m_idSavedQuery);
            stmt.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Exception in writeToSQL_1");
            if (StatTopModel.getInstance().dbConnectionError() == false) {
                 {
                    StatDatabase.getInstance().logSQLException("StatSavedQuery, writeToSQL1: " + sSQL, e);
                }
            }
            return false;
        } finally {
            // The first statement is closed here because stmt is reused for the second UPDATE.
            closeResource("writeToSQL_1", sSQL, stmt);
        }

        // Reached only when the first UPDATE succeeded, because its catch block returns.
        try {
            stmt = conMySQL.prepareStatement(sSQL2);

            stmt.setInt(1, m_eQuarterType);
            stmt.setString(2, m_sQuarter1);
            stmt.setString(3, m_sQuarter2a);
            stmt.setString(4, m_sQuarter2b);

            stmt.setInt(5, m_eMonthType);
            stmt.setString(6, m_sDateMonth1);
            stmt.setString(7, m_sDateMonth2a);
            stmt.setString(8, m_sDateMonth2b);

            stmt.setInt(9, m_eDayRangeType);
            stmt.setString(10, m_sDateDay1Start);
            stmt.setString(11, m_sDateDay1End);
            stmt.setString(12, m_sDateDay2aStart);
            stmt.setString(13, m_sDateDay2aEnd);
            stmt.setString(14, m_sDateDay2bStart);
            stmt.setString(15, m_sDateDay2bEnd);

            stmt.setInt(16, m_iPeriodicDateFld);
            stmt.setInt(17, m_ePeriodicTimeUnit);
            stmt.setInt(18, b2i(m_bPeriodicUseFiscalYr));
            stmt.setInt(19, m_iNumberOfPeriods);
            stmt.setInt(20, m_iPeriodicStartYear);
            stmt.setString(21, m_sPeriodicStartQuarter);
            stmt.setString(22, m_sDatePeriodicStartMonth);
            stmt.setString(23, m_sDatePeriodicStartDay);

            stmt.setInt(24, m_eXTabType);
            stmt.setInt(25, m_iXTabXField);
            stmt.setInt(26, m_iXTabYField);

            // The id is again the last parameter, 27, which binds the WHERE clause.
            stmt.setInt(27, m_idSavedQuery);

            stmt.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Exception in writeToSQL_2");
            if (StatTopModel.getInstance().dbConnectionError() == false) {
                 {
                    StatDatabase.getInstance().logSQLException("StatSavedQuery, writeToSQL2: " + sSQL2, e);
                }
            }
            return false;
        } finally {
            closeResource("writeToSQL_2", sSQL2, stmt);
        }

        // Printed only after both UPDATEs succeeded.
        System.out.println("Statistics: Saved Query " + get_idSavedQuery() + " updated in MySQL ");

        return true;
    }

    /**
     * Inserts this object's fields as a new row and returns the new key, or 0 when the INSERT or
     * the key lookup fails. It works in three steps on one connection: an INSERT of the first 28
     * columns, SELECT last_insert_id() to read the key, then an UPDATE that writes the other 26
     * columns to that key. If only the UPDATE fails, the key is still returned and those columns
     * stay unwritten. It does not assign m_idSavedQuery; the constructor and doCopy do that with
     * the returned value.
     */
    private int insertThisSavedQuery() {

        ResultSet rs = null;
        int iNextID = 0;
        // Start time, used only for the creation log line.
        long startTime = System.currentTimeMillis();

        // The INSERT carries the first 28 columns. The quarter, month, day, periodic and
        // cross-tab columns are filled by the UPDATE that follows.
        String sSQL = "INSERT INTO SAVED_QUERY ("
                + " bIsDisplayableSavedQuery,"
                + " sSavedQueryName,"
                + " sInitials,"
                + " sDateCreated,"
                + " sTimeCreated,"
                + " sDateLastRun,"
                + " sTimeLastRun,"

                + " eRangeType,"
                + " eEndCase,"
                + " eIndexType,"
                + " sRange,"

                + " eQueryType,"
                + " cRecordType,"
                + " bSplitMultiFields,"
                + " bLimitByTime,"
                + " bBaseOnPaidDates,"
                + " bSplitByCopies,"
                + " eTimeResolution,"

                + " bFieldUseFiscalYear,"
                + " eYearType,"
                + " iYear1,"
                + " iYear2a,"
                + " iYear2b,"

                + " bFastAccumulation,"
                + " eCallNoPriority,"
                + " iAcctUnit,"
                + " sDbName,"
                + " sReviewFileName"

                + " ) VALUES ("
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?)";

        Connection conMySQL = StatDatabase.getInstance().getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1, b2i(m_bIsDisplayableSavedQuery));
            stmt.setString(2,
                m_sSavedQueryName);
            stmt.setString(3,
                m_sLogin);
            stmt.setString(4,
                m_sDateCreated);
            stmt.setString(5,
                m_sTimeCreated);
            // A null last-run date is replaced by the zero date text; every other string is bound
            // exactly as held.
            stmt.setString(6, (m_sDateLastRun == null ? "0000-00-00" : m_sDateLastRun));
            stmt.setString(7,
                m_sTimeLastRun);

            stmt.setInt(8, m_eRangeType);
            stmt.setInt(9, m_eEndCase);
            stmt.setInt(10, m_eIndexType);
            stmt.setString(11,
                m_sRange);

            stmt.setInt(12, m_eQueryType);
            stmt.setInt(13, m_cRecordType);
            stmt.setInt(14, b2i(m_bSplitMultiFields));
            stmt.setInt(15, b2i(m_bLimitByTime));
            stmt.setInt(16, b2i(m_bBaseOnPaidDates));
            stmt.setInt(17, b2i(m_bSplitByCopies));
            stmt.setInt(18, m_eTimeResolution);

            stmt.setInt(19, b2i(m_bFieldUseFiscalYear));
            stmt.setInt(20, m_eYearType);
            stmt.setInt(21, m_iYear1);
            stmt.setInt(22, m_iYear2a);
            stmt.setInt(23, m_iYear2b);

            stmt.setInt(24, b2i(m_bFastAccumulation));
            stmt.setInt(25, m_eCallNoPriority);
            stmt.setInt(26, m_iAcctUnit);
            stmt.setString(27, m_sDbName);
            stmt.setString(28, m_sReviewFileName);

            stmt.executeUpdate();
            // The INSERT statement is closed here because stmt is reassigned to the key query, and
            // the finally block closes only that second statement.
            closeResource("insertThisSavedQuery_1", sSQL, stmt);

            //
            // Get the autoincremented value
            stmt = conMySQL.prepareStatement("SELECT last_insert_id()");
            // In MySQL, last_insert_id() is kept per connection, so it returns the key from the
            // INSERT just run as long as nothing else inserts on this connection in between.
            rs = stmt.executeQuery();
            // No row means no key could be read, so the method returns 0 and skips the second
            // UPDATE.
            if (rs.next() == false)
                    // we weren't returned any rows so we had an error
                {
                return 0;
            }

            // We got at least one row of data here so store the ID.
            iNextID = rs.getInt("last_insert_id()");

            // The elapsed milliseconds are divided by 1000 as long values, so the log shows whole
            // seconds; for example, 1500 ms prints 1.0.
            Float f = new Float(
                    (System.currentTimeMillis() - startTime) / 1000);
            System.out.println("Statistics: idSavedQuery "
                    + " # "
                    + iNextID
                    + ", created in "
                    + f.toString()
                    + " seconds.");

        } catch (SQLException e) {
            // Any failure before the key is read returns 0, and the second UPDATE never runs.
            System.err.println("Exception in insertThisSavedQuery_1");
            if (StatTopModel.getInstance().dbConnectionError() == false) {
                StatDatabase.getInstance().logSQLException("StatSavedQuery.insertThisSavedQuery()1: " + sSQL, e);
            }
            return 0;
        } finally {
            // Both closes are labelled with the key query because the INSERT statement was already
            // closed above.
            closeResource("insertThisSavedQuery_1", "SELECT last_insert_id()", rs);
            closeResource("insertThisSavedQuery_1", "SELECT last_insert_id()", stmt);
        }
        // Writes the remaining columns to the row just created, identified by iNextID rather than
        // m_idSavedQuery.
        String sSQL2 = "UPDATE SAVED_QUERY SET eQuarterType=?,sQuarter1=?,sQuarter2a=?,sQuarter2b=?,eMonthType=?,sDateMonth1=?,sDateMonth2a=?,sDateMonth2b=?,eDayRangeType=?,sDateDay1Start=?,sDateDay1End=?,sDateDay2aStart=?,sDateDay2aEnd=?,sDateDay2bStart=?,sDateDay2bEnd=?,iPeriodicDateFld=?,ePeriodicTimeUnit=?,bPeriodicUseFiscalYr=?,iNumberOfPeriods=?,iPeriodicStartYear=?,sPeriodicStartQuarter=?,sDatePeriodicStartMonth=?,sDatePeriodicStartDay=?,eXTabType=?,iXTabXField=?,iXTabYField=? WHERE idSavedQuery=?";

        try {
            stmt = conMySQL.prepareStatement(sSQL2);
            stmt.setInt(1, m_eQuarterType);
            stmt.setString(2,
                m_sQuarter1);
            stmt.setString(3,
                m_sQuarter2a);
            stmt.setString(4,
                m_sQuarter2b);

            stmt.setInt(5, m_eMonthType);
            stmt.setString(6,
                m_sDateMonth1);
            stmt.setString(7,
                m_sDateMonth2a);
            stmt.setString(8,
                m_sDateMonth2b);

            stmt.setInt(9, m_eDayRangeType);
            stmt.setString(10,
                m_sDateDay1Start);
            stmt.setString(11,
                m_sDateDay1End);
            stmt.setString(12,
                m_sDateDay2aStart);
            stmt.setString(13,
                m_sDateDay2aEnd);
            stmt.setString(14,
                m_sDateDay2bStart);
            stmt.setString(15,
                m_sDateDay2bEnd);

            stmt.setInt(16, m_iPeriodicDateFld);
            stmt.setInt(17, m_ePeriodicTimeUnit);
            stmt.setInt(18, b2i(m_bPeriodicUseFiscalYr));
            stmt.setInt(19, m_iNumberOfPeriods);
            stmt.setInt(20, m_iPeriodicStartYear);
            stmt.setString(21,
                m_sPeriodicStartQuarter);
            stmt.setString(22,
                m_sDatePeriodicStartMonth);
            stmt.setString(23,
                m_sDatePeriodicStartDay);

            stmt.setInt(24, m_eXTabType);
            stmt.setInt(25, m_iXTabXField);
            stmt.setInt(26, m_iXTabYField);

            // Binds the WHERE clause to the newly read key.
            stmt.setInt(27, iNextID);
            stmt.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Exception in insertThisSavedQuery_2");
            if (StatTopModel.getInstance().dbConnectionError() == false) {
                 {
                    StatDatabase.getInstance().logSQLException("StatSavedQuery.insertThisSavedQuery()2: " + sSQL, e);
                }
            }
            // The key is returned even on failure, so the row exists with only the INSERT's
            // columns written.
            return iNextID;
        } finally {
            closeResource("insertThisSavedQuery_2", sSQL2, stmt);
        }

        return iNextID;
    } //end of method insertThisSavedQuery()

    /**
     * Maps true to 1 and false to 0 for the integer boolean columns.
     */
    public int b2i (boolean b) {
        if (b)
            return 1;
        else
            return 0;
    }
    
    /**
     * Sets the defaults for a new query, inserts it, and returns the new key or 0. Fields not set
     * here keep their Java defaults, 0 for numbers and null for strings, or their declared initial
     * values for the created and last-run stamps.
     */
    private int InsertADefaultSavedQuery() {
        int idSavedQuery = 0;

        m_bIsDisplayableSavedQuery = false;		// the default is NOT displayable
        m_eRangeType = USE_RANGE;
        m_eEndCase = USE_RANGE;
        // 1 is QUERY_FLD_STAT, and record type 'b' is shown with the BIB title in
        // buildViewVectors.
        m_eQueryType = 1;
        m_cRecordType = 'b';
        m_bSplitMultiFields = true;
        m_bSplitByCopies = true;
        m_bLimitByTime = true;
        m_bBaseOnPaidDates = true;
        m_eTimeResolution = TIME_YEAR;
        m_bFieldUseFiscalYear = true;
        m_bPeriodicUseFiscalYr = true;
        m_eYearType = TIME_R_LAST_PER_VS_PER_BEFORE;
        // The default name is the milstring text for Unnamed.
        m_sSavedQueryName = m_String.getString("Unnamed");
        m_sLogin = "jj";
        m_sDateLastRun = "0000-00-00";
        m_sTimeLastRun = "00:00:00";

        m_bFastAccumulation = false;

        m_eCallNoPriority = 0;
        // The account unit and database name are copied from the application context when the
        // query is created.
        m_iAcctUnit = AppContext.getAppContext().getAcctunit();
        m_sDbName = AppContext.getAppContext().getDBName();
        m_sReviewFileName = "";

        // Every field must be set before this call, because the insert writes them as they stand.
        idSavedQuery = insertThisSavedQuery();
        return idSavedQuery;
    }

    /**
     * Stamps the last-run date and time with the server's current time, in memory only.
     */
    public void setStartedDateTime() {
        m_sDateLastRun = getServerDateInSQLFormat();
        m_sTimeLastRun = getServerTimeInSQLFormat();
    }

    //Write these values and these values only to MySQL
    public boolean writeStartedDateTimeToSQL() {
        // The in-memory stamp changes before the UPDATE, so it stays changed even when the UPDATE
        // fails.
        setStartedDateTime();
        // Touches only the two last-run columns, so unsaved changes to other fields are not
        // written.
        String sSQL = "UPDATE SAVED_QUERY SET sDateLastRun=?, sTimeLastRun=? WHERE idSavedQuery=?";
        Connection conMySQL = StatDatabase.getInstance().getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setString(1,
                m_sDateLastRun);
            stmt.setString(2,
                m_sTimeLastRun);
            stmt.setInt(3, m_idSavedQuery);
            stmt.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Exception in writeStartedDateTimeToSQL");
            if (StatTopModel.getInstance().dbConnectionError() == false) {
                 {
                    StatDatabase.getInstance().logSQLException("StatSavedQuery, writeStartedDateTimeToSQL: " + sSQL, e);
                }
            }
            return false;
        } finally {
            closeResource("writeStartedDateTimeToSQL", sSQL, stmt);
        }
        return true;
    } //end of method writeStartedDateTimeToSQL()

    /**
     * Blanks the last-run stamp in memory. The empty strings reach the database only on a later
     * writeToSQL.
     */
    public void clearStartedDateTime() {
        m_sDateLastRun = "";
        m_sTimeLastRun = "";
    }

    /**
     * Stamps the created date and time from the server, in memory only; a later write stores them.
     */
    public void setCreatedDateTime() {
        m_sDateCreated = getServerDateInSQLFormat();
        m_sTimeCreated = getServerTimeInSQLFormat();
    }

    /**
     * Formats the server's current time as HH:mm:ss, for example 14:05:09. The shared formatter's
     * calendar is replaced by the server calendar first, so that calendar's time zone is used.
     */
    public String getServerTimeInSQLFormat() {

        // Get today's date from the server
        Calendar today = datefield.getDateFromServer();

        // Set the date calendar for the SQL Date formatter
        m_SQLTime.setCalendar(today);

        return m_SQLTime.format(today.getTime());
    }

    /**
     * Formats the server's current date in the yyyy-MM-dd pattern, resetting the shared
     * formatter's calendar the same way as the time method.
     */
    public String getServerDateInSQLFormat() {
        // Get today's date from the server
        Calendar today = datefield.getDateFromServer();

        // Set the date calendar for the SQL Date formatter
        m_SQLDate.setCalendar(today);

        // Return the formatted date
        return m_SQLDate.format(today.getTime());
    }

    /**
     * Deletes the row for m_idSavedQuery. The object keeps its fields and id, and the method
     * returns true even when no row matched.
     */
    public boolean deleteThisSavedQuery() {
        String sSQL = "DELETE FROM SAVED_QUERY WHERE idSavedQuery=?";
        Connection conMySQL = StatDatabase.getInstance().getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conMySQL.prepareStatement(sSQL);
            stmt.setInt(1, m_idSavedQuery);
            stmt.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Exception in deleteThisSavedQuery");
            if (StatTopModel.getInstance().dbConnectionError() == false) {
                 {
                    StatDatabase.getInstance().logSQLException("StatSavedQuery, deleteThisSavedQuery: " + sSQL, e);
                }
            }
            return false;
        } finally {
            closeResource("deleteThisSavedQuery", sSQL, stmt);
        }
        return true;
    }

    /**
     * Notifies every registered ChangeListener with one ChangeEvent whose source is this query.
     * EventListenerList stores class and listener pairs, so the loop steps by 2 from the last pair
     * and calls listeners in reverse order of registration.
     */
    protected void fireChange() {
        ChangeEvent c = new ChangeEvent(this);
        Object[] listeners = m_ListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ChangeListener cl = (ChangeListener) listeners[i + 1];
                cl.stateChanged(c);
            }
        }
    }

    /**
     * Shows a warning dialog over parent. sMessage is passed through getString before it is added,
     * as the title is.
     */
    protected void reportError(Component parent, String sMessage) {
        milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
        msgbox.addMessage(m_String.getString(sMessage));
        msgbox.showDialog(parent);
    }

    ////////////////////////////////////////
    // Cloning routines
    ////////////////////////////////////////
    public StatSavedQuery doCopy(boolean bAppendCopyString) {
        // Returns a new query with this one's settings, saved as a new row, or null if cloning
        // fails. clone() copies every field, including the id, the change flag and the listener
        // list reference, and the id is then replaced by the key from insertThisSavedQuery.
        StatSavedQuery oNewSSQ = null;
        try {
            oNewSSQ = (StatSavedQuery) clone();

            //deep copies of strings
            if (m_sDateDay1End != null) {
                oNewSSQ.m_sDateDay1End = new String(m_sDateDay1End);
            }
            // m_sSavedQueryName must be non-null here, because it is copied without a null check,
            // unlike the other strings.
            oNewSSQ.m_sSavedQueryName = new String(m_sSavedQueryName);
            // With ADD_COPY_STRING, a name such as Budget becomes Budget, a space, and the (COPY)
            // label.
            if (bAppendCopyString == ADD_COPY_STRING) {
                oNewSSQ.m_sSavedQueryName += " " + m_String.getString("(COPY)");
            }

            if (m_sLogin != null) {
                oNewSSQ.m_sLogin = new String(m_sLogin);
            }

            // Set the date and time from the server.
            oNewSSQ.m_sDateCreated = getServerDateInSQLFormat();
            oNewSSQ.m_sTimeCreated = getServerTimeInSQLFormat();

            if (m_sDateLastRun != null) {
                oNewSSQ.m_sDateLastRun = new String(m_sDateLastRun);
            }
            if (m_sTimeLastRun != null) {
                oNewSSQ.m_sTimeLastRun = new String(m_sTimeLastRun);
            }

            if (m_sRange != null) {
                oNewSSQ.m_sRange = new String(m_sRange);
            }

            if (m_sQuarter1 != null) {
                oNewSSQ.m_sQuarter1 = new String(m_sQuarter1);
            }
            if (m_sQuarter2a != null) {
                oNewSSQ.m_sQuarter2a = new String(m_sQuarter2a);
            }
            if (m_sQuarter2b != null) {
                oNewSSQ.m_sQuarter2b = new String(m_sQuarter2b);
            }

            if (m_sDateMonth1 != null) {
                oNewSSQ.m_sDateMonth1 = new String(m_sDateMonth1);
            }
            if (m_sDateMonth2a != null) {
                oNewSSQ.m_sDateMonth2a = new String(m_sDateMonth2a);
            }
            if (m_sDateMonth2b != null) {
                oNewSSQ.m_sDateMonth2b = new String(m_sDateMonth2b);
            }

            if (m_sDateDay1Start != null) {
                oNewSSQ.m_sDateDay1Start = new String(m_sDateDay1Start);
            }
            if (m_sDateDay1End != null) {
                oNewSSQ.m_sDateDay1End = new String(m_sDateDay1End);
            }
            if (m_sDateDay2aStart != null) {
                oNewSSQ.m_sDateDay2aStart = new String(m_sDateDay2aStart);
            }
            if (m_sDateDay2aEnd != null) {
                oNewSSQ.m_sDateDay2aEnd = new String(m_sDateDay2aEnd);
            }
            if (m_sDateDay2bStart != null) {
                oNewSSQ.m_sDateDay2bStart = new String(m_sDateDay2bStart);
            }
            if (m_sDateDay2bEnd != null) {
                oNewSSQ.m_sDateDay2bEnd = new String(m_sDateDay2bEnd);
            }

            if (m_sPeriodicStartQuarter != null) {
                oNewSSQ.m_sPeriodicStartQuarter = new String(m_sPeriodicStartQuarter);
            }
            if (m_sDatePeriodicStartMonth != null) {
                oNewSSQ.m_sDatePeriodicStartMonth = new String(m_sDatePeriodicStartMonth);
            }
            if (m_sDatePeriodicStartDay != null) {
                oNewSSQ.m_sDatePeriodicStartDay = new String(m_sDatePeriodicStartDay);
            }
        }

        catch (CloneNotSupportedException e) {
            // Reached only if clone() throws. Nothing is inserted in that case and null is
            // returned.
            System.out.println("StatSavedQuery, doCopy:  " + e); // for debugging
            return null; // should never happen
        }

        // The new row is written from the copy's fields. Its id is 0 if the INSERT or the key
        // lookup failed.
        oNewSSQ.m_idSavedQuery = oNewSSQ.insertThisSavedQuery();

        return oNewSSQ;

    } // doCopy

    /**
     * Field-by-field shallow copy from Object.clone; doCopy adds the string copies and the
     * database row.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Appends label rows to vNames and value rows to vValue for showing this query together with
     * the result file oSRF. The order is: result file name when set, query name, login, fast
     * accumulation, run date, range, query type, record type, then the rows specific to the query
     * type. Always returns true.
     */
    public boolean buildViewVectors(Vector<String> vNames, Vector<String> vValue, StatResultFile oSRF) {
        // The result file row appears only when oSRF has a name.
        if (oSRF.get_sResultsFileName() != null) {
            vNames.add(m_String.getString("Results File Name"));
            vValue.add(oSRF.get_sResultsFileName());
        }

        vNames.add(m_String.getString("Saved Query Name"));
        vValue.add(get_sSavedQueryName());
        vNames.add(m_String.getString("Login"));
        String sInitials = get_sLogin();
        // The stored initials are turned into display text by user.toDisplay.
        vValue.add(user.toDisplay(sInitials));
        vNames.add(m_String.getString("Fast Accumulation"));
        vValue.add(m_bFastAccumulation ? m_String.getString("On") : m_String.getString("Off"));
        vNames.add(m_String.getString("Date Run"));

        // A stored accumulation stamp is converted by stringToMilDenseTime and then by
        // formatDisplay. A null stamp is shown as an empty value.
        String sAccumDateTime = oSRF.get_sAccumDateTime();
        if (sAccumDateTime != null) {
            sAccumDateTime = datefield.stringToMilDenseTime(sAccumDateTime);
            sAccumDateTime = datefield.formatDisplay(sAccumDateTime, true);
        } else {
            sAccumDateTime = "";
        }

        vValue.add(sAccumDateTime);

        // 0 = range, 1 = review file, 2 = index, 3 = advanced search
        switch (get_eRangeType()) {

            // Value 1 shows the review file name instead of m_sRange.
            case 1: {
                vNames.add(milrangepanel.REVIEW_STR);
                vValue.add(get_sReviewFileName());
                break;
            }

            case 0: {
                vNames.add(milrangepanel.RANGE_STR);
                vValue.add(get_sRange());
                // Only a plain range can show the special end-case row, and only when m_eEndCase
                // equals USE_END.
                if (this.m_eEndCase == USE_END) {
                    vNames.add(m_String.getString("Special End Case"));
                    vValue.add(m_String.getString("From the specified 'Start' record to the last record"));
                }
                break;
            }

            case 2: {
                vNames.add(milrangepanel.INDEX_STR);
                vValue.add(get_sRange());
                break;
            }

            case 3: {
                vNames.add(milrangepanel.AVS_STR);
                vValue.add(get_sRange());
                break;
            }

            // Any other range type keeps the range label but shows an invalid-type value.
            default: {
                vNames.add(milrangepanel.RANGE_STR);
                vValue.add(m_String.getString("Invalid Range Type"));
                break;
            }

        } // switch (get_eRangeType())

        // One label here is followed by exactly one value from the switch below.
        vNames.add(m_String.getString("Query Type"));

        switch (get_eQueryType()) {

            case 1: {
                vValue.add(m_String.getString("Field Statistics"));
                break;
            }

            case 2: {
                vValue.add(m_String.getString("Periodic Report"));
                break;
            }

            case 3: {
                vValue.add(m_String.getString("Cross Tab"));
                break;
            }

            default: {
                vValue.add(m_String.getString("Invalid Query Type"));
                break;
            }

        } // switch (get_eQueryType())

        vNames.add(m_String.getString("Report On"));

        // Bib, checkin and order reports also get the split-multi rows after the title.
        switch (get_cRecordType()) {
            case 'a': {
                vValue.add(RecordType.AUTHORITY.getTitleDisplay());
                break;
            }

            case 'b': {
                vValue.add(RecordType.BIB.getTitleDisplay());
                addSplitMulti(vNames, vValue);
                break;
            }

            case 'c': {
                vValue.add(RecordType.CHECKIN.getTitleDisplay());
                addSplitMulti(vNames, vValue);
                break;
            }

            case 'i': {
                vValue.add(RecordType.ITEM.getTitleDisplay());
                break;
            }

            case 'o': {
                vValue.add(RecordType.ORDER.getTitleDisplay());
                addSplitMulti(vNames, vValue);
                break;
            }

            case 'p': {
                vValue.add(RecordType.PATRON.getTitleDisplay());
                break;
            }

            case 'r': {
                vValue.add(RecordType.COURSE.getTitleDisplay());
                break;
            }

            case 'v': {
                vValue.add(RecordType.VENDOR.getTitleDisplay());
                break;
            }

            // Any other letter shows a fixed error text instead of a record title.
            default: {
                vValue.add("New record type error: please call Example Corp");
                break;
            }

        } // switch (get_cRecordType())

        // A second switch on the same type adds the type-specific rows. Order records get the time
        // rows for field statistics and for cross tab, after the cross-tab fields.
        switch (get_eQueryType()) {

            case QUERY_FLD_STAT: {
                if (get_cRecordType() == 'o') {
                    addOrdersValues(vNames, vValue);
                }
                break;
            }

            // Returns here, so periodic reports never add orders rows, whatever the record type.
            case QUERY_PERIODIC: {
                addPeriodicValues(vNames, vValue);
                return true;
            }

            case QUERY_CROSSTAB: {
                addXTabValues(vNames, vValue);
                if (get_cRecordType() == 'o') {
                    addOrdersValues(vNames, vValue);
                }
                break;
            }

            // An unknown type adds only a value, with no matching label.
            default: {
                vValue.add(m_String.getString("Invalid Query Type"));
                break;
            }

        } // switch (get_eQueryType())

        return true;

    } // buildViewVectors

    /**
     * Adds the split-multi Yes/No row. For order records with splitting turned on, it also adds
     * whether the split is by copies or by volumes.
     */
    private void addSplitMulti(Vector vNames, Vector vValue) {
        vNames.add(m_String.getString("Split Multi Fields"));
        vValue.add(get_bSplitMultiFields() ? m_String.getString("Yes") : m_String.getString("No"));

        if (get_cRecordType() == 'o' && get_bSplitMultiFields()) {
            vNames.add(m_String.getString("Split Multi by"));
            vValue.add(get_bSplitByCopies() ? m_String.getString("Split by Copies") : m_String.getString(
                    "Split by Volumes"));
        }

    } // addSplitMulti

    /**
     * Adds the time-limit rows for order reports. When the report is not limited by time, only No
     * is shown; otherwise it adds the date basis, the resolution, and the period choice for that
     * resolution, reading only the fields of the chosen group. For example, TIME_MONTH with
     * TIME_R_TWO_PER shows m_sDateMonth2a and m_sDateMonth2b under Month 1 and Month 2.
     */
    private void addOrdersValues(Vector vNames, Vector vValue) {

        vNames.add(m_String.getString("Limit by time"));

        // Returning early keeps the basis, resolution and period rows off the display.
        if (get_bLimitByTime() == false) {
            vValue.add(m_String.getString("No"));
            return;
        }

        // Otherwise, add the rest of the parameters
        vValue.add(m_String.getString("Yes"));
        vNames.add(m_String.getString("Base the report on"));
        // True shows Paid dates, false shows Invoice dates.
        vValue.add(
                (m_bBaseOnPaidDates == true) ? m_String.getString("Paid dates") : m_String.getString("Invoice dates"));
        vNames.add(m_String.getString("Time Resolution"));

        switch (get_eTimeResolution()) {

            // Years and quarters both show the fiscal or calendar choice from
            // m_bFieldUseFiscalYear before the period selection.
            case TIME_YEAR: {
                vValue.add(m_String.getString("Yearly"));
                vNames.add(m_String.getString("Year Type"));
                vValue.add(get_bFieldUseFiscalYear() ? m_String.getString("Use Fiscal Year") : m_String.getString(
                        "Use Calendar Year"));
                vNames.add(m_String.getString("Year Selection"));

                switch (get_eYearType()) {

                    case TIME_R_LAST_PER_VS_PER_BEFORE: {
                        vValue.add(m_String.getString("Last Year vs. the Year Before"));
                        break;
                    }

                    case TIME_R_ONE_PER: {
                        vValue.add(m_String.getString("Select One Year"));
                        vNames.add(m_String.getString("Year"));
                        // Year numbers are shown as plain decimal text, for example 1999 becomes
                        // "1999".
                        vValue.add(new Integer(get_iYear1()).toString());
                        break;
                    }

                    case TIME_R_TWO_PER: {
                        vValue.add(m_String.getString("Select Two Years"));
                        vNames.add(m_String.getString("Year 1"));
                        vValue.add(new Integer(get_iYear2a()).toString());
                        vNames.add(m_String.getString("Year 2"));
                        vValue.add(new Integer(get_iYear2b()).toString());
                        break;
                    }

                } // switch (get_eYearType())

                break;
            } // case TIME_YEAR

            case TIME_QUARTER: {
                vValue.add(m_String.getString("Quarterly"));
                vNames.add(m_String.getString("Year Type"));
                vValue.add(get_bFieldUseFiscalYear() ? m_String.getString("Use Fiscal Year") : m_String.getString(
                        "Use Calendar Year"));
                vNames.add(m_String.getString("Quarter Selection"));

                switch (get_eQuarterType()) {

                    case TIME_R_LAST_PER_VS_PER_BEFORE: {
                        vValue.add(m_String.getString("Last Quarter vs. the Quarter before"));
                        break;
                    }

                    // Comparing with the same period of the previous year is offered for quarters
                    // and months.
                    case TIME_R_LAST_PER_VS_SAME_LAST_YR: {
                        vValue.add(m_String.getString("Last Quarter vs. the Same Quarter Last Year"));
                        break;
                    }

                    case TIME_R_ONE_PER: {
                        vValue.add(m_String.getString("Select One Quarter"));
                        vNames.add(m_String.getString("Quarter"));
                        vValue.add(get_sQuarter1());
                        break;
                    }

                    case TIME_R_TWO_PER: {
                        vValue.add(m_String.getString("Select Two Quarters"));
                        vNames.add(m_String.getString("Quarter 1"));
                        vValue.add(get_sQuarter2a());
                        vNames.add(m_String.getString("Quarter 2"));
                        vValue.add(get_sQuarter2b());
                        break;
                    }

                } // switch (get_eQuarterType())

                break;
            } // case TIME_QUARTER

            // Months have no fiscal or calendar year row.
            case TIME_MONTH: {
                vValue.add(m_String.getString("Monthly"));
                vNames.add(m_String.getString("Month Selection"));

                switch (get_eMonthType()) {

                    case TIME_R_LAST_PER_VS_PER_BEFORE: {
                        vValue.add(m_String.getString("Last Month vs. the Month before"));
                        break;
                    }
                    case TIME_R_LAST_PER_VS_SAME_LAST_YR: {
                        vValue.add(m_String.getString("Last Month vs. the Same Month Last Year"));
                        break;
                    }
                    case TIME_R_ONE_PER: {
                        vValue.add(m_String.getString("Select One Month"));
                        vNames.add(m_String.getString("Month"));
                        vValue.add(get_sDateMonth1());
                        break;
                    }
                    case TIME_R_TWO_PER: {
                        vValue.add(m_String.getString("Compare Two Months"));
                        vNames.add(m_String.getString("Month 1"));
                        vValue.add(get_sDateMonth2a());
                        vNames.add(m_String.getString("Month 2"));
                        vValue.add(get_sDateMonth2b());
                        break;
                    }

                } // switch (get_eMonthType())

                break;
            } // case TIME_MONTH

            case TIME_DAY: {
                vValue.add(m_String.getString("Day Range"));
                vNames.add(m_String.getString("Day Range Selection"));

                // Day ranges offer only one explicit range or two compared ranges.
                switch (get_eDayRangeType()) {
                    case TIME_R_ONE_PER: {
                        vValue.add(m_String.getString("Select one Date Range"));
                        vNames.add(m_String.getString("Range 1 Start"));
                        vValue.add(get_sDateDay1Start());
                        vNames.add(m_String.getString("Range 1 End"));
                        vValue.add(get_sDateDay1End());
                        break;
                    }
                    case TIME_R_TWO_PER: {
                        vValue.add(m_String.getString("Compare Two Date Ranges"));
                        vNames.add(m_String.getString("Range 1 Start"));
                        vValue.add(get_sDateDay2aStart());
                        vNames.add(m_String.getString("Range 1 End"));
                        vValue.add(get_sDateDay2aEnd());
                        vNames.add(m_String.getString("Range 2 Start"));
                        vValue.add(get_sDateDay2bStart());
                        vNames.add(m_String.getString("Range 2 End"));
                        vValue.add(get_sDateDay2bEnd());
                        break;
                    }
                }

                break;
            } //case TIME_DAY
        } // switch (get_eTimeResolution())

    } // addOrdersValues

    /**
     * Adds the periodic rows: the date field name, the time unit, the fiscal-year choice for years
     * and quarters, the number of periods, and the start value that matches the unit.
     */
    private void addPeriodicValues(Vector vNames, Vector vValue) {

        // Add the periodic report fields to vNames and vValue
        vNames.add(m_String.getString("Choose a date field"));

        // Field numbers are padded to two digits before the fixflds lookup: 7 becomes "07", while
        // 12 stays "12".
        String sNum = new Integer(get_iPeriodicDateFld()).toString();
        if (sNum.length() == 1) {
            sNum = "0" + sNum;
        }
        // getInstance is called before the static getName lookup, as in addXTabValues.
        fixflds.getInstance();
        vValue.add(fixflds.getName(sNum));
        vNames.add(m_String.getString("Time Units"));

        switch (get_ePeriodicTimeUnit()) {

            case TIME_YEAR: {
                vValue.add(m_String.getString("Years"));
                vNames.add(m_String.getString("Year Type"));
                // Uses the periodic fiscal flag, which is separate from m_bFieldUseFiscalYear used
                // by the orders rows.
                vValue.add(get_bPeriodicUseFiscalYr() ? m_String.getString("Use Fiscal Year") : m_String.getString(
                        "Use Calendar Year"));
                vNames.add(m_String.getString("Choose number of periods"));
                vValue.add(new Integer(get_iNumberOfPeriods()).toString());
                vNames.add(m_String.getString("Starting Year"));
                vValue.add(new Integer(get_iPeriodicStartYear()).toString());
                break;
            }
            case TIME_QUARTER: {
                vValue.add(m_String.getString("Quarters"));
                vNames.add(m_String.getString("Year Type"));
                vValue.add(get_bPeriodicUseFiscalYr() ? m_String.getString("Use Fiscal Year") : m_String.getString(
                        "Use Calendar Year"));
                vNames.add(m_String.getString("Choose number of periods"));
                vValue.add(new Integer(get_iNumberOfPeriods()).toString());
                vNames.add(m_String.getString("Starting Quarter"));
                vValue.add(get_sPeriodicStartQuarter());
                break;
            }
            case TIME_MONTH: {
                vValue.add(m_String.getString("Months"));
                vNames.add(m_String.getString("Choose number of periods"));
                vValue.add(new Integer(get_iNumberOfPeriods()).toString());
                vNames.add(m_String.getString("Starting Month"));
                vValue.add(get_sDatePeriodicStartMonth());
                break;
            }
            case TIME_DAY: {
                vValue.add(m_String.getString("Days"));
                vNames.add(m_String.getString("Choose number of periods"));
                vValue.add(new Integer(get_iNumberOfPeriods()).toString());
                vNames.add(m_String.getString("Starting Day"));
                vValue.add(get_sDatePeriodicStartDay());
                break;
            }

        } // switch ( get_ePeriodicTimeUnit() )

    } // addPeriodicValue

    /**
     * Adds the horizontal and vertical field names of a cross tab. An axis marked as scat by the
     * type takes its name from StatScat's latest section list, using the stored field number as a
     * 1-based index, so field 1 is element 0. Any other axis uses the two-digit fixflds lookup.
     */
    private void addXTabValues(
    Vector vNames, Vector vValue) {
        Vector v = null;
        // The section list is fetched only when at least one axis is a scat axis.
        if (get_eXTabType() != XTAB_BOTH_FIXFLD) {
            v = StatScat.getInstance().getLastestScatSections();
        }
        vNames.add(m_String.getString("Cross Tab Horizontal Field"));
        if (get_eXTabType() == XTAB_HORIZ_SCAT) {
            vValue.add(v.elementAt(get_iXTabXField() - 1));
        } else {
            // Padded the same way as the periodic field; for example, 5 becomes "05".
            String sNum = new Integer(get_iXTabXField()).toString();
            if (sNum.length() == 1) {
                sNum = "0" + sNum;
            }
            fixflds.getInstance();
            vValue.add(fixflds.getName(sNum));
        }
        vNames.add(m_String.getString("Cross Tab Vertical Field"));
        if (get_eXTabType() == XTAB_VERT_SCAT) {
            vValue.add(v.elementAt(get_iXTabYField() - 1));
        } else {
            String sNum = new Integer(get_iXTabYField()).toString();
            if (sNum.length() == 1) {
                sNum = "0" + sNum;
            }
            fixflds.getInstance();
            vValue.add(fixflds.getName(sNum));
        }
    }

    // True when the query is limited by time and compares two periods
    public boolean isTwoPeriodQuery() {
        // The selection field for the current resolution decides the result: any value other than
        // TIME_R_ONE_PER counts as two periods. For example, with the time limit on, TIME_QUARTER
        // and quarter type TIME_R_LAST_PER_VS_SAME_LAST_YR, it returns true. With the time limit
        // off, or with an unknown resolution, it returns false.
        if (get_bLimitByTime() == true && (((get_eTimeResolution() == TIME_YEAR) && (get_eYearType() != TIME_R_ONE_PER)) || ((get_eTimeResolution() == TIME_QUARTER) && (get_eQuarterType() != TIME_R_ONE_PER)) || ((get_eTimeResolution() == TIME_MONTH) && (get_eMonthType() != TIME_R_ONE_PER)) || ((get_eTimeResolution() == TIME_DAY) && (get_eDayRangeType() != TIME_R_ONE_PER)))) {
            return true;
        }
        return false;
    } //end of method isTwoPeriodQuery

    /**
     * Closes a ResultSet, Statement or Connection and ignores null or any other type. A close
     * failure is logged like other SQL errors and never thrown, so the finally blocks that call
     * this always finish. Always returns true.
     */
    private boolean closeResource(String caller, String sql, Object closeMe) {
        if (closeMe != null) {
            try {
                if (closeMe instanceof ResultSet) {
                    ((ResultSet) closeMe).close();
                } else
                if (closeMe instanceof Statement) {
                    ((Statement) closeMe).close();
                } else
                if (closeMe instanceof Connection) {
                    ((Connection) closeMe).close();
                }
            } catch (SQLException e) {
                System.err.println("Exception in closeResource @ " + caller);
                if (StatTopModel.getInstance().dbConnectionError() == false) {
                    StatDatabase.getInstance().logSQLException("StatSavedQuery (" + caller + "): " + sql, e);
                }
            }
        }
        return true;
    }

    /**
     * Returns -1 after a failed load and 0 after a failed insert.
     */
    public int get_idSavedQuery() {
        return m_idSavedQuery;
    }

    public boolean get_bIsDisplayableSavedQuery() {
        return m_bIsDisplayableSavedQuery;
    }

    public String get_sSavedQueryName() {
        return m_sSavedQueryName;
    }

    /**
     * After a load, this may be the replacement from getMagicInitialsName rather than the stored
     * value.
     */
    public String get_sLogin() {
        return m_sLogin;
    }

    public String get_sDateCreated() {
        return m_sDateCreated;
    }

    public String get_sTimeCreated() {
        return m_sTimeCreated;
    }

    public String get_sDateLastRun() {
        return m_sDateLastRun;
    }

    public String get_sTimeLastRun() {
        return m_sTimeLastRun;
    }

    public int get_eRangeType() {
        return m_eRangeType;
    }

    public int get_eEndCase() {
        return m_eEndCase;
    }

    public int get_eIndexType() {
        return m_eIndexType;
    }

    public String get_sRange() {
        return m_sRange;
    }

    public int get_eQueryType() {
        return m_eQueryType;
    }

    public char get_cRecordType() {
        return m_cRecordType;
    }

    public boolean get_bSplitMultiFields() {
        return m_bSplitMultiFields;
    }

    public boolean get_bLimitByTime() {
        return m_bLimitByTime;
    }

    public boolean get_bSplitByCopies() {
        return m_bSplitByCopies;
    }

    public int get_eTimeResolution() {
        return m_eTimeResolution;
    }

    public boolean get_bFieldUseFiscalYear() {
        return m_bFieldUseFiscalYear;
    }

    public int get_eYearType() {
        return m_eYearType;
    }

    public int get_iYear1() {
        return m_iYear1;
    }

    public int get_iYear2a() {
        return m_iYear2a;
    }

    public int get_iYear2b() {
        return m_iYear2b;
    }

    public int get_eQuarterType() {
        return m_eQuarterType;
    }

    public String get_sQuarter1() {
        return m_sQuarter1;
    }

    public String get_sQuarter2a() {
        return m_sQuarter2a;
    }

    public String get_sQuarter2b() {
        return m_sQuarter2b;
    }

    public int get_eMonthType() {
        return m_eMonthType;
    }

    public String get_sDateMonth1() {
        return m_sDateMonth1;
    }

    public String get_sDateMonth2a() {
        return m_sDateMonth2a;
    }

    public String get_sDateMonth2b() {
        return m_sDateMonth2b;
    }

    public int get_eDayRangeType() {
        return m_eDayRangeType;
    }

    public String get_sDateDay1Start() {
        return m_sDateDay1Start;
    }

    public String get_sDateDay1End() {
        return m_sDateDay1End;
    }

    public String get_sDateDay2aStart() {
        return m_sDateDay2aStart;
    }

    public String get_sDateDay2aEnd() {
        return m_sDateDay2aEnd;
    }

    public String get_sDateDay2bStart() {
        return m_sDateDay2bStart;
    }

    public String get_sDateDay2bEnd() {
        return m_sDateDay2bEnd;
    }

    public int get_iPeriodicDateFld() {
        return m_iPeriodicDateFld;
    }

    public int get_ePeriodicTimeUnit() {
        return m_ePeriodicTimeUnit;
    }

    public boolean get_bPeriodicUseFiscalYr() {
        return m_bPeriodicUseFiscalYr;
    }

    public int get_iNumberOfPeriods() {
        return m_iNumberOfPeriods;
    }

    public int get_iPeriodicStartYear() {
        return m_iPeriodicStartYear;
    }

    public String get_sPeriodicStartQuarter() {
        return m_sPeriodicStartQuarter;
    }

    public String get_sDatePeriodicStartMonth() {
        return m_sDatePeriodicStartMonth;
    }

    public String get_sDatePeriodicStartDay() {
        return m_sDatePeriodicStartDay;
    }

    public int get_eXTabType() {
        return m_eXTabType;
    }

    public int get_iXTabXField() {
        return m_iXTabXField;
    }

    public int get_iXTabYField() {
        return m_iXTabYField;
    }

    public boolean get_bBaseOnPaidDates() {
        return m_bBaseOnPaidDates;
    }

    public boolean get_bFastAccumulation() {
        return m_bFastAccumulation;
    }

    public int get_eCallNoPriority() {
        return m_eCallNoPriority;
    }

    public int get_iAcctUnit() {
        return m_iAcctUnit;
    }

    public String get_sDbName() {
        return m_sDbName;
    }

    public String get_sReviewFileName() {
        return m_sReviewFileName;
    }

    /**
     * Setters only assign their field; none of them sets m_bQueryHasChanged or calls fireChange.
     * Changing the id here redirects later writes and deletes to that row.
     */
    public void set_idSavedQuery(int i) {
        m_idSavedQuery = i;
    }

    public void set_sDateCreated(String s) {
        m_sDateCreated = s;
    }

    public void set_sTimeCreated(String s) {
        m_sTimeCreated = s;
    }

    public void set_sDateLastRun(String s) {
        m_sDateLastRun = s;
    }

    public void set_sTimeLastRun(String s) {
        m_sTimeLastRun = s;
    }

    public void set_eIndexType(int i) {
        m_eIndexType = i;
    }

    public void set_sRange(String s) {

        m_sRange = s;
    }

    public void set_sSavedQueryName(String s) {

        m_sSavedQueryName = s;
    }

    public void set_sLogin(String s) {

        m_sLogin = s;
    }

    /**
     * Letters other than a, b, c, i, o, p, r and v show the error text in buildViewVectors.
     */
    public void set_cRecordType(char c) {

        m_cRecordType = c;
    }

    public void set_bIsDisplayableSavedQuery(boolean b) {

        m_bIsDisplayableSavedQuery = b;
    }

    /**
     * Expects a QUERY_* value. QUERY_PERIODIC stops buildViewVectors before any orders rows.
     */
    public void set_eQueryType(int i) {

        m_eQueryType = i;
    }

    public void set_eTimeResolution(int i) {
        m_eTimeResolution = i;
    }

    public void set_iPeriodicStartYear(int i) {
        m_iPeriodicStartYear = i;
    }

    public void set_sPeriodicStartQuarter(String s) {
        m_sPeriodicStartQuarter = s;
    }

    public void set_sDatePeriodicStartMonth(String s) {
        m_sDatePeriodicStartMonth = s;
    }

    public void set_sDatePeriodicStartDay(String s) {
        m_sDatePeriodicStartDay = s;
    }

    public void set_bPeriodicUseFiscalYr(boolean b) {
        m_bPeriodicUseFiscalYr = b;
    }

    public void set_iNumberOfPeriods(int i) {
        m_iNumberOfPeriods = i;
    }

    public void set_bSplitByCopies(boolean b) {
        this.m_bSplitByCopies = b;
    }

    public void set_bSplitMultiFields(boolean b) {

        this.m_bSplitMultiFields = b;
    }

    public void set_eYearType(int i) {
        this.m_eYearType = i;
    }

    public void set_iYear1(int i) {
        this.m_iYear1 = i;
    }

    public void set_iYear2a(int i) {
        this.m_iYear2a = i;
    }

    public void set_iYear2b(int i) {
        this.m_iYear2b = i;
    }

    /**
     * Turning this off makes isTwoPeriodQuery return false and reduces the orders time rows to a
     * single No.
     */
    public void set_bLimitByTime(boolean b) {
        this.m_bLimitByTime = b;
    }

    public void set_ePeriodicTimeUnit(int i) {
        m_ePeriodicTimeUnit = i;
    }

    /**
     * Values 0 to 3 are displayed by buildViewVectors; any other value shows an invalid range
     * type.
     */
    public void set_eRangeType(int i) {
        this.m_eRangeType = i;
    }

    public void set_eEndCase(int i) {
        this.m_eEndCase = i;
    }

    public void set_eMonthType(int i) {
        this.m_eMonthType = i;
    }

    public void set_eDayRangeType(int i) {
        this.m_eDayRangeType = i;
    }

    public void set_sDateMonth1(String s) {
        this.m_sDateMonth1 = s;
    }

    public void set_sDateMonth2a(String s) {
        this.m_sDateMonth2a = s;
    }

    public void set_sDateMonth2b(String s) {
        this.m_sDateMonth2b = s;
    }

    public void set_sDateDay1Start(String s) {
        this.m_sDateDay1Start = s;
    }

    public void set_sDateDay1End(String s) {
        this.m_sDateDay1End = s;
    }

    public void set_sDateDay2aStart(String s) {
        this.m_sDateDay2aStart = s;
    }

    public void set_sDateDay2aEnd(String s) {
        this.m_sDateDay2aEnd = s;
    }

    public void set_sDateDay2bStart(String s) {
        this.m_sDateDay2bStart = s;
    }

    public void set_sDateDay2bEnd(String s) {
        this.m_sDateDay2bEnd = s;
    }

    public void set_eQuarterType(int i) {
        this.m_eQuarterType = i;
    }

    public void set_sQuarter1(String s) {
        this.m_sQuarter1 = s;
    }

    public void set_sQuarter2a(String s) {
        this.m_sQuarter2a = s;
    }

    public void set_sQuarter2b(String s) {
        this.m_sQuarter2b = s;
    }

    public void set_bFieldUseFiscalYear(boolean b) {
        this.m_bFieldUseFiscalYear = b;
    } //end of method set_bFieldUseFiscalYear

    public void set_iPeriodicDateFld(int i) {
        this.m_iPeriodicDateFld = i;
    } //end of method set_iPeriodicDateFld

    public void set_eXTabType(int i) {
        this.m_eXTabType = i;
    } //end of method set_eXTabType

    /**
     * For a horizontal scat axis this is a 1-based index into StatScat's list; otherwise it is a
     * fixflds field number.
     */
    public void set_iXTabXField(int i) {
        this.m_iXTabXField = i;
    } //end of method set_iXTabXField

    /**
     * Follows the same rule as the X field, with XTAB_VERT_SCAT selecting the scat list.
     */
    public void set_iXTabYField(int i) {
        this.m_iXTabYField = i;
    } //end of method set_iXTabYField

    public void set_bBaseOnPaidDates(boolean b) {
        this.m_bBaseOnPaidDates = b;
    }

    public void set_bFastAccumulation(boolean b) {
        this.m_bFastAccumulation = b;
    }

    public void set_eCallNoPriority(int i) {
        this.m_eCallNoPriority = i;
    }

    public void set_iAcctUnit(int i) {
        this.m_iAcctUnit = i;
    }

    public void set_sDbName(String s) {
        this.m_sDbName = s;
    }

    /**
     * Shown by buildViewVectors in place of m_sRange when m_eRangeType is 1.
     */
    public void set_sReviewFileName(String s) {
        this.m_sReviewFileName = s;
    }

}
