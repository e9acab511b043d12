/*
 * Scans three MySQL statistics tables (RESULTS_FILE, SAVED_QUERY and the derived columns of
 * VIEW_COL) for text holding characters above 0x7F, and writes each matching row's values back
 * through a second connection supplied by the caller. doConversion opens the MySQL connection from
 * a colon-separated connection value and counts the candidate rows to size the progress bar. It
 * then stores the resume point, and convertWithProgress runs doInnerConversion as a ProgressDialog
 * task. The three table passes run in that order, and a failing pass stops the ones after it.
 * After each rewritten row, updateProgress stores the section and row position in DB_VERSION and
 * moves the dialog, so a restarted run can skip work already done.
 */
package com.taltalix.statistics;

import com.taltalix.EOFactory;
import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.milmsgbox;

import java.awt.Component;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

//	Read strings out of the mysql statistics database and copy them into
//    fields into the new statistics report database
public class MySQLSilverConverter {

	/**
	 * Database name placed in the path of the JDBC URL; openDatabase refuses to connect while it
	 * is null.
	 */
	private String m_sDatabase  = null;
	/**
	 * Owner frame for the progress dialog created in convertWithProgress.
	 */
	private Frame  m_iiiFrame   = null;
	/**
	 * Created in convertWithProgress before the task runs; updateProgress needs it set because it
	 * calls setValue on it.
	 */
	private ProgressDialog m_ProgDlg = null;
	
	//	Database connections.
	
	private Connection		m_MySQL_Con;
	/**
	 * Receives every update, while the selects and DB_VERSION writes use m_MySQL_Con; doConversion
	 * sets it before the dialog starts.
	 */
	private	Connection	m_connectNewWay;
	
	//	Conversion status
	private int				m_iConvertedSection;
	/**
	 * Zero-based row position inside the resumed section; rows before it in that section are
	 * skipped. The section is compared with 1, 2 and 3 for RESULTS_FILE, SAVED_QUERY and VIEW_COL.
	 */
	private int				m_iConvertedLine;
	/**
	 * Set true by openDatabase once connected and false by closeDatabase.
	 */
	private boolean			m_bDBOpen;
	
	//		Data sets
	private int			m_iResultFiles = 0;
	/**
	 * Per-table counts filled by countRowsToConvert; updateProgress also adds the result-file and
	 * saved-query counts as offsets for later sections.
	 */
	private int			m_iSavedQueries = 0;
	private int			m_iColumns = 0;
	/**
	 * Sum of the three counts, or -1 when a count query failed; it is the dialog maximum, and
	 * doInnerConversion does nothing unless it is above zero.
	 */
	private int			m_iRowsMaximum = 0;
									

	/**
	 * Only stores its arguments; no connection is opened until doConversion.
	 */
	public MySQLSilverConverter( String sDatabase, Frame iiiFrame)
	{
		m_sDatabase = sDatabase;
		m_iiiFrame = iiiFrame;
	}
	
	//	Executes the data conversion strategy
	public boolean doConversion( Connection connectNewWay, int iConvertedSection, int iConvertedLine)
	{
		//	Connect conversion to mySQL
		if ( !openDatabase() )
			return false;
		// Counting reads through the MySQL connection, so it must follow openDatabase.
		m_iRowsMaximum = countRowsToConvert();
		
		// Kept in fields because the dialog task later calls doInnerConversion with no arguments.
		m_connectNewWay = connectNewWay;
		m_iConvertedSection = iConvertedSection;
		m_iConvertedLine = iConvertedLine;
		
		//	Open with separate progress bar
		return convertWithProgress();
	}
	
	/**
	 * Runs the passes in table order, and the && short-circuit skips the later passes once one
	 * returns false. With a count of 0 or -1, it returns true without touching either database.
	 */
	private boolean doInnerConversion()
	{
		boolean	bRet = true;
		
		if ( m_iRowsMaximum > 0 )
		{
			if ( convertResultsFiles( m_connectNewWay) &&
				convertSavedQueries( m_connectNewWay) &&
				convertDerivedColumns( m_connectNewWay) )
				bRet = true;
			else
			{
				bRet = false;
				System.out.println( "MySQLSilverConverter: No rows required conversion!" );
			}
		}
		
		return bRet;
	}
	
	
	//	Open mySQL database.
	//		Load the SQL driver
	//		Connect to the remote database
	private boolean openDatabase()
	{
		// Cleared first so a failed open leaves no earlier connection behind.
		m_MySQL_Con = null;
		
		//		Validate the database
		String sErr = "";
		String sHost = "";
		if ( m_sDatabase==null )
		{
			System.err.println( "MySQLSilverConverter: database name not initialized." );
			return false;
		}
		
		//	Connect to database 
		try
		{
			// Loading the driver class lets DriverManager find a driver for the jdbc:mysql URL
			// built below.
			Class.forName ("org.gjt.mm.mysql.Driver").newInstance();
		}
		catch (Exception E)
		{
			System.err.println( "MySQLSilverConverter: Unable to load mysql driver." );
			// A warning box is built and given the message, and the open still fails.
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG);
			mb.addMessage( "MySQLSilverConverter: Unable to load mysql driver!  MySQL connection not started." );
			return false;
		}
		
		try {
			// The value is split on ':' into host, user, password and port, in that order; a value
			// like "dbhost:stats:pw:3306" gives the four fields, and any fields past the fourth
			// are ignored.
			String sConn = EOFactory.getEOString( "mysql_connection", "" );
			if ( sConn == null )
			{
				System.out.println( "MySQLSilverConverter: Milproto to read the mysql connection eo failed!" );
				return false;
			}
			StringTokenizer stConn = new StringTokenizer( sConn, ":" );
			// Fewer than four fields cannot fill the URL, so the connection is not attempted.
			if ( stConn.countTokens() < 4 )
			{
				System.out.println( "MySQLSilverConverter: Unable to connect to the configured mysql server!" );
				//	The eo holds the password, so only its field count is logged
				System.out.println( "MySQLSilverConverter: Invalid MySQL connection eo, " + stConn.countTokens() + " fields" );

				return false;
			}
			sHost = stConn.nextToken();
			String sUser = stConn.nextToken();
			String sPass = stConn.nextToken();
			String sPort = stConn.nextToken();
			
			// The user and password go into the URL as query parameters, after the database name
			// as path.
			String sMySQL = "jdbc:mysql://" + sHost + ":" + sPort + "/" + 
				m_sDatabase + "?user=" + sUser + "&password=" + sPass;
			
			m_MySQL_Con = DriverManager.getConnection( sMySQL);
		}
		catch (SQLException E)
		{
			sErr = "MySQLSilverConverter: Unable to connect to the statistics database on the " + sHost + " MySQL server!";
			logSQLException( sErr, E);
			return false;
		}
		
		m_bDBOpen = true;
		return true;
	}
	
	/**
	 * Assumes m_MySQL_Con is open. A close error is only logged, and the field and flag are reset
	 * either way.
	 */
	private void closeDatabase()
	{
		try {
			m_MySQL_Con.close();
		}
		catch (SQLException E)
		{
			logSQLException( "MySQLSilverConverter: Unable to close database " + m_sDatabase, E);
		}
		m_MySQL_Con = null;
		m_bDBOpen = false;
	}
	
	//	Handle data errors
	private void logSQLException( String sCustom, SQLException E)
	{
		// Prints the caller's context, the connection, and the exception's message, SQL state and
		// vendor code to standard output.
		System.out.println( "MySQLSilverConverter: A SQL error has occurred.  Call Contoso Customer Support.");
			System.out.println(sCustom);
			System.out.println("SQL connection: " + m_MySQL_Con);
			System.out.println("SQLException:   " + E.getMessage());
			System.out.println("SQLState:       " + E.getSQLState());
			System.out.println("VendorError:    " + E.getErrorCode());
	}
	
	//	Test mySql Connection
	private boolean testConnection()
	{
		// A trivial query that proves the MySQL connection still answers; the passes log a read
		// error only when this probe fails.
		String sSQL = "select 1";
		Statement	stmt = null;
		ResultSet	resultSet = null;
        try {
        		stmt = m_MySQL_Con.createStatement();
        		// Returning true still runs the finally block, so both objects are closed.
        		resultSet = stmt.executeQuery(sSQL);
            return true;
        } catch (SQLException E) {
            return false;
        } finally {
        		if ( resultSet != null )
        			try
				{
					resultSet.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			if ( stmt != null )
				try
				{
					stmt.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
        }
    } 
	
	//	Count the number of rows to convert
	private int	countRowsToConvert()
	{
		// Three COUNT queries, each with its own statement closed in finally. Any failing query
		// makes the method return -1 at once, leaving the counts already read in their fields.
		String sSQL;
		Statement	stmt = null;
		ResultSet	rSet = null;
		
		//		RESULTS_FILE
		sSQL = "select COUNT( idResultsFile ) from RESULTS_FILE";
		try {
				stmt = m_MySQL_Con.createStatement();
				stmt.executeQuery(sSQL);
				rSet = stmt.getResultSet();
				if ( rSet.first() )
					m_iResultFiles = rSet.getInt( 1);
				System.out.println( "Statistics: Results Files to be evaluated:  " + m_iResultFiles);
			} catch (SQLException E) {
			return -1;
		} finally {
				if ( rSet != null )
					try
					{
						rSet.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				if ( stmt != null )
					try
					{
						stmt.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				rSet = null;
				stmt = null;
			}
		
		//		SAVED_QUERY
		sSQL = "select COUNT( idSavedQuery ) from SAVED_QUERY";
		try {
				stmt = m_MySQL_Con.createStatement();
				stmt.executeQuery(sSQL);
				rSet = stmt.getResultSet();
				if ( rSet.first() )
				m_iSavedQueries = rSet.getInt( 1);
				System.out.println( "Statistics: Saved Queries to be evaluated:  " + m_iSavedQueries);
			} catch (SQLException E) {
			return -1;
		} finally {
				if ( rSet != null )
					try
					{
						rSet.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				if ( stmt != null )
					try
					{
						stmt.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				rSet = null;
				stmt = null;
			}
		
		//		VIEW_COL table
		sSQL = "select COUNT( idResultsFile ) from VIEW_COL where bDerivedColumn = 1";
		// Filtered on bDerivedColumn = 1, the same filter convertDerivedColumns uses.
		try {
				stmt = m_MySQL_Con.createStatement();
				stmt.executeQuery(sSQL);
				rSet = stmt.getResultSet();
				if ( rSet.first() )
					m_iColumns = rSet.getInt( 1);
				System.out.println( "Statistics: Column names to be evaluated:   " + m_iColumns);
			} catch (SQLException E) {
			return -1;
		} finally {
				if ( rSet != null )
					try
					{
						rSet.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				if ( stmt != null )
					try
					{
						stmt.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
			}
		
		// For example, 10 result files, 4 saved queries and 6 derived columns give 20 as the
		// progress maximum.
		int iTotal = m_iResultFiles + m_iSavedQueries + m_iColumns;
		System.out.println( "Statistics: Total strings to be evaluated:  " + iTotal);
		return iTotal;
	}
	
	
	
	//	Converts string within columneed with various names out of RESULTS_FILE
	private boolean convertResultsFiles( Connection connectNewWay)
	{
		// Section 1. Reads every row in idResultsFile order, and for a row whose name or any
		// description holds a character above 0x7F, writes all six values back by id through the
		// new connection.
		String sSQL;
		Statement	stmtOld = null;
		PreparedStatement	stmtNew = null;
		ResultSet	rSet = null;

		//	Results_file table, ignore resuming:  sResultsFileName sDescription1 sDescription2 sDescription3 sDescription4 sDescription5
		int		iIteration = 0;
		int		iCnt = 0;
		// A resume section of 2 or 3 means this table was already finished.
		if ( m_iConvertedSection > 1 )
			return true;
		
		sSQL = "select idResultsFile, sResultsFileName," +
				" sDescription1, sDescription2, sDescription3, sDescription4, sDescription5 from RESULTS_FILE order by idResultsFile";
		String sUpdate = "update RESULTS_FILE set " +
				"   sResultsFileName=?," +
				" sDescription1=?," +
				" sDescription2=?," +
				" sDescription3=?," +
				" sDescription4=?," +
				" sDescription5=?" +
				" where idResultsFile=?";
		try {
				stmtOld = m_MySQL_Con.createStatement();
				// Prepared once and rebound for each matching row.
				stmtNew = connectNewWay.prepareStatement( sUpdate);
				stmtOld.executeQuery(sSQL);
				rSet = stmtOld.getResultSet();
				if ( rSet.first() )
				{
					do
					{
						// Resume rule: inside the section saved in m_iConvertedSection, a row runs
						// only when its zero-based position is at least m_iConvertedLine. With
						// a stored line of 5, the first five rows are skipped and the sixth is
						// the first checked. In any later section every row is checked.
						if ( (iIteration++ >= m_iConvertedLine) ||
							(m_iConvertedSection != 1) )
						{
							//	Look for string record analysis
							if ( isHighBitAscii( rSet.getString( "sResultsFileName")) ||
								isHighBitAscii( rSet.getString( "sDescription1")) ||
								isHighBitAscii( rSet.getString( "sDescription2")) ||
								isHighBitAscii( rSet.getString( "sDescription3")) ||
								isHighBitAscii( rSet.getString( "sDescription4")) ||
								isHighBitAscii( rSet.getString( "sDescription5")) )
							{
								//	Rewrite the values through the new connection
								sSQL = sUpdate;
								// All six columns are written back, even when only one of them
								// holds a high character.
								stmtNew.setString( 1, rSet.getString( "sResultsFileName"));
								stmtNew.setString( 2, rSet.getString( "sDescription1"));
								stmtNew.setString( 3, rSet.getString( "sDescription2"));
								stmtNew.setString( 4, rSet.getString( "sDescription3"));
								stmtNew.setString( 5, rSet.getString( "sDescription4"));
								stmtNew.setString( 6, rSet.getString( "sDescription5"));
								// Parameter 7 fills the WHERE clause, so each update touches only
								// the row just read.
								stmtNew.setInt( 7, rSet.getInt( "idResultsFile"));
								try {
									stmtNew.executeUpdate();
								} catch (SQLException E) {
									StatDatabase.getInstance().logSQLException( "MySQLSliverConverter, convertResultsFiles(1 New): " + sSQL, E);
									// The SQL error is always logged. This table then stops and the
									// method returns false.
									return false;
								}
								
								// iIteration was already incremented, so the recorded line is one
								// past this row's position. A row at position 4 records 5, and a
								// resume then skips positions 0 to 4. Rows without high characters
								// record nothing.
								updateProgress( 1, iIteration);
								iCnt++;
							}
						}
					}
					while ( rSet.next() );
				}
			} catch (SQLException E) {
				//	Check database connection
				if ( !testConnection())
					logSQLException( "MySQLSliverConverter, convertResultsFiles(1 Old): " + sSQL, E);
				// A read error on the MySQL side ends this pass with false.
				return false;
			} finally {
					// Closed in reverse order of creation; each close error is only printed.
					if ( rSet != null )
						try
					{
						rSet.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
					if ( stmtNew != null )
						try
					{
						stmtNew.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
					if ( stmtOld != null )
						try
					{
						stmtOld.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
			}
		
		
		// Counts only the rows rewritten, not the rows read.
		System.out.println( "Statistics: Found and converted " + iCnt + " Results Files records with non-Unicode values");
		return true;
	}
	
	
	//	Converts string within columneed with various names out of SAVED_QUERY
	private boolean convertSavedQueries( Connection connectNewWay)
	{
		// Section 2, with the same pattern as convertResultsFiles but on the single
		// sSavedQueryName column.
		String sSQL;
		Statement	stmtOld = null;
		PreparedStatement	stmtNew = null;
		ResultSet	rSet = null;

		//	Saved_Query table, ignore resuming:  sSavedQueryName
		int		iIteration = 0;
		int		iCnt = 0;
		// A resume section of 3 means this table was already finished.
		if ( m_iConvertedSection > 2 )
			return true;
		
		sSQL = "select idSavedQuery, sSavedQueryName from SAVED_QUERY order by idSavedQuery";
		String sUpdate = "update SAVED_QUERY set " +
				"   sSavedQueryName=?" +
				" where idSavedQuery=?";
		try {
				stmtOld = m_MySQL_Con.createStatement();
				stmtNew = connectNewWay.prepareStatement( sUpdate);
				stmtOld.executeQuery(sSQL);
				rSet = stmtOld.getResultSet();
				if ( rSet.first() )
				{
					do
					{
						// Same resume rule: in section 2, rows before the stored line are skipped;
						// when resuming from section 1, every row is checked.
						if ( (iIteration++ >= m_iConvertedLine) ||
							(m_iConvertedSection != 2) )
						{
							//	Look for string record analysis
							if ( isHighBitAscii( rSet.getString( "sSavedQueryName")) )
							{
								//	Rewrite the value through the new connection
								sSQL = sUpdate;
								stmtNew.setString( 1, rSet.getString( "sSavedQueryName"));
								stmtNew.setInt( 2, rSet.getInt( "idSavedQuery"));
								try {
									stmtNew.executeUpdate();
								} catch (SQLException E) {
									logSQLException( "MySQLSliverConverter, convertSavedQueries(1 New): " + sSQL, E);
									return false;
								}
								
								// Records section 2 and the position one past this row.
								updateProgress( 2, iIteration);
								iCnt++;
							}
						}
					}
					while ( rSet.next() );
				}
			} catch (SQLException E) {
				//	Check database connection
				if ( !testConnection())
					logSQLException( "MySQLSliverConverter, convertSavedQueries(1 Old): " + sSQL, E);
				return false;
			} finally {
					if ( rSet != null )
						try
					{
						rSet.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
						if ( stmtNew != null )
							try
						{
							stmtNew.close();
						} catch (SQLException e)
						{
							e.printStackTrace();
						}
						if ( stmtOld != null )
							try
						{
							stmtOld.close();
						} catch (SQLException e)
						{
							e.printStackTrace();
						}
			}
		
		
		System.out.println( "Statistics: Found and converted " + iCnt + " Saved Query records with non-Unicode values");
		return true;
	}
	
	//	Converts string within columneed with various names out of the derived columns of VIEW_COL
	private boolean convertDerivedColumns( Connection connectNewWay)
	{
		// Section 3. Only derived columns are read, in idColumn order, and a matching sColName is
		// written back by idColumn.
		String sSQL;
		Statement	stmtOld = null;
		PreparedStatement	stmtNew = null;
		ResultSet	rSet = null;

		//	View_Column table, ignore resuming:  sColName
		int		iIteration = 0;
		int		iCnt = 0;
		if ( m_iConvertedSection > 3 )
			return true;
		
		sSQL = "select idColumn, sColName from VIEW_COL where bDerivedColumn = 1 order by idColumn";
		String sUpdate = "update VIEW_COL set sColName=?" +
				" where idColumn=?";
		try {
				stmtOld = m_MySQL_Con.createStatement();
				stmtNew = connectNewWay.prepareStatement( sUpdate);
				stmtOld.executeQuery(sSQL);
				rSet = stmtOld.getResultSet();
				if ( rSet.first() )
				{
					do
					{
						// Rows are skipped only when resuming inside section 3.
						if ( (iIteration++ >= m_iConvertedLine) ||
							(m_iConvertedSection != 3) )
						{
							//	Look for string record analysis
							if ( isHighBitAscii( rSet.getString( "sColName")) )
							{
								//	Rewrite the value through the new connection
								sSQL = sUpdate;
								stmtNew.setString( 1, rSet.getString( "sColName"));
								stmtNew.setInt( 2, rSet.getInt( "idColumn"));
								try {
									stmtNew.executeUpdate();
								} catch (SQLException E) {
									logSQLException( "MySQLSliverConverter, convertDerivedColumns(1 New): " + sSQL, E);
									return false;
								}
								// Records section 3 and the position one past this row.
								updateProgress( 3, iIteration);
								iCnt++;
							}
						}
					}
					while ( rSet.next() );
				}
			} catch (SQLException E) {
				//	Check database connection
				if ( !testConnection())
					logSQLException( "MySQLSliverConverter, convertDerivedColumns(1 Old): " + sSQL, E);
				return false;
			} finally {
					if ( rSet != null )
						try
					{
						rSet.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
					if ( stmtNew != null )
						try
					{
						stmtNew.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
					if ( stmtOld != null )
						try
					{
						stmtOld.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
			}
		
		
		System.out.println( "Statistics: Found and converted " + iCnt + " Budget Planning records with non-Unicode values");
		return true;
	}
	
	
	//	Maintain a progress bar for this operation
	private boolean updateProgress( int iSection, int iRow)
	{
		//	Record the resume point in the mySQL database
		String sSQL = "update DB_VERSION set iConvertedSection= " + iSection + ", iConvertedLine=" + iRow;
		// Has no WHERE clause, so every DB_VERSION row gets the new section and line. If the write
		// fails, the dialog is not moved and false is returned.
		Statement stmt = null;
		try
		{
			stmt = m_MySQL_Con.createStatement();
			stmt.executeUpdate(sSQL);
		}
		catch (SQLException E)
		{
			//	Check database connection
			if ( !testConnection())
				logSQLException( "MySQLSliverConverter, updateProgress: " + sSQL, E);
			return false;
		} finally {
			if ( stmt != null )
				try
			{
					stmt.close();
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
	}
		
		// The dialog value adds the earlier sections' counts. With 10 result files and 4 saved
		// queries, section 3 row 2 shows 16. Any section outside 1 to 3 leaves the dialog as it
		// is.
		switch ( iSection)
		{
			case 1:
				m_ProgDlg.setValue( iRow);
				break;
			case 2:
				m_ProgDlg.setValue( m_iResultFiles + iRow);
				break;
			case 3:
				m_ProgDlg.setValue( m_iResultFiles + m_iSavedQueries + iRow);
				break;
		}
		return true;
	}
	
	//		Look for string with greater than 7 bit Ascii characters
	private boolean isHighBitAscii( String s)
	{
		// Null and empty strings give false. Any UTF-16 unit above 0x7F gives true at the first
		// one found, so "café" is caught at 'é' (0xE9).
		char	c;
		
		if ( s == null )
			return false;
		int iLen = s.length();
		for ( int i=0; i<iLen; i++)
		{
			c = s.charAt( i);
			if ( (int)c > 0x007f )
				return true;
		}
		return false;
	}
	//	Open progress dialog and perform the conversion
	private boolean convertWithProgress()
	{
		//	Configure task to perform in the progress bar
		final boolean[] abResult = { false };
		// The result goes into a one-element array because the anonymous task can only reach
		// effectively final locals; doTask writes the result and the method reads it back after
		// the dialog.
		ProgressDialog.Task task = new ProgressDialog.Task()
		{
			
			//	Total number of rows to convert
			public int getMaximumValue()
			{
				return m_iRowsMaximum;
			}
			
			//	Initial message
			public Component getComponent()
			{
				return computil.getJLabel( "Please do not shut down Millennium until this conversion completes!");
			}
			
			//	Do the database conversion
			public void doTask()
			{
				abResult[0] = doInnerConversion();
			}
		};
		
		//	Configure progress dialog
		m_ProgDlg = new ProgressDialog( m_iiiFrame,
									"Millennium Silver Statistics Database Upgrade in Progress",
									false);
		// The task must be set before the dialog is packed and started, since it supplies the
		// maximum and the label component.
		m_ProgDlg.setTask( task);
		m_ProgDlg.pack();

		//	Block on conversion until complete
		m_ProgDlg.getValue();
		
		// Returns what doInnerConversion reported.
		return abResult[0];
	}
}
