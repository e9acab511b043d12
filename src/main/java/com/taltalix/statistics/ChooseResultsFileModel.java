/*
 * Supplies the rows of a results-file chooser table from the RESULTS_FILE SQL table and loads them
 * lazily through the cached base model. buildDataModel counts the server rows, fills the data
 * vector with null placeholders and starts background loading, which fetches pages through
 * createData/getDataFromServer and ends in doEndOfLoadingActivities. When the panel is displayed,
 * that last step deletes neutral files older than a day, marks files whose server process has
 * vanished as stopped, and starts a SmartRefreshThread that keeps calling smartRefreshResultFiles
 * to match each row's status to SQL. The static m_RefreshThread and m_bEnableSmartRefresh are
 * shared with that thread, and clearing either one ends its loop. Numeric status codes are mapped
 * to display text, and StatEvents tell registered listeners about loading, icon and card changes.
 */
package com.taltalix.statistics;

import com.taltalix.BasicCachedTableModel;
import com.taltalix.datefield;
import com.taltalix.eo;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/* 	This class is the data model
	supporting the ChooseResultsFilePanel, in the JTable.
*/


public class ChooseResultsFileModel
extends BasicCachedTableModel
{
	/**
	 * This class only stores this value through get_/set_iSelectRFOnEntry and never reads it
	 * itself.
	 */
	private int m_iSelectRFOnEntry;
	public StatResultFile m_StatResultFile;
	private StatResultFile m_StatResultFileForView;
	
	// registered StatEventListeners
  protected EventListenerList m_ListenerList = new EventListenerList();
	
	/**
	 * Column indices shared by getColumnName, getColumnClass, getColumnWeight and
	 * getFieldDataFromObject, and RESULTS_FILE_MAX_COLS is the count from getColumnCount, so
	 * adding a column means updating every one of these switches.
	 */
	public static final int	RESULTS_FILE_NAME		= 0;
	public static final int RESULTS_FILE_STATUS		= 1;
	public static final int RESULTS_FILE_INITIALS	= 2;
	public static final int	RESULTS_FILE_DATE_RUN	= 3;
	public static final int	RESULTS_FILE_ID_RFILE	= 4;
	public static final int	RESULTS_FILE_MAX_COLS	= 5;

	public static final boolean USE_QUERY_IN_MODEL      = true;
	public static final boolean NEW_QUERY               = false;
	
	public static final boolean BLD_EMPTY_TABLE		  	 = true;
	public static final boolean BLD_TABLE_FROM_SQL		 = false;
	public static final String QUARTER_TOKEN = "Q";

	/**
	 * Static, so every model instance and SmartRefreshThread see the same values; the thread loops
	 * only while this reference is non-null and m_bEnableSmartRefresh is true.
	 */
	static Thread m_RefreshThread;
	static boolean m_bEnableSmartRefresh=true;
	// cached eo values
	private String m_sMilstatMaxResultf = null;
	private String m_sMilstatMaxSavedQ  = null;
	/**
	 * -1 means not yet counted; getNumberOfResultFiles asks the server only then, and afterwards
	 * only setNumberOfResultFiles changes the value.
	 */
	private int m_iNumberOfRFiles = -1;
	/**
	 * True from buildDataModel until doEndOfLoadingActivities; callers read it through
	 * isBasicCachedTableModelLoading.
	 */
	private boolean m_BasicCachedTableModelLoading = false;
	// flag to supress messages to System.out during construction
	private boolean m_bPanelDisplayed = false;
	/**
	 * Set when a load or a refresh starts, so doEndOfLoadingActivities can report how long the
	 * load took.
	 */
	private long m_lStartTime = 0;
	public static milstring m_String = milstring.getInstance();

	public ChooseResultsFileModel()
	{
		super(false);
	}

	public void buildDataModel()
	{
		// When isBackgroundLoading reports true, returns at once without replacing the data
		// vector.
		if (isBackgroundLoading() )
			return;
		int iCount = getCountFromServer();
		System.out.println("Statistics: Loading " + iCount + " Results Files from SQL" );
		
		m_lStartTime = System.currentTimeMillis();
		m_BasicCachedTableModelLoading = true;
		// create an empty dataModel
		Vector v = new Vector(iCount);
		for (int i = 0; i < iCount; i++)
			v.add( null);
		setDataVector(v);
		enableBackgroundLoading(true);
		startBackgroundLoading();
	}

	/**
	 * Returns the RESULTS_FILE row count from getCountFromServer.
	 */
	public int getNumberOfSavedQueries()
	{
		return getCountFromServer();
	}

	
	public void deleteResultsFile(int iRow)
	{
		// Holds the m_Data lock so the lookup and removal cannot interleave with the refresh's
		// setDataRow; the row is removed only when deleteThisResultFile reports success.
		synchronized(m_Data)
		{
		StatResultFile oSRF = (StatResultFile)getDataAtRow(iRow);
		if (oSRF.deleteThisResultFile())
		{
			deleteRow(iRow);
		}
		}
	}
	
	public void renameResultsFile(int iRow, String sNewName)
	{
		// Renames in memory and writes to SQL; no table-changed event is fired here.
		StatResultFile oSRF=(StatResultFile)getDataAtRow(iRow);
		oSRF.set_sResultsFileName(sNewName);
		oSRF.writeToSQL();
	}
	
	public void set_StatResultFile(StatResultFile oSRF)
	{
		m_StatResultFile = oSRF;
	}

	public StatResultFile get_StatResultFile()
	{
		return m_StatResultFile;
	}

	public void setPanelDisplayed(boolean bPanelDisplayed)
	{
		m_bPanelDisplayed = bPanelDisplayed;
	}
	
	public boolean isPanelDisplayed()
	{
		return m_bPanelDisplayed;
	}

	public void fireRequestFileTabChange(int iStatEvent)
	{
		fireStat(new StatEvent(this, iStatEvent));
	}
	
	public void fireRequestTopCardChange(int iStatEvent)
	{
		// Sends exactly the same event as fireRequestFileTabChange with the given code.
		fireRequestFileTabChange(iStatEvent);
	}
	
	public void fireIconChangeNeeded(int iIconCode)
	{
		// Event code 60 carries the icon code as its Integer argument.
		StatEvent event = new StatEvent(this, 60, new Integer(iIconCode) );
		fireStat(event);
	}
	
	
	public void fireFieldTypeChanged()
	{
		fireStat(new StatEvent(this, 31));
	}

	public void fireQueryTypeChanged()
	{
		fireStat(new StatEvent(this, 30));
	}

  public void addStatEventListener(StatEventListener listener)
  {
	m_ListenerList.add(StatEventListener.class, listener);
  }

  public void removeStatEventListener(StatEventListener listener)
  {
	m_ListenerList.remove(StatEventListener.class, listener);
  }

  /**
   * EventListenerList stores class/listener pairs side by side, so the loop steps by two from the
   * end, and the most recently added listener is called first.
   */
  protected void fireStat(StatEvent statEvent)
  {
	// Guaranteed to return a non-null array
	Object[] listeners = m_ListenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2)
		if (listeners[i]==StatEventListener.class)
			((StatEventListener)listeners[i+1]).StatAction(statEvent);
  }

	public Vector createData(int startTable, int endExclusiveTable, String timeStamp)
	{
		// The timeStamp is handed on, but getDataFromServer does not use it.
		return getDataFromServer(startTable, endExclusiveTable, timeStamp);
	}
	
	/**
	 * Reads one page of ids ordered by idResultsFile with MySQL "limit offset,count" and loads
	 * each into a new StatResultFile; start 100 and end 150 give "limit 100,50". Without a
	 * connection it returns an empty vector.
	 */
	public Vector getDataFromServer(int startTable, int endExclusiveTable, String timeStamp)
	{
		Vector vRet = new Vector();

		Connection conMySQL = StatDatabase.getInstance().getConnection();
		if( conMySQL == null)
		{
			System.out.println("Null conMysql received in StatTopPanel.getDataFromServer()");
			dbConnectionError();
			return(vRet);
		}
		// Event 27 marks the start of a page fetch; doEndOfLoadingActivities fires 28 when loading
		// ends.
		fireStat(new StatEvent( this, 27));
		int idResultsFile = 0;
		int i = 0;
		
		String sSQL = "select idResultsFile from RESULTS_FILE order by idResultsFile limit " + startTable 
									+ "," + (endExclusiveTable - startTable);	
		i = startTable +1;
		try{							  
			Statement stmt = conMySQL.createStatement();		        
			try
			{
			stmt.executeQuery(sSQL);
			ResultSet rSet = stmt.getResultSet();
			if( rSet.first())
			{
				do
				{
					idResultsFile = rSet.getInt("idResultsFile");
					StatResultFile oSRF = new StatResultFile();
					try
					{
						// A failed load calls dbConnectionError, but the object is still added, so
						// the page keeps one entry per id.
						oSRF.loadResultFile(idResultsFile);
					}
					catch (Exception e)
					{
						dbConnectionError();
					}
					if(oSRF != null)
						vRet.add(oSRF);
				} while( rSet.next());
			}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException E)
		{
			// The exception is logged only when StatTopModel.dbConnectionError() returns false;
			// either way the rows read so far are returned.
			if (StatTopModel.getInstance().dbConnectionError())
				return vRet;
			StatDatabase.getInstance().logSQLException("ChooseResultsFileModel, getSavedQueryList: " + sSQL, E);
		}
		return vRet;
	}
	
	public void doEndOfLoadingActivities()
	{
		fireStat(new StatEvent( this, 28));
		// The millisecond difference is divided as a long before conversion, so only whole seconds
		// are reported: 2500 ms prints 2.0.
		Float f = new Float((System.currentTimeMillis() - m_lStartTime) / (long)1000);
		if (m_bPanelDisplayed)
			System.out.println("Statistics: " + getDataVector().size() + " Results Files retrieved from SQL in" 
				+ " " + f.toString() + " " + "seconds.");
		
		m_BasicCachedTableModelLoading = false;
		// The cleanup and the refresh thread run only for a displayed panel; a model loaded
		// without display does neither.
		if (m_bPanelDisplayed)
			correctAllRunningProcesses();
		// The refresher starts only if background loading is still enabled, which
		// dbConnectionError turns off after a lost connection.
		if (m_bPanelDisplayed && m_BackgroundThreadInfo.loadingIsEnabled())
			startRefreshThread(true);
	}

	public int getMaxResultFiles()
	{
		if (m_sMilstatMaxResultf == null)
		{
		  // "1000" is the default handed to eo.getEO; the cached string goes through new Integer,
		  // which throws NumberFormatException on a non-numeric value.
		  m_sMilstatMaxResultf = (String)eo.getEO("milstat_max_resultf", "i", "1000");
		}
		return(new Integer(m_sMilstatMaxResultf).intValue());
	}

	public int getMaxSavedQueries()
	{
		if (m_sMilstatMaxSavedQ == null)
		{
			m_sMilstatMaxSavedQ = (String)eo.getEO("milstat_max_savedq", "i", "500");
		}
		return(new Integer(m_sMilstatMaxSavedQ).intValue());
	}

	public boolean okToAddResultFile()
	{
		// Uses the cached count from getNumberOfResultFiles: with a maximum of 1000 and 1000
		// files, 1001 > 1000 shows the warning and returns false.
		int iMax = getMaxResultFiles();
		
		if ( (getNumberOfResultFiles() + 1) > iMax)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("The addition of one more results file would exceed the maximum quantity") 
				+ " (" + iMax + ").  "
				+ m_String.getString("Delete an existing results file first."));
			mb.showDialog(null);
			return false;
		}
		return true;
	}
	
	public int get_iSelectRFOnEntry()
	{
		return m_iSelectRFOnEntry;
	}

	public void set_iSelectRFOnEntry(int i)
	{
		m_iSelectRFOnEntry = i;
	}

	public int getNumberOfResultFiles()
	{
		if (m_iNumberOfRFiles < 0)
			m_iNumberOfRFiles = getCountFromServer();
		return m_iNumberOfRFiles;
	}
	
	public void setNumberOfResultFiles(int i)
	{
		m_iNumberOfRFiles = i;
	}

	public void setStatResultFileForView(StatResultFile statResultFile)
	{
		m_StatResultFileForView = statResultFile;
	}

	public StatResultFile getStatResultFileForView()
	{
		return m_StatResultFileForView;
	}
	
	/**
	 * Returns true when StatDatabase.testConnection passes and changes nothing; otherwise stops
	 * the refresher, disables background loading, asks StatTopModel for card change 24 and returns
	 * false.
	 */
	public boolean dbConnectionError()
	{
		// if connection is ok then return true
		if( StatDatabase.testConnection() )
			return true;
			
		// stop the refresher
		startRefreshThread(false);
		enableBackgroundLoading(false);
		StatTopModel.getInstance().fireRequestTopCardChange(24);
		return false;
	}

	// OVERRIDE
	public String getColumnName(int iColIndex)
	{
		// Any index other than 0 to 3, including RESULTS_FILE_ID_RFILE, gets the "ID" header.
		switch (iColIndex)
		{
		case RESULTS_FILE_NAME:
			return m_String.getString("Results File Name");
		case RESULTS_FILE_STATUS:
			return m_String.getString("Status");
		case RESULTS_FILE_INITIALS:
			return m_String.getString("Initials");
		case RESULTS_FILE_DATE_RUN:
			return m_String.getString("Date Run");
		default:
			return m_String.getString("ID");
		}
	}
	
	// OVERRIDE
	public Class getColumnClass(int iColIndex)
	{
		switch (iColIndex)
		{
		case RESULTS_FILE_NAME:
			return String.class;
		case RESULTS_FILE_STATUS:
			return String.class;
		case RESULTS_FILE_INITIALS:
			return String.class;
		case RESULTS_FILE_DATE_RUN:
			return datefield.class;
		default:
			return String.class;
		}
	}

	/**
	 * The weights total 0.80 (.48 + .08 + .05 + .16 + .03), not 1.
	 */
	public float getColumnWeight(int iColIndex)
	{
		float fReturn;

		switch (iColIndex)
		{
		case RESULTS_FILE_NAME:
			fReturn = (float) .48;
			break;
		case RESULTS_FILE_STATUS:
			fReturn = (float) .08;
			break;
		case RESULTS_FILE_INITIALS:
			fReturn = (float) .05;
			break;
		case RESULTS_FILE_DATE_RUN:
			fReturn = (float) .16;
			break;
		default:
			fReturn = (float) .03;
		}
		
		return fReturn;
	}

	//OVERRIDE
	public int getColumnCount()
	{
		return RESULTS_FILE_MAX_COLS;	
	}

	/**
	 * Queries the server on each call rather than using m_iNumberOfRFiles.
	 */
	public int getExpectedNumberObjects()
	{
		// this is a table.  Return the table object count
		return getCountFromServer();
	}

	/**
	 * Returns 0 when there is no connection; an empty result or an SQLException also calls
	 * dbConnectionError and leaves the count at 0.
	 */
	public int getCountFromServer()
	{
		int iCount = 0;
		
		Connection conMySQL = StatDatabase.getInstance().getConnection();
		if( conMySQL == null)
		{
			dbConnectionError();
			return (0);
		}

		String sSQL = "select COUNT( idResultsFile ) from RESULTS_FILE";
		
		try
		{
			Statement stmt = conMySQL.createStatement();
			try
			{
			stmt.executeQuery(sSQL);
			ResultSet rSet = stmt.getResultSet();
			boolean bFirst = rSet.first();
			if(bFirst)
			{
				iCount = rSet.getInt( 1);
			}
			else
			{
				// how can you query and get no rows?	Is this an error?
				dbConnectionError();
			}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException E)
		{
			StatDatabase.getInstance().getMySQLConnect().logSQLException("ChooseResultsFileModel.getCountFromServer(): " + sSQL, E);
			dbConnectionError();
		}
		return iCount;
	}

	public Object getFieldDataFromObject(Object oRow, int iColumn)
	{
		Object oReturn;
		StatResultFile oSRF;
		
		// Null placeholders that are not loaded yet fail instanceof too, so they show "Err in col
		// n" instead of throwing.
		if( !(oRow instanceof StatResultFile))
		{
			System.out.println("ChooseResultsFileModel received junk!");
			oReturn = "Err in col " + iColumn;
			return(oReturn);
		}
		oSRF = (StatResultFile)oRow;

		switch (iColumn)
		{
		case RESULTS_FILE_NAME:
			oReturn = oSRF.get_sResultsFileName();
			break;
		case RESULTS_FILE_STATUS:
			// map the numeric status to its display text
			switch (oSRF.get_eStatus() )
			{
				case 1:
					oReturn = StatResultFile.NEUTRAL;
					break;
				case 11:
					oReturn = StatResultFile.SCHED_REQ;
					break;
				case 12:
					oReturn = StatResultFile.SCHEDULED;
					break;
				case 2:
					oReturn = StatResultFile.START_REQUESTED;
					break;
				case 3:
					oReturn = StatResultFile.IN_PROGRESS;
					break;
				case 8:
					oReturn = StatResultFile.STOP_REQUESTED;
					break;
				case 14:
					oReturn = StatResultFile.STOPPING;
					break;
				case 9:
					oReturn = StatResultFile.STOPPED;
					break;
				case 10:
					oReturn = StatResultFile.COMPLETE;
					break;
				case 4:
					oReturn = StatResultFile.SUSPEND_REQUESTED;
					break;
				case 5:
					oReturn = StatResultFile.SUSPENDED;
					break;
				case 6:
					oReturn = StatResultFile.RESUME_REQUESTED;
					break;
				case 7:
					oReturn = StatResultFile.RESUMED;
					break;
				case 13:
					oReturn = StatResultFile.NO_LICENSE;
					break;
				default:
					oReturn = m_String.getString("invalid state");
					break;
			}
			break;
		case RESULTS_FILE_INITIALS:
			oReturn = oSRF.get_sLogin();
			break;
		case RESULTS_FILE_DATE_RUN:
			oReturn = oSRF.get_sAccumDateTime();
			break;
		case RESULTS_FILE_ID_RFILE:
			// Returned as a String to match the String class given for this column.
			oReturn = new Integer(oSRF.get_idResultsFile()).toString();
			break;
		default:
			oReturn = "xXx";
			break;
		}
		return oReturn;
	}
	
	/**
	 *  Overidden to get the value at the given row,col should be != dataVector[index],col
	 * 
	 */
	public Object getActualValueAt(int iRow, int iCol)
	{
		Object oRow = getDataAtRow(iRow);
		return getFieldDataFromObject(oRow, iCol);
	}
	
	/**
	 * Suspends (true) or resumes (false) the loading of the results files in the background;
	 * on resume, rows not yet loaded go on loading.
	 */
	public void suspendLoadThread(boolean bSuspend)
	{
		enableBackgroundLoading(!bSuspend);
		if (!bSuspend)
			startBackgroundLoading();
	}

	/**
	 * Passing false only clears the shared reference and flag; a running thread notices them at
	 * its next loop check, or smartRefreshResultFiles notices them at its next row. Passing true
	 * starts a new thread each time.
	 */
	public void startRefreshThread(boolean bStart)
	{
		if(bStart == false)
		{
			m_RefreshThread = null;
			m_bEnableSmartRefresh = false;
			return;
		}
		m_bEnableSmartRefresh = true;
		enableBackgroundLoading(true);
		m_lStartTime = System.currentTimeMillis();
		m_RefreshThread = new SmartRefreshThread(this);
		m_RefreshThread.start();
	}

	/**
	 * Returns how many rows were reloaded; SmartRefreshThread sleeps 100 ms after a nonzero result
	 * and 1000 ms after 0. Rows with status 10 (complete) are never queried again.
	 */
	final int smartRefreshResultFiles()
	{
		int iRet = 0;
		int eStatusSQL, eStatusList;
		int idRF;	

		for(int iRow=0; iRow < getRowCount(); iRow++)
		{
			if(m_bEnableSmartRefresh == false)
				return 0;
			
			StatResultFile oSRF = (StatResultFile)getDataAtRow(iRow);
			idRF = oSRF.get_idResultsFile();
			eStatusList = oSRF.get_eStatus();

			// completed
			if(eStatusList == 10)
				continue;

			// what is the true status?
			eStatusSQL = getStatus(oSRF.get_idResultsFile());
			// getStatus gives -1 for a missing record and also for a lost connection or an SQL
			// error, and each of these removes the row.
			if( eStatusSQL == -1)
			{
				// RESULTS_FILE record disappeared!
				deleteOneRow(iRow);
				// Moves back one row so the loop's increment checks the same index, which now
				// holds the next row: deleting row 3 of 5 makes the former row 4 the next one
				// checked.
				iRow--;
				continue;
			}
			if( eStatusSQL != eStatusList)
			{	
				// update the table
				if( oSRF.loadResultFile(idRF) == false)
				{
					// this selected Result File appears to have no data -database connection lost?
					deleteRow(iRow);
					iRow--;
					continue;
				}
					
				// Same m_Data lock as deleteResultsFile, so replacing the row and firing the
				// change cannot overlap a delete.
				synchronized( m_Data)
				{
					setDataRow(oSRF, iRow);
					fireTableDataChanged();
				}
				iRet++;
			}
		}
		return iRet;
	}
	
	/**
	 * Returns -1 when there is no connection, no matching row or an SQLException, so callers
	 * cannot tell a deleted record from a failure.
	 */
	public int getStatus(int idResultsFile)
	{
		String sSQL = "select eStatus from RESULTS_FILE where idResultsFile="+idResultsFile;		
		Connection conMySQL = StatDatabase.getInstance().getConnection();						
		if( conMySQL == null)
		{
			dbConnectionError();
			return -1;
		}
		try
		{
			Statement stmt = conMySQL.createStatement();
			try
			{
			stmt.executeQuery(sSQL);
			ResultSet rSet = stmt.getResultSet();
			boolean bFirst = rSet.first();			
			if( bFirst == false)
				return -1;
			return rSet.getInt("eStatus");
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException E)
		{
			if (StatTopModel.getInstance().dbConnectionError())
				return -1;
			StatDatabase.getInstance().logSQLException("ChooseResultsFilePanel, getStatus: " + sSQL, E);
		}
		return -1;
	}
	
	/**
	 * Walks a copy of the data vector while iRow tracks the matching index in the live table. The
	 * loop ends early once m_bPanelDisplayed becomes false.
	 */
	public void correctAllRunningProcesses()
	{
		Hashtable ht = milstdprotocol.getRunningResultFiles();
		Vector vRFs = new Vector(getDataVector());
		Enumeration enumRF = vRFs.elements();
		int iRow=0;
		while( enumRF.hasMoreElements() && m_bPanelDisplayed)
		{
			String sKey;
			StatResultFile oSRF = (StatResultFile)enumRF.nextElement();
			// Unloaded placeholders are skipped, but iRow still advances to keep the copy and the
			// live rows aligned.
			if(oSRF == null)  
			{
				// The RESULTS_FILE has no data ?
				iRow++;
				continue;
			}
			switch (oSRF.get_eStatus())
			{
			case 1:		// neutral: if still neutral after 24 hours it should be deleted
				// 1440 minutes is 24 hours.
				if (oSRF.isAccumTimeMoreThanMinuntesOld(1440) )
				{
					int iCount = getRowCount();
					deleteResultsFile(iRow);
					// Only when the delete really removed a row does iRow stay put, since the next
					// live row has moved into this index; if deleteThisResultFile failed, iRow
					// advances.
					if (getRowCount() < iCount)
						continue;
				}
				iRow++;
				continue;
			case 9:			// stopped, good
			case 10:		// complete, good
			case 13:		// no license, good
				iRow++;
				continue;
			
			default:
			// key the lost thing up
				sKey = "-f";
				sKey += oSRF.get_idResultsFile();
				if( ht.containsKey(sKey) )
				{
					iRow++;
					continue;
				}
			
				// the process my have JUST got back from database access?
				ht = milstdprotocol.getRunningResultFiles();
				if( ht.containsKey(sKey) )
				{
					iRow++;
					continue;
				}
				// last valid record counts (to allow for a missed update) combined with a chk
				// of the lost process - means it REALLY got lost
				oSRF.updateCountsFromSQL();
				int eStatus = oSRF.get_eStatus();
				// user or another console may have stopped it just as we're scanning
				if( (eStatus == 9) || 
					(eStatus == 10) || 
					(eStatus == 13) )
				{
					iRow++;
					continue;
				}
				
				// and retrieve the new data
				System.out.println("Statistics: Results File # " + oSRF.get_idResultsFile() 
					+ " server process is gone.  State changed to Stopped!");
				// The stopped state is written to SQL and the file is reloaded, so the replaced
				// row shows the server's current data.
				oSRF.set_eStatus(StatResultFile.STATE_STOPPED);
				oSRF.writeStatusToSQL();
				oSRF.loadResultFile(oSRF.get_idResultsFile() );
				synchronized( m_Data)
				{
					setDataRow(oSRF, iRow);
					fireTableDataChanged();
				}
				iRow++;
			}
		}
		return;
	}
	
	public boolean isBasicCachedTableModelLoading()
	{
		return m_BasicCachedTableModelLoading;
	}

}
