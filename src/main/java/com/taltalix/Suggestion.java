package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class used as a container for suggestion information including a description of what is
 * being selected as well as a duplicate key for titles.
 */
public class Suggestion
{
	// These fields are for the database record which has been selected
	private SelectionRecord m_Selection;
	private String m_sSuggestTime;
	private String m_sTerminal;

	// These fields are for the title / item which has been selected
	private String m_sTitle;
	private String m_sAuthor;
	private String m_sInfo1;
	private String m_sInfo2;
	private String m_sInfo3;

	// These fields identify any duplicate titles
	private int m_Dupnum;
	private Vector m_Duplicates;
	private int m_nBlocknum;

	private boolean m_bCheckbox;
	
	/**
	 * Parses one server record whose fields are separated by the \001 control character. At least
	 * 13 fields are required, in this order: name, title, location, fund, dup count, block number,
	 * author, three info fields, record number, suggest time, terminal. Any extra fields are
	 * ignored.
	 */
	public Suggestion( String sRaw )
	{
		try
		{
			// Tokenize the string passed in by the server
			Vector v = iiitok.split(sRaw, "\001");

			// Extract all of the fields
			if ( v.size() < 13 )
			{
				// A short record leaves empty strings, terminal "0" and block 0. m_Duplicates
				// stays null on this path, unlike the number-format path below.
				System.out.println("Bad suggestion from the server: " + sRaw);
				m_Selection = new SelectionRecord();
				m_sSuggestTime = "";
				m_sTerminal = "0";
				m_sTitle = "";
				m_sAuthor = "";
				m_sInfo1 = "";
				m_sInfo2 = "";
				m_sInfo3 = "";
				m_nBlocknum = 0;
				return;
			}
			String sName = (String)v.elementAt(0);
			m_sTitle = (String)v.elementAt(1);
			String sLocation = (String)v.elementAt(2);
			String sFund = (String)v.elementAt(3);
			// Fields 4, 5 and 10 must be decimal integers. A bad value throws
			// NumberFormatException, and the catch resets the text fields to the same defaults as
			// a short record.
			m_Dupnum = Integer.parseInt( (String)v.elementAt(4) );
			m_nBlocknum = Integer.parseInt( (String)v.elementAt(5) );
			m_sAuthor = (String)v.elementAt(6);
			m_sInfo1 = (String)v.elementAt(7);
			m_sInfo2 = (String)v.elementAt(8);
			m_sInfo3 = (String)v.elementAt(9);
			String nRecnum = (String)v.elementAt(10);
			m_sSuggestTime = (String)v.elementAt(11);
			m_sTerminal = (String)v.elementAt(12);

			// Create the selection record
			m_Selection = 
				new SelectionRecord(
									m_sSuggestTime,
									m_sTerminal,
									sName, 
									sLocation, 
									sFund,
									Integer.parseInt(nRecnum));	
		}
		catch( NumberFormatException e )
		{
			System.out.println("Bad suggestion from the server: " + sRaw + " ERROR: " + e.toString() );
			// Every path through the constructor assigns m_Selection, so getName, getFund,
			// getLocation and getRecnum always have a record to read.
			m_Selection = new SelectionRecord();
			m_sSuggestTime = "";
			m_sTerminal = "0";
			m_sTitle = "";
			m_sAuthor = "";
			m_sInfo1 = "";
			m_sInfo2 = "";
			m_sInfo3 = "";
			m_nBlocknum = 0;
			m_Duplicates = new Vector();
		}

	}

	/**
	 * Splits a comma list. StringTokenizer drops empty tokens, so "a,,b" gives [a, b] and an empty
	 * string gives an empty vector.
	 */
	private Vector parseDuplicates( String sDup )
	{
		Vector vDup = new Vector(10);
		StringTokenizer tok = new StringTokenizer(sDup, ",");
		while( tok.hasMoreElements() )
		{
			vDup.addElement( tok.nextToken() );
		}
		return vDup;
	}

	public String getSuggestTime()
	{
		return m_sSuggestTime;
	}

	public String getTerminal()
	{
		return m_sTerminal;
	}

	public String getTitle()
	{
		return m_sTitle;
	}
	
	public String getAuthor()
	{
		return m_sAuthor;
	}

	public String getInfo1()
	{
		return m_sInfo1;
	}

	public String getInfo2()
	{
		return m_sInfo2;
	}

	public String getInfo3()
	{
		return m_sInfo3;
	}



	public SelectionRecord getSelectionRecord()
	{
		return m_Selection;
	}

	public String getName()
	{
		return m_Selection.getName();
	}

	public String getFund()
	{
		return m_Selection.getFund();
	}

	public String getLocation()
	{
		return m_Selection.getLocation();
	}

	public int getRecnum()
	{
		return m_Selection.getRecnum();
	}

	public int getDupnum()
	{
		return m_Dupnum;
	}

	public int getBlocknum()
	{
		return m_nBlocknum;
	}

	//
	// Fetch the duplicates from the server in a separate connection;
	//
	public Vector getDuplicates()
	{
		// Each call makes a new server request. It replaces the dup count parsed from the record
		// with the size of the returned list, or with 0 when the server returns null.
		m_Duplicates = milpayprotocol.getInstance().getSuggestionDuplicates( m_nBlocknum );
		if ( m_Duplicates == null )
		{
			m_Dupnum = 0;
		}
		else
		{
			m_Dupnum = m_Duplicates.size();
		}
		return m_Duplicates;
	}

	public String getDuplicate( int nIndex )
	{
		// Returns null only while m_Duplicates is null. An index outside the list throws
		// ArrayIndexOutOfBoundsException, and after a number-format failure the list is empty.
		if ( m_Duplicates != null )
			return (String) m_Duplicates.elementAt(nIndex);
		else
			return null;
	}


	public boolean getCheckbox()
	{
		return m_bCheckbox;
	}

	public void setCheckbox( boolean value )
	{
		m_bCheckbox = value;
	}

	/**
	 * Class for storing the basic information about a selection for later 
	 * retrieval and submission.
	 */
	public class SelectionRecord
	{
		String m_sSuggestTime;	
		String m_sTerminal;	
		String m_sName;
		String m_sLocation;
		String m_sFund;
		int m_nRecnum;

		/**
		 * Create a new instance of SelectionRecord.
		 */
		public SelectionRecord()
		{
			// These defaults match clear() and the bad-record path: the terminal is "0", not
			// empty.
			m_sSuggestTime = "";
			m_sTerminal = "0";
			m_sName = "";
			m_sLocation = "";
			m_sFund = "";
			m_nRecnum = 0;
		}

		/**
		 * Create a new SelectionRecord.
		 *
		 * @param String sTime the date and time of the suggestion
		 * @param String sTerminal the terminal of the suggestion
		 * @param String sName the person / group that is being selected for
		 * @param String sLocation the location where the selection applies
		 * @param String sFund the selection fund
		 * @param int nRecnum the record number
		 */
		public SelectionRecord(	String sTime, String sTerminal, String sName, String sLocation, String sFund, int nRecnum )
		{
			m_sSuggestTime = sTime;
			m_sTerminal = sTerminal;
			m_sName = sName;
			m_sLocation = sLocation;
			m_sFund = sFund;
			m_nRecnum = nRecnum;
		}

		/**
		 * Get the date and time for the suggestion.
		 *
		 * @return String
		 */
		public String getSuggestTime()
		{
			return m_sSuggestTime;
		}

		/**
		 * Get the terminal for the suggestion.
		 *
		 * @return String
		 */
		public String getTerminal()
		{
			return m_sTerminal;
		}

		/**
		 * Get the name that is being selected for.
		 *
		 * @return String
		 */
		public String getName()
		{
			return m_sName;
		}

		/**
		 	* Get the selection fund.
		 	*
		 	* @return String
		 	*/
		public String getFund()
		{
			return m_sFund;
		}

		/**
		 * Get the location of the selection.
		 *
		 * @return String
		 */
		public String getLocation()
		{
			return m_sLocation;
		}

		public int getRecnum()
		{
			return m_nRecnum;
		}
		
		/**
		 * Set the name that is being selected for.
		 *
		 * @param String sName
		 */
		public void setName( String sName )
		{
			m_sName = sName;
		}

		/**
		 * Set the location of the selection.
		 *
		 * @param String sLocation
		 */
		public void setLocation( String sLocation )
		{
			m_sLocation = sLocation;
		}

		/**
		 * Set the selection fund.
		 *
		 * @param String sFund
		 */
		public void setFund( String sFund )
		{
			m_sFund = sFund;
		}

		/**
		 * Set the record number.
		 *
		 * @param int nRecnum
		 */
		public void setRecnum( int nRecnum )
		{
			m_nRecnum = nRecnum;
		}

		/**
		 * Clear out all of the information stored in this selection record.
		 */
		public void clear()
		{
			m_sSuggestTime = "";
			m_sTerminal = "0";
			m_sName = "";
			m_sLocation = "";
			m_sFund = "";
			m_nRecnum = 0;
		}
	}
}
