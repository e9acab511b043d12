/*
 * Keeps one report column's settings as a row of the VIEW_COL table, loads and saves them, and,
 * for a derived budget-planning column, computes one value per report row and stores it in
 * CELL_INT. appendDerivedColumn inserts the VIEW_COL row and reads back its generated id. It then
 * runs addDerivedCells, whose progress task calls initColumnOffsets once and then addCell for each
 * report row; addCell gets its value from doMath, which reads that row's numbers from
 * StatResultFile through the cached offsets. writeToSQL updates the stored settings and, when
 * asked, recomputes existing cells through updateDerivedCells and updateOneCell. doMathProject and
 * doMathAverage apply similar formulas to values passed in as text.
 */
package com.taltalix.statistics;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.milstring;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * One instance per column, tied to the StatResultFile passed to the constructor; the m_e fields
 * hold the int codes defined by the constants below and are written to VIEW_COL unchanged.
 */
public class StatReportColumn {

	private int			m_idColumn;			//	column ID

	private String		m_sColName;

	/**
	 * Position of the column in the report, stored as iColumnSequence; m_iSQLIdSequence is only
	 * set and read through its accessors here.
	 */
	private int			m_iColumnSequence;
	private int			m_iSQLIdSequence;

	private int			m_iColumnWidth;
	/**
	 * Column type code, loaded from and saved to eColType without any interpretation in this
	 * class.
	 */
	private int			m_eColType;

	private int			m_eColumnFormat;		// does column contain percents, money, etc.?
	private int			m_eColumnAttributes;		// 0 = visible, 1 = hidden

	/**
	 * When true, writeToSQL(true, ...) recomputes the column's CELL_INT values after saving the
	 * settings.
	 */
	private boolean		m_bDerivedColumn;		// is this a derived column?

	/**
	 * Marks a collection-development column; such columns get a VIEW_COL row but no cells from
	 * appendDerivedColumn.
	 */
	private boolean		m_bCollectionRpt;

	/**
	 * Selects whether doMath divides its payment result by the divisor chosen through
	 * m_eAverageType.
	 */
	private boolean		m_bDisplayAverages;	// does this column currently display averages?
	private boolean		m_bProjectForInflation;
	/**
	 * One of RANGE1, RANGE2, EPRICE_C or EPRICE_CV; picks which payment figure doMath and
	 * doMathProject start from.
	 */
	private int			m_ePaymentRange;
	/**
	 * One of PER_ORDER through ALL_ORDERS; picks the divisor doMath and doMathAverage use.
	 */
	private int			m_eAverageType;

	/**
	 * One of USE_CALC, MULT_CALC or PROJECT_RATE; m_fInflationMultiplier is used by MULT_CALC and
	 * m_fInflationRate, a percent, by PROJECT_RATE.
	 */
	private int 		m_eInflationType;
	private float 		m_fInflationMultiplier;
	private float 		m_fInflationRate;

	private boolean		m_bIsCurrency;		// is this column part of a currency field?

	/**
	 * Only stored and returned through the accessors in this class.
	 */
	private int			m_idRowXTab;			// first row xtab value gets stored with column

	/**
	 * Cached text built by addScatText; null means not yet loaded, so the getters query CATEGORY.
	 */
	private String		m_sScatRange;
	private String		m_sScatDescription;


	/**
	 * Codes for m_ePaymentRange. These sets of constants overlap in value (RANGE1, PER_ORDER and
	 * USE_CALC are all 1), so a value only makes sense in the field it belongs to.
	 */
	public static final int		RANGE1 = 1;
	public static final int		RANGE2 = 2;
	public static final int		EPRICE_C = 3;
	public static final int		EPRICE_CV = 4;
	/**
	 * Codes for m_eAverageType.
	 */
	public static final int		PER_ORDER = 1;
	public static final int		PER_COPY = 2;
	public static final int		PER_COPY_PAY = 3;
	public static final int		PER_PAYMENT = 4;
	public static final int		ALL_ORDERS = 5;

	/**
	 * Codes for m_eInflationType.
	 */
	public static final int		USE_CALC = 1;
	public static final int		MULT_CALC = 2;
	public static final int		PROJECT_RATE = 3;


	/**
	 * Load types passed to the constructor and loadFromSQL; COL_DERIVED and COL_COLLECT_DEV each
	 * select their own default settings and query.
	 */
	public static final int		COL_DERIVED = 1;
	public static final int		COL_COLLECT_DEV = 2;
	public static final int		COL_ACCUMULATED = 3;
	public static final int		COL_BOTH = 4;
	public static final int		COL_ON_THE_FLY = 5;

	/**
	 * Values for the bUpdateDerivedCells argument of writeToSQL.
	 */
	public static final boolean	DERIVED_UPDATE = true;
	public static final boolean	DERIVED_NO_UPDATE = false;

	public static final int		COL_FIXEDVAL = 1;
	public static final int		COL_BLANK = 2;
	public static final int		COL_TOTAL = 3;
	public static final int		NUM_ORDER_COLS = 17;
	public static final int		LAST_DISPLAYED_ORDER_COL = 9;
	// offsets for doMath  - assumes getAllColumnNames sequence
	private int					m_iOffset_lRecCnt;
	/**
	 * Each offset is an index into the vector from getAllColumnNames and also into each row's
	 * value vector, or -1 if the name is absent. Until initColumnOffsets runs they are all 0.
	 */
	private int					m_iOffset_lCOPIES;
	private int					m_iOffset_lCOPIESwp;
	private int					m_iOffset_lVOLUMES;
	private int					m_iOffset_lNumPayment1;
	private int					m_iOffset_lPaymentsPer1;
	private int					m_iOffset_lNumPayment2;
	private int					m_iOffset_lPaymentsPer2;
	private int					m_iOffset_lEPRICEc;
	private int					m_iOffset_lRecsWPayPer1;
	private int					m_iOffset_lAvgPdCopy1;
	private int					m_iOffset_lRecsWPayPer2;
	private int					m_iOffset_lAvgPdCopy2;
	private int					m_iOffset_lPdCopies1;
	private int					m_iOffset_lPdCopies2;
	/**
	 * Guards initColumnOffsets so the name lookups run once per instance.
	 */
	private boolean				m_bOffsetsInitialized = false;

	/**
	 * Source of row numbers, row values, column names and the results file id used in every query.
	 */
	private StatResultFile		m_StatResultFile;
	/**
	 * Lazily built list of report column names; null until getColumnNames first runs.
	 */
	private Vector<String>		m_vColNames;

	/**
	 * Shared string lookup used for every localized log and label text.
	 */
	private static milstring	m_String = milstring.getInstance();
	/**
	 * Written by the anonymous progress task in addDerivedCells, because an inner class cannot
	 * assign the method's local variable; read after the dialog finishes.
	 */
	boolean						m_bReturn;


////////////////////////////////////////////////////////////////////
//	StatReportColumn( StatResultFile, boolean, int )
//
	public StatReportColumn( StatResultFile StatResultFile, boolean bCollectionRpt, int eLoadType ) {
	  m_StatResultFile = StatResultFile;
	  m_bCollectionRpt = bCollectionRpt;

	  // Every load type starts with PER_COPY_PAY averaging; other settings keep Java defaults
	  // unless a case below sets them.
	  m_eAverageType = PER_COPY_PAY;
	  // A load type other than COL_DERIVED or COL_COLLECT_DEV leaves the booleans false, the
	  // inflation type 0 and both floats 0.
	  switch( eLoadType ) {

		case COL_DERIVED:
		  m_bDerivedColumn = true;
		  m_bDisplayAverages = false;
		  m_bProjectForInflation = true;
		  m_eInflationType = USE_CALC;
		  m_fInflationMultiplier = 1.0f;
		  m_fInflationRate = 3.0f;
		  break;

		case COL_COLLECT_DEV:
		  m_bDerivedColumn = false;
		  m_bDisplayAverages = true;
		  m_bProjectForInflation = true;
		  m_eInflationType = USE_CALC;
		  m_fInflationMultiplier = 1.0f;
		  m_fInflationRate = 3.0f;
		  break;
	  }
	  // Clearing the caches makes getColumnNames and the scat getters build their values on first
	  // use.
	  m_vColNames = null;
	  m_sScatRange = null;
	  m_sScatDescription = null;
	}
////////////////////////////////////////////////////////////////////
//	int appendDerivedColumn( JDialog )
//
	public int appendDerivedColumn( JDialog oParent ) {

		ResultSet rs			= null;
		// Start time for the timing message printed after the insert and the cells finish.
		long startTime			= System.currentTimeMillis();
		// Single quotes in the name are doubled by the StatDatabase helper, because the name is
		// placed inside a quoted SQL literal.
		String sColNameEsc		= StatDatabase.doubleSQLSingleQuotes( m_sColName );

		if ( m_bCollectionRpt )
			System.out.println( "Statistics: " + m_String.getString("Appending Collection Report Invisible Column"));
		else
			System.out.println( "Statistics: " + m_String.getString("Appending Budget Planning Derived Column"));
		// Only the settings set up by the constructor and the setters are inserted; width, type,
		// format and attributes are not part of this statement.
		String sSQL = "insert into VIEW_COL "
			+ "( idResultsFile, sColName, iColumnSequence, "
			+ "bDerivedColumn, bCollectionRpt, bDisplayAverages, bProjectForInflation, ePaymentRange, eAverageType,"
			+ " eInflationType, fInflationMultiplier, fInflationRate ) "
			+ "VALUES ( '"
			+ m_StatResultFile.get_idResultsFile()
			+ "', '" + sColNameEsc
			+ "', '" + m_iColumnSequence
			+ "', '" + b2i( m_bDerivedColumn )
			+ "', '" + b2i( m_bCollectionRpt )
			+ "', '" + b2i( m_bDisplayAverages )
			+ "', '" + b2i( m_bProjectForInflation )
			+ "', '" + m_ePaymentRange
			+ "', '" + m_eAverageType
			+ "', '" + m_eInflationType
			+ "', '" + m_fInflationMultiplier
			+ "', '" + m_fInflationRate
			+ "' )";

		// The same connection runs the insert and the last_insert_id query, which is what ties the
		// returned id to this insert.
		Connection conMySQL = StatDatabase.getInstance().getConnection();
		Statement stmt = null;
		try
		{
			stmt = conMySQL.createStatement();
		    stmt.executeUpdate( sSQL );

			// fetch the id generated by the insert
			rs = stmt.executeQuery( "select last_insert_id()");

			// An empty id result returns 0, which callers receive as failure, the same value used
			// for SQL errors.
			if ( !rs.next() )
				return 0;
			else
				m_idColumn = rs.getInt( "last_insert_id()" );
			System.out.println( "Statistics: VIEW_COL " + m_String.getString("row created" ) + ", idViewCol = " + m_idColumn );
	   	}
	   	catch( SQLException E )
	   	{
			// When the model already reports a lost connection, the error is not logged again;
			// either way the method returns 0.
			if( StatTopModel.getInstance().dbConnectionError() )
	    			return 0;
	    	 	StatDatabase.getInstance().logSQLException( "StatReportColumn, appendDerivedColumn: " + sSQL, E );
	    	 	return 0;
		}
		finally
		{
			if( rs != null ) try { rs.close(); } catch ( SQLException e ) { e.printStackTrace(); }
			if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
		}

	  	// Collection-report columns stop here with their id; only budget-planning columns get
	  	// cells computed for each row.
	  	if ( m_bCollectionRpt )
	  	{
		  	// The elapsed milliseconds are divided as a long before boxing, so 2500 ms prints as
		  	// 2.0 seconds.
		  	Float f = new Float((System.currentTimeMillis() - startTime) / 1000);
		  	System.out.println( "Statistics: " + m_String.getString("Collection Report Hidden column added in ") + " " + f.toString() + " " + m_String.getString("seconds" ));
			return m_idColumn;
	  	}
	  	else if ( addDerivedCells( oParent ))
	  	{
			// If addDerivedCells reports failure, the method returns 0 while the VIEW_COL row
			// inserted above stays in the table.
			Float f = new Float((System.currentTimeMillis() - startTime) / 1000);
		  	System.out.println( "Statistics: " + m_String.getString("Column and cells added in" ) + " " + f.toString() + " " + m_String.getString("seconds" ));
		  	return m_idColumn;
	  	}
	  	else
			return 0;
	}


////////////////////////////////////////////////////////////////////
//	boolean loadFromSQL( int, int ) 		*** loads column information from DB
//
	public boolean loadFromSQL( int idColumn, int eLoadType ) {

		ResultSet rSet	= null;
		String sSQL;

	  // Chooses the query by load type. COL_DERIVED and COL_COLLECT_DEV find the column through
	  // the results file and ignore idColumn. The other types look it up by idColumn and skip
	  // collection-report rows.
	  switch ( eLoadType) {

		case COL_DERIVED:
	  		sSQL = "select * from VIEW_COL where idResultsFile='"
				+ m_StatResultFile.get_idResultsFile()
				+ "' and bDerivedColumn='" + 1 + "' and bCollectionRpt='0'";
			break;
		case COL_COLLECT_DEV:
	  		sSQL = "select * from VIEW_COL where idResultsFile='"
				+ m_StatResultFile.get_idResultsFile()
				+ "' and bCollectionRpt='" + 1 + "'";
			break;
		// Accumulated columns must also not be derived.
		case COL_ACCUMULATED:
	  		sSQL = "select * from VIEW_COL where bDerivedColumn='0' "
				+ "and idColumn='" + idColumn + "' and bCollectionRpt='0'";
			break;
		default:
	  		sSQL = "select * from VIEW_COL where idColumn='"
				+ idColumn + "' and bCollectionRpt='0'";
	  }

      Connection conMySQL = StatDatabase.getInstance().getConnection();
      Statement stmt = null;
      try
      {
  			stmt = conMySQL.createStatement();
		  	stmt.executeQuery( sSQL );
		  	rSet = stmt.getResultSet();

    	// Only the first matching row is read; any further rows for the same results file are
    	// ignored.
    	boolean bFirst = rSet.first();
    	if( bFirst == false )
      	return false;

		// Every persisted field is overwritten from the row, including flags the constructor set,
		// so loading replaces all constructor defaults.
		m_idColumn			= rSet.getInt( "idColumn" );
		m_sColName			= rSet.getString( "sColName" );
		m_iColumnSequence		= rSet.getInt( "iColumnSequence" );
		m_iColumnWidth			= rSet.getInt( "iColumnWidth" );
		m_eColType				= rSet.getInt( "eColType" );
		m_eColumnFormat		= rSet.getInt( "eColumnFormat" );
		m_eColumnAttributes		= rSet.getInt( "eColumnAttributes" );
		m_bDerivedColumn		= rSet.getBoolean( "bDerivedColumn" );
		m_bCollectionRpt		= rSet.getBoolean( "bCollectionRpt" );
		m_bDisplayAverages		= rSet.getBoolean( "bDisplayAverages" );
		m_bProjectForInflation	= rSet.getBoolean( "bProjectForInflation" );
		m_ePaymentRange			= rSet.getInt( "ePaymentRange" );
		m_eAverageType			= rSet.getInt( "eAverageType" );
		m_eInflationType		= rSet.getInt( "eInflationType" );
		m_fInflationMultiplier	= rSet.getFloat( "fInflationMultiplier" );
		m_fInflationRate		= rSet.getFloat( "fInflationRate" );
	 	}
	 	catch( SQLException E )
	 	{
			// Errors are logged unless the connection is already known to be down; in both cases
			// the object keeps whatever fields were set before the exception.
			if( StatTopModel.getInstance().dbConnectionError() )
	    			return false;
	     		StatDatabase.getInstance().logSQLException( "StatReportColumn, loadFromSQL: " + sSQL, E );
				return false;
	 	}
		finally
		{
			if( rSet != null ) try { rSet.close(); } catch ( SQLException e ) { e.printStackTrace(); }
			if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
		}

		return true;
	}



/**
 * Returns the name of the results file's collection-report column. A missing row returns "error",
 * while a SQL failure returns an empty string, so callers can tell the two cases apart.
 */
public static String loadCollRptName( StatResultFile oRF ) {

		ResultSet rSet			= null;
		// The results file id is inserted without quotes here, unlike in the other queries of this
		// class.
		String sSQL				= "select sColName from VIEW_COL where idResultsFile=" + oRF.get_idResultsFile()
								   + " and bCollectionRpt='" + 1 + "'";

	Connection conMySQL = StatDatabase.getInstance().getConnection();
	Statement stmt = null;
	try
	{
  		stmt = conMySQL.createStatement();
	  	stmt.executeQuery( sSQL );
	  	rSet = stmt.getResultSet();

		// Only the first collection-report row counts if several exist.
		boolean bFirst = rSet.first();
		if( bFirst == false )
			return "error";

		return rSet.getString( "sColName" );

 	}
 	catch( SQLException E )
 	{
	   	 if( StatTopModel.getInstance().dbConnectionError() )
	    		return "";
	     	StatDatabase.getInstance().logSQLException( "StatReportColumn, loadCollRptName: " + sSQL, E );
		return "";
	}
	finally
	{
		if( rSet != null ) try { rSet.close(); } catch ( SQLException e ) { e.printStackTrace(); }
		if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
	}
}


	/**
	 * Converts flags to the 1 or 0 written into the VIEW_COL boolean columns.
	 */
	private int b2i( boolean b1 ) {
		if ( b1 )
			return 1;
		else
			return 0;
	}



////////////////////////////////////////////////////////////////////
//	boolean addDerivedCells( JDialog )
//	 computes and adds derived cells when a new column is added
//
	private boolean addDerivedCells( JDialog oParent ) {
		// Reset before each run; only an exception inside the task sets it to false.
		m_bReturn	= true;

		// The progress bar counts report rows, one step for each cell inserted.
		ProgressDialog.Task oTask = new ProgressDialog.Task() {

			public int getMaximumValue() {
				return m_StatResultFile.getAllReportRowNumbers().size();
			}

			public Component getComponent() {
				if ( m_bCollectionRpt )
					return computil.getJLabel(m_String.getString("Adding collection development report hidden cells"));
				else
					return computil.getJLabel(m_String.getString("Adding budget planning derived cells"));
			}

			public void doTask() {

				// Offsets must be ready before doMath reads any row; the call does nothing after
				// the first time.
				initColumnOffsets();
				Enumeration<Integer> enumV = m_StatResultFile.getAllReportRowNumbers().elements();
				try
				{
					// Stops at the first row whose insert yields id 0. Because of the
					// short-circuit, a failed row ends the loop without changing m_bReturn, so the
					// method can still return true.
					while( enumV.hasMoreElements() && addCell( enumV.nextElement() ) > 0 )
					{
						incrementValue( 1 );
					}
				}
				catch( Exception e )
				{
					// Reached when doMath finds no values for a row and throws, or on any other
					// exception from addCell.
					m_bReturn = false;
				}
			}
		};

		// The dialog runs oTask; the boolean argument and getValue belong to ProgressDialog, and
		// m_bReturn is read after getValue returns.
		ProgressDialog d = new ProgressDialog( oParent, m_String.getString("Saving") + " ...", false );
		d.setTask( oTask );
		d.setSize( 400, 80);
		d.getValue();
		d = null;

		return m_bReturn;
	}
////////////////////////////////////////////////////////////////////
//	int addCell( int ) - adds 1 row of data to CELL_INT table
//
	private int addCell( int iRow ) throws SQLException {
		ResultSet rs = null;
		long lCell;

		try
		{
			// The catch only rethrows, so a missing row from doMath reaches the task's catch block
			// instead of being logged here.
			lCell = doMath( iRow );
		}
		catch ( SQLException e)
		{
			throw e;
		}

		// Writes the computed value for this row and column; the results file id is added without
		// quotes.
		String sSQL = "insert into CELL_INT "
			+ "( idResultsFile, idRow, idColumn, lCellValue ) "
			+ "VALUES( " + m_StatResultFile.get_idResultsFile()
			+ ", " + iRow + ", " + m_idColumn
			+ ", " + lCell  + " )";

	      Connection conMySQL = StatDatabase.getInstance().getConnection();
	      Statement stmt = null;
	      try
	      {
			stmt = conMySQL.createStatement();
			stmt.executeUpdate( sSQL );

			// fetch the id generated by the insert
			rs = stmt.executeQuery( "select last_insert_id()" );

			// The generated id only signals success to the loop in addDerivedCells; 0 means
			// nothing was inserted.
			if ( rs.next() ) {
			  return rs.getInt( "last_insert_id()" );
			}
			else
			  return 0;
		}
		catch( SQLException E )
		{
			 // SQL failures return 0, which ends the insert loop in addDerivedCells.
			 if( StatTopModel.getInstance().dbConnectionError() )
	    			return 0;
			StatDatabase.getInstance().logSQLException( "StatReportColumn, addCell: " + sSQL, E );
			return 0;
		}
		finally
		{
			try
			{
				 if( rs != null )
					rs.close();
			}
			catch( SQLException E )
			{
			}
			try
			{
				 if( stmt != null )
						stmt.close();
			}
			catch( SQLException E )
			{
			}
		}
	}
//////////////////////////////////////////////////////////////////////
//	void initColumnOffsets( void )	 *** for efficiency - need to do once only
//   ASSUMES getAllColumnNames() sequence
//
	public void initColumnOffsets( ) {
		// Once set, the offsets are never recomputed, even if the results file's column list later
		// changes.
		if( m_bOffsetsInitialized == true )
			return;
		// The flag is set before the lookups, so a failure during them still marks the offsets as
		// done.
		m_bOffsetsInitialized = true;
		// Vector.indexOf returns -1 for a name that is not present, and doMath then uses 0 for
		// that value.
		Vector<String> vCols = m_StatResultFile.getAllColumnNames();
		m_iOffset_lRecCnt = vCols.indexOf( "lRecCnt" );
		m_iOffset_lCOPIES = vCols.indexOf( "lCOPIES" );
		// Several lookup names differ from the field names, e.g. the copies-with-payment offset
		// comes from "lPaidCopies" and the first paid-copy offset from "lAvgPaidCopyPer1".
		m_iOffset_lCOPIESwp = vCols.indexOf( "lPaidCopies" );
		m_iOffset_lNumPayment1 = vCols.indexOf( "lNumPaymentsPer1" );
		m_iOffset_lPaymentsPer1 = vCols.indexOf( "lPaymentsPer1" );
		m_iOffset_lNumPayment2 = vCols.indexOf( "lNumPaymentsPer2" );
		m_iOffset_lPaymentsPer2 = vCols.indexOf( "lPaymentsPer2" );
		m_iOffset_lEPRICEc = vCols.indexOf( "lEPRICEc" );
		m_iOffset_lVOLUMES = vCols.indexOf( "lVOLUMES" );
		m_iOffset_lRecsWPayPer1 = vCols.indexOf( "lRecsWPayPer1" );
		m_iOffset_lAvgPdCopy1 = vCols.indexOf( "lAvgPaidCopyPer1" );
		m_iOffset_lRecsWPayPer2 = vCols.indexOf( "lRecsWPayPer2" );
		m_iOffset_lAvgPdCopy2 = vCols.indexOf( "lAvgPaidCopyPer2" );
		m_iOffset_lPdCopies1 = vCols.indexOf( "lPaidCopiesPer1" );
		m_iOffset_lPdCopies2 = vCols.indexOf( "lPaidCopiesPer2" );
	}
////////////////////////////////////////////////////////////////////
//	long doMath( int )
//
	private long doMath( int iRow ) throws SQLException  {

		// All inputs default to 0, so a column missing from the results file counts as zero in the
		// formulas below.
		long lCol					= 0;
		long lRecCnt				= 0;
		long lNumPayment1			= 0;
		long lPayment1				= 0;
		long lNumPayment2			= 0;
		long lPayment2 				= 0;
		long lEPRICEc 				= 0;
		long lEPRICEcv				= 0;
		long lCOPIES				= 0;
		long lCOPIESwp				= 0;
		long lVOLUMES				= 0;
		long lRecsWPayPer1			= 0;
		long lAvgPaidCopyPer1		= 0;
		long lRecsWPayPer2			= 0;
		long lAvgPaidCopyPer2		= 0;
		long lPaidCopiesPer1		= 0;
		long lPaidCopiesPer2		= 0;
		long lRet 					= 0;
		double dDiv					= 0;

		// A null row is turned into an SQLException, which addCell passes on and
		// updateDerivedCells logs as a SQL error.
		Vector<Long> vRowVals = m_StatResultFile.getReportCellValue( iRow );
		if( vRowVals == null ) {
	    		throw new SQLException();
		}
		// Each value is read only when its offset was found; elementAt unboxes the stored Long.
		if( m_iOffset_lRecCnt >= 0 )
			lRecCnt			= vRowVals.elementAt( m_iOffset_lRecCnt );
		if( m_iOffset_lCOPIES >= 0 )
			lCOPIES			= vRowVals.elementAt( m_iOffset_lCOPIES );
		if( m_iOffset_lCOPIESwp >= 0 )
			lCOPIESwp		= vRowVals.elementAt( m_iOffset_lCOPIESwp );
		if( m_iOffset_lVOLUMES >= 0 )
			lVOLUMES		= vRowVals.elementAt( m_iOffset_lVOLUMES );
		if( m_iOffset_lNumPayment1 >= 0 )
			lNumPayment1	= vRowVals.elementAt( m_iOffset_lNumPayment1 );
		if( m_iOffset_lPaymentsPer1 >= 0 )
			lPayment1		= vRowVals.elementAt( m_iOffset_lPaymentsPer1 );
		if( m_iOffset_lNumPayment2 >= 0 )
			lNumPayment2	= vRowVals.elementAt( m_iOffset_lNumPayment2 );
		if( m_iOffset_lPaymentsPer2 >= 0 )
			lPayment2		= vRowVals.elementAt( m_iOffset_lPaymentsPer2 );
		if( m_iOffset_lEPRICEc >= 0 )
			lEPRICEc		= vRowVals.elementAt( m_iOffset_lEPRICEc );
		if( m_iOffset_lRecsWPayPer1 >= 0 )
			lRecsWPayPer1		= vRowVals.elementAt( m_iOffset_lRecsWPayPer1 );
		if( m_iOffset_lAvgPdCopy1 >= 0 )
			lAvgPaidCopyPer1		= vRowVals.elementAt( m_iOffset_lAvgPdCopy1 );
		if( m_iOffset_lRecsWPayPer2 >= 0 )
			lRecsWPayPer2		= vRowVals.elementAt( m_iOffset_lRecsWPayPer2 );
		if( m_iOffset_lAvgPdCopy2 >= 0 )
			lAvgPaidCopyPer2		= vRowVals.elementAt( m_iOffset_lAvgPdCopy2 );
		if( m_iOffset_lPdCopies1 >= 0 )
			lPaidCopiesPer1		= vRowVals.elementAt( m_iOffset_lPdCopies1 );
		if( m_iOffset_lPdCopies2 >= 0 )
			lPaidCopiesPer2		= vRowVals.elementAt( m_iOffset_lPdCopies2 );


///////////////////////////////////////
// inflation projection rate only
	 if ( m_bProjectForInflation ) {
		// First step: build the payment figure lRet, either projected for inflation or taken
		// directly from the chosen range.
		switch ( m_eInflationType ) {

			// Example: lPayment1 100 and lPayment2 110 give 110 * 110 / 100 = 121. The product is
			// formed as a double, so large payments do not overflow a long.
			case USE_CALC:  // current payment scaled by the ratio of range2 to range1
				if ( lPayment1 == 0 )		// check for divide by zero
					lRet = 0;
				else
					lRet = (long)((double)lPayment2 * lPayment2 / lPayment1);
				break;

			// Example with multiplier 1.5: 110 * 110 * 1.5 / 100 = 181.5, truncated to 181.
			case MULT_CALC:  // rate * [ current payment scaled by the ratio of range2 to range1 ]
				// With no first-range payment the second is doubled, e.g. 50 * 2 * 1.0 gives 100.
				if ( lPayment1 == 0 )
					// use lPayment1 = 0 to lPayment2 = double
					lRet = (long)((lPayment2 * 2) * m_fInflationMultiplier);
				else
					lRet = (long)((double)lPayment2 * lPayment2 * m_fInflationMultiplier / lPayment1);
				break;

			// Example: range RANGE2 with lPayment2 200 and rate 3.0 gives 200 * 1.03 = 206. An
			// unsupported range returns 0 at once.
			case PROJECT_RATE:
				switch ( m_ePaymentRange ) {
					case RANGE1:
						lCol = lPayment1;
						break;
					case RANGE2:
						lCol =lPayment2;
						break;
					case EPRICE_C:
						lCol = lEPRICEc;
						break;
					default:
						return 0;
				}
				// A rate of 0 returns the chosen value without any float conversion.
				if ( m_fInflationRate == 0 )
					lRet = lCol;
				else
					lRet = (long)(lCol * ( 1 + m_fInflationRate / 100));
				break;
			}

			// An inflation type outside the three cases leaves lRet at 0.
			if ( ! m_bDisplayAverages )
				return lRet;
		}

	else {
		// Without projection, the chosen range's value is used unchanged; EPRICE_CV and unset
		// ranges print a warning and give 0.
		switch ( m_ePaymentRange ) {

			//pick and display one of our numbers based on the users requested range
				case RANGE1:
						lRet = lPayment1;
						break;
				case RANGE2:
						lRet = lPayment2;
						break;
				case EPRICE_C:
						lRet = lEPRICEc;
						break;
				default:
						System.out.println( "StatReportColumn, doMath: " + m_String.getString("Invalid ePaymentRange" ));
						return 0;
			}
		}
//////////////////////////////////////////
//  now we've got lRet, and if we don't want averages, we're done!
		if ( ! m_bDisplayAverages )
			return lRet;
//////////////////////////////////////////
// go for the averages

		// divide for the averages

		switch ( m_eAverageType) {

			// The divisor depends on the inflation type. USE_CALC and MULT_CALC always use the
			// second-range order count, while PROJECT_RATE and other types follow the payment
			// range.
			case PER_ORDER:		// return # of payments / number of orders
				// Under PROJECT_RATE, a range with no case here, such as EPRICE_CV, leaves dDiv at
				// 0, and the result becomes 0.
				switch ( m_eInflationType ) {
					case USE_CALC:
					case MULT_CALC:
						dDiv = new Double( lRecsWPayPer2);		// used average calcuated on 2 payments per line
						break;
					case PROJECT_RATE:
					default:
						switch ( m_ePaymentRange ) {
							case RANGE1:
								dDiv = new Double( lRecsWPayPer1 );
								break;
							case RANGE2:
								dDiv = new Double( lRecsWPayPer2 );
								break;
							case EPRICE_C:
								dDiv = new Double( lRecCnt );
							break;
						}
				}
				// Example: lRet 121 and 11 orders with payments give 11.
				lRet = (long)( dDiv == 0 ? 0 : lRet / dDiv);
				return lRet;

			// Example: lRet 1000 over 40 copies gives 25.
			case PER_COPY:		// return total payment / sum of copies
				if ( lCOPIES == 0 ) // can't divide by zero
					return 0;
				dDiv = new Double( lCOPIES );
				lRet = (long)( lRet / dDiv );
				return lRet;

			// The USE_CALC and MULT_CALC cases discard lRet and compute their own ratio from the
			// per-copy averages.
			case PER_COPY_PAY:        // return total payment / # of paid copies
			switch ( m_eInflationType ) {
				// Example: (110 * 500) / (100 * 10) = 55. The products are computed in long before
				// the division.
				case USE_CALC:			// return total payments / total paid copies
					if ( lPayment1 * lRecsWPayPer2== 0 )  // can't divide by zero
						return 0;
					lRet = (long)((double) (lPayment2 * lAvgPaidCopyPer2)/ (lPayment1 * lRecsWPayPer2) );
					return lRet;

				// Example: 500 * 1.0 / 10 = 50; no payment figure enters this result.
				case MULT_CALC:			// return total payments * rate / average paid copies
					if ( lRecsWPayPer2 == 0 ) 					// can't divide by zero
						return 0;
					lRet = (long)((double)( lAvgPaidCopyPer2 * m_fInflationMultiplier) / lRecsWPayPer2 );
					return lRet;

				// Divides lRet by the paid-copy count of the chosen range.
				case PROJECT_RATE:		// return total payments / total paid copies
					switch ( m_ePaymentRange ) {
					case RANGE1:
						if ( lPaidCopiesPer1 == 0 )   // can't divide by zero
							return 0;
						dDiv = new Double( lPaidCopiesPer1 );
						break;
					case RANGE2:
						if ( lPaidCopiesPer2 == 0 )   // can't divide by zero
							return 0;
						dDiv = new Double( lPaidCopiesPer2 );
						break;
					case EPRICE_C:
						if( lCOPIESwp == 0 ) 			// can't divide by zero
							return 0;
						dDiv = new Double( lCOPIESwp );
					}
					lRet = (long)( lRet / dDiv);
					return lRet;

			}

			// Divides by the number of payments in the chosen range; any range without a case
			// leaves dDiv at 0, and the ternary then returns 0.
			case PER_PAYMENT:	// return total payment / number of payments (divide by zero will return 0)
			{
				switch ( m_ePaymentRange ) {

				case RANGE1:
					if ( lNumPayment1 == 0 )
						return 0;
					dDiv = new Double( lNumPayment1 );
					break;

				case RANGE2:
					if ( lNumPayment2 == 0 )
						return 0;
					dDiv = new Double( lNumPayment2 );
					break;

				case EPRICE_C:
				case EPRICE_CV:
					System.out.println( "StatReportColumn, doMath: " + m_String.getString( "Invalid ePaymentRange" ) );
					return 0;
				}
				lRet = (long)( dDiv == 0 ? 0 : lRet / dDiv);
				return lRet;
			}

			// Ignores lRet and divides the EPRICEc total by the copies-with-payment count in
			// float, e.g. 9000 / 30 = 300.
			case ALL_ORDERS:	// return total payment / all orders
				if ( lCOPIESwp == 0 )			// can't divide by zero
					return 0;
				dDiv = new Long( lCOPIESwp).floatValue();
				lRet = (long)( dDiv == 0 ? 0 : new Long( lEPRICEc ).floatValue() / dDiv );
				return lRet;

		}
	// Reached for an average type outside the cases above, which returns the payment figure
	// undivided.
	return lRet;
   }



///////////////////////////////////////////////////////////////
// double doMathProject( ) ***
//
	public double doMathProject( boolean bPercent, String slPayment1, String slPayment2, String slEPRICEc,
								String slCOPIESwp) throws Exception {

		// Works on text values such as grid cells. new Long throws NumberFormatException for
		// non-numeric text, which callers receive through throws Exception.
		long lPayment1;
		long lPayment2;
		double dCol = 0;
		double Ret = 0;			//  return value
	// When bPercent is true the result is an inflation percentage; otherwise it is the projected
	// amount.
	switch ( m_eInflationType ) {
		case USE_CALC:       // current payment scaled by the ratio of range2 to range1
			lPayment1 = new Long( slPayment1 ).longValue();
			lPayment2 = new Long( slPayment2 ).longValue();

			// A zero first payment throws, except for a percent request where both payments are
			// zero, which returns 0.
			if ( lPayment1 == 0 ) {	// check for divide by zero
				if ( bPercent )
					if ( lPayment2 == 0 )
						return 0;
					else
						throw new Exception();
				else
					throw new Exception();
			}
			// Example: 100 and 110 give (1.1 - 1) * 100 = 10 percent, or 110 / 100 * 110 = 121 as
			// an amount.
			if ( bPercent )
				return ((((double)lPayment2 / (double)lPayment1) - 1)) * 100;
			else
				return (double)lPayment2 / lPayment1 * lPayment2;

		case MULT_CALC:			// rate * [ current payment scaled by the ratio of range2 to range1 ]
			lPayment1 = new Long( slPayment1 ).longValue();
			lPayment2 = new Long( slPayment2 ).longValue();

			// Both payments zero give 0; only the first being zero throws.
			if ( lPayment1 == 0 && lPayment2 == 0 )
				return 0;
			else if ( lPayment1 == 0 )			// check for divide by zero
				throw new Exception();

			// Equal payments mean no change, so the result is 0 percent or the payment itself,
			// whatever the multiplier.
			if ( lPayment2 == lPayment1 )		// check for no inflation between collection years
				if ( bPercent )
					return 0;
				else
					return lPayment2;

			// Example: 100 to 110 with multiplier 1.5 gives 15 percent, and the amount 110 * 1.15
			// = 126.5.
			double dInf = ((((double)lPayment2 / (double)lPayment1) - 1)) * 100 * m_fInflationMultiplier;
			if ( bPercent )
				return dInf;
			else
				return lPayment2 * (( dInf + 100) / 100);

		case PROJECT_RATE:			// use current payments * current rate
			// For PROJECT_RATE the percent is the stored rate itself; no payment text is parsed.
			if( bPercent )
				return m_fInflationRate;
			switch ( m_ePaymentRange )
			{
				case RANGE1:
				{
					dCol = new Long( slPayment1 ).floatValue();
					break;
				}
				case RANGE2:
				{
					dCol = new Long( slPayment2 ).floatValue();
					break;
				}
				case EPRICE_C:
				{
					dCol = new Long( slEPRICEc ).floatValue();
					break;
				}
			}
			// A payment range without a case here leaves dCol at 0, so the result is 0.
			if ( m_fInflationRate == 0 )
				return dCol;
			else
				return dCol * ( 1 + m_fInflationRate / 100.0);
		}
		// Any other inflation type gives 0.
		return 0;
	}

///////////////////////////////////////////////////////////////
//	 long doMathAverage( ... )
//
	public long doMathAverage( boolean bRange1, String slRecCnt, String slNumPayment1, String slPayment1,
								String slNumPayment2, String slPayment2, String slRecsWPayPer1,
								String slRecsWPayPer2, String slAvgPaidCopyPer1, String slAvgPaidCopyPer2,
								String slCOPIES, String slCOPIESwp ) throws Exception {

		long lCol = 0;

		// lRet starts as the chosen range's payment, which each average type below divides.
		long	lRet = 0;
		double dDiv = 0;

		// bRange1 picks between the first and second range for both the payment and the divisors.
		if ( bRange1 )
			lRet = new Long( slPayment1 );
		else
			lRet = new Long( slPayment2 );

		// An average type without a case here, such as ALL_ORDERS, returns the raw payment.
		switch ( m_eAverageType ) {

			case PER_ORDER:

				// The zero check compares the text with "0", so only that exact string throws.
				if ( bRange1 ) {
					if ( slRecsWPayPer1.equals( "0" ) )		// can't divide by 0
						throw new Exception();
					dDiv = new Double( slRecsWPayPer1 );
				}
				else {
					if ( slRecsWPayPer2.equals("0") )
						throw new Exception();
					dDiv = new Double( slRecsWPayPer2 );
				}
				// Example: payment 121 over 11 orders gives 11.
				lRet = (long)(lRet / dDiv);
				break;

			// Throws for the text "0"; the ternary below returns 0 for any other text that parses
			// to zero.
			case PER_COPY:
				if ( slCOPIES.equals ( "0" ) )
					throw new Exception();
				dDiv = new Double( slCOPIES );
				lRet = (long)( dDiv == 0 ? 0 : lRet / dDiv );
				break;

			// Ignores the payment and divides the average-paid-copy value by the order count of
			// the chosen range.
			case PER_COPY_PAY:
				if ( bRange1 ) {
					if ( slRecsWPayPer1.equals( "0" ) )		// can't divide by 0
						throw new Exception();
					lRet = (long)(new Double( slAvgPaidCopyPer1 )/ new Double( slRecsWPayPer1 ) );
				}
				else {
					if ( slRecsWPayPer2.equals( "0" ) )
						throw new Exception();
					lRet = (long)(new Double( slAvgPaidCopyPer2 ) / new Double( slRecsWPayPer2) );
				}
				break;

			// Unlike the other cases, a zero divisor gives 0 here instead of an exception.
			case PER_PAYMENT:
				if ( bRange1 )
					dDiv = new Double( slNumPayment1 );
				else
					dDiv = new Double( slNumPayment2 );

				lRet = (long)( dDiv == 0 ? 0 : lRet / dDiv );
				break;
		}

		return lRet;
}
////////////////////////////////////////////////////////////////////
//	boolean deleteDerivedcolumn( void )
//
	public boolean deleteDerivedColumn( ) {
		// Deletes the column row first and then all its cells, using one statement; if the first
		// delete fails, the cells are left untouched.
		Statement stmt = null;
	   String sSQL = "delete from VIEW_COL where idColumn=" + m_idColumn;
	   Connection conMySQL = StatDatabase.getInstance().getConnection();

	    try
	    {
			stmt = conMySQL.createStatement();
			stmt.executeUpdate( sSQL );

			// sSQL is replaced here, so a failure in the cell delete is logged with the CELL_INT
			// statement.
			sSQL = "delete from CELL_INT where idColumn=" + m_idColumn;
			stmt.executeUpdate( sSQL );

			return true;
		}
	    catch( SQLException E )
	    {
       	 if( StatTopModel.getInstance().dbConnectionError() )
      		return false;
	     StatDatabase.getInstance().logSQLException( "StatReportColumn, deleteDerivedColumn: " + sSQL, E );
			return false;
		}
	    finally
	    {
			if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
		}
	}

////////////////////////////////////////////////////////////////////
//	boolean writeToSQL( boolean, JDialog ) *** writes column settings to DB
//
	public boolean writeToSQL( boolean bUpdateDerivedCells, JDialog oParent ) {
			// Start time for the timing message printed after the derived cells are recomputed.
			long startTime = System.currentTimeMillis();
			if ( m_bDerivedColumn && bUpdateDerivedCells )
				System.out.println( "StatReportColumn:  " + m_String.getString("Updating Derived Column"));

			// Single quotes in the name are doubled by the StatDatabase helper, as in
			// appendDerivedColumn.
			String sColNameEsc = StatDatabase.doubleSQLSingleQuotes( m_sColName );
			// Writes every persisted setting back to the row with this m_idColumn; the id must
			// come from loadFromSQL or appendDerivedColumn.
			String sSQL = "update VIEW_COL set"
				+ "   sColName='" + sColNameEsc
				+ "', iColumnSequence='" + m_iColumnSequence
				+ "', iColumnWidth='" + m_iColumnWidth
				+ "', eColType='" + m_eColType
				+ "', eColumnFormat='" + m_eColumnFormat
				+ "', eColumnAttributes='" + m_eColumnAttributes
				+ "', bDerivedColumn='" + b2i( m_bDerivedColumn )
				+ "', bCollectionRpt='" + b2i( m_bCollectionRpt )
				+ "', bDisplayAverages='" + b2i( m_bDisplayAverages )
				+ "', bProjectForInflation='" + b2i( m_bProjectForInflation )
				+ "', ePaymentRange='" + m_ePaymentRange
				+ "', eAverageType='" + m_eAverageType
				+ "', eInflationType='" + m_eInflationType
				+ "', fInflationMultiplier='" + m_fInflationMultiplier
				+ "', fInflationRate='" + m_fInflationRate
				+ "' where idColumn='" + m_idColumn + "'";

	  	// A failed update returns false before any cell is recomputed.
	  	Connection conMySQL = StatDatabase.getInstance().getConnection();
	  	Statement stmt = null;
	  	try
	  	{
  			stmt = conMySQL.createStatement();
		 	stmt.executeUpdate( sSQL );
		} catch( SQLException E ) {
		 if( StatTopModel.getInstance().dbConnectionError() )
      		return false;
	     	StatDatabase.getInstance().logSQLException( "StatReportColumn, writeToSQL: " + sSQL, E );
	     	return false;
	   	} finally {
			if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
		}

		// Cells are recomputed only when the caller asks for it and the column is derived; offsets
		// are prepared first because doMath needs them.
		if ( bUpdateDerivedCells && m_bDerivedColumn ) {
			initColumnOffsets();
			// Both branches return true, and only the printed message differs.
			if ( updateDerivedCells( oParent ) ) {
				Float f = new Float((System.currentTimeMillis() - startTime) / 1000);
				String sOut = "StatReportColumn:  " + m_String.getString("Column and cells updated in") + " " + f.toString() + " " + m_String.getString( "seconds" );
				System.out.println(sOut);
				return true;
			}
			else {
				Float f = new Float((System.currentTimeMillis() - startTime) / 1000);
				String sOut = "StatReportColumn:  " + m_String.getString("Collection hidden column updated in") + " " + f.toString() + " " + m_String.getString( "seconds" );
				System.out.println(sOut);
				return true;
			}
	  	}
		return true;
	}

////////////////////////////////////////////////////////////////////
//	boolean updateDerivedCells( JDialog )
//	  - saves all derived cells for the derived column on update
//
	private boolean updateDerivedCells( JDialog oParent ) {
 		// Recomputes only the rows that already have a CELL_INT entry for this column; the
 		// progress maximum still counts all report rows.
 		ProgressDialog.Task oTask = new ProgressDialog.Task() {

			// Sized from the report row list, so the bar may not reach its end if some cells are
			// missing.
			public int getMaximumValue() {
				return m_StatResultFile.getAllReportRowNumbers().size();
			}
			public Component getComponent() {
				return computil.getJLabel( m_String.getString( "Updating Derived Cells" ) + "..." );
			}
			public void doTask() {
				ResultSet rSet = null;
			    long lCellValue = 0;
			    int idRow = 0;

				// Finds every existing cell of this column, one row id per result row.
				String sSQL = "select idRow from CELL_INT where"
				+ " idColumn='" + m_idColumn + "'";
				Connection conMySQL = StatDatabase.getInstance().getConnection();
				Statement stmt = null;
				try
				{
  					stmt = conMySQL.createStatement();
					stmt.executeQuery( sSQL );
			    	rSet = stmt.getResultSet();
			    	// No cells for this column means nothing to recompute.
			    	boolean bFirst = rSet.first();
		    		if( bFirst == false )
		      			return;
			    	// Each cell is recomputed from the current settings and saved; the result of
			    	// updateOneCell is not checked, so a failed save does not stop the loop.
			    	do {
						idRow = rSet.getInt( "idRow" );
						// An SQLException from doMath, raised when a row has no values, ends the
						// loop and is logged below under the writeToSQL label.
						lCellValue = doMath( idRow );
						updateOneCell( idRow, lCellValue );
						incrementValue( 1 );
			    	} while ( rSet.next() );
			    }
			    catch( SQLException E )
			    {
					// As elsewhere, a known lost connection skips the log entry.
					if( StatTopModel.getInstance().dbConnectionError() )
	    					return;
			     	StatDatabase.getInstance().logSQLException( "StatReportColumn, writeToSQL: " + sSQL, E );
			     	return;
			   	}
				finally
				{
					if( rSet != null ) try { rSet.close(); } catch ( SQLException e ) { e.printStackTrace(); }
					if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
				}
		    }
		};

		// The same dialog pattern as addDerivedCells, with "Updating" as its title.
		ProgressDialog d = new ProgressDialog( oParent, m_String.getString("Updating")+ " ...", false );
		d.setTask( oTask );
		d.setSize( 400, 80);
		d.getValue();
		d = null;

		return true;
	}


////////////////////////////////////////////////////////////////////
//	boolean updateOneCell( int, long ) - saves a single derived cell to DB
//
	private boolean updateOneCell( int idRow, long lCellValue ) {
	   	// Overwrites one cell, matched by row id and this column's id; a missing cell is updated
	   	// by no row and still returns true.
	   	String sSQL = "update CELL_INT set"
	      		+ " lCellValue='" + lCellValue
	      		+ "' where idRow='" + idRow
	      		+ "' and idColumn='" + m_idColumn + "'";
	    Connection conMySQL = StatDatabase.getInstance().getConnection();
	    Statement stmt = null;

	    try
	    {
  			stmt = conMySQL.createStatement();
			stmt.executeUpdate( sSQL );
	  	}
	  	catch( SQLException E )
	  	{
   	 		if( StatTopModel.getInstance().dbConnectionError() )
     			return false;
	  		StatDatabase.getInstance().logSQLException( "StatResultFile, updateOneCell: " + sSQL, E );
     		return false;
	  	}
		finally
		{
			if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
		}
	   	return true;
	}

	/**
	 * Builds, on first call, the names of all report columns from getReportColumns(false) and
	 * caches them; later calls return the same vector, even if the report's columns have changed.
	 */
	private Vector<String> getColumnNames() {
		if ( m_vColNames == null )  {
			Vector<StatReportColumn> vColumns = m_StatResultFile.getReportColumns( false );
			m_vColNames = new Vector<String>();
			for ( int i = 0; i < vColumns.size(); i++ )
				m_vColNames.add( vColumns.elementAt(i).get_sColName() );
	   }
	   return m_vColNames;
	}

///////////////////////////////////////////////////////////////
//	 void addScatText( int, int, int ) - adds text to scat table objects.
//
	private void addScatText( int idScat, int iScatSection, int iScatCategory ) {
		// Sets m_sScatRange and m_sScatDescription from the CATEGORY row for the given scat,
		// section and category.
		ResultSet rSet		= null;
		Connection conMySQL = StatDatabase.getInstance().getConnection();
		String sSQL = "select sStartLetters, fStartNumbers, sEndLetters, fEndNumbers, sDescription "
				   + "from CATEGORY where idScat='" + idScat
				   + "' and idSection='" + iScatSection
				   + "' and idCategory='" + iScatCategory
				   + "'";
		Statement stmt = null;

	    try
	    {
  			stmt = conMySQL.createStatement();
			stmt.executeQuery( sSQL );
	      	rSet = stmt.getResultSet();

	    	// The last matching row is used; an empty result stores the localized "Scat error"
	    	// text in both fields, so the getters keep returning it without querying again.
	    	boolean bLast = rSet.last();
	    	if( bLast == false ) {
	    			m_sScatRange = m_String.getString("Scat error");
	    			m_sScatDescription = m_String.getString("Scat error");
				System.out.println( "Empty row set in addScatText: " + sSQL );
				return;
			}
	      // check for 0's
	      	String sL1 = rSet.getString ( "sStartLetters" ); if (sL1 == null) sL1 = "";
	      	// Float.toString gives forms like "12.0" or "12.5", which the code below shortens.
	      	String sF1 = new Float( rSet.getFloat( "fStartNumbers" )).toString();
	      	// A zero start number becomes empty when letters precede it and "0" otherwise; a whole
	      	// number drops its ".0", e.g. 12.0 becomes "12" while 12.5 stays.
	      	if ( sF1.equals( "0.0" ))
		   if ( sL1.length() > 0 )
			sF1 = "";
		   else
				sF1 = "0";
		else if (sF1.endsWith( ".0" ))					// chop of redundant trailing zero && period
			sF1 = sF1.substring(0, sF1.lastIndexOf( ".0"));

			// A zero end number is dropped entirely, even with no end letters.
			String sF2 = new Float( rSet.getFloat( "fEndNumbers" )).toString();
			if ( sF2.equals( "0.0" ))
		    	sF2 = "";
		   	else if (sF2.endsWith( ".0" ))
		    		sF2 = sF2.substring(0, sF2.lastIndexOf( ".0" ));

			// Example: start letters "AB", 76.0, end letters "AB", 80.5 give "AB76-AB80.5"; null
			// letters count as empty.
			m_sScatRange = sL1 + sF1 + "-"
				+ (rSet.getString ( "sEndLetters" ) == null ? "" : rSet.getString ( "sEndLetters" ))+ sF2;
			m_sScatDescription = rSet.getString( "sDescription" );
	    }
	    catch( SQLException E )
	    {
	      	// On a SQL error both fields keep their old values, so a null field leads the next
	      	// getter call to query again.
	      	if( StatTopModel.getInstance().dbConnectionError() == false )
	        			StatDatabase.getInstance().logSQLException( "StatReportColumn, addScatText: " + sSQL, E );
	      	return;
	    }
		finally
		{
			if( rSet != null ) try { rSet.close(); } catch ( SQLException e ) { e.printStackTrace(); }
			if( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { e.printStackTrace(); }
		}
	}

	/**
	 * Finds the results file's derived column, deletes it with its cells, and clears the file's
	 * derived-column reference. loadFromSQL's result is not checked, so if no row is found
	 * m_idColumn stays 0 and the deletes target id 0.
	 */
	public static void deleteDerivedColumn( StatResultFile oSRF) {
		StatReportColumn oSRC = new StatReportColumn( oSRF, false, COL_DERIVED );
		oSRC.loadFromSQL( 0, COL_DERIVED );
		oSRC.deleteDerivedColumn();
		oSRF.setDerivedColumn( null );
		System.out.println("Statistics: "
					+ m_String.getString( "Deleting Budget Planning Column that may exist in Results File" ) + " " + oSRF.get_idResultsFile() );
 	}

////////////////////////////////////////////////////////////
//  accessor get and set methods
//
	public int		get_idColumn()		{ return m_idColumn; }
	public String   get_sColName() 		{ return m_sColName; }

	/**
	 * Returns the cached range text; the arguments are used only when nothing is cached, so later
	 * calls with other ids get the first result.
	 */
	public String	get_sScatRange(int idScat, int iScatSec, int iScatCat) {
		if ( m_sScatRange != null )
	   		return m_sScatRange;
		addScatText( idScat, iScatSec, iScatCat );
   		return m_sScatRange;
	}

	/**
	 * Same caching as get_sScatRange; set_sScatDescription can preset the value so no query runs.
	 */
	public String get_sScatDescription(int idScat, int iScatSec, int iScatCat) {
		if ( m_sScatDescription != null )
	   		return m_sScatDescription;
		addScatText( idScat, iScatSec, iScatCat );
   		return m_sScatDescription;
	  }

	public int		get_iColumnSequence() { return m_iColumnSequence; }
	public int		get_iSQLIdSequence() { return m_iSQLIdSequence; }
	public int		get_iColumnWidth() { return m_iColumnWidth; }
	public int		get_eColType() { return m_eColType; }
	public int		get_eColumnFormat() { return m_eColumnFormat; }

	public boolean get_bDerivedColumn() { return m_bDerivedColumn; }
	public boolean get_bCollectionRpt() { return m_bCollectionRpt; }
	public boolean get_bDisplayAverages() { return m_bDisplayAverages; }
	public boolean get_bProjectForInflation() { return m_bProjectForInflation; }
	public int get_ePaymentRange() { return m_ePaymentRange; }
	public int get_eAverageType() { return m_eAverageType; }
	public int get_eInflationType() { return m_eInflationType; }
	public float get_fInflationMultiplier() { return m_fInflationMultiplier; }
	public float get_fInflationRate() { return m_fInflationRate; }

	public boolean get_bIsCurrency() { return m_bIsCurrency; }

	public int get_idRowXTab() { return m_idRowXTab; }

	public int getOffsetlRecCnt() { return m_iOffset_lRecCnt; }
	public int getOffsetlCOPIES() { return m_iOffset_lCOPIES; }
	public int getOffsetlCOPIESwp() { return m_iOffset_lCOPIESwp; }
	public int getOffsetlVOLUMES() { return m_iOffset_lVOLUMES; }
	public int getOffsetlNumPayment1() { return m_iOffset_lNumPayment1; }
	public int getOffsetlPaymentsPer1() { return m_iOffset_lPaymentsPer1; }
	public int getOffsetlNumPayment2() { return m_iOffset_lNumPayment2; }
	public int getOffsetlPaymentsPer2() { return m_iOffset_lPaymentsPer2; }
	public int getOffsetlEPRICEc() { return m_iOffset_lEPRICEc; }
	public int getOffsetlRecsWPayPer1() { return m_iOffset_lRecsWPayPer1; }
	public int getOffsetlAvgPaidCopyPer1() { return m_iOffset_lAvgPdCopy1; }
	public int getOffsetlRecsWPayPer2() { return m_iOffset_lRecsWPayPer2; }
	public int getOffsetlAvgPaidCopyPer2() { return m_iOffset_lAvgPdCopy2; }
	public int getOffsetlPaidCopiesPer1() { return m_iOffset_lPdCopies1; }
	public int getOffsetlPaidCopiesPer2() { return m_iOffset_lPdCopies2; }

	public void set_idColumn( int i ) { m_idColumn = i; }
	public void set_sColName( String s ) { m_sColName = s; }

	public void set_sScatDescription( String s ) {
		m_sScatDescription = s;
	}

	public void set_iColumnSequence( int i ) { m_iColumnSequence = i; }
	public void set_iSQLIdSequence( int i ) { m_iSQLIdSequence = i; }
	public void set_iColumnWidth( int i ) { m_iColumnWidth = i; }
	public void set_eColType( int i ) { m_eColType = i; }
	public void set_eColumnFormat( int i ) { m_eColumnFormat = i; }
	public void set_eColumnAttributes( int i ) { m_eColumnAttributes = i; }
	public int get_eColumnAttributes() { return m_eColumnAttributes; }
	/**
	 * Every attribute value other than 1 counts as visible.
	 */
	public boolean isVisible() {
	  return ( m_eColumnAttributes != 1 );
	}
	/**
	 * Maps visibility to the stored codes, 0 for visible and 1 for hidden.
	 */
	public void setVisible( boolean bVis ) {
		m_eColumnAttributes = bVis ? 0 : 1;
	}

	public void set_bDerivedColumn( boolean b ) { m_bDerivedColumn = b; }
	public void set_bCollectionRpt(boolean b) { m_bCollectionRpt = b; }
	public void set_bDisplayAverages( boolean b ) { m_bDisplayAverages = b; }
	public void set_bProjectForInflation( boolean b ) { m_bProjectForInflation = b; }
	public void set_ePaymentRange( int i ) { m_ePaymentRange = i; }
	public void set_eAverageType( int i ) { m_eAverageType = i; }
	public void set_eInflationType( int i ) { m_eInflationType = i; }
	public void set_fInflationMultiplier( float f ) { m_fInflationMultiplier = f; }
	public void set_fInflationRate( float f ) { m_fInflationRate = f; }

	public void set_bIsCurrency( boolean b ) { m_bIsCurrency = b; }

	public void set_idRowXTab( int i ) { m_idRowXTab = i; }

}
