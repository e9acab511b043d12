/*
 * Backs a table of displayable saved statistics queries, loaded lazily from the SAVED_QUERY table.
 * buildDataModel sizes the table with null placeholders from a COUNT query, then starts background
 * loading. Row ranges are fetched through createData and getDataFromServer, and
 * doEndOfLoadingActivities reports completion. Each loaded row holds a StatSavedQuery, which
 * getFieldDataFromObject, getColumnName and compare turn into five display columns. The model also
 * relays numbered StatEvents to registered StatEventListeners for list changes, load progress and
 * connection failures, and checks saved-query and results-file counts against configured maxima
 * before additions.
 */
package com.taltalix.statistics;

import com.taltalix.BasicCachedTableModel;
import com.taltalix.EOFactory;
import com.taltalix.datefield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.security.MagicInitials;
import com.taltalix.user;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class StatTopModel
    extends BasicCachedTableModel 
{
    /**
     * Holds the StatEventListener registrations; fireStat walks it to deliver every StatEvent this
     * model raises.
     */
    protected EventListenerList m_ListenerList = new EventListenerList();
    
    /**
     * Cached text of the configured maxima, read once from EOFactory by getMaxResultFiles and
     * getMaxSavedQueries and parsed again on each call; null means the setting has not been read
     * yet.
     */
    private String m_sMilstatMaxResultf = null;     //Will be set first time
    private String m_sMilstatMaxSavedQ = null;      //  referenced.
        
    /**
     * Column indices of the saved-query table, shared by getColumnName, getColumnClass,
     * getColumnWeight, getFieldDataFromObject and compare; SAVED_QUERY_MAX_COLS is the column
     * count, not an index.
     */
    public  final static int SAVED_QUERY_NAME = 0;
    public  final static int SAVED_QUERY_LOGIN = 1;
    public  final static int SAVED_QUERY_CREATED = 2;
    public  final static int SAVED_QUERY_LAST_RUN = 3;
    public  final static int SAVED_QUERY_ID_SAVEQ = 4;
    public  final static int SAVED_QUERY_MAX_COLS = 5;

//------------------------------------------------------Variables set by Model
    private int m_idSavedQuery;
    /**
     * This flag, m_idSavedQuery above and m_iSelectRFOnEntry are only stored and returned by their
     * plain accessors; no logic in this class reads them.
     */
    private boolean m_bUseQueryInModel;
    private int m_iSelectRFOnEntry;
    
    /**
     * The three result-file slots are independent references set through their own accessors;
     * nothing here copies one into another.
     */
    public  StatResultFile  m_StatResultFile;   //This is the current one.
    private StatResultFile  m_StatResultFileForView;
    public  StatResultFile  m_NewStatResultFile;

//------------------------------------------------------Query and field types
    public final static int QUERY_FLD_STAT     = 1;
    public final static int QUERY_PERIODIC     = 2;
    public final static int QUERY_CROSSTAB     = 3;

    public final static int FIX_FLD_ORDER      = 1;
    public final static int FIX_FLD_BIB        = 2;
    public final static int FIX_FLD_CHECKIN    = 3;
    public final static int FIX_FLD_AUTHORITY  = 4;
    public final static int FIX_FLD_ITEM       = 5;
    public final static int FIX_FLD_COURSE     = 6;
    public final static int FIX_FLD_PATRON     = 7;
    public final static int FIX_FLD_VENDOR     = 8;
    
    /**
     * True and false pairs named for readability at call sites: USE_QUERY_IN_MODEL versus
     * NEW_QUERY, and BLD_EMPTY_TABLE versus BLD_TABLE_FROM_SQL.
     */
    public final static boolean USE_QUERY_IN_MODEL = true;
    public final static boolean NEW_QUERY             = false;
    public final static boolean BLD_EMPTY_TABLE       = true;
    public final static boolean BLD_TABLE_FROM_SQL    = false;
    
    public final static String QUARTER_TOKEN    = "Q";
   
//------------------------------------------------------Instance
    private static StatTopModel m_instance;
    /**
     * Gates the row loop in getDataFromServer; while false, each fetch stops after the first row
     * of its range.
     */
    private boolean m_bThisModeIsDisplayed;
    static final long serialVersionUID = 0;
    /**
     * Cached count of results files; -1 means not counted yet, so getNumberOfResultFiles queries
     * SQL on its next call.
     */
    private int m_iNumberOfRFiles = -1;
    /**
     * Cleared by buildDataModel and set by the first doEndOfLoadingActivities; while it is false,
     * each getDataFromServer fires event 14.
     */
    private boolean m_bDoneEndOfLoading = false;
    
    /**
     * Must be true before buildDataModel loads anything; it is set only through set_bAuth19.
     */
    private boolean m_bAuth19;
//------------------------------------------------------Class functions
    public static milstring m_String = milstring.getInstance();
    
//......................................................Constructor.......................
    public StatTopModel() 
    {
        super( false );
        // Each construction replaces the shared instance, so getInstance returns the most recently
        // built model.
        m_instance = this;
        // Loads nothing unless m_bAuth19 is already true at this point, so after
        // set_bAuth19(true), buildDataModel has to run again for rows to appear.
        buildDataModel();
    }//Constructor......................................................................

//......................................................getInstance......................
    public static StatTopModel getInstance()
    {
        // With no model built yet, this prints a console message and still returns null, so
        // callers get null rather than an exception.
        if( m_instance == null )
            System.out.println( "StatTopModel, instance referenced before initialization" );
        return m_instance;
    }
    
    /**
     * Last count stored by getCountFromServer or setQueriesCount; doEndOfLoadingActivities prints
     * it in its timing message.
     */
    private int m_iSavedQueries = 0;
    protected void setQueriesCount(int count) {
        m_iSavedQueries = count;
    }
    
//......................................................BuildList........................
    public void buildDataModel()  
    {
        if( !m_bAuth19 )    //Without authorization 19 no query is done.
            return;
   
        int iCount;
        // Clearing the flag makes each fetch fire event 14 again, and lets the next
        // doEndOfLoadingActivities log its timing and fire event 13.
        m_bDoneEndOfLoading = false;
        iCount = getCountFromServer();
        System.out.println( "Statistics: Loading " + iCount + " Saved Queries from SQL");
        m_lStartTime = System.currentTimeMillis();
        // One null placeholder per expected row, so a count of 3 gives [null, null, null];
        // getFieldDataFromObject shows such rows as waiting until background loading replaces
        // them.
        Vector v = new Vector(iCount);
        for (int i = 0; i < iCount; i++)
            v.add(null);
        setDataVector(v);
        // From here, row ranges arrive through createData and getDataFromServer, and completion is
        // reported in doEndOfLoadingActivities.
        enableBackgroundLoading(true);
        startBackgroundLoading();
    }//BuildList........................................................................

//......................................................getNumberOfSavedQueries..........
    public int getNumberOfSavedQueries()
    {
        // Runs a fresh COUNT query on every call, with no caching, and updates m_iSavedQueries as
        // a side effect.
        return getCountFromServer();
    }//getNumberOfSavedQueries..........................................................
//......................................................deleteSavedQuery.................
    public void deleteSavedQuery( int iRow )
    {
        // The row must already hold a loaded StatSavedQuery. The table row is removed only when
        // the database delete reports success, and no StatEvent is fired here.
        StatSavedQuery oSSQ = (StatSavedQuery)getDataAtRow( iRow );
        if( oSSQ.deleteThisSavedQuery() )
            deleteRow( iRow );
    }//deleteSavedQuery................................................................

//......................................................addSavedQuery....................
    public void addSavedQuery( StatSavedQuery statSavedQuery )
    {
        // Appends in memory only, with no SQL write here; listeners then get event 13 so the query
        // list can refresh.
        addRowToEnd( statSavedQuery );
        fireQueryListModelChanged();
    }//addSavedQuery...................................................................

//......................................................copySavedQuery..................
    public int copySavedQuery( int iRow, boolean bAppendCopyString )
    {
        StatSavedQuery oSSQ = (StatSavedQuery)getDataAtRow( iRow );
        // doCopy builds the copy, passing bAppendCopyString through; the new id is read after the
        // row is appended and returned to the caller.
        StatSavedQuery oSSQNew = oSSQ.doCopy( bAppendCopyString );
        addRowToEnd( oSSQNew );
        int idNew = oSSQNew.get_idSavedQuery();
        fireQueryListModelChanged();
        return idNew;
    }//copySavedQuery..................................................................
    
//......................................................renameSavedQuery.................
    public void renameSavedQuery( int iRow, String sNewName )
    {
        StatSavedQuery oSSQ = (StatSavedQuery)getDataAtRow( iRow );
        // Changes the row object in place and writes it straight to SQL; unlike add and copy, no
        // list-changed event is fired.
        oSSQ.set_sSavedQueryName( sNewName );
        oSSQ.writeToSQL();
    }//renameSavedQuery................................................................
    
//......................................................set_StatResultFile...............
    public void set_StatResultFile( StatResultFile oSRF )
    {
        m_StatResultFile = oSRF;
    }//set_StatResultFile..............................................................
    
//......................................................get_StatResultFile...............
    public StatResultFile get_StatResultFile()
    {
        return m_StatResultFile;
    }//get_StatResultFile..............................................................
    
//......................................................set_NewStatResultFile...........
    public void set_NewStatResultFile( StatResultFile oSRF )
    {
        m_NewStatResultFile = oSRF;
    }//set_NewStatResultFile...........................................................

//......................................................get_NewStatResultFile...............
    public StatResultFile get_NewStatResultFile(  )
    {
        return m_NewStatResultFile;
    }//get_NewStatResultFile..........................................................

//......................................................fireQueryListModelChanged........
    public void fireQueryListModelChanged()
    {
        // Event 13 is the query-list-changed signal, also raised by add, copy,
        // writeExistingSavedQuery and the first end of loading.
        fireStat( new StatEvent( this, 13 ));
    }//fireQueryListModelChanged.......................................................
    
//......................................................fireRequestFileTabChange........
    public void fireRequestFileTabChange( int iStatEvent )
    {
        // The caller supplies the event id; fireRequestTopCardChange routes through here
        // unchanged.
        fireStat( new StatEvent( this, iStatEvent ));
    }//fireRequestFileTabChange........................................................

//......................................................fireRequestTopCardChange........
    public void fireRequestTopCardChange( int iStatEvent )
    {
        fireRequestFileTabChange( iStatEvent );
    }//fireRequestTopCardChange........................................................

//......................................................fireIconChangeNeeded.............
    public void fireIconChangeNeeded( int iIconCode )
    {
//---------------------------------Force out of Model, to Controller's GUI.
        StatEvent event = new StatEvent( this, 60, new Integer( iIconCode ));
        // Event 60 carries the icon code boxed as an Integer inside the event.
        fireStat( event );
    }//fireIconChangeNeeded............................................................

//......................................................fire...FieldTypeChanged..........
    public void fireFieldTypeChanged()
    {
        fireStat( new StatEvent( this, 31 ));
    }//fire...FieldTypeChanged.........................................................

//......................................................fire...QueryTypeChanged..........
    public void fireQueryTypeChanged()
    {
        fireStat( new StatEvent( this, 30 ));
    }//fire...QueryTypeChanged.........................................................

//......................................................addStatEventListener.............
    public void addStatEventListener(StatEventListener listener)   //see Stat Event.
    {
        // Listeners are keyed by StatEventListener.class, the same key fireStat matches on when
        // delivering.
        m_ListenerList.add( StatEventListener.class, listener );
    }//addStatEventListener............................................................

//......................................................removeStatEventListener..........
    public void removeStatEventListener(StatEventListener listener)   //see Stat Event.
    {
        m_ListenerList.remove( StatEventListener.class, listener );
    }//removeStatEventListener.........................................................

//......................................................fireStat.........................
    protected void fireStat( StatEvent statEvent )
    {
        // The array alternates key and listener, for example [StatEventListener.class, a,
        // StatEventListener.class, b]. Starting at length - 2 and stepping by 2 visits each pair
        // from the end, so b hears the event before a.
        Object[] listeners = m_ListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == StatEventListener.class)
            {
            StatEventListener theListener = (StatEventListener)listeners[i + 1];   //see Stat Event
            theListener.StatAction( statEvent );    //see Stat Event
            }
        }
    }//fireStat........................................................................

    @SuppressWarnings("unchecked")
    @Override
    public Vector createData(int startTable, int endExclusiveTable, String timeStamp) {
        // Base-class hook for the rows from startTable up to but not including endExclusiveTable;
        // it fetches straight from SQL, and timeStamp plays no part.
        return getDataFromServer(startTable, endExclusiveTable, timeStamp);
    }

    @SuppressWarnings("unchecked")
    public Vector getDataFromServer(int startTable, int endExclusiveTable, String timeStamp) {
        
        // Whatever this method returns, including this empty vector on failure, becomes the batch
        // for the requested range.
        Vector vRet = new Vector();

        ResultSet rSet = null;
        Statement stmt = null;
        Connection conMySQL = StatDatabase.getInstance().getConnection();
        
        // Event 14 is raised on every fetch until loading has finished once.
        if (!m_bDoneEndOfLoading)
            fireStat( new StatEvent( this, 14 ));

        // Without a connection, the connection test runs and may fire event 24, and an empty batch
        // is returned.
        if( conMySQL == null )
        {
            System.out.println("Null conMysql received in StatTopPanel.getDataFromServer()");
            dbConnectionError();
            return vRet;
        }
        
        // MySQL's limit takes an offset and a row count, so startTable 100 with endExclusiveTable
        // 150 reads "limit 100,50". Ordering by idSavedQuery keeps ranges consistent between
        // fetches, and the displayable filter matches the COUNT in getCountFromServer.
        String sSQL = "select * from SAVED_QUERY where bIsDisplayableSavedQuery='1' order by idSavedQuery limit " + startTable + "," + (endExclusiveTable - startTable);

        try
        {
            stmt = conMySQL.createStatement();
            stmt.executeQuery( sSQL );
            rSet = stmt.getResultSet();
            // An empty range returns the empty vector; the finally block still closes the result
            // set and statement.
            if( !rSet.first() )
                return vRet;
            // The loop continues only while m_bThisModeIsDisplayed is true, so with the mode
            // hidden, a fetch returns at most the first row of its range.
            do
            {
                int idSavedQuery = rSet.getInt( "idSavedQuery" );
                // Each saved query is built from its id alone, with true passed on to
                // StatSavedQuery.
                StatSavedQuery oSSQ = new StatSavedQuery( idSavedQuery, true );
                if( oSSQ != null )
                    vRet.add( oSSQ );
                
            } while( rSet.next() && m_bThisModeIsDisplayed );
            return vRet;
        } catch( SQLException E )
        {
            // dbConnectionError returns true when the connection test fails, after firing its
            // event, and then the exception is not logged here. When the test passes the
            // exception is logged.
            if( getInstance().dbConnectionError() )
                return vRet;
            // When the connection test passes, the exception is logged and rows added before it
            // are still returned in vRet.
            StatDatabase.getInstance().logSQLException( "StatTopModel, getSavedQueryList: " + sSQL, E );
        }
   
        finally
        {
            //Clean up
      
            try
            {
                if (rSet != null)
                    rSet.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try
            {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } 
        
        return vRet;
    }//getDataFromServer..............................................................
    
    @Override
    public void doEndOfLoadingActivities() {
        
        // Repeat calls fire only event 15; the timing log and event 13 happen once per
        // buildDataModel.
        if (m_bDoneEndOfLoading) {      //Notify any interested parties
            fireStat( new StatEvent( this, 15 ));
            return;
        }
        
        m_bDoneEndOfLoading = true;
        
        // The division is done on long milliseconds, so the fraction is dropped before the Float
        // is made: 2500 ms gives 2 and prints "2.0".
        Float f = new Float((System.currentTimeMillis() - m_lStartTime)/1000);
        System.out.println("Statistics: " + m_iSavedQueries + " Saved Queries retrieved from SQL in" + " " + f.toString() + " seconds.");

        fireQueryListModelChanged();
        fireStat( new StatEvent( this, 15 ));
    }
    
    
    /**
     * Set by buildDataModel just before background loading starts.
     */
    private long m_lStartTime = 0;
    
    private int getNumberOfRFilesFromSQL()
    {
        ResultSet rSet = null;
        Statement stmt = null;
        int iRetVal = -1;
        // Counts results files whose eStatus is not '1'.
        String sSQL = "select idResultsFile from RESULTS_FILE where not ( eStatus = '1' )";
        Connection conMySQL = StatDatabase.getInstance().getConnection();
        // Returning -1 leaves the cache in getNumberOfResultFiles unset, so the next call tries
        // again.
        if( conMySQL == null )
            return iRetVal;

        try
        {
            stmt = conMySQL.createStatement();

            stmt.executeQuery( sSQL );
            rSet = stmt.getResultSet();

            // The count is the number of the last row; an empty result leaves getRow at 0, giving
            // a count of 0.
            rSet.last();
            iRetVal = rSet.getRow();

            return iRetVal;
        }
        catch( SQLException E )
        {
            // Returns -1 when the connection test fails, which leaves the cache in
            // getNumberOfResultFiles unset so the next call queries again.
            if( getInstance().dbConnectionError() )
                return -1;
            StatDatabase.getInstance().logSQLException( "StatTopModel, getNumberOfRFilesFromSQL(): " + sSQL, E );
                return iRetVal;
        }
   
        finally
        {
            //Clean up
            try
            {
                if (rSet != null)
                    rSet.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try
            {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }//getNumberOfRFilesFromSQL.........................................................

//......................................................getMaxResultFiles................
    public int getMaxResultFiles()
    {
        if (m_sMilstatMaxResultf == null) {
            // Read from the EO setting "milstat_max_resultf" with "1000" as the default. The text
            // is parsed on every call, and a non-numeric value makes new Integer throw
            // NumberFormatException.
            m_sMilstatMaxResultf = EOFactory.getEO("milstat_max_resultf", "i", "1000");
        }
        return new Integer( m_sMilstatMaxResultf ).intValue();
    }
//......................................................getMaxSavedQueries................
    public int getMaxSavedQueries()
    {
        if (m_sMilstatMaxSavedQ == null) {
            // Same pattern as getMaxResultFiles, using "milstat_max_savedq" with a default of
            // "500".
            m_sMilstatMaxSavedQ = EOFactory.getEO("milstat_max_savedq", "i", "500");
        }
        return new Integer( m_sMilstatMaxSavedQ ).intValue();
    }
//......................................................okToAddVisSavedQuery.............
    public boolean okToAddVisSavedQuery( boolean bAddReuseMessage )
    {
        String sEndMsg;
        
        // The flag changes only the closing advice in the warning text.
        if( bAddReuseMessage )
            sEndMsg = m_String.getString( "Reuse an existing saved query or delete one first." );
        else
            sEndMsg = m_String.getString( "Delete an existing saved query first." );
        
        int iMax = getMaxSavedQueries();
        // Uses a live server count. With a maximum of 500, 499 existing queries pass because 500
        // is not greater than 500, while 500 existing show the warning dialog and return false.
        if( getNumberOfSavedQueries() + 1 > iMax )
        {
            milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
            mb.addMessage( m_String.getString( "The addition of one more saved query would exceed the maximum quantity" ) + " (" + iMax + ").  " + sEndMsg );
            mb.showDialog( null );
            return false;
        }
        return true;
    }//okToAddVisSavedQuery............................................................

//......................................................okToAddResultFile................
    public boolean okToAddResultFile()
    {
        int iMax = getMaxResultFiles();
        // Uses the cached results-file count, which is refreshed only when negative, so
        // setNumberOfResultFiles has to keep it current after adds and deletes. A failed count of
        // -1 gives 0, which passes any positive maximum.
        if( getNumberOfResultFiles() + 1 > iMax )
        {
            milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
            mb.addMessage( m_String.getString( "The addition of one more results file would exceed the maximum quantity" ) + " (" + iMax + ").  " + m_String.getString( "Delete an existing results file first." ) );
            mb.showDialog( null );
            return false;
        }
        return true;
    }//okToAddResultFile......................................................................

//......................................................get_idSavedQuery...........
    public int get_idSavedQuery()
    {
        return m_idSavedQuery;
    }//get_idSavedQuery..........................................................

//......................................................set_idSavedQuery...........
    public void set_idSavedQuery(int i)
    {
        m_idSavedQuery = i;
    }//set_idSavedQuery..........................................................

//......................................................get_bUseQueryInModel...........
    public boolean get_bUseQueryInModel()
    {
        return m_bUseQueryInModel;
    }//get_bUseQueryInModel..........................................................

//......................................................set_bUseQueryInModel...........
    public void set_bUseQueryInModel(boolean b)
    {
        m_bUseQueryInModel = b;
    }//set_bUseQueryInModel..........................................................

//......................................................set_bThisModeIsDisplayed.......
    public void set_bThisModeIsDisplayed( boolean b )
    {
        m_bThisModeIsDisplayed = b;
    }//set_bThisModeIsDisplayed.......................................................

//......................................................get_iSelectRFOnEntry........
    public int get_iSelectRFOnEntry()
    {
        return m_iSelectRFOnEntry;
    }//get_iSelectRFOnEntry..........................................................

//......................................................set_iSelectRFOnEntry.........
    public void set_iSelectRFOnEntry(int i)
    {
        m_iSelectRFOnEntry = i;
    }//set_iSelectRFOnEntry..........................................................

//......................................................set_bAuth19................
    public void set_bAuth19( boolean b )
    {
        m_bAuth19 = b;
    }//set_bAuth19................................................................
    
//......................................................get_bAuth19................
    public boolean get_bAuth19()
    {
        return m_bAuth19;
    }//get_bAuth19................................................................
    
//......................................................getNumberOfResultFiles...........
    public int getNumberOfResultFiles()
    {
        // Queries SQL only while the cache is negative; a failed query stores -1 again, so the
        // next call retries.
        if (m_iNumberOfRFiles < 0)
            m_iNumberOfRFiles = getNumberOfRFilesFromSQL();
        return m_iNumberOfRFiles;
    }//getNumberOfResultFiles............................................................
//......................................................setNumberOfResultFiles............
    public void setNumberOfResultFiles( int i )
    {
        // Overwrites the cache; a negative value forces a fresh SQL count on the next read.
        m_iNumberOfRFiles = i;
    }//setNumberOfResultFiles...........................................................

//......................................................updateInitials..................
    void updateInitials( StatSavedQuery oSSQ, StatResultFile oSRF )
    {
        user thisUser = user.getCurrentUser();
        // Users for whom isMagicUserForDisplayTest holds sign with user.getMagicInitialsName();
        // others sign with their own initials. Null or empty initials leave both logins unchanged.
        String sInitials = MagicInitials.isMagicUserForDisplayTest(thisUser.getInitials(),thisUser.getPassword()) 
            ? user.getMagicInitialsName() 
            : thisUser.getInitials();
        if( sInitials != null && sInitials.length() > 0 )
        {
            oSSQ.set_sLogin( sInitials );
            oSRF.set_sLogin( sInitials );
        }
    }//updateInitials.................................................................

//......................................................setStatResultFileForView..........
    public void setStatResultFileForView( StatResultFile statResultFile )
    {
        // Kept apart from m_StatResultFile; setting one never changes the other.
        m_StatResultFileForView = statResultFile;
    }//setStatResultFileForView...................................................................

//......................................................getStatResultFileForView...........
    public StatResultFile getStatResultFileForView()
    {
        return m_StatResultFileForView;
    }//getStatResultFileForView...................................................................
    
//......................................................dbConnectionError................
    public boolean dbConnectionError()
    {
        // False means the connection test passed. A failure fires event 24 for the controller and
        // returns true.
        if( StatDatabase.testConnection() )
            return false;
        fireStat( new StatEvent( this, 24 ));
        return true;
    }//dbConnectionError..........................................................

    @Override
    public String getColumnName( int iColIndex )
    {
        // Indices 0 to 3 have their own headers; 4 (SAVED_QUERY_ID_SAVEQ) and any other index fall
        // through to "ID".
        switch( iColIndex )
        {
            case SAVED_QUERY_NAME:
                return m_String.getString( "Saved Query Name" );
            case SAVED_QUERY_LOGIN:
                return m_String.getString( "Login" );
            case SAVED_QUERY_CREATED:
                return m_String.getString( "Created" );
            case SAVED_QUERY_LAST_RUN:
                return m_String.getString( "Last Run" );
            default:
                return m_String.getString( "ID" );
        }
    }//getColumnName..................................................................

    @Override
    public Class getColumnClass( int iColIndex )
    {
        switch( iColIndex )
        {
            case SAVED_QUERY_NAME:
                return String.class;
            case SAVED_QUERY_LOGIN:
                return String.class;
            case SAVED_QUERY_CREATED:
                return datefield.class;
            case SAVED_QUERY_LAST_RUN:
                return datefield.class;
            default:
                return String.class;
        }
    }//getColumnClass..................................................................

    @Override
    public float getColumnWeight(int columnIndex) {
        // The five weights sum to 0.61, with the name column weighted ten times the ID column.
        switch( columnIndex )
        {
            case SAVED_QUERY_NAME:
                return 0.30f;
            case SAVED_QUERY_LOGIN:
                return 0.04f;
            case SAVED_QUERY_CREATED:
                return 0.12f;
            case SAVED_QUERY_LAST_RUN:
                return 0.12f;
            default:
                return 0.03f;
        }
    }//getColumnWeight..................................................................

    @Override
    public int getColumnCount()
    {
        // Five columns, indices 0 to 4.
        return SAVED_QUERY_MAX_COLS;
    }

    // This method returns the count from the database, which might not match the
    // number of rows in the model if it has not yet completed loading from the database
    @Override
    public int getExpectedNumberObjects() {
        return getCountFromServer();
    }

    // Get the count directly from the SQL database
    public int getCountFromServer() {
        
        // Stays 0 on a null connection, an empty result or an SQL error, so buildDataModel then
        // builds an empty table.
        int iCount = 0;

        ResultSet rSet = null;
        Statement stmt = null;
        Connection conMySQL = StatDatabase.getInstance().getConnection();
        if( conMySQL == null )
        {
            System.out.println("Null conMysql received in StatTopModel.getCountFromServer()");
            // This return and the empty-result return leave m_iSavedQueries unchanged; a
            // successful query or an SQL error stores the count, which is 0 after an error.
            return iCount;
        }

        String sSQL = "select COUNT( idSavedQuery )"
                + "from SAVED_QUERY where bIsDisplayableSavedQuery = '1'";
        try {
            stmt = conMySQL.createStatement();
            stmt.executeQuery(sSQL);
            rSet = stmt.getResultSet();

            if (!rSet.first()) {
                return iCount;
            }
            iCount = rSet.getInt(1);
        } catch (SQLException E) {
            // Errors here are logged through getMySQLConnect() and yield 0, with no connection
            // test and no event 24, unlike the fetch methods.
            StatDatabase.getInstance().getMySQLConnect().logSQLException("StatTopModel.getCountFromServer(): " + sSQL, E);
        } finally {
            if (rSet != null) {
                try {
                    rSet.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        m_iSavedQueries = iCount;
        return iCount;
    }

    @Override
    public Object getFieldDataFromObject( Object oRow, int iColumn )
    {
        //Rows not loaded yet hold no saved query.
        if( !( oRow instanceof StatSavedQuery ))
            return m_String.getString( "Waiting for data (" + iColumn + ")" );

        StatSavedQuery oSSQ = (StatSavedQuery)oRow;
        switch( iColumn )
        {
            case SAVED_QUERY_NAME:
                return oSSQ.get_sSavedQueryName();
            case SAVED_QUERY_LOGIN:
                return oSSQ.get_sLogin();
            case SAVED_QUERY_CREATED:
            {
                String dateCreated = oSSQ.get_sDateCreated();
                String timeCreated = oSSQ.get_sTimeCreated();
                // Date and time are joined with one space, converted by stringToMilDenseTime and
                // formatted for display by formatDisplay.
                String dateTimeCreated = dateCreated + " " + timeCreated;
                dateTimeCreated = com.taltalix.datefield.stringToMilDenseTime(dateTimeCreated);
                dateTimeCreated = com.taltalix.datefield.formatDisplay(dateTimeCreated, true);
                return dateTimeCreated;
            }
            case SAVED_QUERY_LAST_RUN:
            {
                String dateLastRun = oSSQ.get_sDateLastRun();
                String timeLastRun = oSSQ.get_sTimeLastRun();
                // A missing date or time, or the zero date "0000-00-00", shows as an empty cell.
                if(dateLastRun == null || timeLastRun == null || dateLastRun.equals("0000-00-00"))
                        return "";
                String dateTimeLastRun = dateLastRun + " " + timeLastRun;
                dateTimeLastRun = com.taltalix.datefield.stringToMilDenseTime(dateTimeLastRun);
                dateTimeLastRun = com.taltalix.datefield.formatDisplay(dateTimeLastRun, true);
                return dateTimeLastRun;
            }
            case SAVED_QUERY_ID_SAVEQ:
                // Returned as a decimal String; writeExistingSavedQuery casts this column to
                // String and parses it, so that form must be kept.
                return new Integer( oSSQ.get_idSavedQuery() ).toString();
    
            default:
                // Reached only for indices beyond 4.
                return "xXx";
        }
    }//getFieldDataFromObject..........................................................

    public void writeExistingSavedQuery(StatSavedQuery statSavedQuery) {
        int idSavedQuery = statSavedQuery.get_idSavedQuery();
        int iRowCnt = getRowCount();
        for( int iRow = 0; iRow < iRowCnt; ++iRow ) {
            // Rows are matched through the displayed ID column. The first row with the same id is
            // replaced in memory after the SQL write. When none matches, only a console message is
            // printed. Rows not loaded yet are skipped.
            Object oRow = getDataAtRow( iRow );
            if( !( oRow instanceof StatSavedQuery ))
                continue;
            // Depends on the ID column yielding the decimal String from getFieldDataFromObject.
            int idThisRowsSQ = new Integer( (String)getValueAt( iRow, SAVED_QUERY_ID_SAVEQ ));
            if( idThisRowsSQ == idSavedQuery ) {
                statSavedQuery.writeToSQL();        //Both Mem and SQL must be done.
                // The in-memory row is replaced only after the SQL write, and the row's previous
                // object is dropped.
                setDataRow(statSavedQuery, iRow);
                fireQueryListModelChanged();
                return;
            }
        }
        System.out.println("Statistics:  Error in writeExistingSavedQuery " + idSavedQuery );
    }//writeExistingSavedQuery................................................................

    @Override
    public int compare(Object o1, Object o2, int fieldIndex) {
        // Date and time strings are concatenated and compared as text. With the fixed-width date
        // form seen in "0000-00-00", text order follows time order, and zero last-run dates sort
        // before real ones.
        if(fieldIndex == SAVED_QUERY_CREATED) {
            if( o1 instanceof StatSavedQuery  && o2 instanceof StatSavedQuery ) {
                String d1 = ((StatSavedQuery)o1).get_sDateCreated() + ((StatSavedQuery)o1).get_sTimeCreated();
                String d2 = ((StatSavedQuery)o2).get_sDateCreated() + ((StatSavedQuery)o2).get_sTimeCreated();
                if (d1 == null)
                    return (d2 == null) ? 0 : -1;
                if (d2 == null)
                    return 1;
                return d1.compareTo(d2);
            }
        }
        else if(fieldIndex == SAVED_QUERY_LAST_RUN) {
                if( o1 instanceof StatSavedQuery && o2 instanceof StatSavedQuery ) {
                    String d1 = ((StatSavedQuery)o1).get_sDateLastRun() + ((StatSavedQuery)o1).get_sTimeLastRun();
                    String d2 = ((StatSavedQuery)o2).get_sDateLastRun() + ((StatSavedQuery)o2).get_sTimeLastRun();
                    if (d1 == null)
                        return (d2 == null) ? 0 : -1;
                    if (d2 == null)
                        return 1;
                    return d1.compareTo(d2);
                }
            }
        // Other columns, and pairs where either row is not yet loaded, use the base-class
        // comparison.
        return super.compare(o1, o2, fieldIndex);
    }
}
