/*
 * Manages the statistics MySQL database: it opens the connection, creates the nine tables on an
 * empty database, and otherwise reads DB_VERSION and upgrades older layouts one step at a time.
 * The constructor runs VerifyAndCreateTables, which either creates the tables and stamps the
 * current version or calls checkVersion. checkVersion fills the version and conversion fields that
 * the upgrade methods then read, so it must run before any upgrade. Every statement runs on the
 * one shared connection. closeResource and logSQLException handle cleanup and error output for all
 * methods.
 */
package com.taltalix.statistics;

import com.taltalix.MySQLConnect;
import com.taltalix.datefield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.user;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StatDatabase 
{
	/**
	 * Opened once in the constructor; each statement in the class runs on the connection this
	 * wrapper hands back after openDatabase.
	 */
	private MySQLConnect 	m_oConnect;
    /**
     * The same object that getConnection returns; it is public, so callers may use it directly.
     */
    public Connection		m_MySQL_Con;
	/**
	 * Filled from DB_VERSION by checkVersion; a successful step upgrade raises m_iMinorVersion in
	 * memory to match the row it just updated.
	 */
	private int				m_iMajorVersion;
	private int				m_iMinorVersion;
	/**
	 * Null means no problem has been found; once set, either by a failed table creation or by
	 * checkVersion's result, checkVersion returns it unchanged instead of querying again.
	 */
	private String			m_sMessage = null;
	private String			m_sLetterVersion;
	/**
	 * Creation time as text, either read from DB_VERSION or written by initializeVersion in the
	 * yyyy-MM-dd HH:mm:ss form.
	 */
	private String			m_sDateTimeCreated;
	/**
	 * Start time of the 1.6 to 1.7 conversion as read from DB_VERSION; upgrade1_6To1_7 parses it
	 * back with m_SQLDateTime, and it is empty when the column is missing.
	 */
	private String			m_sDateTimeConverStart;
	/**
	 * m_iConvertedSection and m_iConvertedLine form the resume point passed to the converter; both
	 * are 0 when DB_VERSION lacks these columns.
	 */
	private int				m_iConvertedSection;
	private int				m_iConvertedLine;
	private Frame			m_iiiFrame;	//used by the Silver converter and the upgrade dialogs
	/**
	 * Shared formatter; initializeVersion and updateDBTime replace its calendar with the server
	 * calendar, so later format and parse calls use that calendar.
	 */
	private SimpleDateFormat m_SQLDateTime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	
	/**
	 * Action codes for updateDBTime: each selects one DB_VERSION time column and sets it either to
	 * the server's current time or to NULL.
	 */
	public static final int CONVERT_START_TO_NOW	= 1;
	public static final int CONVERT_START_TO_NULL	= 2;
	public static final int UPGRADE_TIME_T0_NOW		= 3;
	public static final int UPGRADE_TIME_TO_NULL	= 4;
	
    public static final int MAJOR_VERSION	 		= 1;	//if this is not 1 the database is incomatible
    public static final int MINOR_VERSION	 		= 9;	//the database must be at least this minor version
    
	//without a NULL version, any change here must be a second '.'.  
	//  don't start testing letter versions
	public static final String LETTER_VERSION			= "";
	
	/**
	 * Shared string lookup; the user messages in checkVersion and upgrade1_6To1_7 pass their
	 * English text through getString before showing it.
	 */
	private static milstring m_String = milstring.getInstance();
	
	//set when DB_VERSION already has the 1.7 conversion columns
	private boolean m_bHas1_7orGreaterStructure = false;
	
    /**
     * Every constructor call overwrites this, so the most recently built instance is the one that
     * getInstance and testConnection use.
     */
    private static StatDatabase	m_instance;

    /**
     * Opens the connection and checks or builds the schema right away, so constructing the object
     * can create tables, run upgrades and show dialogs on iiiFrame, which may be null.
     */
    public StatDatabase( Frame iiiFrame ) 
	{
		m_iiiFrame = iiiFrame;
		
		// The database name given here has to match the "statistics." prefix that
		// makeSureCategoryFloatsAreDoubles and checkForKey put in their SHOW CREATE TABLE
		// statements.
		m_oConnect = new MySQLConnect("statistics");
		m_oConnect.openDatabase();
		m_MySQL_Con = m_oConnect.getConnection();
		
		if ( isDbOpen() )	//oConnect.openDatabase() could return false
			VerifyAndCreateTables();
		// The instance is published whether or not the open succeeded, so callers use isDbOpen to
		// tell the two cases apart.
		m_instance = this;
    }
    
	/**
	 * Reports false when no wrapper exists; otherwise it returns whatever the wrapper reports
	 * about its own connection.
	 */
	public boolean isDbOpen( )
    {
		if ( m_oConnect == null)
			return false;
    	return m_oConnect.isDbOpen();
    }
    
    /**
     * Treats a database with no tables as new and builds it; any existing table sends it down the
     * version-check path. Failures are recorded in m_sMessage or printed, never thrown.
     */
    private void VerifyAndCreateTables() 
	{
		boolean bTablesCreated	 = false;	//need to know if we created the tables so we can initializeVersion()
		boolean bExceptionHappened = false;	//need to know if an exception happened so we don't make a warning message when everything is fine
	    PreparedStatement 	stmt = null;
	    ResultSet			rs = null;
		
		try {
			// SHOW TABLES lists the tables of the connection's current database, so a first row
			// exists as soon as any one table is present.
			stmt = m_MySQL_Con.prepareStatement( "SHOW TABLES" );
			rs   = stmt.executeQuery();
			
			// Only a fully empty database is built here; a database that holds just SAVED_QUERY,
			// for example, goes to checkVersion instead.
			if ( rs.next() == false ) 
			{
				// The && chain stops at the first failed CREATE, and the tables made before it
				// stay in place; DB_VERSION comes last, so a version row is written only after all
				// nine tables exist.
				if ( CreateSavedQueryTable() && CreateResultsFileTable() &&
					 CreateRowTable() && CreateColumnTable() && CreateCellIntTable() &&
					 CreateSCATSTable() && CreateSectionTable() && CreateCategoryTable() &&
					 CreateDbVersionTable() )
				{
					bTablesCreated = true;
					// A new database is stamped straight at MAJOR_VERSION.MINOR_VERSION and never
					// runs the upgrade steps, so the CREATE statements must match the fully
					// upgraded layout.
					initializeVersion();
				} else
				{
					bExceptionHappened = true;
					m_sMessage = "Milstat was able to connect to the database server, but was unable to create the statistics SQL tables.";
				}
			}
		} catch(SQLException E) {
			System.err.println( "Exception in VerifyAndCreateTables" );
			logSQLException("Statistics: VerifyAndCreateTables didn't create RESULTS", E );
			bExceptionHappened = true;
		} finally {
			// The result set is closed before the statement that produced it.
			closeResource( "VerifyAndCreateTables", "SHOW TABLES", rs );
			closeResource( "VerifyAndCreateTables", "SHOW TABLES", stmt );
		}
		//the tables exist, check the version
		if ( !bTablesCreated && !bExceptionHappened )
		{
			// checkVersion may run upgrades and open dialogs before it returns; its result becomes
			// the stored message.
			m_sMessage = checkVersion();
			if ( m_sMessage == null )
				System.out.println("Statistics: The existence of the SQL tables has been confirmed (Milstat db version "+m_iMajorVersion+"."+m_iMinorVersion+m_sLetterVersion+")");
			else System.out.println( m_sMessage );
		}
    }
    
    /**
     * Same pattern as the other Create methods: run one DDL statement, print on success, log and
     * return false on SQLException, and close the statement in finally on both paths.
     */
    private boolean CreateSavedQueryTable( ) 
	{
	    //mysql
		String sSQL = "CREATE TABLE SAVED_QUERY (" + 
				     	"idSavedQuery               INT AUTO_INCREMENT NOT NULL, " + 
				      	"bIsDisplayableSavedQuery   TINYINT NOT NULL, "  +
				      	"sSavedQueryName            VARCHAR(100), " +
		    	  	  	"sInitials                  VARCHAR(12), " +
		        	  	"sDateCreated               DATE, " + 
		        	  	"sTimeCreated               TIME, " +
		        	  	"sDateLastRun               DATE, " +
		        	  	"sTimeLastRun               TIME, " +
		        	  	"eRangeType                 TINYINT, " +
		        	  	"eIndexType                 TINYINT, " +
		        	  	"eEndCase                   TINYINT, " +
		        	  	"sRange                     VARCHAR(250), " +
		        	  	"eQueryType                 TINYINT, " +
		        	  	"cRecordType                TINYINT, " +
		        	  	"bSplitMultiFields          TINYINT, " +
		        	  	"bLimitByTime               TINYINT, " +
		        	  	"bBaseOnPaidDates           TINYINT, " +
		        	  	"bSplitByCopies             TINYINT, " +
		        	  	"eTimeResolution            TINYINT, " +
		        	  	"bFieldUseFiscalYear        TINYINT, " +
		        	  	"eYearType                  TINYINT, " +
		        	  	"iYear1                     INT, " +
		        	  	"iYear2a                    INT, " +
		        	  	"iYear2b                    INT, " +
		        	  	"eQuarterType               TINYINT, " +
		        	  	"sQuarter1                  VARCHAR(8), " +
		        	  	"sQuarter2a                 VARCHAR(8), " +
		        	  	"sQuarter2b                 VARCHAR(8), " +
		        	  	"eMonthType                 TINYINT, " +
		        	  	"sDateMonth1                DATE, " +
		        	  	"sDateMonth2a               DATE, " +
		        	  	"sDateMonth2b               DATE, " +
		        	  	"eDayRangeType              TINYINT, " +
		        	  	"sDateDay1Start             DATE, " +
		        	  	"sDateDay1End               DATE, " +
		        	  	"sDateDay2aStart            DATE, " +
		        	  	"sDateDay2aEnd              DATE, " +
		        	  	"sDateDay2bStart            DATE, " +
		        	  	"sDateDay2bEnd              DATE, " +
		        	  	"iPeriodicDateFld           INT, " +
		        	  	"ePeriodicTimeUnit          TINYINT, " +
		        	  	"bPeriodicUseFiscalYr       TINYINT, " +
		        	  	"iNumberOfPeriods           INT, " +
		        	  	"iPeriodicStartYear         INT, " +
		        	  	"sPeriodicStartQuarter      VARCHAR(8), " +
		        	  	"sDatePeriodicStartMonth    DATE, " +
		        	  	"sDatePeriodicStartDay      DATE, " +
		        	  	//cross_tabulate
		        	  	"eXTabType                  TINYINT, " +
		        	  	"iXTabXField                INT, " +
		        	  	"iXTabYField                INT, " +
		        	  	"bFastAccumulation          TINYINT, " +
		        	  	"eCallNoPriority \t\t\t      TINYINT, " +
		        	  	//system savedquery ID
		        	  	"iAcctUnit \t\t\t\t\t        INT NOT NULL, " +
		        	  	"sDbName \t\t\t\t\t          VARCHAR(100) NOT NULL, " +
		        	  	"sReviewFileName \t\t\t      VARCHAR(50) NOT NULL, " +
		        	  	"PRIMARY KEY ( idSavedQuery, bIsDisplayableSavedQuery ) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";

	    // The prepared statement has no parameters; it is used only to run the fixed DDL text.
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: Saved Query Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateSavedQueryTable" );
			logSQLException("StatDatabase, CreateSavedQueryTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateSavedQueryTable", sSQL, stmt );
		}
		
		return true;
    }
    
    /**
     * The columns added by upgrade1_4To1_5 (iBeforeRange, iAfterRange, iNoDateForRange) and by
     * upgrade1_7To1_8 (iAcctUnit, sDbName) are already part of this definition.
     */
    private boolean CreateResultsFileTable( ) 
	{
        // The eStatus key is one of the keys that alterR2007Indexing adds to older databases, so
        // new ones start with it.
        String sSQL = "CREATE TABLE RESULTS_FILE (" +	
        				"idResultsFile              INT AUTO_INCREMENT NOT NULL PRIMARY KEY, " +
	    	      		"idSavedQuery               INT," +
		      	      	"sResultsFileName           VARCHAR(250), " +
		      	      	"eStatus                    TINYINT," +
		      	      	"sInitials                  VARCHAR(12), " +
		      	      	"sAccumDateTime             DATETIME, " +
		      	      	"iLastRecordCompleted       INT, " +
		       	  	  	"idScat                     INT, " +
		       	  	  	"iBadRecords                INT, " +
		       	  	  	"iRecordsCompleted          INT, " +
		       	  	  	"iAccumProcessPid           INT, " +
		       	  	  	"iFiscalYearStart           INT, " +
		       	  	  	"sDescription1              VARCHAR(200)," +
		       	  	  	"sDescription2              VARCHAR(200)," +
		       	  	  	"sDescription3              VARCHAR(200)," +
		       	  	  	"sDescription4              VARCHAR(200)," +
		       	  	  	"sDescription5              VARCHAR(200)," +
		       	  	  	"iSelectedFld               INT, " +
		       	  	  	"bFldSelected               TINYINT, " +
		       	  	  	"bScheduled                 TINYINT, " +
		       	  	  	"iBeforeRange               INT, " +
		       	  	  	"iAfterRange                INT, " +
		       	  	  	"iNoDateForRange            INT, " +
		       	  	  	"iAcctUnit                  INT NOT NULL, " +
		       	  	  	"sDbName                    VARCHAR(100) NOT NULL, " +
		       	  	  	"KEY eStatus (eStatus) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";

	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: Results File Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateResultsFileTable" );
			logSQLException("StatDatabase, CreateResultsFileTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateResultsFileTable", sSQL, stmt );
		}		return true;
    }
    
    /**
     * Creates VIEW_ROW with sRowValue and sRowValue2 at VARCHAR(30), the width that
     * upgrade1_8To1_9 gives older tables.
     */
    private boolean CreateRowTable( ) 
	{
        // The KEY list here matches the VIEW_ROW keys that alterR2007Indexing adds one by one to
        // older databases.
        String sSQL =  "CREATE TABLE VIEW_ROW (" +
			      	      "idRow                      INT AUTO_INCREMENT NOT NULL PRIMARY KEY, " +
			      	      "idResultsFile              INT, " +
			      	      "iRowFldNumber              INT, " +
			      	      "sRowValue                  VARCHAR(30), " +
			      	      "bIsScat                    INT, " +
			      	      "iRowFldNumber2             INT, " +
			      	      "sRowValue2                 VARCHAR(30), " +
			      	      "bIsScat2                   INT, " +
			      	      "iAgency                    INT, " +
			      	      "iRowSequence               INT, " +
			      	      "eRowFormat                 INT, " +
			      	      "eRowCollHiding             INT, " +
			      	      "eRowAttributes             INT, " +
			      	      "eXTabColFormat             INT, " +
			      	      "iXTabColSequence           INT, " +
			      	      "iXTabColWidth              INT, " +
			      	      "KEY idResultsFile (idResultsFile), KEY iRowFldNumber (iRowFldNumber), KEY sRowValue (sRowValue), KEY bIsScat (bIsScat), KEY iRowFldNumber2 (iRowFldNumber2), KEY sRowValue2 (sRowValue2), KEY bIsScat2 (bIsScat2), KEY iAgency (iAgency) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";

	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: View Row Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateRowTable" );
			logSQLException("StatDatabase, CreateRowTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateRowTable", sSQL, stmt );
		}		return true;
    }

    /**
     * Creates VIEW_COL, whose bCollectionRpt key is the marker addR2007Indexing looks for, so a
     * new database skips the indexing step.
     */
    private boolean CreateColumnTable( ) 
	{
        String sSQL =  "CREATE TABLE VIEW_COL (" +
        				  	"idColumn                   INT AUTO_INCREMENT NOT NULL PRIMARY KEY, " +
        				  	"idResultsFile              INT, " +
        				  	"sColName                   VARCHAR(50), " +
        				  	"iColumnSequence            INT, " +
        				  	"iColumnWidth               INT, " +
        				  	"eColType                   INT, " +
        				  	"eColumnFormat              INT, " +
        				  	"eColumnAttributes          TINYINT, " +
        				  	"bDerivedColumn             TINYINT, " +
        				  	"bCollectionRpt             TINYINT, " +
        				  	"bDisplayAverages           TINYINT, " +
        				  	"bProjectForInflation       TINYINT, " +
        				  	"ePaymentRange              INT, " +
        				  	"eAverageType               INT, " +
        				  	"eInflationType             INT, " +
        				  	"fInflationMultiplier       FLOAT, " +
        				  	"fInflationRate             FLOAT, " +
        				  	"KEY idResultsFile (idResultsFile), KEY bDerivedColumn (bDerivedColumn), KEY bCollectionRpt (bCollectionRpt) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: View Column Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateColumnTable" );
			logSQLException("StatDatabase, CreateColumnTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateColumnTable", sSQL, stmt );
		}
		
		return true;
    }

    /**
     * Creates CELL_INT; its primary key on idColumn and idRow allows only one value per row and
     * column pair, and a second insert for the same pair fails as a duplicate key.
     */
    private boolean CreateCellIntTable( ) 
	{
    	String sSQL = "CREATE TABLE CELL_INT (" +
    				  	"idColumn                   INT NOT NULL, " +
    				  	"idRow                      INT NOT NULL, " +
    				  	"idResultsFile              INT, " +
    				  	"eCellFormat                INT, " +
    				  	"lCellValue                 BIGINT, " +
    				  	"KEY idResultsFile (idResultsFile), PRIMARY KEY ( idColumn, idRow ) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: Cell Int Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateCellIntTable" );
			logSQLException("StatDatabase, CreateCellIntTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateCellIntTable", sSQL, stmt );
		}		
		
		return true;
    }
    
    /**
     * Creates SCATS with iSCATChecksum as an unsigned INT, the same type upgrade1_7To1_8 adds to
     * older tables with a default of 0.
     */
    private boolean CreateSCATSTable( ) 
	{
        String sSQL = "CREATE TABLE SCATS (" +
        				"idScat              INT AUTO_INCREMENT NOT NULL, " +
        				"sFileDateTime       DATETIME NOT NULL, " +
        				"iSCATChecksum       INT UNSIGNED NOT NULL, " +
        				"PRIMARY KEY ( idScat, sFileDateTime ) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: Scats Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateSCATSTable" );
			logSQLException("StatDatabase, CreateSCATSTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateSCATSTable", sSQL, stmt );
		}		
		
		return true;
    }
    
    /**
     * Creates SECTION keyed on idSection and idScat together, so the same section number can
     * appear once under each scat id.
     */
    private boolean CreateSectionTable( ) 
	{
        String sSQL = "CREATE TABLE SECTION (" + 
		      	      "idSection             INT NOT NULL, " +
		      	      "idScat                INT NOT NULL, " + 
		      	      "idCategory            INT, " + 
		      	      "sITag                 VARCHAR(10), " + 
		      	      "sMTag                 VARCHAR(10), " + 
		      	      "sTableName            VARCHAR(255), " +
		      	      "cOperation            INT, " +
		      	      "PRIMARY KEY ( idSection, idScat ) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";
		      	 
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: Section Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateSectionTable" );
			logSQLException("StatDatabase, CreateSectionTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateSectionTable", sSQL, stmt );
		}		
		
		return true;
    }

    /**
     * Creates CATEGORY with DOUBLE range columns, so makeSureCategoryFloatsAreDoubles finds no
     * float type in a newly built table.
     */
    private boolean CreateCategoryTable( ) 
	{
        String sSQL = "CREATE TABLE CATEGORY (" + 
				  	  "idCategory             INT NOT NULL, " +
				  	  "idSection              INT NOT NULL, " + 
				  	  "idScat                 INT NOT NULL, " + 
				  	  "sStartLetters          VARCHAR(21) NOT NULL, " + 
				  	  "fStartNumbers          DOUBLE NOT NULL, " + 
				  	  "sEndLetters            VARCHAR(21) NOT NULL, " + 
				  	  "fEndNumbers            DOUBLE NOT NULL, " + 
				  	  "sDescription           VARCHAR(100), " + 
				  	  "PRIMARY KEY ( idCategory, idSection, idScat, sStartLetters, fStartNumbers, sEndLetters, fEndNumbers ) ) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: Category Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateCategoryTable" );
			logSQLException("StatDatabase, CreateCategoryTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateCategoryTable", sSQL, stmt );
		}		
		
		return true;
    }

    /**
     * Creates DB_VERSION, which has no key; the conversion columns are present from the start, so
     * checkVersion's findColumn probe succeeds on a new database.
     */
    private boolean CreateDbVersionTable( ) 
	{
        String sSQL = "CREATE TABLE DB_VERSION (" + 
				      "iMajorVersion          INT NOT NULL, " +
				      "iMinorVersion          INT NOT NULL, " + 
				      "sLetterVersion         VARCHAR(100)," +
				      "sDateTimeCreated       DATETIME, " +
				      "sDateTimeLastUpgrade   DATETIME, " +
				      "sDateTimeConverStart\tDATETIME, " +
				      "iConvertedSection\t\tINT, " +
				      "iConvertedLine\t\t    INT ) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			System.out.println( "Statistics: DB_VERSION Table Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in CreateDbVersionTable" );
			logSQLException("StatDatabase, CreateDbVersionTable: "+sSQL, E);
			return false;
		} finally {
			closeResource( "CreateDbVersionTable", sSQL, stmt );
		}		
		
		return true;
    }

    /**
     * Writes the one version row for a new database; the time columns for the last upgrade and the
     * conversion stay NULL until updateDBTime sets them.
     */
    private boolean initializeVersion( ) 
	{
		// Uses the server's date rather than the client clock, so stored times are comparable
		// across clients; the formatter's calendar is switched to match before formatting.
		Calendar today = datefield.getDateFromServer();
		m_SQLDateTime.setCalendar( today );
		m_sDateTimeCreated = m_SQLDateTime.format( today.getTime() );
		
        // The four values are bound as parameters; the created time is sent as text in the
        // yyyy-MM-dd HH:mm:ss form.
        String sSQL = "INSERT INTO DB_VERSION (iMajorVersion, iMinorVersion, sLetterVersion, sDateTimeCreated ) VALUES (?,?,?,?)";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			//set the initial version
			stmt.setInt( 1, MAJOR_VERSION );
			stmt.setInt( 2, MINOR_VERSION );
			stmt.setString( 3, LETTER_VERSION );
			stmt.setString( 4, m_sDateTimeCreated);
			stmt.executeUpdate( );
			System.out.println( "Statistics: DB_VERSION row Created" );
		} catch(SQLException E) {
			System.err.println( "Exception in initializeVersion" );
			logSQLException("StatDatabase, initializeVersion: "+sSQL, E);
			return false;
		} finally {
			closeResource( "initializeVersion", sSQL, stmt );
		}		
		
		return true;
    }
	
	//return null iff everything in milstat database is OK
	public String checkVersion()
	{
    	// Reads only the first DB_VERSION row, then runs at most one step upgrade per call. For
    	// example, a database at 1.8 runs upgrade1_8To1_9, sets the minor version to 9 and returns
    	// null at once, without the float or index checks.
    	ResultSet rSet = null;
		
		if ( m_sMessage != null )	//failed to connect
			return m_sMessage;
		
        String sSQL = "SELECT * FROM DB_VERSION";
	    PreparedStatement stmt = null;
		try 
		{
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			rSet = stmt.executeQuery();
			// Positions on the first row; the version fields are then taken from that row by
			// column name.
			rSet.first();
			m_iMajorVersion = rSet.getInt("iMajorVersion");
			m_iMinorVersion = rSet.getInt("iMinorVersion");
			m_sLetterVersion = rSet.getString("sLetterVersion");
			m_sDateTimeCreated = rSet.getString("sDateTimeCreated");

			try
			{
				// findColumn throws SQLException when the column is missing, which is how the
				// layout is detected; on success the conversion state is loaded and the flag for
				// upgrade1_6To1_7 is set.
				rSet.findColumn("iConvertedSection");
				m_iConvertedSection = rSet.getInt("iConvertedSection");
				m_iConvertedLine	= rSet.getInt("iConvertedLine");
				m_sDateTimeConverStart = rSet.getString("sDateTimeConverStart");
				m_bHas1_7orGreaterStructure = true;
			} catch ( SQLException E2 )
			{
				System.err.println( "Exception in checkVersion" );
				// A layout without the conversion columns reads as "nothing converted yet", so
				// upgrade1_6To1_7 starts the conversion from the beginning.
				m_iConvertedSection = 0;
				m_iConvertedLine = 0;
				m_sDateTimeConverStart = "";
				m_bHas1_7orGreaterStructure = false;
			}

		} 
		catch(SQLException E) 
		{
			// A missing or unreadable DB_VERSION ends the check here with a message; no upgrade or
			// index work is tried.
			System.err.println( "Exception in checkVersion" );
			logSQLException("StatDatabase, checkVersion: "+sSQL, E);
			
			String sMsg = "Unable to load version database!  The database on this server is older than 1.00";
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
			mb.addMessage( sMsg );
			System.out.println( sMsg );
			
			return sMsg;
		} finally 
		{
			closeResource( "checkVersion", sSQL, rSet );
			closeResource( "checkVersion", sSQL, stmt );
		}
		
		// Each branch handles one source version. A failed step other than 1.6 falls through to
		// the final comparison, so a database left at 1.4 returns the "version 1.4 … requires 1.9"
		// message.
		if ( m_iMajorVersion == 1 && m_iMinorVersion == 4 )
		{
			if ( upgrade1_4To1_5() )
			{
				m_iMinorVersion = 5;
				return null;
			}
		} else if ( m_iMajorVersion == 1 && m_iMinorVersion == 5 )
		{
			if ( upgrade1_5To1_6() )
			{
				m_iMinorVersion = 6;
				return null;
			}
		} else if ( m_iMajorVersion == 1 && m_iMinorVersion == 6 )	//JAR 1.7
		{	
			if ( upgrade1_6To1_7() )
			{
				m_iMinorVersion = 7;
				return null;
			}
			else return m_String.getString("Unable to convert Statistics database to version 1.7, you will need to restart your Millennium client to retry.");
		} else if ( m_iMajorVersion == 1 && m_iMinorVersion == 7 )
		{	
			if ( upgrade1_7To1_8() )
			{
				m_iMinorVersion = 8;
				return null;
			}
		} else if ( m_iMajorVersion == 1 && m_iMinorVersion == 8 )
		{	
			if ( upgrade1_8To1_9() )
			{
				m_iMinorVersion = 9;
				return null;
			}
		}
	
		//a database from 1.7 on may still have float columns in CATEGORY
		if ( m_iMajorVersion == 1 && (m_iMinorVersion >= 7 ) )
			makeSureCategoryFloatsAreDoubles();
	
		// Runs on every check that reaches this point; addR2007Indexing returns early once the
		// marker key exists.
		addR2007Indexing();
		
		// Example: a database at 1.9 whose letter version equals LETTER_VERSION returns null; a
		// database at 1.3 fails the minor test (3 < 9) and returns the mismatch text.
		if ( m_iMajorVersion != MAJOR_VERSION || m_iMinorVersion < MINOR_VERSION || !m_sLetterVersion.equals( LETTER_VERSION ))
		{
			String sMsg = 	"The database on this server is version " + m_iMajorVersion + "." + m_iMinorVersion + m_sLetterVersion + 
							", this JAR requires version" + " " + MAJOR_VERSION + "." + MINOR_VERSION + LETTER_VERSION;
			System.out.println( "Statistics: " + sMsg );
			return sMsg;
		} else 
			return null;
	}

	/**
	 * Returns whatever MySQLConnect.mysqlEscapeString gives for the input; nothing here adds
	 * quoting of its own.
	 */
	public static String doubleSQLSingleQuotes( String sInput )
	{
		return MySQLConnect.mysqlEscapeString(sInput);
	} 

	/**
	 * Builds an instance with no frame only when none exists yet; otherwise it returns the one the
	 * latest constructor stored.
	 */
	public static StatDatabase getInstance()
	{
		if ( m_instance == null )
			m_instance = new StatDatabase( null );
		return m_instance;
	}
	
	public Connection getConnection()
	{
		return m_MySQL_Con;
	}
	
	public MySQLConnect getMySQLConnect()
	{
		return m_oConnect;
	}
	
	/**
	 * Static, and it reads m_instance directly, so a StatDatabase must have been built first.
	 */
	public static boolean testConnection()
	{
		return m_instance.m_oConnect.testConnection();
	}
	
	/**
	 * Adds the three range columns in one ALTER, then sets the minor version to 5; the ALTER's
	 * statement is closed before the variable is reused, because finally only sees the last one.
	 */
	private boolean upgrade1_4To1_5() 
	{
        String sSQL = "ALTER TABLE RESULTS_FILE ADD COLUMN iBeforeRange    INT, " +
				      		"ADD COLUMN iAfterRange     INT, " +
				      		"ADD COLUMN iNoDateForRange INT";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			// Statement.close on a statement that is already closed has no effect, so the finally
			// block may close this same object again without error.
			closeResource( "upgrade1_4To1_5", sSQL, stmt );
			
			// The UPDATE has no WHERE, so it sets every DB_VERSION row; initializeVersion writes a
			// single row.
			sSQL = "UPDATE DB_VERSION SET iMinorVersion=5";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate();

			System.out.println( "Statistics: Database updated from 1.4 to 1.5" );
			System.out.println( "Milstat MySQL database updated from 1.4 to 1.5" );			
		} catch(SQLException E) {
			System.err.println( "Exception in upgrade1_4To1_5" );
			logSQLException("StatDatabase, upgrade1_4To1_5: "+sSQL, E);
			return false;
		} finally {
			closeResource( "upgrade1_4To1_5", sSQL, stmt );
		}		
		
		return true;
    }
    
	/**
	 * Adds bFastAccumulation to SAVED_QUERY and then sets the minor version to 6, following the
	 * same close-then-reuse order as upgrade1_4To1_5.
	 */
	private boolean upgrade1_5To1_6() 
	{
        String sSQL = "ALTER TABLE SAVED_QUERY ADD COLUMN bFastAccumulation TINYINT";
	    PreparedStatement stmt = null;
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			closeResource( "upgrade1_5To1_6", sSQL, stmt );
			
			sSQL = "UPDATE DB_VERSION SET iMinorVersion=6";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate();

			System.out.println( "Statistics: Database updated from 1.5 to 1.6" );
			System.out.println( "Milstat MySQL database updated from 1.5 to 1.6" );			
		} catch(SQLException E) {
			System.err.println( "Exception in upgrade1_5To1_6" );
			logSQLException("StatDatabase, upgrade1_5To1_6: "+sSQL, E);
			return false;
		} finally {
			closeResource( "upgrade1_5To1_6", sSQL, stmt );
		}		
		
		return true;
	}
    
	/**
	 * Has two paths. When checkVersion found the 1.7 columns, only the version number is raised.
	 * Otherwise it may first check a saved conversion start time, then add the tracking columns,
	 * run the converter from the saved section and line, and record the version and a zeroed
	 * resume point.
	 */
	private boolean upgrade1_6To1_7() 
	{
		PreparedStatement stmt = null;
		
		//the 1.7 structure is already there, only the version number needs updating
		if ( m_bHas1_7orGreaterStructure )
		{
	        String sSQL = "UPDATE DB_VERSION SET iMinorVersion=7";
	        try 
	        {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
			} catch(SQLException E) 
			{
				System.err.println( "Exception in upgrade1_6To1_7 (c731182 fix)" );
				logSQLException("StatDatabase, upgrade1_6To1_7 (c731182 fix): "+sSQL, E);
				return false;
			} finally 
			{
				closeResource( "upgrade1_6To1_7 (c731182 fix)", sSQL, stmt );
			}
			
			System.out.println( "Statistics: 1.7 database structure marked as 1.7 in DB_VERSION" );

			return true;
		} else 
		{
			// The converter gets the same database name and frame; it receives the live connection
			// later, in doConversion.
			MySQLSilverConverter oSilverConnect = new MySQLSilverConverter("statistics", m_iiiFrame);
			
			// A section above zero means an earlier conversion was recorded as started, so the
			// 10-minute wait and the user prompt apply before resuming.
			if ( m_iConvertedSection > 0 )
			{
				try 
				{				
					// Parsing uses the shared yyyy-MM-dd HH:mm:ss pattern; an unparsable or empty
					// start time lands in the catch below and stops the upgrade.
					Date dateLastAttempt = m_SQLDateTime.parse( m_sDateTimeConverStart );
					Calendar tenMinutesAgo = datefield.getDateFromServer();
					tenMinutesAgo.add( Calendar.MINUTE, -10 );
					
					// Example: started at 10:00 and now 10:05, so ten minutes ago is 9:55, which
					// is before 10:00; the user is told to retry after 10:10. At 10:15 the test
					// fails and the prompt below is shown.
					if ( tenMinutesAgo.getTimeInMillis() < dateLastAttempt.getTime() )
					{
						//wait another 10 minutes
						Calendar nextAttempt = datefield.getDateFromServer();
						nextAttempt.setTime( dateLastAttempt );
						nextAttempt.add( Calendar.MINUTE, 10 );
						
						milmsgbox mb = new milmsgbox( "Millennium Silver Statistics Database Upgrade Restart", milmsgbox.WARNING_DIALOG );		    
					    mb.addMessage( "A previous attempt to convert Statistics to Millennium Silver was started on " +
					    				m_sDateTimeConverStart + " " +
					    				", less than 10 minutes ago.  To use Statistics, " + 
					    				"please restart your Millennium client and try again " +
					    				"after " + m_SQLDateTime.format(nextAttempt.getTime()));
					    mb.showDialog( m_iiiFrame );
						// Returning false makes checkVersion return its 1.7 failure message.
						return false;
					}
				} catch ( Exception E )
				{
					System.out.println( "Statistics: Date format error in upgrade1_6To1_7()" );
					return false;
				}

				milmsgbox mb = new milmsgbox( "Millennium Silver Statistics Database Upgrade Restart", milmsgbox.YESORNO_DIALOG );		    
		
				String sMsg1 = m_String.getString("A previous attempt to convert Statistics to Millennium Silver was started on " );
				String sMsg2 = m_String.getString(" and that conversion did not complete.");
				sMsg2 += "  " + m_String.getString("Would you like to complete the conversion now?");
				
			    mb.addMessage( sMsg1 + m_sDateTimeConverStart + sMsg2 );
	
				// showDialog returns an Object that is cast to Integer; a NO answer stops the
				// upgrade, and any other answer continues.
				if ( ((Integer) mb.showDialog( m_iiiFrame )) == milmsgbox.NO_INT)
					return false;
				//mark the time before 10 minutes PLUS how ever long the conversion takes
				updateDBTime( CONVERT_START_TO_NOW );
			}
			
			System.out.println( "Statistics: xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" );
			if ( m_iConvertedSection == 0 )
				System.out.println( "Statistics: Begin Dbase Upgrade from 1.6 to 1.7" );
			else System.out.println( "Statistics: Restarting Dbase Upgrade 1.6 to 1.7 at section " + m_iConvertedSection + ", line " + m_iConvertedLine);
			
			String sSQL = "";
			// A fresh start, with no saved section, widens both sInitials columns and adds the
			// three DB_VERSION tracking columns before the converter runs.
			if ( m_iConvertedSection < 1 )
			{
				try {
					sSQL = "ALTER TABLE SAVED_QUERY MODIFY COLUMN sInitials VARCHAR(12)";
					stmt = m_MySQL_Con.prepareStatement( sSQL );
					stmt.executeUpdate( );
					// Each statement is closed before the variable is reassigned; the last one is
					// closed in finally.
					closeResource( "upgrade1_6To1_7", sSQL, stmt );
					
					sSQL = "ALTER TABLE RESULTS_FILE MODIFY COLUMN sInitials VARCHAR(12)";
					stmt = m_MySQL_Con.prepareStatement( sSQL );
					stmt.executeUpdate( );
					closeResource( "upgrade1_6To1_7", sSQL, stmt );
					
					sSQL = "ALTER TABLE DB_VERSION ADD COLUMN sDateTimeConverStart DATETIME";
					stmt = m_MySQL_Con.prepareStatement( sSQL );
					stmt.executeUpdate( );
					closeResource( "upgrade1_6To1_7", sSQL, stmt );
					
					sSQL = "ALTER TABLE DB_VERSION ADD COLUMN iConvertedSection INT";
					stmt = m_MySQL_Con.prepareStatement( sSQL );
					stmt.executeUpdate( );
					closeResource( "upgrade1_6To1_7", sSQL, stmt );
					
					sSQL = "ALTER TABLE DB_VERSION ADD COLUMN iConvertedLine INT";
					stmt = m_MySQL_Con.prepareStatement( sSQL );
					stmt.executeUpdate( );

				} catch(SQLException E) {
					System.err.println( "Exception in upgrade1_6To1_7" );
					logSQLException("StatDatabase, upgrade1_6To1_7: "+sSQL, E);
					return false;
				} finally {
					closeResource( "upgrade1_6To1_7", sSQL, stmt );
				}		

				//mark the time before the conversion PLUS how ever long the conversion takes
				updateDBTime( CONVERT_START_TO_NOW );
			}
			
			//run the Silver conversion, resuming at the saved section and line
			if ( !oSilverConnect.doConversion( m_MySQL_Con, m_iConvertedSection, m_iConvertedLine ) )
			{
				// A failed conversion leaves DB_VERSION at 1.6, so the next checkVersion call
				// enters this method again with whatever resume point has been stored.
				System.out.println( "Statistics: Database upgrade FAILED !!!!" );
				System.out.println( "Statistics: xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" );
				return false;
			}
			
			System.out.println( "Statistics: Database updated from 1.6 to 1.7" );
			System.out.println( "Statistics: xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" );
			System.out.println( "Milstat MySQL database updated from 1.6 to 1.7" );			
			
			//record when the upgrade finished
			updateDBTime( UPGRADE_TIME_T0_NOW );
				
			try 
			{
				// The version is raised first; the resume point is then reset to 0 so a later run
				// does not count as a restart.
				sSQL = "UPDATE DB_VERSION SET iMinorVersion=7";
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
				closeResource( "upgrade1_6To1_7", sSQL, stmt );
	
				sSQL = "UPDATE DB_VERSION SET iConvertedSection=0, iConvertedLine=0";
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
			} catch(SQLException E) {
				System.err.println( "Exception in upgrade1_6To1_7" );
				logSQLException("StatDatabase, upgrade1_6To1_7: "+sSQL, E);
				return false;
			} finally {
				closeResource( "upgrade1_6To1_7", sSQL, stmt );
			}		
			
			return true;
		}
    }
	
	/**
	 * Each ALTER has its own try, so a duplicate-column error on one is logged to stderr and
	 * skipped while the others still run; this lets a partly applied upgrade be run again. Any
	 * other error returns false with the version left at 1.7.
	 */
	private boolean upgrade1_7To1_8() 
	{
        String sSQL = null;
	    PreparedStatement stmt = null;
		try 
		{
	        // Adds the column with a default of 0, so existing SAVED_QUERY rows read as 0 instead
	        // of NULL.
	        sSQL = "ALTER TABLE SAVED_QUERY ADD COLUMN eCallNoPriority TINYINT DEFAULT 0";
		    try 
		    {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
		    } catch(SQLException E) 
		    {
				System.err.println( "Exception in upgrade1_7To1_8" );
				//1060: the column already exists from an earlier partial run
				if ( E.getErrorCode() != 1060 )
				{					
					logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
					return false;
				}
		    } finally 
		    {
				closeResource( "upgrade1_7To1_8", sSQL, stmt );
		    }		

	        sSQL = "ALTER TABLE SAVED_QUERY ADD COLUMN iAcctUnit INT DEFAULT 0";
		    try 
		    {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
		    } catch(SQLException E) 
		    {
				System.err.println( "Exception in upgrade1_7To1_8" );
				//1060: the column already exists from an earlier partial run
				if ( E.getErrorCode() != 1060 )
				{					
					logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
					return false;
				}
		    } finally 
		    {
				closeResource( "upgrade1_7To1_8", sSQL, stmt );
		    }		
	      
	        // Adding a NOT NULL VARCHAR without a default leaves MySQL to fill existing rows with
	        // its implicit default for the type.
	        sSQL = "ALTER TABLE SAVED_QUERY ADD COLUMN sDbName VARCHAR(100) NOT NULL";
	        try 
	        {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
	        } catch(SQLException E) 
	        {
				System.err.println( "Exception in upgrade1_7To1_8" );
				//1060: the column already exists from an earlier partial run
				if ( E.getErrorCode() != 1060 )
				{					
					logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
					return false;
				}
	        } finally 
	        {
				closeResource( "upgrade1_7To1_8", sSQL, stmt );
	        }		
		
		    //-----------------
	        sSQL = "ALTER TABLE SAVED_QUERY ADD COLUMN sReviewFileName VARCHAR(50) NOT NULL";
	        try 
	        {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
	        } catch(SQLException E) 
	        {
				System.err.println( "Exception in upgrade1_7To1_8" );
				//1060: the column already exists from an earlier partial run
				if ( E.getErrorCode() != 1060 )
				{					
					logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
					return false;
				}
	        } finally 
	        {
				closeResource( "upgrade1_7To1_8", sSQL, stmt );
	        }		
		
		    //----------------
	        sSQL = "ALTER TABLE RESULTS_FILE ADD COLUMN iAcctUnit INT DEFAULT 0";
		    try 
		    {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
		    } catch(SQLException E) 
		    {
				System.err.println( "Exception in upgrade1_7To1_8" );
				//1060: the column already exists from an earlier partial run
				if ( E.getErrorCode() != 1060 )
				{					
					logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
					return false;
				}
		    } finally 
		    {
				closeResource( "upgrade1_7To1_8", sSQL, stmt );
		    }		
	      
	        sSQL = "ALTER TABLE RESULTS_FILE ADD COLUMN sDbName VARCHAR(100) NOT NULL";
	        try 
	        {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
	        } catch(SQLException E) 
	        {
				System.err.println( "Exception in upgrade1_7To1_8" );
				//1060: the column already exists from an earlier partial run
				if ( E.getErrorCode() != 1060 )
				{					
					logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
					return false;
				}
	        } finally 
	        {
				closeResource( "upgrade1_7To1_8", sSQL, stmt );
	        }		
		
		    //----------------------
	        sSQL = "ALTER TABLE SCATS ADD COLUMN iSCATChecksum  INT UNSIGNED DEFAULT 0";
		    try 
		    {
				stmt = m_MySQL_Con.prepareStatement( sSQL );
				stmt.executeUpdate( );
		    } catch(SQLException E) 
		    {
				System.err.println( "Exception in upgrade1_7To1_8" );
				//1060: the column already exists from an earlier partial run
				if ( E.getErrorCode() != 1060 )
				{					
					logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
					return false;
				}
		    } finally 
		    {
				closeResource( "upgrade1_7To1_8", sSQL, stmt );
		    }		
	      
		    //----------------------
	        sSQL = "UPDATE DB_VERSION SET iMinorVersion=8";
			// This UPDATE sits outside the inner tries, so a failure here goes to the outer catch
			// and returns false.
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate();
	
			//record when the upgrade finished
			updateDBTime( UPGRADE_TIME_T0_NOW );
	
			System.out.println( "Statistics: Database updated from 1.7 to 1.8" );
			System.out.println( "Milstat MySQL database updated from 1.7 to 1.8" );
			return true;
 		} catch(SQLException E) 
		{
			System.err.println( "Exception in upgrade1_7To1_8" );
			logSQLException("StatDatabase, upgrade1_7To1_8: "+sSQL, E);
			return false;
		} finally 
		{
			closeResource( "upgrade1_7To1_8", sSQL, stmt );
		}
	}
		
	/**
	 * Resizes both row value columns to VARCHAR(30), which matches the VIEW_ROW definition, then
	 * sets the minor version to 9 through a bound parameter.
	 */
	private boolean upgrade1_8To1_9()
	{
		String sSQL = "";
		PreparedStatement stmt = null;
		try 
		{
	        sSQL = "ALTER TABLE VIEW_ROW MODIFY COLUMN sRowValue VARCHAR(30)";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate();
			closeResource( "upgrade1_8To1_9", sSQL, stmt );
			
	        sSQL = "ALTER TABLE VIEW_ROW MODIFY COLUMN sRowValue2 VARCHAR(30)";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate();
			closeResource( "upgrade1_8To1_9", sSQL, stmt );
			
			sSQL = "UPDATE DB_VERSION SET iMinorVersion=?";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.setInt( 1, 9 );
			stmt.executeUpdate();
			closeResource( "upgrade1_8To1_9", sSQL, stmt );	
			return true;
		} catch(SQLException E) 
		{
			System.err.println( "Exception in upgrade1_8To1_9" );
			logSQLException("StatDatabase, upgrade1_8To1_9: "+sSQL, E);
			return false;
		} finally 
		{
			closeResource( "upgrade1_8To1_9", sSQL, stmt );
		}
	}
	
	/**
	 * Returns false only when the SHOW CREATE TABLE query fails; the result of the conversion it
	 * may start is not passed back.
	 */
	private boolean makeSureCategoryFloatsAreDoubles() 
	{
		ResultSet rSet = null;
        // The schema is named explicitly and must match the database the constructor opened.
        String sSQL = "SHOW CREATE TABLE statistics.CATEGORY";
	    PreparedStatement stmt = null;
		try 
		{
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			rSet = stmt.executeQuery();
			rSet.first();
			// SHOW CREATE TABLE returns the table's full DDL in the "Create Table" column; the
			// check is a plain substring search of that text.
			String sCreateTable = rSet.getString("Create Table");
			// The test is > 0 rather than >= 0, which works because the DDL begins with "CREATE",
			// so "float" can never sit at position 0.
			if ( sCreateTable.indexOf( "float" ) > 0 )
			{
				//run the fix
				changeCATEGORYfloatsToDoubles();
			}
		} catch(SQLException E) 
		{
			System.err.println( "Exception in makeSureCategoryFloatsAreDoubles" );
			logSQLException("StatDatabase, makeSureCategoryFloatsAreDoubles: "+sSQL, E);
			return false;
		} finally 
		{
			closeResource( "makeSureCategoryFloatsAreDoubles", sSQL, rSet );
			closeResource( "makeSureCategoryFloatsAreDoubles", sSQL, stmt );
		}
		
		return true;
	}
	
	/**
	 * Changes the two CATEGORY range columns to double precision NOT NULL, one ALTER each; if the
	 * second fails, the first change stays.
	 */
	private boolean changeCATEGORYfloatsToDoubles() 
	{
        String sSQL = "alter table CATEGORY modify column fStartNumbers double precision not null";
	    PreparedStatement stmt = null;
		try 
		{
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			closeResource( "changeCATEGORYfloatsToDoubles", sSQL, stmt );

	        sSQL = "alter table CATEGORY modify column fEndNumbers double precision not null";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
			closeResource( "changeCATEGORYfloatsToDoubles", sSQL, stmt );
			
			System.out.println( "Statistics: CATEGORY float columns changed to doubles" );
		} catch(SQLException E) 
		{
			System.err.println( "Exception in changeCATEGORYfloatsToDoubles" );
			logSQLException("StatDatabase, changeCATEGORYfloatsToDoubles: "+sSQL, E);
			return false;
		} finally 
		{
			closeResource( "changeCATEGORYfloatsToDoubles", sSQL, stmt );
		}
		
		return true;
	}
	
	//R2007
	private boolean addR2007Indexing() 
	{
		//if the last index add is part of the table, nothing should be done
		if ( checkForKey( "VIEW_COL", "bCollectionRpt" ) == true )
			return false;
		
		// Reached only while the marker key is absent; the method then always returns true,
		// whatever happened to the individual keys.
		alterR2007Indexing();
		return true;
	}
	
	/**
	 * Each check-then-add pair is independent, so keys already present are skipped and only the
	 * missing ones are created.
	 */
	private boolean alterR2007Indexing() 
	{
		System.out.println( "Statistics: Starting R2007 indexing update" );

		// addOneKey repeats this check itself, so calling it directly would also skip an existing
		// key.
		if ( checkForKey( "VIEW_ROW", "idResultsFile" ) == false )
			addOneKey( "VIEW_ROW", "idResultsFile" );
		if ( checkForKey( "VIEW_ROW", "iRowFldNumber" ) == false )
			addOneKey( "VIEW_ROW", "iRowFldNumber" );
		if ( checkForKey( "VIEW_ROW", "sRowValue" ) == false )
			addOneKey( "VIEW_ROW", "sRowValue" );
		if ( checkForKey( "VIEW_ROW", "bIsScat" ) == false )
			addOneKey( "VIEW_ROW", "bIsScat" );
		if ( checkForKey( "VIEW_ROW", "iRowFldNumber2" ) == false )
			addOneKey( "VIEW_ROW", "iRowFldNumber2" );
		if ( checkForKey( "VIEW_ROW", "sRowValue2" ) == false )
			addOneKey( "VIEW_ROW", "sRowValue2" );
		if ( checkForKey( "VIEW_ROW", "bIsScat2" ) == false )
			addOneKey( "VIEW_ROW", "bIsScat2" );
		if ( checkForKey( "VIEW_ROW", "iAgency" ) == false )
			addOneKey( "VIEW_ROW", "iAgency" );

		if ( checkForKey( "RESULTS_FILE", "eStatus" ) == false )
			addOneKey( "RESULTS_FILE", "eStatus" );
		
		if ( checkForKey( "CELL_INT", "idResultsFile" ) == false )
			addOneKey( "CELL_INT", "idResultsFile" );
		
		if ( checkForKey( "VIEW_COL", "idResultsFile" ) == false )
			addOneKey( "VIEW_COL", "idResultsFile" );
		if ( checkForKey( "VIEW_COL", "bDerivedColumn" ) == false )
			addOneKey( "VIEW_COL", "bDerivedColumn" );
		// VIEW_COL bCollectionRpt is added last and is also the marker addR2007Indexing checks, so
		// if a run stops early, the whole list is tried again on the next check.
		if ( checkForKey( "VIEW_COL", "bCollectionRpt" ) == false )
			addOneKey( "VIEW_COL", "bCollectionRpt" );

		System.out.println( "Statistics: Database updated with R2007 indexing" );
		return true;
	}
	
	/**
	 * Returns true only when an index was actually added; an existing key, an SQL error or a table
	 * with no primary key all give false.
	 */
	private boolean addOneKey( String sTable, String sColumn )
	{
        String sSQL = "";
	    PreparedStatement stmt = null;
		// A true result here covers a missing primary key and a failed lookup as well as a key
		// that really exists.
		if ( checkForKey( sTable, sColumn ) == true )
			return false;
		
		try 
		{
			// Table and column names are joined straight into the SQL; within this class they are
			// always the constant names from alterR2007Indexing.
			sSQL = "ALTER TABLE " + sTable + " ADD INDEX (" + sColumn + ");";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate( );
		} catch(SQLException E) 
		{
			System.err.println( "Exception in addOneKey" );
			logSQLException("StatDatabase, addOneKey: "+sSQL, E);
			return false;
		} finally 
		{
			closeResource( "addOneKey", sSQL, stmt );
		}
		// The executed ALTER text is printed only on success.
		System.out.println( "Statistics: " + sSQL );
		return true;
	}
	
	//assume a false positive
	private boolean checkForKey( String sTable, String sColumn )
	{
		// Decides from the table's DDL text. Any occurrence of the column name after "PRIMARY KEY"
		// counts as a key, since MySQL lists the keys after the columns.
		ResultSet rSet = null;
        String sSQL = "SHOW CREATE TABLE statistics." + sTable;
	    PreparedStatement stmt = null;
		try 
		{
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			rSet = stmt.executeQuery();
			rSet.first();
			String sCreateTable = rSet.getString("Create Table");
			
			// With no primary key there is no point to start the search from; true is returned so
			// that no index is added.
			int iPrimary = sCreateTable.indexOf( "PRIMARY KEY" );
			if ( iPrimary < 0 )
			{
				//we're not going to be able to add the key if there's no primary key
				return true;
			}
			
			// Example: the new VIEW_COL DDL shows the primary key on idColumn followed by a key on
			// bCollectionRpt, so the search from iPrimary finds the name and returns true.
			if ( sCreateTable.indexOf( sColumn, iPrimary ) != -1 )
			{
				return true;
			} else
			{
				return false;
			}

		} catch(SQLException E) {
			System.err.println( "Exception in checkForKey" );
			logSQLException("StatDatabase, makeSureCategoryFloatsAreDoubles: "+sSQL, E);
			// A failed lookup also reports true, so callers add nothing when the table cannot be
			// read.
			return true;
		} finally 
		{
			closeResource( "checkForKey", sSQL, rSet );
			closeResource( "checkForKey", sSQL, stmt );
		}

	}
    /**
     * Prints only to standard output and never rethrows, so callers decide what a failure means
     * through their own return values.
     */
    public void logSQLException( String sCustom, SQLException E )
	{		
		// The first line is a fixed banner telling the user to call support; the custom text,
		// connection, message, SQLState and vendor code follow.
		System.out.println( "Statistics: An SQL error has occurred.  Call Northwind Customer Support." );
		System.out.println( sCustom );
		System.out.println( "SQL connection: " + getConnection() );
		System.out.println( "SQLException:   " + E.getMessage() );
		System.out.println( "SQLState:       " + E.getSQLState() );
		System.out.println( "VendorError:    " + E.getErrorCode() );
		System.out.println( "Milstat: An SQL error has occurred.  " + E.getMessage() );
	}
    
    /**
     * Returns false only when the UPDATE throws. Like the version updates, the statement has no
     * WHERE and so sets the chosen column on every DB_VERSION row.
     */
    public boolean updateDBTime( int iDateAction )
    {
		// The server calendar is installed on the shared formatter first, so the text written
		// matches the clock used by initializeVersion and the restart check.
		Calendar today = datefield.getDateFromServer();
		m_SQLDateTime.setCalendar( today );
		String sDateTime = m_SQLDateTime.format( today.getTime() );		
		String sSQL = "";

	    PreparedStatement stmt = null;

		// The two "NOW" actions place the formatted time inside quotes in the SQL; the "NULL"
		// actions clear the column.
		switch ( iDateAction )
		{
			case CONVERT_START_TO_NOW:
				sSQL = "UPDATE DB_VERSION SET sDateTimeConverStart = '"+ sDateTime + "'";
				break;
			case CONVERT_START_TO_NULL:
				sSQL = "UPDATE DB_VERSION SET sDateTimeConverStart = NULL";
				break;
			case UPGRADE_TIME_T0_NOW:
				sSQL = "UPDATE DB_VERSION SET sDateTimeLastUpgrade = '"+ sDateTime + "'";
				break;
			case UPGRADE_TIME_TO_NULL:
				sSQL = "UPDATE DB_VERSION SET sDateTimeLastUpgrade = NULL";
				break;
			default:
				break;
		}
		
		try {
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.executeUpdate();
		} catch(SQLException E) {
			System.err.println( "Exception in updateDBTime" );
			// Failures here print only a short line to stderr and skip logSQLException.
			return false;
		} finally {
			closeResource( "updateDBTime", sSQL, stmt );
		}		
		
		return true;
    }
	
	/**
	 * Replaces the two literal initials markers in both SAVED_QUERY and RESULTS_FILE with the name
	 * from user.getMagicInitialsName; if the first UPDATE fails, the second is not run.
	 */
	public void replaceSystemIntials() 
	{
		String sSystem = user.getMagicInitialsName();
		// The new value is bound as a parameter; the two markers are fixed literals in the WHERE
		// clause.
		String sSQL = "UPDATE SAVED_QUERY SET sInitials = ? WHERE sInitials = '#90' OR sInitials = ';12'";
	    PreparedStatement stmt = null;
		try {

			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.setString( 1, sSystem );
			stmt.executeUpdate( );
			// The first statement is closed before the variable is reused; finally closes the
			// second one.
			closeResource( "replaceSystemIntials", sSQL, stmt );			
			sSQL = "UPDATE RESULTS_FILE SET sInitials = ? WHERE sInitials = '#90' OR sInitials = ';12'";
			stmt = m_MySQL_Con.prepareStatement( sSQL );
			stmt.setString( 1, sSystem );
			stmt.executeUpdate( );
		} catch(SQLException E) {
			System.err.println( "Exception in replaceSystemIntials" );
			logSQLException("StatDatabase, replaceSystemIntials: "+sSQL, E);
			return;
		} finally {
			closeResource( "replaceSystemIntials", sSQL, stmt );
		}
	}

	/**
	 * Closes a ResultSet, Statement or Connection and ignores null and any other type; a close
	 * failure is logged rather than thrown, so cleanup in finally blocks never hides the original
	 * result.
	 */
	private boolean closeResource( String caller, String sql, Object closeMe )
	{
		if (closeMe != null)
		{
			try {
				if (closeMe instanceof ResultSet)
				{
					((ResultSet)closeMe).close();
				} else if (closeMe instanceof Statement) 
				{
					((Statement)closeMe).close();
				} else if (closeMe instanceof Connection) 
				{
					((Connection)closeMe).close();
				}
			} catch (SQLException e) 
			{
				System.err.println( "Exception in closeResource @ "+caller);
				logSQLException("StatDatabase ("+caller+"): "+sql, e);
			}
		}
		// Always true; no caller in this class checks the value.
		return true;
	}
}
