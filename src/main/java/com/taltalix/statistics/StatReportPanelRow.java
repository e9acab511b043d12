/*
 * Holds one row of a statistics report panel: its type, identifiers, display texts, row values,
 * visibility and hiding flags, and cross-tab column settings. Most members are plain accessors.
 * Two methods exchange the cross-tab column settings with the VIEW_ROW table, keyed by m_idRow,
 * through the connection supplied by StatDatabase, so set_idRow has to be called before either
 * one.
 */
package com.taltalix.statistics;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class StatReportPanelRow 
{
	private int 	eQueryType;			// STAT_QTYPE_FIELD_STATS, STAT_QTYPE_PERIODIC, STAT_QTYPE_XTAB
	private int 	m_eRowType;			// ROW_FIXEDVAL, ROW_BLANK, ROW_TOTAL, ROW_COLL_1, ROW_COLL_2, ROW_COLL_3, ROW_COLL_4
	private int 	m_idRow;
	private int		m_iRowFldNumber;	// Fixed Field Number
	private int 	iPeriod;
	private String	sTime;
	private String	sCode;
	private String	sMeaning;
	private String	m_sScatRange;
	private String	m_sScatDescription;	// For Field Type Statistics
	private Vector	vRowValues;         // For Periodic or Field Statistics, it's a Vector of Strings.
										// For XTab, it's a Vector of Vectors of Strings.
	private boolean m_bRowIsVisible;	// True when VIEW_ROW line from DB should appear as a row in the report.
	private int		m_eRowFormat;		// ROW_DATA_INVIS, ROW_1ST_BLANK_INVIS, ROW_TOTAL_INVIS, ROW_2ND_BLANK_INVIS, ROW_3RD_BLANK_INVIS
	private int		m_eRowCollHiding;	// ROW_COLL1_INVIS, ROW_COLL2_INVIS, ROW_COLL3_INVIS, ROW_COLL4_INVIS, ROW_COLL_FOLLOW_BLANK_INVIS
	private boolean m_bBlankFixedCells;	// Set to true for Collection Development rows after the first.
	private int 	m_eXTabColFormat;	// SQ_XTAB_MANUAL, SQ_XTAB_AUTO_MATCH, SQ_XTAB_AUTO_DEVIATE, SQ_XTAB_AUTO_TOTAL
	private int 	m_iXTabColSequence;	// Position where this column belongs for XTab.
	private int 	m_iXTabColWidth;
	
	/**
	 * Row type codes for m_eRowType; ROW_COLL_2 to ROW_COLL_4 (5 to 7) are the rows that get blank
	 * fixed cells.
	 */
	public final static int ROW_FIXEDVAL	= 1;
	public final static int ROW_BLANK		= 2;
	public final static int ROW_TOTAL		= 3;
	public final static int ROW_COLL_1		= 4;
	public final static int ROW_COLL_2		= 5;
	public final static int ROW_COLL_3		= 6;
	public final static int ROW_COLL_4		= 7;
	
	public final static int ROW_DATA_INVIS 				= 1;	// Bit flags telling which rows are invisible,
	public final static int ROW_1ST_BLANK_INVIS			= 2;	// combined with a BITWISE OR into one number.
	public final static int ROW_TOTAL_INVIS				= 4;
	public final static int ROW_2ND_BLANK_INVIS			= 8;
	public final static int ROW_3RD_BLANK_INVIS			= 16;
	/**
	 * A second flag set, for m_eRowCollHiding; it reuses the values 1 to 16, so it is kept apart
	 * from m_eRowFormat, and hiding the first and fourth collection rows gives 1 | 8 = 9.
	 */
	public final static int ROW_COLL1_INVIS				= 1;
	public final static int ROW_COLL2_INVIS				= 2;
	public final static int ROW_COLL3_INVIS				= 4;
	public final static int ROW_COLL4_INVIS				= 8;
	public final static int ROW_COLL_FOLLOW_BLANK_INVIS	= 16;
	
	public StatReportPanelRow(int eRowType)
	{
		m_eRowType = eRowType;
		m_bRowIsVisible = true;
		// Computed only here, so a later set_eRowType does not update it.
		m_bBlankFixedCells = (eRowType >= ROW_COLL_2  &&  eRowType <= ROW_COLL_4);
	}

	public boolean writeXTabColFormattingToSQL()
	{
		String		    sSQL;
	    Connection		conMySQL;
	    Statement		stmt = null;

	    // Writes the row format and the three cross-tab column settings, each as a quoted literal,
	    // to the row whose idRow matches.
	    sSQL = "update VIEW_ROW set eRowFormat='" + m_eRowFormat + "', eXTabColFormat='" + m_eXTabColFormat
	    		+ "', iXTabColSequence='" + m_iXTabColSequence + "', iXTabColWidth='" + m_iXTabColWidth + "' where idRow='" + m_idRow + "'";
	    
	    conMySQL = StatDatabase.getInstance().getConnection();
		
		try {
			stmt = conMySQL.createStatement();
			stmt.executeUpdate(sSQL);
		}
		catch (SQLException E) {
			// A connection error returns false without logging; any other SQL error is logged
			// first and also returns false.
			if (StatTopModel.getInstance().dbConnectionError())
        		return false;
			
			StatDatabase.getInstance().logSQLException("StatReportPanelRow, writeXTabColFormattingToSQL: " + sSQL, E);
			return false;
		}
		finally {
        	// The statement is closed on every path; the connection itself is not closed here.
        	if (stmt != null) {
        		try {
        			stmt.close();
        		} catch (SQLException e) {
        			e.printStackTrace();
        		}
        	}
        }
		return true;
	}
	
	public boolean readXTabDataFromSQL()
	{
		String					sSQL;
	    Connection				conMySQL;
	    ResultSet				rSet = null;
	    Statement				stmt = null;

	    // Only the first row of the result is used; when there is no row the method returns false
	    // and leaves the fields unchanged.
	    sSQL = "select eXTabColFormat, iXTabColSequence, iXTabColWidth from VIEW_ROW where idRow = '" + m_idRow + "' order by sRowValue";
	    
	    conMySQL = StatDatabase.getInstance().getConnection();
		
		try {
			stmt = conMySQL.createStatement();
			stmt.executeQuery(sSQL);
			rSet = stmt.getResultSet();
	        if (!rSet.first())
	        	return false;
	        
	        m_eXTabColFormat = rSet.getInt("eXTabColFormat");
	        m_iXTabColSequence = rSet.getInt("iXTabColSequence");
	        m_iXTabColWidth = rSet.getInt("iXTabColWidth");
	        return true;
	        
		}
		catch (SQLException E) {
			StatTopModel oSTM = StatTopModel.getInstance();
            // Logs only when the failure is not a connection error.
            if (!oSTM.dbConnectionError())
    			StatDatabase.getInstance().logSQLException("StatResultReportPanelRow, readXTabDataFromSQL: " + sSQL, E);
			return true;
		}
		finally {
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
	}
	
	public int get_eQueryType()
	{
		return eQueryType;
	}
	
	public int get_eRowType()
	{
		return m_eRowType;
	}
	
	public int get_idRow()
	{
		return m_idRow;
	}
	
	public int get_iPeriod()
	{
		return iPeriod;
	}
	
	public String get_sTime()
	{
		return sTime;
	}
	
	public String get_sCode()
	{
		return sCode;
	}
	
	public String get_sMeaning()
	{
		return sMeaning;
	}
	
	public String get_sScatDescription()
	{
		return m_sScatDescription;
	}
	
	public String get_sScatRange()
	{
		return m_sScatRange;
	}
	
	public Vector get_vRowValues()
	{
		return vRowValues;
	}
	
	public boolean isVisible()
	{
		return m_bRowIsVisible;
	}
	
	public int get_eRowFormat()
	{
		return m_eRowFormat;
	}
	
	public int get_eRowCollHiding()
	{
		return m_eRowCollHiding;
	}
	
	public int get_eXTabColFormat()
	{
		return m_eXTabColFormat;
	}
	
	public int get_iXTabColSequence()
	{
		return m_iXTabColSequence;
	}
	
	public int get_iXTabColWidth()
	{
		return m_iXTabColWidth;
	}
	
	public int get_iRowFldNumber()
	{
		return m_iRowFldNumber;
	}
	
	public boolean isBlankFixedCells()
	{
		return m_bBlankFixedCells;
	}
	
	public void set_eQueryType(int e)
	{
		eQueryType = e;
	}
	
	public void set_eRowType(int e)
	{
		m_eRowType = e;
	}
	
	public void set_idRow(int i)
	{
		// This id is the key for both SQL methods above.
		m_idRow = i;
	}
	
	public void set_iPeriod(int i)
	{
		iPeriod = i;
	}
	
	public void set_sTime(String s)
	{
		sTime = s;
	}
	
	public void set_sCode(String s)
	{
		sCode = s;
	}
	
	public void set_sMeaning(String s)
	{
		sMeaning = s;
	}
	
	public void set_sScatDescription(String s)
	{
		m_sScatDescription = s;
	}
	
	public void set_sScatRange(String s)
	{
		m_sScatRange = s;
	}
	
	public void set_vRowValues(Vector v)
	{
		vRowValues = v;
	}
	
	public void setVisible(boolean b)
	{
		m_bRowIsVisible = b;
	}
	
	public void set_eRowFormat(int i)
	{
		// Masking with 0x7fffffff clears the sign bit so the stored flags are never negative; for
		// example -1 becomes 2147483647, which has every flag bit set.
		m_eRowFormat = i & 0x7fffffff;
	}
	
	public void set_eRowCollHiding(int i)
	{
		// Masked the same way, so passing -1 here also turns on all five collection hiding flags.
		m_eRowCollHiding = i & 0x7fffffff;
	}
	
	public void set_eXTabColFormat(int i)
	{
		m_eXTabColFormat = i;
	}
	
	public void set_iXTabColSequence(int i)
	{
		m_iXTabColSequence = i;
	}
	
	public void set_iXTabColWidth(int i)
	{
		m_iXTabColWidth = i;
	}
	
	public void set_iRowFldNumber(int i)
	{
		m_iRowFldNumber = i;
	}
}
