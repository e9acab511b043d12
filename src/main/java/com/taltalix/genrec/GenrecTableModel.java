package com.taltalix.genrec;

import com.taltalix.AppContext;
import com.taltalix.BasicTableModel;
import com.taltalix.EOFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.defxparser;
import com.taltalix.fixflds;
import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;
import com.taltalix.genrecrule;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.text.FixCodeField;
import com.taltalix.util.IntegerRange;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Table model over a genrecdata tree. Column 0 is the row number and column c shows rule c-1, so
 * every column index must be shifted by one before it is used to look up a rule or node.
 */
public abstract class GenrecTableModel extends BasicTableModel
{
	/**
	 * Read once when the class loads; a language change made after that is not picked up.
	 */
	private static final String APP_LANG = AppContext.getAppContext().getLanguage();
	private genrecdata m_data;
	private List m_rules;
	private String m_sDateFormat;
	/**
	 * Values below 1000 give a three-digit default priority string, otherwise four digits. With
	 * the default of 500 the string is "999".
	 */
	public static final int m_nMaxHoldshelfmap = EOFactory.getEOInt("max_holdshelfmap", 500);

	protected GenrecTableModel( genrecdata data )
	{
		super();
		m_data = data;

		genrecnode root = m_data.getRootNode();
		m_rules = root.getGenrecRules();

		envvariables env = new envvariables();
		// The date format is read once, when the model is built, and then used for every timestamp
		// column.
		m_sDateFormat = env.getDateFmt();

	}

	/*************************************************************************
	 * Creates a new GenrecTableModel object of the appropriate type.
	 *
	 * @return   The GenrecTableModel object.
	 ************************************************************************/
	public static GenrecTableModel createModel( genrecdata data, defxparser defxParser )
	{
		// Paging is checked first, so paging data that is also of NDX type gets the paging model.
		if (data.isUsingPagingModel())
		{
			return new PagingTableModel(data, defxParser);
		}
		else if (data.isNDXType())
		{
			return new NDXTableModel(data);
		}
		else
		{
			return new DefaultImpl(data);
		}
	}

	/*********************************************************************
	 * Returns the name of the parent DEFX object
	 *
	 * @return name of parent DEFX object
	 *********************************************************************/
	public String getDefxName()
	{
		return getData().getDefxNameString();
	}

	/*********************************************************************
	 * Returns the file name associated with the parent DEFX object
	 *
	 * @return file name of parent DEFX object
	 *********************************************************************/
	public String getFilename()
	{
		return getData().getFileNameString();
	}

	//*********************************************************************
	// Returns the supported languages for I18N
	//
	// @return - List of supported languages for I18N
	//*********************************************************************
	public List getSupportedLanguages()
	{
		return getData().getSupportedLanguages();
	}

	// ****************************************************************
	// Return value for DISPLAY-LENGTH modifier in dcircrec
	// ****************************************************************

	public String getCirctextDisplayLength()
	{
		return getData().getCirctextDisplayLength();
	}

	/*************************************************************************
	 * Returns a flag indicating if the current set of records is a multi-
	 * record type (i.e. no array).
	 *
	 * @return   true if multi-record type, otherwise false.
	 ************************************************************************/
	public boolean isRecordArray()
	{
		return getData().getMaxLineAllowed() == 1;
	}

	/*************************************************************************
	 * Returns a flag indicating if the current set of records is a menu.
	 *
	 * @return   true if a menu, otherwise false.
	 ************************************************************************/
	public boolean isMenuType()
	{
		return getData().isMenuType();
	}

	/*************************************************************************
	 * Returns a flag that indicates if data can be appended.
	 *
	 * @return   true if can append, otherwise false.
	 ************************************************************************/
	public boolean canAppend()
	{
		return getData().isCanAppend();
	}

	/*************************************************************************
	 * Returns a flag that indicates if data can be added.
	 *
	 * @return   true if can add, otherwise false.
	 ************************************************************************/
	public boolean canAdd()
	{
		return getData().isCanAdd();
	}

	/*************************************************************************
	 * Returns a flag that indicates if data can be deleted.
	 *
	 * @return   true if can delete, otherwise false.
	 ************************************************************************/
	public boolean canDelete()
	{
		return getData().isCanDelete();
	}

	/*************************************************************************
	 * Returns a flag that indicates if data can be copied.
	 *
	 * @return   true if can copy, otherwise false.
	 ************************************************************************/
	public boolean canCopy()
	{
		return getData().isCanCopy();
	}

	/*************************************************************************
	 * Returns a flag that indicates if data can be moved.
	 *
	 * @return   true if can move, otherwise false.
	 ************************************************************************/
	public boolean canMove()
	{
		return getData().isCanMove();
	}

	/*************************************************************************
	 * Returns a flag that indicates if actual index for data can be changed.
	 *
	 * @param row Row index of record
	 * @return   true if can change, otherwise false.
	 ************************************************************************/
	public boolean canActualChange( int row )
	{
		String recsNoChange = getData().getRecsNoChange();

		if ( recsNoChange != null )
		{

			if ( recsNoChange.startsWith( "@" ) )
			{
				// Drops the first eight characters and the final character. The rest is read as a
				// comma-separated list of codes or code ranges, each turned into a number by
				// fixflds.getValidity.
				iiitok st = new iiitok( recsNoChange.substring( 8, recsNoChange.length() - 1 ), "," );
				String tok = null;
				StringBuffer newRange = new StringBuffer();

				while ( st.hasMoreTokens() )
				{
					tok = st.nextToken();

					if ( tok.indexOf( "-" ) > 0 )
					{
						String head = tok.substring( 0, tok.indexOf( '-' ) ) ;
						String tail = tok.substring( tok.indexOf( '-' ) + 1, tok.length() );
						int convertedHead = fixflds.getValidity( head );
						int convertedTail = fixflds.getValidity( tail );

						newRange.append( String.valueOf( convertedHead ) );
						newRange.append( "-" );
						newRange.append( String.valueOf( convertedTail ) );
						newRange.append( "," );
					}
					else
					{
						newRange.append( String.valueOf( fixflds.getValidity( tok ) ) );
						newRange.append( "," );
					}
				}

				IntegerRange range = new IntegerRange( newRange.toString() );

				// Menu rows are numbered from 0 and other rows from 1, matching the row-number
				// column; so for non-menu data, row 4 is checked as 5.
				if ( m_data.isMenuType() )
				{
					if ( range.contains( row ) )
					{
						return false;
					}
				}
				else
				{
					if ( range.contains( row + 1 ) )
					{
						return false;
					}
				}
			}
			else
			{
				IntegerRange range = new IntegerRange( recsNoChange );

				if ( m_data.isMenuType() )
				{
					if ( range.contains( row ) )
					{
						return false;
					}
				}
				else
				{
					if ( range.contains( row + 1 ) )
					{
						return false;
					}
				}
			}
		}

		return true;
	}

	/*************************************************************************
	 * Returns a flag indicating if the given row count is the maximum allowed.
	 *
	 * @param rowCnt The row count
	 * @return        true if there is capacity otherwise false.
	 ************************************************************************/
	public boolean hasCapacity( int rowCnt )
	{
		if ( isRecordArray() )
		{
			return rowCnt < getData().getArrayRange();
		}
		else
		{
			return rowCnt < getData().getMaxLineAllowed();
		}
	}

	/*************************************************************************
	 * Returns the genrecdata object.
	 *
	 * @return   A genrecdata reference.
	 ************************************************************************/
	protected genrecdata getData()
	{
		return m_data;
	}

	/*************************************************************************
	 * Sets the genrecdata reference.
	 *
	 * @param data A genrecdata reference.
	 ************************************************************************/
	protected void setData( genrecdata data )
	{
		m_data = data;
	}

	/*************************************************************************
	 * Returns the record at the given index.  If a filter is used, the index
	 * will be the virtual index used to access the actual index.
	 *
	 * @param index   The record index.
	 * @return        a genrecrow object.
	 ************************************************************************/
	public abstract genrecrow getEntry( int index );

	/*************************************************************************
	 * Returns the record at the given index.
	 *
	 * @param index   The record index.
	 * @return        a genrecrow object.
	 ************************************************************************/
	public abstract genrecrow getActualEntry( int index );

	/*************************************************************************
	 * Returns a flag that indicates whether a given row of data is valid
	 * (based on the rules associated with the row).  If the row is not valid and
	 * an error message is passed in, the error message is set with a valid string
	 * describing the problem.
	 *
	 * @param entry  A genrecrow object
	 * @return        true if valid, otherwise false.
	 ************************************************************************/
	public boolean isValidEntry( genrecrow entry, String msg[] )
	{
		return true;
	}

	/////////////////////////////////////////////////////////////////////
	// private method
	// Obtain the holdshelfmap leaf string number and pass by Vector
	// The string must be in ACII order in the leaf string nodes.
	//
	private Vector getHoldshelfMapPriorityVector(genrecnode gn, int mode)
	{
		int numRows = getActualRowCount();
		// Consider the case of management worksheet usage on editing mode
		// the numExpectedTokens should be + 1 more than numRows.
		// Because the added row is not stored in the genrec model, it
		// is in the management work sheet temporarily. For deleteEntry,
		// the numExpectedTokens should minus 1.
		// For moveEntry, the numExpectedTokens is the same as numRows.
		int numExpectedTokens = numRows + mode;

		String pickupPriorityStr = (m_nMaxHoldshelfmap < 1000) ?
						"999" : "9999";

		String str = gn.getLeafString();
		StringTokenizer priorities = null;
		if (!(str == null))
		{
			priorities = new StringTokenizer( str, "," );
		}

		int numToks = 0;
		if (!(priorities ==null))
		{
			numToks = priorities.countTokens();
		}

		Vector v = new Vector(1);
		for ( int j = 0; j < numExpectedTokens; j++ )
		{
			if ( numToks != numExpectedTokens )
			{
				v.addElement( pickupPriorityStr );
			}
			else
			{
				v.addElement( priorities.nextToken() );
			}
		}
		return v;
	}

	/////////////////////////////////////////////////////////////////////
	//// For holdshelfmap PickUp Priorities column only
	//// Fix the order of Management work sheet
	//// after adding a Row . Set the view to the
	//// current panel.
	public void holdshelfmapFixAddByActualIndex(int index)
	{
		int numRows = getActualRowCount();
		// With fewer than two rows there is no other row to update.
		if ( numRows < 2) return;
		String pickupPriorityStr = (m_nMaxHoldshelfmap < 1000) ?
						"999" : "9999";

		// insert the priorityStr one-by-one.
		for ( int i = 0; i < numRows; i++ )
		{
			if ( i == index ) continue;
			genrecrow m_grow = getActualEntry(i);
			genrecnode gn = m_grow.getGenrecnode(2);
			Vector v = getHoldshelfMapPriorityVector(gn, -1);

			StringBuilder newstr = new StringBuilder();
			for ( int j = 0; j < v.size(); j++ )
			{
				if ( newstr.length() > 0 )
				{
					newstr.append(",");
				}
				if ( j == index )
				{
					newstr.append(pickupPriorityStr).append(",");
				}
				newstr.append(v.elementAt(j));
			}
			// At the last position there is no existing token to insert before, so the default is
			// added at the end instead: with index 3, "5,6,7" becomes "5,6,7,999".
			if ( index >= numRows - 1 )
			{
				newstr.append(",").append(pickupPriorityStr);
			}
			gn.setLeafString(newstr.toString());
		}
		fireTableRowsUpdated(0,(numRows-1));
	}

	/////////////////////////////////////////////////////////////////////
	//// For holdshelfmap PickUp Priorities column only
	//// Remove a Row out of management work sheet
	//// Set the View to the current panel.
	public void holdshelfmapFixDelete(int index)
	{
		int numRows = getActualRowCount();
		if ( numRows < 1) return;

		for ( int i = 0; i < numRows; i++ )
		{
			genrecrow m_grow = getEntry(i);
			genrecnode gn = m_grow.getGenrecnode(2);
			Vector v = this.getHoldshelfMapPriorityVector(gn, 1);
			StringBuilder newstr = new StringBuilder();
			for ( int j = 0; j < v.size(); j++ )
			{
				if ( j == index ) continue;
				if ( newstr.length() > 0 )
				{
					newstr.append(",");
				}
				newstr.append(v.elementAt(j));
			}
			gn.setLeafString(newstr.toString());
		}
		fireTableRowsUpdated(0,(numRows-1));
	}

	/////////////////////////////////////////////////////////////////////
	//// For holdshelfmap PickUp Priorities
	//// Move one Raw to other place in the Mangement work sheet
	//// Set View to the current panel.
	public void holdshelfmapFixMove(int src, int dst)
	{
		int numRows = getActualRowCount();
		for(int i = 0; i < numRows; i++)
		{
			genrecrow m_grow = getEntry(i);
			genrecnode gn = m_grow.getGenrecnode(2);
			Vector v = getHoldshelfMapPriorityVector(gn, 0);
			StringBuilder newstr = new StringBuilder();
			for ( int j = 0; j < numRows; j++ )
			{
				if ( j == src )
				{
					continue;
				}
				if ( newstr.length() > 0 )
				{
					newstr.append(",");
				}

				if ( j == dst && src > dst)
				{
					newstr.append(v.elementAt(src)).append(",");
				}

				newstr.append(v.elementAt(j));

				if ( j == dst && src < dst )
				{
					newstr.append(",").append(v.elementAt(src));
				}
			}
			gn.setLeafString(newstr.toString());
		}
		fireTableRowsUpdated(0,(numRows-1));
	}

	/*************************************************************************
	 * Adds an entry to the end of the list.
	 *
	 * @param entry   A genrecrow object.
	 ************************************************************************/
	public int addEntry( genrecrow entry )
	{
		int row = addRow( entry );

		// A negative row from addRow fires no insert event.
		if ( row >= 0 )
		{
			fireTableRowsInserted( row, row );
		}
		return row;
	}

	/*************************************************************************
	 * Adds an entry to the end of the list.
	 *
	 * @param entry   A genrecrow object.
	 * @return   The row added.
	 ************************************************************************/
	protected abstract int addRow( genrecrow entry );

	/*************************************************************************
	 * Adds an entry to the given row index.  If a filter is used, the index
	 * will be the virtual index used to access the actual index.
	 *
	 * @param     index The row index.
	 * @param     entry A record to add.
	 ************************************************************************/
	public int addEntry( int index, genrecrow entry )
	{
		int row = addRow( index, entry );

		if ( row >= 0 )
		{
			fireTableRowsInserted( row, row );
		}
		return row;
	}

	/*************************************************************************
	 * Adds an entry to the given row index.  The actual index will be used.
	 *
	 * @param     index The row index.
	 * @param     entry A record to add.
	 * @return   The row added.
	 ************************************************************************/
	protected abstract int addRow( int index, genrecrow entry );

	/*************************************************************************
	 * This will remove and delete the given entry from the
	 * table model. If a filter is used, the value will be translated to
	 * the actual entry index.
	 *
	 * @param     index - The table row to remove
	 ************************************************************************/
	public void removeEntry( int index )
	{
		int row = removeRow( index );

		if ( row >= 0 )
		{
			fireTableRowsDeleted( row, row );
		}
	}

	/*************************************************************************
	 * This will remove and delete the given entry from the
	 * table model.  The actual index will be used.
	 *
	 * @param     index - The table row to remove
	 * @return   The row removed.
	 ************************************************************************/
	protected abstract int removeRow( int index );

	/*************************************************************************
	 * Moves an entry to the given row index.  If a filter is used, the indexes
	 * will be the virtual indexes used to access the actual indexes.
	 *
	 * @param     srcIndex - The source row.
	 * @param     dstIndex - The destination row.
	 ************************************************************************/
	public void moveEntry( int srcIndex, int dstIndex )
	{
		// The row is fetched before removal, because removal shifts the indexes after it. Equal
		// indexes do nothing.
		genrecrow row = getActualEntry( srcIndex );

		if ( srcIndex < dstIndex )
		{
			removeEntry( srcIndex );
			addEntry( dstIndex, row );
			// The update range covers every row whose position shifted during the move.
			fireTableRowsUpdated( srcIndex, dstIndex );
		}
		else if ( srcIndex > dstIndex )
		{
			removeEntry( srcIndex );
			addEntry( dstIndex, row );
			fireTableRowsUpdated( dstIndex, srcIndex );
		}
	}

	/*************************************************************************
	 * Resets the values of the given entry to their initial state.
	 *
	 * @param entry The entry to clear.
	 ************************************************************************/
	public void clearEntry( genrecrow entry )
	{
		clearEntry( entry, m_rules );
	}

	private void clearEntry( genrecrow entry, List rules )
	{
		// Rule i describes node i, so rules and nodes must line up. Integer types reset to "0";
		// other types use the rule's initial value if it has one, clear nested rows for
		// multi-editor rules, or else become null. Every node's translations are cleared.
		List nodes = entry.getGenrecnodes();
		int nodeCnt = nodes.size();
		genrecnode node;
		for ( int i = 0; i < nodeCnt; i++ )
		{
			node = entry.getGenrecnode( i );

			switch ( ( ( genrecrule )rules.get( i ) ).getDataType() )
			{
			case 'I':
			case 'L':
				node.setLeafString( "0" );
				break;
			default:
				if ( ( ( genrecrule )rules.get( i ) ).getInitialValue() != null )
				{
					node.setLeafString( ( ( genrecrule )rules.get( i ) ).getInitialValue() );
					break;
				}
				else if ( ((genrecrule)rules.get( i ) ).isMultiEditorType() )
				{
					List innerRows = ( ( genrecnode )nodes.get( i ) ).getGenrecRows();

					if ( innerRows != null )
					{
						for ( int j = 0; j < innerRows.size(); j++ )
						{
							clearEntry( ( genrecrow )innerRows.get( j ), ( ( genrecnode )nodes.get( i ) ).getGenrecRules() );
						}
					}
					break;
				}
				node.setLeafString( null );
				break;
			}
			node.getInternationalStringTable().clear();
		}

	}

	/*************************************************************************
	 * Returns the rule count.
	 *
	 * @return    The rule count.
	 ************************************************************************/
	public int getRuleCount()
	{
		return( m_rules.size() );
	}

	/*************************************************************************
	 * Returns a genrecrule at the given index.
	 *
	 * @param index The genrecrule index.
	 * @return        A genrecrule at the given index.
	 ************************************************************************/
	public genrecrule getRule( int index )
	{
		return( ( genrecrule )m_rules.get( index ) );
	}

	/**
	 * Columns start through end are included, both ends inclusive, and hidden columns are skipped.
	 * The output is a centered title, a blank line, one vector of column names, and then one
	 * vector of strings per actual row, with null values printed as "".
	 */
	public void addPrintData( List prtData, String title, int start, int end )
	{

		int columnCnt = getColumnCount();

		if ( columnCnt == 0 )
		{
			return;
		}

		milprinter.addCenteredLine( title,  prtData );
		milprinter.addCenteredLine( "\n",  prtData );

		Vector columnNames = new Vector( columnCnt );

		for ( int i = start; i <= end; i++ )
		{

			if ( isColumnHidden( i ) == false )
			{
				columnNames.add( getColumnName( i ) );
			}
		}

		prtData.add( columnNames );

		Object value;
		int cnt = getActualRowCount();

		for ( int row = 0; row < cnt; row++ )
		{
			Vector rowData = new Vector( columnCnt );

			for ( int col = start; col <= end; col++ )
			{

				if ( !isColumnHidden( col ) )
				{
					value = getValueAt( row, col );
					rowData.add( ( value == null ) ? "" : value.toString() );
				}
			}
			prtData.add( rowData );

		}

	}

	/*************************************************************************
	 * Returns the number of columns that are to be displayed in the associated
	 * view.
	 *
	 * This method calls getRuleCount(), the returned value is increased by 1
	 * because the table view takes the first column to display row number.
	 *
	 * @return number of columns that are to be displayed.
	 ************************************************************************/
	public int getColumnCount()
	{
		return( getRuleCount() + 1 );
	}

	/*************************************************************************
	 * Returns the name of the column for the associated view.
	 *
	 * @param column the column index
	 * @return the column's name.
	 ************************************************************************/
	public String getColumnName( int column )
	{
		return( column == 0 ? "" : getRule( column - 1 ).getName() );
	}

	/*************************************************************************
	 * Returns the class type of the column for the associated view.
	 *
	 * @param column the column index
	 * @return the column's class type.
	 ************************************************************************/
	public Class getColumnClass( int column )
	{
		// The class is sampled from the first row. An empty model reports Object, and a null value
		// reports String.
		if ( getActualRowCount() == 0 )
		{
			return( Object.class );
		}

		Object value = getValueAt( 0, column );

		return( value != null ? value.getClass() : String.class );
	}

	/*************************************************************************
	 * Returns the genrec column flag used in the display profile for this
	 * column.
	 *
	 * @param column the column index
	 * @return the column's genrec column flag type.
	 ************************************************************************/
	public String getColumnType( int column )
	{
		String sColumnType = "genreccolumn";

		if ( column > 0 )
		{
			List indexNames = m_data.getIndexVector();
			// Needs at least one index entry. An empty first entry, or "0", means no index
			// filtering; otherwise column c shows only if the list holds "c" or "c:".
			String first = ( String )indexNames.get( 0 );
			String withColon = String.valueOf(column) + ":";

			if ( !getRule( column - 1 ).display() ||
				( ( first.length() != 0 ) && !first.equals( "0" ) &&
				!indexNames.contains( String.valueOf( column ) ) &&
				!indexNames.contains ( withColon ) ) )
			{
				sColumnType = "_genreccolumn";
			}
		}

		return( sColumnType );
	}

	/*************************************************************************
	 * Returns true if the column's type marks it as hidden.
	 *
	 * @param column the column index
	 * @return true if the column is hidden.
	 ************************************************************************/
	public boolean isColumnHidden( int column )
	{
		String sColumnType = getColumnType( column ) ;

		return( sColumnType == null || sColumnType.startsWith( "_" ) );
	}

	/*************************************************************************
	 * Returns the non-filtered value at the position designated by the given
	 * row and column indexes.
	 *
	 * @param row  The row index
	 * @param column The column index
	 * @return        The value at the given row and column.
	 ************************************************************************/
	public Object getActualValueAt( int row, int column )
	{
		if ( column == 0 )
		{
			// Numbered from 0 for menus and from 1 otherwise.
			return( new Integer( row + ( m_data.isMenuType() ? 0 : 1) ) );
		}

		genrecrule rule = getRule( column - 1 );
		genrecrow theRow = getActualEntry( row );
		genrecnode node = theRow.getGenrecnode( column - 1 );

		// A row without a node for this rule shows as an empty string.
		if ( node == null )
		{
			return( "" );
		}

		String nodeString = node.getLeafString();
		Object value = nodeString;


		if ( node.getLeaf() )
		{
			switch ( rule.getDataType() )
			{
			case '$':
			{
				value = new money( nodeString ).toString();
				return value;
			}

			case 'B':
			case 'C':
			case 'H':
			case 'Y':
			{
				if ( m_data.isMenuType() &&
					( nodeString == null || nodeString.length() == 0 ) )
				{
					value = " ";
				}

				return value;
			}

			case 'I':
				// Fixed-code fields show the code, the description, or both, separated by two
				// spaces, according to FixCodeField visibility. Other 'I' values fall through and
				// are handled like 'L'.
				if ( rule.getDataFormat().equals( "@fixfld" ) )
				{
					// logic to assemble string to display in table
					StringBuffer buf = new StringBuffer();

					if ( FixCodeField.isCodeVisible() )
					{
						buf.append( nodeString );
					}

					if ( FixCodeField.isDescriptionVisible() )
					{
						if ( FixCodeField.isCodeVisible() )
						{
							buf.append( "  " );
						}

						if ( nodeString != null )
						{
							buf.append( fixflds.getName( nodeString ) );
						}
					}

					value = buf.toString();
					return value;
				}
				// Otherwise treated as a plain integer

			case 'L':
			{
				try
				{
					// A null or non-numeric leaf makes the Integer constructor throw; the raw
					// string, possibly null, is returned instead.
					value = new Integer( nodeString );
				}
				catch( NumberFormatException nfe )
				{

					// Leave the value as the nodeString.
				}

				return value;

			}

			case 'K':
			case 'S':
			case 'T':
			{
				// On the MARCLABELS display, spaces are shown as < >.

				if ( m_data.getFileNameString().equals( "marclabels" ) && column == 3 && nodeString != null )
				{
					value = nodeString.replaceAll( " ", "< >" );
					return value;
				}

				break;
			}

			case 'U':
			{
				MilDenseTimestamp mdt = new MilDenseTimestamp( nodeString );
				value = mdt.toIIIFormat(m_sDateFormat);
				return value;

			}
			case 'V':
			case 'W':
			{
				MilDenseTimestamp m = new MilDenseTimestamp( nodeString );
				// Same as 'U', but with the extra false argument passed to toIIIFormat.
				value = m.toIIIFormat(m_sDateFormat, false);
				return value;

			}
			default:
				break;
			}

			// Translated text for the application language takes the place of the leaf string. A
			// missing or empty translation shows as one space, so the cell is not empty.
			if ( rule.shouldInternationalize() )
			{
				Map stringTable = node.getInternationalStringTable();

				String s = ( String ) stringTable.get( APP_LANG );

				if ( s == null || s.length() == 0 )
				{
					s = " ";
				}
				value = s;
			}
			else if ( m_data.isMenuType() && ( nodeString == null || nodeString.length() == 0) )
			{
				value = " ";

			}
		}
		else
		{
			StringBuffer buf = new StringBuffer();
			if ( rule.isMultiEditorType() )
			{
				List rows = node.getGenrecRows();
				int rowCnt = rows.size();
				List rules = node.getGenrecRules();
				int ruleCnt = rules.size();

				// A single inner rule lists every non-null value separated by ", ". Several rules
				// produce one bracketed group per rule.
				if ( ruleCnt == 1 )
				{
					for ( int i = 0; i < rowCnt; i++ )
					{
						//column 0 is first in this table

						genrecnode node2 = ( ( genrecrow )rows.get( i ) ).getGenrecnode( 0 );

						if ( node2.getLeafString() != null )
						{
							buf.append( node2.getLeafString() );
							buf.append( ", " );
						}
					}
				}
				else
				{
					for ( int j = 0; j < ruleCnt; j++ )
					{
						buf.append( "[" );

						for ( int k = 0; k < rowCnt; k++ )
						{
							genrecnode node2 = ( ( genrecrow )rows.get( k ) ).getGenrecnode( j );

							if ( node2.getLeafString() != null )
							{
								buf.append( node2.getLeafString() );
								buf.append( ", " );
							}
						}

						if ( buf.length() > 1 && buf.charAt( buf.length() - 2 ) == ',' )
						{
							buf.delete( buf.length() - 2, buf.length() - 1 );
						}


						buf.append( "]" );
					}

					buf.append( ", " );
				}

				if ( buf.length() > 1 )
				{
					// Only the comma of the last separator is removed, so "a, b, " becomes "a, b
					// ".
					buf.delete( buf.length() - 2, buf.length() - 1 );
				}
			}

			// A non-leaf node whose rule is not multi-editor shows as an empty string.
			value = buf.toString();
		}
		return value;
	}

	/*************************************************************************
	 * Clears the data stored in the model.
	 ************************************************************************/
	public abstract void clearData();


	/**
	 * Model over the root node's row list, with no paging. Virtual indexes are mapped to actual
	 * ones through getActualRow.
	 */
	private static class DefaultImpl extends GenrecTableModel
	{
		private List m_rows;

		private DefaultImpl( genrecdata data )
		{
			super( data );

			genrecnode root = getData().getRootNode();
			m_rows = root.getGenrecRows();
			List<genrecrule> rules = root.getGenrecRules();
			genrecrule rule;
			for(int index = 0 ; index < rules.size(); index++)
			{
				rule = rules.get(index);
				// Each rule is renamed in place with the translation of its trimmed name.
				rule.setName(milstring.getInstance().getString(rule.getName().trim()));
			}
		}

		public int getActualRowCount()
		{
			if ( m_rows == null )
			{
				return( 0 );
			}
			else
			{
				return( m_rows.size() );
			}
		}

		public genrecrow getActualEntry( int index )
		{
			return( ( genrecrow )m_rows.get( index ) );
		}

		public genrecrow getEntry( int index )
		{
			return getActualEntry( getActualRow( index ) );
		}

		public int addRow( genrecrow entry )
		{
		System.out.println("DefaultImpl add row");
			m_rows.add( entry );
			// An appended row always ends up last, so its index is the new count minus one.
			return( getActualRowCount() - 1 );
		}

		public int addRow( int index, genrecrow entry )
		{
			m_rows.add( index, entry );
			return( index );
		}

		public int removeRow( int index )
		{
			m_rows.remove( index );
			return( index );
		}

		/*************************************************************************
		 * Clears the data stored in the model.
		 ************************************************************************/
		public void clearData()
		{
			if ( m_rows == null )
			{
				return;
			}

			// The list is emptied, so getActualRowCount reports 0 afterwards.
			m_rows.clear();
			m_rows = getData().getRootNode().getGenrecRows();
		}

	}
}
