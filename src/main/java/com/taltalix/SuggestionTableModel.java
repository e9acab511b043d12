package com.taltalix;

import java.util.Hashtable;
import java.util.Vector;

public class SuggestionTableModel extends iiipagingtablemodel {

	// TABLE COLUMN NAMES
	private static final String CHECKBOX_NAME    = "All";
	private static final String ROW_NAME         = "#";
	private static final String DATE_TIME_NAME   = "Date/Time";
	private static final String TERMINAL_NAME    = "Terminal";
	private static final String NAME_NAME        = "Selector";
	private static final String TITLE_NAME       = "Title";
	private static final String LOCATION_NAME    = "Location";
	private static final String FUND_NAME        = "Fund";
	private static final String DUPLICATES_NAME  = "Dup";


	private boolean m_bAccount;       // Are we in holds view or account view
	private boolean m_bRefresh;       // Should we query the protocol again

	private String m_sFilter;
	private String m_sSortColumn;

	private int m_nFilterType;
	private int m_nSortDirection;
	private int m_nTotalCount;
	private int m_nAcctUnit;          // Should be the account unit

	/**
	 * Column positions stay -1 until setColumnNames runs. LOCATION and FUND stay -1 outside
	 * account mode, so no column ever matches them.
	 */
	private int CHECKBOX   = -1;
	private int ROW        = -1;
	private int DATE_TIME  = -1;
	private int TERMINAL   = -1;
	private int NAME       = -1;
	private int TITLE      = -1;
	private int LOCATION   = -1;
	private int FUND       = -1;
	private int DUPLICATES = -1;

	milstring m_String = milstring.getInstance();

	public SuggestionTableModel (
						int nPageSize,
						boolean bAccount,
						boolean bRefresh,
						int nFilterType,
						String sFilter,
						String sSortColumn,
						int nSortDirection,
						int nAcctUnit ) {


		super(nPageSize);

		m_bAccount = bAccount;
		m_bRefresh = bRefresh;
		m_nFilterType = nFilterType;
		m_sFilter = sFilter;
		m_sSortColumn = sSortColumn;
		m_nSortDirection = nSortDirection;
		m_nAcctUnit = nAcctUnit;

		// Must run after m_bAccount is set, because that flag decides whether the Location and
		// Fund columns exist. Only the constructor builds columns; setAccounts does not rebuild
		// them.
		setColumnNames();

	}


	/**
	 * Fill the given page with suggestions fetched from the server.
	 *
	 * @param nPageNum page number
	 * @param nStartRow page start location
	 */
	public void fillPage( int nPageNum, int nStartRow ) {

	
		// getSuggestionPage returns an empty vector when the status is not ok. So null arises only
		// when an ok reply carries no page.
		Vector v = getSuggestionPage( nStartRow );
		if ( v == null ) {
			System.out.println( "Empty page from server" );
			return;
		}
		Page page = (Page)getPage( nPageNum );
		int nSize = v.size();
		// At most one page is stored, at absolute row numbers. With page size 50 and start row
		// 100, elements go to rows 100 to 149.
		for ( int i = 0; i < m_nPageSize && i < nSize; i++ ) {
			Suggestion sug = new Suggestion( (String)v.elementAt(i) );
			page.setDataElementAt(sug, nStartRow++);
		}

		tableChanged();

	}


	//
	// This routine creates the *displayable* object, which in most cases
	// will be the value stored in the requested cell, but may collaborate or
	// combine cells, or fetch separate information for any given cell.
	// As a result, it should be used for rendering purposes only.
	//
	public Object getDisplayElementAt(int row, int col, Object data) {

		Suggestion sug = (Suggestion)data;  // extract the suggestion object
		Object result;

		if (col == CHECKBOX)       {
			result = new Boolean( sug.getCheckbox() );
		} else if ( col == ROW ) {
			// Row numbers are shown 1-based.
			result = row + 1 + "";
		} else if (col == DATE_TIME)  {
			// Empty and one-character times, including the "" set for bad records, show the
			// localized "Date not available" text.
			if ( sug.getSuggestTime().length() > 1 ) {

				result = datefield.formatDisplay( sug.getSuggestTime(), true );

			} else {
				result = m_String.getString( "Date not available" );
			}

		} else if (col == TERMINAL)    {
			result = sug.getTerminal();
		} else if (col == NAME)        {
			result = sug.getName();
		} else if (col == TITLE)       {
			result = sug.getTitle();
		} else if (col == LOCATION)    {
			result = sug.getLocation();
		} else if (col == FUND)        {
			result = sug.getFund();
		} else if (col == DUPLICATES)  {
			// Comes from the record's dup field until getDuplicates is called on the suggestion,
			// which replaces it with the fetched count.
			result = "" + sug.getDupnum();
		} else {
			result = "";
		}

		return result;

	}


	/**
	 * Get a page of data from the protocol layer.
	 *
	 * @param nStartRow page start location
	 * @return Vector
	 */
	private Vector getSuggestionPage( int nStartRow ) {

		// Make the suggestion page request
		Hashtable ht = milpayprotocol.getInstance().getSuggestionPage(
						m_nAcctUnit,
						m_bAccount,
						m_nPageSize,
						nStartRow,
						m_sFilter,
						m_nFilterType,
						m_sSortColumn,
						m_nSortDirection,
						m_bRefresh );

		// Only an "ok" status counts as success and clears the refresh flag, so later pages do not
		// ask the server to re-query. Any other reply keeps the flag and yields an empty page.
		String sStatus = (String)ht.get("status");

		if ( sStatus != null && sStatus.equals("ok") ) {

			// If we successfully retrieved a page of data, then it is okay to set this
			setRefresh( false );

			// If successful connection, we didn't need to refresh on next pass
			return (Vector)ht.get("page");

		} else {
			return new Vector();
		}

	}


	/**
	 * Set up the names of the columns depending on what mode we are in
	 */
	private void setColumnNames() {

		int i = 0;

		// Indices follow the order the names are added. In account mode: checkbox 0, row 1, date
		// 2, terminal 3, selector 4, title 5, location 6, fund 7, dup 8. Otherwise dup is 6.
		addColumnName( m_String.getString( CHECKBOX_NAME ) );     CHECKBOX = i++;
		addColumnName( m_String.getString( ROW_NAME ) );          ROW = i++;
		addColumnName( m_String.getString( DATE_TIME_NAME ) );    DATE_TIME = i++;
		addColumnName( m_String.getString( TERMINAL_NAME ) );     TERMINAL = i++;
		addColumnName( m_String.getString( NAME_NAME ) );         NAME = i++;
		addColumnName( m_String.getString( TITLE_NAME ) );        TITLE = i++;

		if ( m_bAccount ) {
			addColumnName( m_String.getString( LOCATION_NAME ) ); LOCATION = i++;
			addColumnName( m_String.getString( FUND_NAME ) );     FUND = i++;
		}

		addColumnName( m_String.getString( DUPLICATES_NAME ) );   DUPLICATES = i++;

	}


	/**
	* This method returns the class of a given column as a convenience to JTable.
	*
	* @param nColumn int
	*/
	public Class getColumnClass( int nColumn ) {

		if ( nColumn == CHECKBOX ) {
			return Boolean.class;
		} else if( nColumn == ROW || nColumn == DUPLICATES )
		{
			return Integer.class;
		} else {
			return String.class;
		}

	}


	/**
	* Return whether a given cell is editable (only checkboxes are).
	*
	* @param nRow int
	* @param nCol int
	*/
	public boolean isCellEditable( int nRow, int nCol ) {

		return nCol == CHECKBOX;

	}


	/**
	 * Set the value at the specified location in the table using the
	 * super class to access the proper cell location.
	 *
	 * @param data Object
	 * @param int row
	 * @param int col
	 */
	public void setValueAtActualCell(Object data, int nRow, int nCol) {

		if ( nCol == CHECKBOX ) {

			Page p = getPageForRow( nRow );
			// Locking the page keeps a fill and a checkbox update on it from interleaving. The
			// page is filled first so the row holds a Suggestion. data must be a Boolean.
			synchronized ( p ) {
				if ( !p.isFilled() )
					fillPage( p.getPageNum(), p.getPageStart() );

				Suggestion sug = (Suggestion)p.getDataElement(nRow);
				sug.setCheckbox( ((Boolean)data).booleanValue() );
				fireTableRowsUpdated( nRow, nRow );
			}
		}

	}



	/**
	 * Get the column of the checkbox.
	 *
	 * @return int
	 */
	public int getCheckboxColumn() {

		return CHECKBOX;

	}


	/**
	 * Return the vector of the checked suggestions.
	 *
	 * @return <i>array of selected suggestions</i> <b>Vector</b>
	 */
	public Vector getSelectedSuggestions() {

		Page page;

		int i = 0;
		Vector v = new Vector( m_nTotalCount );


		// Walks pages from 0 until getPage returns null, and within a page stops at the first null
		// entry. So only checked rows on loaded pages are returned.
		while( (page = (Page)getPage(i++)) != null ) {

			System.out.println( "*** page is " + page );
			int nSize = page.size();
			for( int j = 0; j < nSize; j++ ) {

				Suggestion sug = (Suggestion) page.elementAt(j);
				System.out.println( "*** Suggestion is " + sug );
				if ( sug == null ) {
					break;
				} else {
					if ( sug.getCheckbox() ) {
						v.addElement( sug );
					}
				}
			}
		}

		return v;

	}


	/**
	 * Get the requested Suggestion object.
	 *
	 * @param nRow int == specified row requested
	 * @return <i>Suggestion</i> <b>Suggestion in requested row</b>
	 */
	public Suggestion getSuggestion( int nRow ) {

		return (Suggestion) getRowObject( nRow );

	}


	//
	// Setter / getter methods
	//

	/**
	 * Set the refresh flag.
	 *
	 * @param bRefresh boolean
	 */
	public void setRefresh( boolean bRefresh ) {

		m_bRefresh = bRefresh;

	}


	/**
	 * Set the filter used to limit the number of entries.
	 *
	 * @param sFilter String entered by user
	 */
	public void setFilter( String sFilter ) {

		m_sFilter = sFilter;

	}


	/**
	 * Determine whether to use orders or accounts.
	 *
	 * @param bUseAccounts boolean
	 */

	public void setAccounts( boolean bUseAccounts ) {

		m_bAccount = bUseAccounts;

	}


	/**
	 * Type of filtering to use on this table.
	 *
	 * @param nFilterType filter type: selctor etc.
	 */
	public void setFilterType( int nFilterType ) {

		m_nFilterType = nFilterType;

	}


	/**
	 * Determine which account to begin listing from.
	 *
	 * @param nAcctUnit account unit
	 */
	public void setAcctUnit( int nAcctUnit ) {

		m_nAcctUnit = nAcctUnit;

	}


	public void clearPage( int pageNum, int startRow ) {

	}


}
