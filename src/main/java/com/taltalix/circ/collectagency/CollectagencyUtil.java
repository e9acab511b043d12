/*
 * Builds and runs SQL against the collection agency database, always joining the patron table
 * (alias p) to colagencypatron (alias colp) on iPatronNum. There are two report kinds, new and
 * update, and each has a count method and a paged fetch method. Within each kind, both methods
 * share one WHERE builder, which chains AND criteria taken from a ColagencyRecord. The new report
 * filters on status 1, minimum owed, home libraries, first-fine time and patron types; the update
 * report filters on status 2 or 4, home libraries and patron types. SQL errors are printed, and
 * the method then returns 0, an empty list, or whatever rows were already read.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.EOFactory;
import com.taltalix.MySQLConnect;
import com.taltalix.MySQLUtil;
import com.taltalix.connect.envvariables;
import com.taltalix.datefield;
import com.taltalix.mobilecollection.MobileCollectionUtil;
import com.taltalix.util.IntegerRange;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CollectagencyUtil extends MySQLUtil
{
    /**
     * Table aliases; the DOT forms prefix column names so the two joined tables can share column
     * names such as iPatronNum.
     */
    private static final String PATRON_ID = "p";
    private static final String PATRON_IDDOT = PATRON_ID + ".";


    private static final String COLAGENCYPATRON_ID = "colp";
    private static final String COLAGENCYPATRON_IDDOT = COLAGENCYPATRON_ID + ".";


    /**
     * Lazily cached date format, fetched once on the first getIIIDateFmt call and reused after
     * that.
     */
    private static String m_sIIIDateFormat = null;

    private static final String COLAGENCY_DB_NAME = "collectionagency";
    private static final MySQLConnect.ConnectionParam CONNECTION_PARAM =
        new MySQLConnect.ConnectionParam(COLAGENCY_DB_NAME, true);


    /**
     * True when the system_style setting is missing or equals the default value passed as the
     * fallback.
     */
    public static boolean useDataservice(){
        return EOFactory.getEOString("system_style", "sierra").equals("sierra");
    }

    public static String getIIIDateFmt()
    {

        if ( m_sIIIDateFormat == null )
        {
            envvariables envvar = new envvariables();
            m_sIIIDateFormat = envvar.getDateFmt();
        }
        return m_sIIIDateFormat;
    }









    /**
     * Selects only patron columns, so each row builds a single PatronSQLRec. A negative startIndex
     * leaves out LIMIT and returns every match; for example, a startIndex of 20 with numRows of 10
     * returns the 21st to 30th rows.
     */
    private static String getNewReportSQL(ColagencyRecord setting, int startIndex, int numRows, String orderByColumn, boolean ascending)
    {
        StringBuffer sqlBuf = new StringBuffer(1024);

        String colagencypatronID = COLAGENCYPATRON_ID;

        // select the needed records
        sqlBuf.append("select ").append(PATRON_IDDOT).append("* FROM ");
        sqlBuf.append("patron").append(" ").append(PATRON_ID).append(", ");
        sqlBuf.append("colagencypatron").append(" ").append(colagencypatronID);

        sqlBuf.append( getNewReportSQLWhere(setting) );

        if(orderByColumn!=null){
            sqlBuf.append(" ORDER BY " + orderByColumn );
            if (!ascending)
                sqlBuf.append(" DESC");
        }

        if ( startIndex >= 0 )  //the beginning index should be a valild non-negative number
        {
            sqlBuf.append(" LIMIT " + startIndex + ", " + numRows);
        }



        return sqlBuf.toString();
    }




    /**
     * Counts rows using the same WHERE clause as getNewReport, so the count matches the pages. A
     * failed query, an empty result or an unreadable count all return 0, the same as no matches.
     */
    public static int getNewReportSize(ColagencyRecord setting)
    {
        StringBuffer sqlBuf = new StringBuffer(1024);

        sqlBuf.append("select COUNT(").append(PATRON_IDDOT).append("iPatronNum").append(") FROM ");
        sqlBuf.append("patron").append(" ").append(PATRON_ID).append(", ");
        sqlBuf.append("colagencypatron").append(" ").append(COLAGENCYPATRON_ID);

        sqlBuf.append( getNewReportSQLWhere(setting) );

        ResultSet rSet = null;

        try
        {
            rSet = doQuery(CONNECTION_PARAM,sqlBuf.toString());
        }catch(SQLException e)
        {
            e.printStackTrace(System.err);
        }

        if(rSet == null) return 0;

        try
        {
            if(!rSet.first()) return 0;
            return rSet.getInt(1);
        }catch(SQLException E)
        {
            System.out.println("getNewReportSize:  can't get count");
            E.printStackTrace();
            return 0;
        }
    }




    /**
     * The join condition comes first. Every criterion after it begins with AND, so each helper is
     * called with addAnd true.
     */
    private static String getNewReportSQLWhere(ColagencyRecord setting)
    {
        StringBuffer sqlBuf = new StringBuffer(1024);

        sqlBuf.append( " where " ).append(PATRON_IDDOT).append("iPatronNum").append(" = ");
        sqlBuf.append( COLAGENCYPATRON_IDDOT ).append("iPatronNum");

        addColagencyStatusSQLCriteria( sqlBuf, true, 1 );  //only patrons with collection status 1
        addAmtOwedSQLCriteria( sqlBuf, setting, true ); //add min amount owed
        addHomeLibsSQLCriteria( sqlBuf, setting, true );
        addFineAssesedSQLCriteria( sqlBuf, setting, true );
        addPTypesSQLCriteria( sqlBuf, setting, true );

        return sqlBuf.toString();
    }




    private static void addColagencyStatusSQLCriteria(StringBuffer sqlBuf, boolean addAnd, int status)
    {
        if ( addAnd ) sqlBuf.append(" AND ");
        sqlBuf.append(COLAGENCYPATRON_IDDOT).append("iStatus").append(" = ").
        append( status );
    }



    /**
     * Wraps the two status tests in parentheses so the OR does not bind across the surrounding AND
     * chain.
     */
    private static void addColagencyStatusSQLCriteria(StringBuffer sqlBuf, boolean addAnd, int status1, int status2)
    {
        if ( addAnd ) sqlBuf.append(" AND ");
        sqlBuf.append(" (");
        sqlBuf.append(COLAGENCYPATRON_IDDOT).append("iStatus").append(" = ").
        append( status1 ).append( " OR " );

        sqlBuf.append(COLAGENCYPATRON_IDDOT).append("iStatus").append(" = ").
        append( status2 ).append( ")" );

    }



    /**
     * The comparison is strict: with a minimum of 500, a patron owing exactly 500 is excluded.
     * Both values are in whatever units getMinOwed and iTotalAmountOwed share.
     */
    private static void addAmtOwedSQLCriteria(StringBuffer sqlBuf, ColagencyRecord setting, boolean addAnd)
    {
        long amoundOwed = setting.getMinOwed();

        if ( addAnd ) sqlBuf.append(" AND ");

        sqlBuf.append(" ").append(PATRON_IDDOT).append("iTotalAmountOwed").append(" > ");
        sqlBuf.append( amoundOwed );
    }

    /**
     * Adds nothing when the range is null, is empty or generates no SQL. Otherwise the generated
     * text is wrapped in parentheses so any OR inside it stays grouped.
     */
    private static void addPTypesSQLCriteria(StringBuffer sqlBuf, ColagencyRecord setting, boolean addAnd)
    {
        IntegerRange ir = setting.getPtypesRanges();

        if(ir != null && !ir.isRangeEmpty()){
            String ptypesSQL = ir.generateSQLStatement(PATRON_IDDOT+"iPatronType");
            if(!ptypesSQL.equals("")){
                if(addAnd) sqlBuf.append(" AND ");
                sqlBuf.append(" (").append(ptypesSQL).append(")");
            }
        }
    }


    /**
     * The codes are joined into one double-quoted comma list, such as "MAIN,EAST". FIND_IN_SET
     * then matches a patron whose home library is one of the listed codes, and the LENGTH test
     * excludes patrons with no home library.
     */
    private static void addHomeLibsSQLCriteria(StringBuffer queryBuffer, ColagencyRecord setting, boolean addAnd)
    {
        List escapedLibs = new ArrayList();
        for ( Object lib : setting.getHomeLibraryList() )
        {
            // escape quotes so library codes cannot break out of the SQL string literal
            escapedLibs.add( String.valueOf(lib).replace("\\", "\\\\").replace("\"", "\\\"") );
        }
        String homeLibList = CollectagencyUtil.listToString( escapedLibs,",", true );
        // An empty list yields only the two quote characters, so no criterion is added and every
        // home library matches.
        if ( !homeLibList.equals("\"\"") )
        {
            if ( addAnd ) queryBuffer.append(" AND ");
            queryBuffer.append( "LENGTH(" ).append(PATRON_IDDOT).append("sPatronHomeLib").append(")>0 AND ");
            queryBuffer.append(" FIND_IN_SET(").append(PATRON_IDDOT).append("sPatronHomeLib").append(", ");
            queryBuffer.append( homeLibList ).append( ") > 0 " );
        }
    }



    /**
     * Keeps patrons whose first fine time plus the grace period falls strictly between the
     * setting's start and end timestamps, in seconds. For example, a grace period of 3 days adds
     * 259200 seconds to firstFineAssessedTime before both comparisons.
     */
    private static void addFineAssesedSQLCriteria(StringBuffer sqlBuf, ColagencyRecord setting, boolean addAnd)
    {
        long firstFineTime = setting.getActualStartDateUnixTimeStamp();
        long lastFineTime = setting.getActualEndDateUnixTimeStamp();

        int gracePeriod = setting.getGracePeriod();
        //amount of seconds in the grace period
        long gracePeriodInSeconds = gracePeriod*3600*24;
        if ( addAnd ) sqlBuf.append(" AND ");
        sqlBuf.append( " (" ).append(PATRON_IDDOT).append("firstFineAssessedTime").
        append("+").append(gracePeriodInSeconds).append(")"). append(" > ").append( firstFineTime ).append(
        " AND (" );  //gracePeriod

        sqlBuf.append(PATRON_IDDOT).append("firstFineAssessedTime").
        append("+").append(gracePeriodInSeconds).append(")"). append(" < ").append( lastFineTime );  //gracePeriod
    }



    /**
     * Joins the items with delim and optionally wraps the whole result in one pair of double
     * quotes, not each item. The loop appends all but the last item with a delimiter, and the last
     * is then appended alone. For example, [A, B, C] with a comma and quote true gives "A,B,C",
     * while an empty list gives just the quotes, or an empty string when quote is false.
     */
    public static String listToString(List list,String delim,boolean quote)
    {
        StringBuffer buffer = new StringBuffer(200);
        int i=0;
        if(quote) buffer.append("\"");
        for(i=0;i<list.size()-1;i++)
        {
            buffer.append(list.get(i)).append(delim);
        }
        if(list.size() > 0 )
        {
            buffer.append(list.get(i));
        }
        if(quote) buffer.append("\"");
        return buffer.toString();
    }



    /**
     * numRows is used as the initial list capacity, so it must not be negative. Rows are read from
     * the first one onward; if an SQLException occurs partway through, the list holds the rows
     * read before it.
     */
    public static List getNewReport(ColagencyRecord setting, int start, int numRows, String orderByColumn, boolean ascending)
    {
        List list = new ArrayList(numRows);

        ResultSet rSet = null;
        try
        {
            rSet = doQuery(CONNECTION_PARAM,getNewReportSQL(setting,start,numRows,orderByColumn,ascending));
        }catch(SQLException e)
        {
            e.printStackTrace(System.err);
        }

        if(rSet == null) return list;
        try
        {
            if(!rSet.first()) return list;
            do
            {
                PatronSQLRec patronSQLRec = new  PatronSQLRec(rSet);
                list.add(patronSQLRec);
            }while(rSet.next() == true);

        }catch(SQLException e)
        {
            e.printStackTrace(System.err);
        }

        return list;
    }



    /**
     * Uses the update WHERE clause, and returns 0 on the same failures as getNewReportSize.
     */
    public static int getUpdateReportSize(ColagencyRecord setting)
    {
        StringBuffer sqlBuf = new StringBuffer(1024);

        sqlBuf.append("select COUNT(").append(PATRON_IDDOT).append("iPatronNum").append(") FROM ");
        sqlBuf.append("patron").append(" ").append(PATRON_ID).append(", ");
        sqlBuf.append("colagencypatron").append(" ").append(COLAGENCYPATRON_ID);

        sqlBuf.append(getUpdateReportSQLWhere(setting));

        ResultSet rSet = null;

        try
        {
            rSet = doQuery(CONNECTION_PARAM,sqlBuf.toString());
        }catch(SQLException e)
        {
            e.printStackTrace(System.err);
        }

        if(rSet == null) return 0;

        try
        {
            if(!rSet.first()) return 0;
            return rSet.getInt(1);
        }catch(SQLException E)
        {
            System.out.println("getNewReportSize:  can't get count");
            E.printStackTrace();
            return 0;
        }
    }



    /**
     * Each list element is an Object array of two: the PatronSQLRec and the
     * CollectagencyPatronSQLRec, both built from the same row.
     */
    public static List getUpdateReport(ColagencyRecord setting, int start, int numRows, String orderByColumn, boolean ascending)
    {
        List list = new ArrayList(numRows);

        ResultSet rSet = null;
        try
        {
            rSet = doQuery(CONNECTION_PARAM,getUpdateReportSQL(setting,start,numRows,orderByColumn,ascending));
        }catch(SQLException e)
        {
            e.printStackTrace(System.err);
        }

        if(rSet == null) return list;
        try
        {
            if(!rSet.first()) return list;
            do
            {
                PatronSQLRec patronSQLRec = new  PatronSQLRec(rSet);
                CollectagencyPatronSQLRec coalgencyPatronSQLRec = new CollectagencyPatronSQLRec(rSet);

                Object [] array = new Object[2];
                array[0] = patronSQLRec;
                array[1] = coalgencyPatronSQLRec;

                list.add(array);
            }while(rSet.next() == true);

        }catch(SQLException e)
        {
            e.printStackTrace(System.err);
        }

        return list;
    }


    /**
     * Takes seconds since the epoch; any negative value gives an empty string. For example, 1000
     * seconds becomes a Date of 1,000,000 milliseconds before formatting.
     */
    public static String getFmtDateString(long unixTimeStamp)
    {
        if ( unixTimeStamp < 0 )
            return "";

        Calendar calendar = Calendar.getInstance();

        //the unix time stamp is based on seconds, not milliseconds
        calendar.setTime( new Date(1000*unixTimeStamp) );
        calendar.set( Calendar.MILLISECOND, 0 );

        return datefield.calendarToFmtString( calendar );
    }




    /**
     * Selects both p.* and colp.* so that getUpdateReport can build both record types from each
     * row. Ordering and LIMIT follow the same rules as the new report.
     */
    private static String getUpdateReportSQL(ColagencyRecord setting, int startIndex, int numRows, String orderByColumn, boolean ascending)
    {
        StringBuffer sqlBuf = new StringBuffer(1024);

        sqlBuf.append("select ").append(PATRON_IDDOT).append("*, ").append(COLAGENCYPATRON_IDDOT).append("* FROM ");
        sqlBuf.append("patron").append(" ").append(PATRON_ID).append(", ");
        sqlBuf.append("colagencypatron").append(" ").append(COLAGENCYPATRON_ID);

        sqlBuf.append( getUpdateReportSQLWhere(setting) );

        if(orderByColumn!=null){
            sqlBuf.append(" ORDER BY " + orderByColumn );
            if (!ascending)
                sqlBuf.append(" DESC");
        }

        if ( startIndex >= 0 )  //the beginning index should be a valild non-negative number
        {
            sqlBuf.append(" LIMIT " + startIndex + ", " + numRows);
        }



        return sqlBuf.toString();
    }





    /**
     * Unlike the new report, this one has no amount or fine-time filters; only status 2 or 4, home
     * libraries and patron types apply.
     */
    private static String getUpdateReportSQLWhere(ColagencyRecord setting)
    {
        StringBuffer sqlBuf = new StringBuffer(1024);

        sqlBuf.append( " where " ).append(PATRON_IDDOT).append("iPatronNum").append(" = ");
        sqlBuf.append( COLAGENCYPATRON_IDDOT ).append("iPatronNum");

        addColagencyStatusSQLCriteria( sqlBuf, true, 2, 4 );
        addHomeLibsSQLCriteria( sqlBuf, setting, true );
        addPTypesSQLCriteria( sqlBuf, setting, true );


        return sqlBuf.toString();
    }


    /**
     * Returns false for OK and shows nothing. Any other status is shown as an error dialog on
     * parent, and the method returns true so callers can stop.
     */
    public static boolean checkAndShowError(Component parent,CollectagencyProtocol.Status status)
    {
        if ( status == CollectagencyProtocol.Status.OK )
            return false;

        MobileCollectionUtil.showError(parent,status.toString() );
        return true;
    }



    public static void main( String args[] )
    {
    }



}
