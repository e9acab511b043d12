/*
 * Shows a range of records as a table of groups, each with its entry rows beneath it, for a global
 * update. The user selects rows, chooses which field fills the display column, and queues field
 * operations against groups. Clicking a group selects its entries with it: the table's mouse
 * handler does this in model row numbers, so a selection can cross pages when paging is on. Each
 * selection change fires event id 0 to the registered listeners and refreshes the status bar.
 * Pending operations are kept in m_hFldops under the group name plus an operation letter, and
 * getFldops hands them all out and clears them. The Toggle menu is filled only after setupActions
 * has created it, so record types given earlier are stored and applied then.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PaginatedJTable;
import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PaginatedModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The panel is its own mouse listener (table and header), key listener (table) and popup listener
 * (the Change/Delete menu and all field-choice menus).
 */
class globalupdaterangetablepanel extends iiipanel implements MouseListener, milprintable, popuplistener, KeyListener
{
	/**
	 * Event id carried by every selection-change notification: valueChanged calls fireAction(0),
	 * which is this value.
	 */
	public static final int HAS_CHANGED = 0;

	/**
	 * Character code 1, used as the separator between fields in each operation string built here.
	 */
	private static final String CTRL_A = String.valueOf((char) 1);
	/**
	 * Popup item id for Change; popupAction's switch matches it.
	 */
	private static final int INS_CHANGE_CMD = 0;
	/**
	 * Popup item id for Delete; popupAction's switch matches it.
	 */
	private static final int INS_DELETE_CMD = 1;
	/**
	 * Field-choice item ids are index + offset + RECOFFSET * record type index. For example, the
	 * third variable field (j = 2) of the type at index 1 gets 2 + 10000 + 1000 = 11002, and
	 * popupAction recovers (11002 - 10000) / 1000 = 1 and 11002 % 1000 = 2.
	 */
	private static final int VAROFFSET = 10000;
	/**
	 * Base id for fixed-field items. Because the ids for variable fields must stay below this
	 * value, the type index can be at most 39.
	 */
	private static final int FIXOFFSET = 50000;
	/**
	 * Id step per record type. Decoding with % RECOFFSET holds only while a type has fewer than
	 * 1000 fields.
	 */
	private static final int RECOFFSET = 1000;
	private static final String TOGGLE_MENU = "&Toggle";
	/**
	 * Position of a type in this list is its slot in the per-type arrays. Its variable-field menu
	 * sits at 2 * i and its fixed-field menu at 2 * i + 1.
	 */
	private static final List RECTYPES = new Vector( RecordType.getStandardTypes() );
	/**
	 * Suffixes appended to a group name to form m_hFldops keys, one per kind of operation. The
	 * literals "C" and "D" used for lookups in the quick-change and quick-delete code equal these.
	 */
	private static final String SETFIX = "S";
	private static final String CHANGE = "C";
	private static final String DELETE = "D";

	private globalupdaterangetablemodel m_TableModel;

	private PagingPanel pagingPanel;
	
	/**
	 * Pending operations keyed by group name plus S, C or D, so a group holds at most one
	 * operation of each kind. A newer change or set-fix replaces the older one under the same key.
	 */
	private Hashtable m_hFldops;

	/**
	 * Search type character. 'I' and '.' disable the Toggle menu, the header popup and the header
	 * toggle icon.
	 */
	private char m_cSearchType	;
	/**
	 * Both counts stay -1 until setRowCount runs, and updateStatusBar writes nothing while either
	 * one is negative.
	 */
	private int m_nRows = -1;
    private int m_nEntries = -1;

	private EventListenerList m_ListenerList	= new EventListenerList();

	/**
	 * Record types currently shown. The first one decides the default display field.
	 */
	private List m_Rectypes					= new Vector(7);

	/**
	 * Options that supply the fixed-field display codes for each type and the editability check
	 * for each field.
	 */
	private editoptions		m_Opt			= editoptions.getOptions( "milglobalup" );

	/**
	 * The code and name vectors of one type run in parallel, so index j of a code matches index j
	 * of a name; popupAction depends on this.
	 */
	private Vector[] m_vFixfldinfoCode		= new Vector[ RECTYPES.size() ];
	private Vector[] m_vFixfldinfoName		= new Vector[ RECTYPES.size() ];
	private Vector[] m_vVarfldinfoCode		= new Vector[ RECTYPES.size() ];
	private Vector[] m_vVarfldinfoName		= new Vector[ RECTYPES.size() ];
	/**
	 * Popup and menu-bar copies are separate arrays holding separate items with the same ids,
	 * because a Swing component can have only one parent.
	 */
	private iiimenu[] m_popupmenuRecType	= new iiimenu[ 2 * RECTYPES.size() ];
	private iiimenu[] m_menuRecType			= new iiimenu[ 2 * RECTYPES.size() ];

	/**
	 * A one-character code means a variable-field tag; a longer code means a fixed-field number
	 * string.
	 */
	private String m_sCurrentDisplayField  ;

	private JMenu m_MenuDisplay				;		// menu
	private milstring m_String				= milstring.getInstance();

	private iGlobalUpdateRangeTable m_Table	;
	private i_CellEditPanel m_CellEditPanel;
	private i_CellSetFixPanel m_CellSetFixPanel;
	
	/**
	 * Change/Delete popup. Its enabled flag also records whether the display field is variable
	 * (enabled) or fixed (disabled), and mouseClicked reads that flag.
	 */
	private iiipopupmenu m_Popupmenu		;
	/**
	 * Field chooser shown from the column 4 header. updateRecordTypes creates it the first time it
	 * runs past the menu check.
	 */
	private iiipopupmenu m_PopupmenuDisplay = null;
	/**
	 * Stays null until setupActions builds it, and setEditActionEnabled does nothing before then.
	 */
	private authorizedaction m_EditActn     ;

	static final Object[][] data = { 
		{"first row", "\"I was drunk last night, crawled home across the lawn.  By accident I put the car key in the door lock.  The house started up.  So I figured what the hell, and drove it around the block a few times.  I thought I should go park it in the middle of the freeway and yell at everyone to get off my driveway.\"\n                -- Steven Wright"},
		{"second row", "The most advantageous, pre-eminent thing thou canst do is not to exhibit nor display thyself within the limits of our galaxy, but rather depart instantaneously whence thou even now standest and flee to yet another rotten planet in the universe, if thou canst have the good fortune to find one.\n                -- Carlyle"}};
	static final Object[] columns = { "first column", "fortune cookie" };
 
	globalupdaterangetablepanel()
	{
		// The model must exist before the table, and paging must be switched on before the paging
		// panel is created, because pack adds that panel.
		m_TableModel = new globalupdaterangetablemodel();
		m_Table = new iGlobalUpdateRangeTable(m_TableModel);
		m_Table.addMouseListener( this );
		m_Table.addKeyListener( this );
		
		if (AppContext.isWebSkin())
		{
			m_TableModel.enablePaging();
		}
		
		if (m_TableModel.isPagingEnabled())
		{
			pagingPanel = new PagingPanel(m_TableModel);
		}

		// Builds m_Popupmenu, which setCurrentDisplayField and popupAction use, and attaches the
		// header mouse listener.
		setupPopupMenu();
		// Sets column widths, the header renderer and the custom table UI that handles mouse
		// selection.
		setTable();
		m_CellEditPanel = new i_CellEditPanel();
		m_CellSetFixPanel = new i_CellSetFixPanel();
		m_hFldops = new Hashtable();

		pack();
	}

	public void updateRecordTypes( Collection rectypes )
	{
		// Nothing to rebuild when the types are unchanged and the chooser menus already exist.
		if ( m_Rectypes.equals( rectypes ) && m_PopupmenuDisplay != null )
			return;

		// When setupActions passes m_Rectypes itself, this test is false, so the list is never
		// cleared and then refilled from itself.
		if ( ! m_Rectypes.equals( rectypes ) )
		{
			m_Rectypes.clear();
			m_Rectypes.addAll( rectypes );
		}

		// Can't set record types until the menu has been created.

		if (m_MenuDisplay == null)
		{
			// Types are already stored, so a later setupActions call can build the menus from
			// m_Rectypes.
			return;
		}
		
		m_TableModel.updateRecordTypes( rectypes );

		// The chooser popup is created once and reused on later calls.
		if ( m_PopupmenuDisplay == null )
		{
			m_PopupmenuDisplay = new iiipopupmenu();
			m_PopupmenuDisplay.addPopupListener( this );
		}

        // Clearing both menus keeps repeated calls from adding duplicate submenus.
        m_PopupmenuDisplay.removeAll();

		m_MenuDisplay.removeAll();

		// Nothing else to do
		if ( rectypes.size() == 0 )
			return;
		
		iiimenu popToggleMenu = new iiimenu( m_String.getString( "Toggle" ) );
		m_PopupmenuDisplay.add( popToggleMenu );
		
		Iterator iter = m_Rectypes.iterator();
		while ( iter.hasNext() )
		{
			RecordType rectype = (RecordType) iter.next();
			// Each type must appear in RECTYPES; indexOf returns -1 for a type that does not,
			// which would give slot -2.
			int i = 2 * RECTYPES.indexOf( rectype );
			popToggleMenu.add( m_popupmenuRecType[i] );
			m_MenuDisplay.add( m_menuRecType[i] );
			popToggleMenu.add( m_popupmenuRecType[ i + 1 ] );
			m_MenuDisplay.add( m_menuRecType[ i + 1 ] );			
		}

		// Default display field for the first record type
		RecordType rectype = (RecordType) m_Rectypes.get( 0 );
		// Default display tag for the first type, looked up as a variable field. For example, BIB
		// maps to "t" and ITEM to "b".
		String sTag =
				  (	rectype == RecordType.BIB )			? "t"
				: ( rectype == RecordType.AUTHORITY )		? "t"
				: ( rectype == RecordType.ITEM )            ? "b"
				: ( rectype == RecordType.PATRON )			? "n"
				: ( rectype == RecordType.COURSE )			? "r"
				: ( rectype == RecordType.ERM )             ? "t"
				: ( rectype == RecordType.LICENSE )         ? "e"
				: ( rectype == RecordType.VENDOR )          ? "c"
				: ( rectype == RecordType.CONTACT )         ? "c"
				: "";
		// A non-empty tag is taken as a variable field; otherwise ORDER and CHECKIN fall back to
		// the fixed fields "01" and "40".
		if ( sTag.length() > 0 )
		{
			setCurrentDisplayField( sTag, varflds.getName( rectype, sTag ) );
		}
		else
		{
			sTag =   ( rectype == RecordType.ORDER )		? "01"
				   : ( rectype == RecordType.CHECKIN )		? "40"
			       : "";
			setCurrentDisplayField( sTag, fixflds.getName( sTag ) );
		}

		// Re-lays out and repaints the table after the menus and the display column change.
		m_Table.invalidate();
		m_Table.validate();
		m_Table.repaint();
		
	}	

	public void filterChanged( String sSearchInfo )
	{
		// Empties the table and zeroes the counts without selecting anything, then applies the new
		// search type. sSearchInfo must not be empty, because its first character is read.
		insertGroups(new Vector());
		setRowCount(0, 0, false);
		setSearchType( sSearchInfo.charAt( 0 ) );
		setTable();
	}

	public void setSearchType( char cSearchType )
	{
		m_cSearchType = cSearchType;
		// Keeps the Toggle menu's enabled state in step with the search type, as setupActions
		// does.
		if ( m_MenuDisplay != null )
			m_MenuDisplay.setEnabled( m_cSearchType != 'I' && m_cSearchType != '.' );
		setEditActionEnabled();
	}

	public void searchComplete()
	{
		m_Table.requestFocus();
	}

	public void setCurrentDisplayField( String sDisplayFld )
	{
		System.out.println("m_Rectypes = " + m_Rectypes);
		// A one-character code is a variable-field tag. Its name is taken from the first current
		// record type whose variable-field table does not report "UNKNOWN" for it.
		if ( sDisplayFld.length() == 1 )		// varfld
		{
			int i;
			for ( i = 0; i < m_Rectypes.size() &&
					varflds.getName( (RecordType) m_Rectypes.get( i ), sDisplayFld ).equals( "UNKNOWN" );
				  i++ )
				;
			// If no current type knows the tag, i equals the list size and get(i) throws, so the
			// tag must belong to at least one current type.
			setCurrentDisplayField( sDisplayFld, varflds.getName( (RecordType) m_Rectypes.get( i ), sDisplayFld ) );
		}
		else									// fixfld
			setCurrentDisplayField( sDisplayFld, fixflds.getName( sDisplayFld ) );
	}	

	public void setCurrentDisplayField( String sDisplayFld, String sDisplayName )
	{
		// Column 4's header already shows this name, so the early return skips rebuilding the
		// columns.
		if ( sDisplayName.equals( m_TableModel.getColumnName( 4 ) ) ) // if no change
			return;
				
		m_sCurrentDisplayField = sDisplayFld;
		m_TableModel.setCurrentDisplayField( sDisplayName );
		// Change/Delete applies only to variable fields. With a fixed field the popup is disabled,
		// and a right-click on a group then opens the set-fix dialog instead.
		m_Popupmenu.setEnabled( sDisplayFld.length() <= 1 );
		setTable();
	}	

	public String getCurrentDisplayField()
	{
		return m_sCurrentDisplayField;
	}

	public void setNumberRows( int nRows )
	{
		m_TableModel.setRowCount( nRows );
	}

	/**
	 * 	getMARCType
	 *
	 */
	public char getMARCType()
	{
		char cMarctype = ' ';
		// Reads the first character of column 3 in row 0, and returns a space when the table is
		// empty. That cell must be a non-empty String.
		if ( m_TableModel.getRowCount() > 0 )
			cMarctype = ((String) m_TableModel.getValueAt( 0, 3 )).charAt( 0 );
		return cMarctype;
	}

	public void setRowCount( int nRows, int nEntries, boolean bSelectAll )
	{
		m_TableModel.setRowCount( nRows );
		if ( nRows > 0 && bSelectAll )
		{
			// Selects in model rows, so a select-all covers every page and not only the visible
			// one.
			PaginatedListSelectionModel selectionModel =  (PaginatedListSelectionModel) m_Table.getSelectionModel();
			selectionModel.setSelectionIntervalWithoutOffset( 0, nRows - 1 );
			selectionModel.setSelectionIntervalWithoutOffset(0, nRows - 1);
		}
		// Stores the totals before updateStatusBar reads them.
		m_nRows = nRows;
        m_nEntries = nEntries;
        updateStatusBar();
	}

	public ArrayList<RecordKey> getRecordKeysFromSelectedRange()
	{
		ArrayList<RecordKey> records = new ArrayList<RecordKey>();

		Vector range = getRange();

		if (range != null)
		{
			Iterator iter = range.iterator();

			while (iter.hasNext())
			{
				// For record key you are interested in the string prior to the ampersand (exclusive)
				String sTemp = (String)iter.next();
				// Each range element is a record id string, or several joined by "|", that begins
				// with a key ending at the first '&'. For example, "K&1|K&3" yields the key "K".
				if (sTemp != null && sTemp.contains("&")) 
				{
					String sHashKey = sTemp.substring(0, sTemp.indexOf('&'));
					records.add(new RecordKey(sHashKey));
				}

			}
		}

		return records;
	}

	public Vector<String> getRange()
	{
		int[]	vSelectedRows = m_Table.getSelectedRows();
		int nSelectedRows = m_Table.getSelectedRowCount();

		// hRange maps each key to the text stored so far for it; vRange keeps the keys in the
		// order they were first seen.
		Hashtable hRange = new Hashtable( nSelectedRows );
		Vector vRange = new Vector( nSelectedRows );

		// Skip rows that are not actually selectable and selected
		for ( int i = 0; i < nSelectedRows; i++ )
		{
			// A row that is selected but not selectable is marked -1 before the rows are handed to
			// the model.
			if ( !m_Table.isActualRowSelected( vSelectedRows[ i ] ) )
				vSelectedRows[ i ] = -1;
		}

		Vector vRecIds = m_TableModel.getRecordIDs( vSelectedRows, nSelectedRows );
		int vSize = vRecIds.size();
		for ( int i = 0; i < vSize; i++ )
		{
			String sTemp = (String) vRecIds.elementAt( i );
			// Every id must contain '&'; the text before the first '&' groups the ids.
			String sHashKey = sTemp.substring( 0, sTemp.indexOf( '&' ) );
			String sRecIdInfo;
			if ( ( sRecIdInfo = (String) hRange.get( sHashKey ) ) == null )
			{
				hRange.put( sHashKey, sTemp );
				vRange.add( sTemp );
			}
			else
			{
				int nIndex = vRange.indexOf( sRecIdInfo );
				sRecIdInfo = sRecIdInfo + "|" + sTemp;
				hRange.put( sHashKey, sRecIdInfo );
				vRange.setElementAt( sRecIdInfo, nIndex );
			}
		}

		return vRange;
	}

	public Vector getFldops()
	{
		// Drains the pending operations: a second call returns nothing until new operations are
		// queued. The Hashtable gives the operations in no set order.
		Vector v = new Vector( m_hFldops.values() );
		System.out.println(v);
		m_hFldops.clear();
		return v;
	}

	/**
	 * 	pack
	 */
	public void pack()
	{
		// The scroll pane fills the centre, and the page controls go below it only when paging is
		// on.
		setLayout( new BorderLayout() );
		JScrollPane Scrollpane = new JScrollPane( m_Table );

		JPanel CellEditPanel = new JPanel( new BorderLayout() );

		add( Scrollpane, BorderLayout.CENTER );
				
		if (m_TableModel.isPagingEnabled())
		{
			add(pagingPanel, BorderLayout.SOUTH);
		}

	}

	public void setEditActionEnabled()
	{
		if ( m_EditActn == null )
			return;

		// Edit is enabled only while the selection resolves to exactly one record;
		// getSingleRecordID gives the rules.
		if ( getSingleRecordID() != null )
			m_EditActn.setEnabled( true );
		else
			m_EditActn.setEnabled( false );
	}

	public void setupActions( iiiactionmanager actionMgr )
	{
		// Tools menu
		actionMgr.createMenu( "&Tools" );

		// The submenu must exist before updateRecordTypes can fill it, which is why types stored
		// earlier are applied here.
		m_MenuDisplay = actionMgr.createAndGetSubMenu( "&Tools", TOGGLE_MENU );
		updateRecordTypes( m_Rectypes );

		m_MenuDisplay.setEnabled( m_cSearchType != 'I' && m_cSearchType != '.' );

		if ( m_EditActn == null )
		{
			// Created once and kept, so calling setupActions again re-registers the same action.
			m_EditActn = new authorizedaction( "EditBib", "&Edit", "Edit", "Edit record", "edit.png" )	{
				protected Set getAuthorizedFunctions()
				{
					// getRecordType returns null when no single record is selected.
					return authfunc.buildEditRecordAuthorizationsList( getRecordType() );
				}
				public void doAction( ActionEvent e )
				{
					showRecord();
				}
			};
		}

		setEditActionEnabled();

		actionMgr.add( iiiactionmanager.EDIT_MENU,m_EditActn,true );

	}

	public void removeActions( iiiactionmanager actionMgr )
	{
		// Removes the submenu before its parent menu.
		actionMgr.removeSubMenu( "&Tools", TOGGLE_MENU );
		actionMgr.remove( "EditBib" );
		actionMgr.removeMenu( "&Tools" );
	}


	public void insertGroups( Vector vGroups )
	{
		// Clears the selection first, because the new groups change what each row index means; the
		// append variant below keeps it.
		m_Table.clearSelection();
		m_TableModel.insertGroups( vGroups );
		m_Table.invalidate();
		m_Table.validate();
	}	

    public void insertGroups( Vector vGroups, boolean bAppend )
	{
        m_TableModel.insertGroups( vGroups, bAppend );
        m_Table.invalidate();
        m_Table.validate();
	}	
	
	/**
	 * Orders keys by their mapped values, ignoring case. It returns only 1 or -1, so equal values
	 * compare as 1.
	 */
	private class GroupComparator implements Comparator<String>
	{
		Map<String,String> group = null;
		
		public GroupComparator( Map<String,String> group )
		{
			this.group = group;
		}
		
		@Override
		public int compare(String str1, String str2)
		{
			int compareValue = group.get( str1 ).compareToIgnoreCase( group.get( str2 ) );
			if(compareValue >= 0)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
	}
	
	/**
	 * 	updateStatusBar
	 *
	 *	@return		boolean
	 */
	public boolean updateStatusBar()
	{
		// Adds up numEntriesAt for each row that is actually selected. For example, selected rows
		// with 3 and 2 entries give "5 Selected Entries".
		int[] aRows = m_Table.getSelectedRows();
		int nRows = m_Table.getSelectedRowCount();
        int nSelectedEntries = 0;
        for(int i=0; i < nRows; i++) {
            if (m_Table.isActualRowSelected( aRows[i]))
                nSelectedEntries += m_TableModel.numEntriesAt(aRows[i]);
        }

        // The tray texts use %0 and %1 as placeholders for the counts passed in.
        if (m_nRows > -1 && m_nEntries > -1) {

            statusbar.getStatusBar(this).setStateTray(m_String.format("%0 Selected Entries", Integer.valueOf(nSelectedEntries)));
            statusbar.getStatusBar(this).setResultsTray(m_String.format("Total : %0 Groups, %1 Entries ", Integer.valueOf(m_nRows), Integer.valueOf(m_nEntries)));
        }

        return (true);
	}

	/**
	 * 	print
	 */
	public boolean print()
	{
		System.out.println(this);
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent( this );
		// The document is built from this panel, which as a milprintable supplies its rows through
		// addPrintData.
		PrintDoc	doc = new PrintDoc( this );
		doc.setCharacterMargin( 1 );
		return printer.print( doc );
	}

	/**
	 * 	addPrintData
	 *
	 *	@param	prtData	List
	 *	@return	void
	 */
	public void addPrintData( List prtData )
	{
		// Adds a header row of column names, then one row for every model row across all pages.
		int columns = m_Table.getColumnCount();
		if (columns == 0)
			return;

		Vector columnNames = new Vector(columns);
		for ( int i = 0; i < columns; i++ )
		{
			columnNames.addElement( m_Table.getColumnName( i ) );
		}
		prtData.add( columnNames );

		int rows = m_TableModel.getActualRowCount();
		for ( int row = 0; row < rows; row++ )
		{
			Vector rowData = new Vector(columns);

			for ( int col = 0; col < columns; col++ )
			{
				// A selected row prints "X" in column 0. Every other cell prints its value's
				// toString, so those values must not be null.
				if ( col == 0 && m_Table.isActualRowSelected( row ) )
				{
					rowData.addElement( "X" );
				}
				else
				{
					rowData.addElement(m_TableModel.getActualValueAt( row, col ).toString());
				}
			}

			prtData.add( rowData );
		}
	}


	/**
	 * 	setupPopupMenu
	 *	Private method
	 */
	private void setupPopupMenu()
	{
		m_Popupmenu = new iiipopupmenu();
		m_Popupmenu.addPopupListener( this );
		m_Popupmenu.addMenuItem( new iiimenuitem( "Change", INS_CHANGE_CMD ) );
		m_Popupmenu.addMenuItem( new iiimenuitem( "Delete", INS_DELETE_CMD ) );
		m_Popupmenu.addPopupComponent( m_Table );
		
		// Tags of all available record types, plus "!", are gathered so that variable fields with
		// the same tags can be dropped from the menus.
		Set allRectypeTags = new HashSet();
		Collection availableTypes = RecordTypeResource.Utils.getAvailableTypes(AppContext.getAppContext());
		Iterator typeIter = availableTypes.iterator();
		while (typeIter.hasNext())
		{
			RecordType rectype = (RecordType)typeIter.next();
			allRectypeTags.add(String.valueOf(rectype.getTag()));	
		}	
		allRectypeTags.add("!");
		
		int cnt = RECTYPES.size();
		for ( int i = 0; i < cnt; i++ )
		{
			RecordType rectype = (RecordType) RECTYPES.get( i );
			// Fixed fields shown for this type, turned into fixnum strings, with their names in
			// the same order.
			List fixSpecs = m_Opt.getDispCodeFix( rectype );
			Vector fix = new Vector( fixSpecs.size() );
			int fixCnt = fixSpecs.size();
			for ( int j = 0; j < fixCnt; j++ )
			{
				FieldSpec.Fix spec = (FieldSpec.Fix) fixSpecs.get( j );
				fix.add( FieldUtils.getFixnumStr( spec.getFixnum() ) );
			}
			m_vFixfldinfoCode[i] = fix;
			m_vFixfldinfoName[i] = new Vector( m_vFixfldinfoCode[ i ].size() );
			Iterator iter = m_vFixfldinfoCode[ i ].iterator();
			while ( iter.hasNext() )
			{
				m_vFixfldinfoName[ i ].add( fixflds.getName( (String) iter.next() ) );	
			}
			
			// Add overlay ("!") fixed fields, too.
			fixSpecs = m_Opt.getDispCodeFix("!");
			Vector vTempCode = new Vector( fixSpecs.size() );
			int fixCnt1 = fixSpecs.size();
			for ( int j = 0; j < fixCnt1; j++ )
			{
				FieldSpec.Fix spec = (FieldSpec.Fix) fixSpecs.get( j );
				vTempCode.add( FieldUtils.getFixnumStr( spec.getFixnum() ) );
			}
			Vector vTempDesc = new Vector( vTempCode.size() );
			iter = vTempCode.iterator();
			while ( iter.hasNext() )
			{
				vTempDesc.add( fixflds.getName( (String) iter.next() ) );	
			}			
			m_vFixfldinfoCode[i].addAll(vTempCode);
			m_vFixfldinfoName[i].addAll(vTempDesc);

			Collection entries = varflds.getInstance().getEntries( rectype );
			// When a type has no variable-field entries, no menus are built for it and its two
			// menu slots stay null.
			if ( entries != null )
			{
				m_vVarfldinfoName[ i ] = new Vector( entries.size() );
				m_vVarfldinfoCode[ i ] = new Vector( entries.size() );
				iter = entries.iterator();
				while ( iter.hasNext() )
				{
					varflds.Entry entry = (varflds.Entry) iter.next();
					m_vVarfldinfoName[ i ].add( entry.getName() );
					m_vVarfldinfoCode[ i ].add( entry.getTag() );
				}
				
				// Remove varflds whose tags are record type tags or start with a digit.
				for(int j = 0; j < m_vVarfldinfoCode[i].size(); j++)
				{
					// A removal shifts the next element into slot j, and j-- checks that slot
					// again. Codes and names are removed together.
					if(allRectypeTags.contains(m_vVarfldinfoCode[i].elementAt(j)) || (((String)m_vVarfldinfoCode[i].elementAt(j)).charAt(0) >= '0' && ((String)m_vVarfldinfoCode[i].elementAt(j)).charAt(0) <= '9'))
					{
						m_vVarfldinfoCode[i].removeElementAt(j);
						m_vVarfldinfoName[i].removeElementAt(j);
						j--;
					}
				}
				
				
				String sName	=   rectype.getDisplay() + " " + milstring.getInstance().getString( "Variable-Length Fields" );
				m_popupmenuRecType[ 2 * i ] = new iiimenu( sName );
				m_menuRecType[ 2 * i ] = new iiimenu( sName );
				for ( int j = 0; j < m_vVarfldinfoName[i].size(); j++ )
				{
					// For example, j = 5 for the type at index 2 gives 5 + 10000 + 2000 = 12005.
					int nMenuValue = j + VAROFFSET + RECOFFSET * i;
					iiimenuitem menuItem = new iiimenuitem( (String) m_vVarfldinfoName[ i ].elementAt( j ), nMenuValue );
					m_popupmenuRecType[ 2 * i ].addMenuItem( menuItem );
					menuItem = new iiimenuitem( (String) m_vVarfldinfoName[ i ].elementAt( j ), nMenuValue );
					m_menuRecType[ 2 * i ].addMenuItem( menuItem );
				}
				// Columns grow by one for each 20 items, and rows are rounded up. For example, 41
				// names give 3 columns and 41 / 3 = 13 rows plus 1 for the remainder, so 14; 19
				// names give 1 column and 19 rows.
				int nColumns = m_vVarfldinfoName[i].size() / 20 + 1;
				int nRows = m_vVarfldinfoName[i].size() / nColumns;
				if ( m_vVarfldinfoName[i].size() % nColumns != 0 )
					nRows++;
				GridLayout gridLayout = new GridLayout( nRows, nColumns  );
				m_popupmenuRecType[ 2 * i ].getPopupMenu().setLayout( gridLayout );
				m_popupmenuRecType[ 2 * i ].addPopupListener( this );
				m_menuRecType[ 2 * i ].getPopupMenu().setLayout( gridLayout );
				m_menuRecType[ 2 * i ].addPopupListener( this );
				
				//////for fixed field display//////
				sName = rectype.getDisplay() + " " + milstring.getInstance().getString( "Fixed-Length Fields" );
				m_popupmenuRecType[ 2 * i + 1] = new iiimenu( sName );
				m_menuRecType[ 2 * i + 1] = new iiimenu( sName );
				for ( int j = 0; j < m_vFixfldinfoName[i].size(); j++ )
				{
					int nMenuValue = j + FIXOFFSET + RECOFFSET * i;
					iiimenuitem menuItem = new iiimenuitem( (String) m_vFixfldinfoName[ i ].elementAt( j ), nMenuValue );
					m_popupmenuRecType[ 2 * i + 1].addMenuItem( menuItem );
					menuItem = new iiimenuitem( (String) m_vFixfldinfoName[ i ].elementAt( j ), nMenuValue );
					m_menuRecType[ 2 * i + 1 ].addMenuItem( menuItem );
				}
				nColumns = m_vFixfldinfoName[i].size() / 20 + 1;
				nRows = m_vFixfldinfoName[i].size() / nColumns;
				if ( m_vFixfldinfoName[i].size() % nColumns != 0 )
					nRows++;
				gridLayout = new GridLayout( nRows, nColumns );
				m_popupmenuRecType[ 2 * i + 1].getPopupMenu().setLayout( gridLayout );
				m_popupmenuRecType[ 2 * i + 1].addPopupListener( this );
				m_menuRecType[ 2 * i + 1 ].getPopupMenu().setLayout( gridLayout );
				m_menuRecType[ 2 * i + 1 ].addPopupListener( this );

			}
		}
		// Lets mouseReleased open the field chooser from the column 4 header.
		m_Table.getTableHeader().addMouseListener( this );
	}

	private void setTable()
	{
		// Column positions are fixed: 0 check box, 1 toggle, 2 record type, 3 MARC type, 4 display
		// field, 5 last column, so headers must not move.
		m_Table.getTableHeader().setReorderingAllowed( false );

		// First pass - set the header renderer
		i_TableHeaderRenderer tableHeaderRenderer = new i_TableHeaderRenderer();

		// Widths for the narrow columns. Column 4 gets no limit, so it takes the space left over.
		TableColumn t = m_Table.getColumnModel().getColumn( 0 );
		t.setMaxWidth( 30 );
		t.setPreferredWidth( 25 );
		t.setResizable( false );
		t.setHeaderRenderer( tableHeaderRenderer );
	 
		t = m_Table.getColumnModel().getColumn( 2 );
		t.setMaxWidth( 30 );
		t.setPreferredWidth( 15 );
		t.setResizable( false );
		t.setHeaderRenderer( tableHeaderRenderer );
	 
		t = m_Table.getColumnModel().getColumn( 3 );
		t.setMaxWidth( 30 );
		t.setPreferredWidth( 15 );
		t.setResizable( false );
		t.setHeaderRenderer( tableHeaderRenderer );
	 
		t = m_Table.getColumnModel().getColumn( 1 );
		t.setMaxWidth( 70 );
		t.setPreferredWidth( 35 );
		t.setResizable( true );
		t.setHeaderRenderer( tableHeaderRenderer );

		t = m_Table.getColumnModel().getColumn( 4 );
		t.setHeaderRenderer( tableHeaderRenderer );

		t = m_Table.getColumnModel().getColumn( 5 );
		t.setMaxWidth( 100 );
		t.setPreferredWidth( 100 );
		t.setHeaderRenderer( tableHeaderRenderer );

		// Second pass - install the custom selection handling UI.
		m_Table.setUI( new GlobalUpdateRangeTableUI() );
	}

	private void addQuickDelete()
	{
		// The selected row can hold a group or one of its entries; for an entry, its group is
		// found through groupRow.
		Object obj = m_TableModel.getActualValueAt( m_Table.getSelectedRow(), 4 );
		globalupdaterangetablemodel.group g = null;
		if ( obj instanceof globalupdaterangetablemodel.group )
		{
			g = (globalupdaterangetablemodel.group) obj;
		}
		else if ( obj instanceof globalupdaterangetablemodel.entry )
		{
			int nGroupRow = m_TableModel.groupRow( m_Table.getSelectedRow() );
			g = (globalupdaterangetablemodel.group) m_TableModel.getActualValueAt( nGroupRow, 4 );
		}
		
		RecordType rectype = RecordType.getRecordType( g.getGroupType() );
		FieldSpec spec = FieldSpecFactory.getSpec( g.getFldTag() );
		// Fields the options mark as not editable are refused with a warning, and nothing is
		// queued.
		if ( !m_Opt.isEditable( rectype, spec ) )
		{
			milmsgbox msgbox = new milmsgbox( milmsgbox.WARNING_DIALOG );
			msgbox.addMessage( m_String.getString( "Field cannot be deleted" ) );
			msgbox.showDialog( this );
			return;
		}

		// A delete already queued for this group is left as it is.
		if ( m_hFldops.containsKey( g.getGroupName() + "D" ) )
			return;

		// Fields joined by CTRL_A: "D", tag, mtag, ind1, ind2, data, group type, eight empty
		// fields, then "c fs".
		StringBuffer sFldop = new StringBuffer();
		sFldop.append( "D" );
		sFldop.append( CTRL_A );
		sFldop.append( g.getFldTag() );
		sFldop.append( CTRL_A );
		sFldop.append( g.getMtag() );
		sFldop.append( CTRL_A );
		sFldop.append( g.getInd1() );
		sFldop.append( CTRL_A );
		sFldop.append( g.getInd2() );
		sFldop.append( CTRL_A );
		sFldop.append( g.getData() );
		sFldop.append( CTRL_A );
		sFldop.append( g.getGroupType() );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "" );
		sFldop.append( CTRL_A );
		sFldop.append( "c fs" );
		fldopmodel Fldopmodel = new fldopmodel( sFldop.toString() );
		sFldop = null;
		System.out.println( Fldopmodel );
		
		m_hFldops.put(g.getGroupName() + DELETE, Fldopmodel);
	}

	private void addQuickChange()
	{
		System.out.println( "Editing Cell" );
		
		// Only group rows open the change dialog; entry rows are ignored.
		Object obj = m_TableModel.getActualValueAt( m_Table.getSelectedRow(), 4 );
		
		if ( obj instanceof globalupdaterangetablemodel.group )
		{
			globalupdaterangetablemodel.group g = (globalupdaterangetablemodel.group) obj;
			
			RecordType rectype = RecordType.getRecordType( g.getGroupType() );
			FieldSpec spec = FieldSpecFactory.getSpec( g.getFldTag() );
			if ( !m_Opt.isEditable( rectype, spec ) )
			{
				milmsgbox msgbox = new milmsgbox( milmsgbox.WARNING_DIALOG );
				msgbox.addMessage( m_String.getString( "Field cannot be changed" ) );
				msgbox.showDialog( this );
				return;
			}
			
			milmsgbox msgbox = new milmsgbox( "Change", milmsgbox.PLAIN_DIALOG );
				
			// A queued change for this group fills the dialog with its replacement text, so the
			// user edits it instead of starting again.
			if ( m_hFldops.containsKey( g.getGroupName() + "C" ) )
			{
				fldopmodel Fldop = (fldopmodel) m_hFldops.get( g.getGroupName() + "C" );
				m_CellEditPanel.init( g.getGroupNameDisplay(), Fldop.toReplacementString(), g.getIsMarc(), g.getGroupType(), g.getFldTag() );
			}
			else
			{
				m_CellEditPanel.init( g.getGroupNameDisplay(), null, g.getIsMarc(), g.getGroupType(), g.getFldTag() );
			}
			
			msgbox.setDefaultButton( msgbox.addOptButton( "&OK" ) );
			msgbox.addOptButton( "&Cancel" );
			msgbox.addObjElement( m_CellEditPanel );
			msgbox.setInitFocusElement( m_CellEditPanel );

			// showDialog returns the index of the pressed button; OK was added first, so it is 0.
			if ( ((Integer) msgbox.showDialog( this )).intValue() == 0 )
			{
				fldopmodel Fldopmodel = m_CellEditPanel.createFldop();
				System.out.println( Fldopmodel );
				// Replaces any earlier change queued for this group.
				m_hFldops.put( g.getGroupName() + CHANGE, Fldopmodel );
			}

			System.out.println( "Done editing" );
		}
	}
	
	private void addQuickSetFix()
	{
		System.out.println( "Editing SetFix" );
		
		Object obj = m_TableModel.getActualValueAt( m_Table.getSelectedRow(), 4 );
		
		if ( obj instanceof globalupdaterangetablemodel.group )
		{
			globalupdaterangetablemodel.group g = (globalupdaterangetablemodel.group) obj;
			String sFixnum = g.getFldTag();
			
			// Fixed fields in the display list cannot be changed
			List fixSpecs = m_Opt.getDispCodeFix( g.getGroupType() );
			int cnt = fixSpecs.size();
			for ( int i = 0; i < cnt; i++ )
			{
				FieldSpec.Fix spec = (FieldSpec.Fix) fixSpecs.get( i );
				if(FieldUtils.getFixnumStr( spec.getFixnum() ).equals(sFixnum))
				{
					milmsgbox msgbox = new milmsgbox( milmsgbox.WARNING_DIALOG );
					msgbox.addMessage( m_String.getString( "Field cannot be changed" ) );
					msgbox.showDialog( this );
					return;
				}
			}
			
			milmsgbox msgbox = new milmsgbox( "Change", milmsgbox.PLAIN_DIALOG );
				
			// A queued set-fix value for this group is shown again in the dialog.
			if ( m_hFldops.containsKey( g.getGroupName() + SETFIX ) )
			{
				fldopmodel Fldop = (fldopmodel) m_hFldops.get( g.getGroupName() + SETFIX );
				m_CellSetFixPanel.init( g.getGroupCode(), g.getGroupNameDisplay(), Fldop.getReplacement(), g.getGroupType(), g.getFldTag() );
			}
			else
			{
				m_CellSetFixPanel.init( g.getGroupCode(),  g.getGroupNameDisplay(), null, g.getGroupType(), g.getFldTag() );
			}
			
			msgbox.setDefaultButton( msgbox.addOptButton( "&OK" ) );
			msgbox.addOptButton( "&Cancel" );
			msgbox.addObjElement( m_CellSetFixPanel );
			msgbox.setInitFocusElement( m_CellSetFixPanel );

			if ( ( (Integer) msgbox.showDialog( this ) ).intValue() == 0 )
			{
				fldopmodel Fldopmodel = m_CellSetFixPanel.createFldop();
				System.out.println( Fldopmodel );
				m_hFldops.put( g.getGroupName() + SETFIX, Fldopmodel );
			}

			System.out.println("Done editing");
		}
	}

	public RecordType getRecordType()
	{
		RecordID recID = getSingleRecordID();
		return recID != null ? recID.getRecordType() : null;
	}

	private RecordID getSingleRecordID()
	{
		int nRow = m_Table.getSelectedRow();

		// No selection means no single record.
		if ( nRow < 0 )
		{
			return null;
		}

		// An entry row stands for exactly one record.
		if ( !m_TableModel.isGroup( nRow ) )
		{
			return m_TableModel.getRecordIDAt( nRow );
		}

		int[] aRows = m_Table.getSelectedRows();
		int nRows = aRows.length;
		// A group is accepted with at most one other selected row, which is its single entry.
		if ( nRows > 2 )    // no more than one group and one entry
		{
			return null;
		}
		if ( m_TableModel.isActualRowSelectable( nRow ) )
		{
			int nEntries = m_TableModel.numEntries( nRow );
			// A group with no entries resolves only when it is the only row selected.
			if ( nEntries == 0 && nRows > 1 )
			{
				return null;
			}
			if ( nEntries == 0 || nEntries == 1 )
			{
				String sRecId = m_TableModel.getRecordIDString( nRow );
				// A "|" after the first character marks several records merged into one group,
				// which gives no single record. Otherwise the record id is the text from the
				// second character up to the first '&'.
				if ( sRecId.substring( 1 ).indexOf( '|' ) < 0 )    // not a merged group
				{
					int nAmper = sRecId.indexOf( '&' );
					return RecordID.getRecordID( sRecId.substring( 1, nAmper ) );
				}
			}
		}

		return null;
	}

	/**
	 * 	showRecord
	 */
	public boolean showRecord()
	{
		RecordID recID = getSingleRecordID();
		if ( recID != null )
		{
			// Opens the record for reading, shows it in a dialog and closes it once the dialog
			// returns. The method returns false when no single record is selected, and
			// double-click then expands or collapses instead.
			WorkRec rec = WorkRec.getRecord( this, recID, WorkRec.Op.READ );
			rec.load();
			new ShowRecord().showDialog( this, rec );
			rec.close();
			return true;
		}

		return false;
	}


	/**
	 * 	deleteSelectedRows
	 */
	public void deleteSelectedRows()
	{
		int selectedRow = m_Table.getSelectedRow();
		if ( selectedRow < 0 )
			return;

		// Selected rows come in ascending order, and each removal moves later rows up by one, so
		// subtracting i finds them. For example, rows 2, 5 and 7 are removed as 2, then 4, then 5.
		// This relies on each call removing one row.
		int[] nSelRows = m_Table.getSelectedRows();
		for ( int i = 0; i < nSelRows.length; i++ )
		{
			int nRow = nSelRows[ i ] - i;
			m_TableModel.removeEntries( nRow, nRow );
		}

		m_Table.clearSelection();
		// Selects a row near the old position, limited to the last row; highlightRow handles an
		// empty table.
		highlightRow( Math.min( selectedRow, m_TableModel.getActualRowCount() - 1 ) );
		invalidate();
		revalidate();
		repaint();
	}

	/**
	 * 	getSelectedRange
	 *
	 *	@param	hRevFile		A Hashtable mapping the record number to the Integer index in the file.
	 */
	public String getSelectedRange( Hashtable hRevFile )
	{
		Vector vSelRecs = getRange();
		int nRecnum = 0;
		int[] rows = new int[ vSelRecs.size() ];
		for ( int i = 0; i < vSelRecs.size(); i++ )
		{
			String sLine = (String) vSelRecs.elementAt( i );
			// The record number is taken from the first id: the text before the first '&', without
			// its first character.
			Vector vElement = iiitok.split( sLine, "&" );
			nRecnum = 0;

			try
			{
				nRecnum = Integer.parseInt( ( (String) vElement.get( 0 ) ).substring( 1 ) );
			}
			catch ( NumberFormatException e )
			{
			}
			// An id that does not parse or is not in hRevFile leaves its slot at 0, which sorts to
			// the front of the list.
			if ( nRecnum > 0 && hRevFile.get( nRecnum ) != null )
			{
				Integer nElement = (Integer) hRevFile.get( nRecnum );
				rows[ i ] = nElement;
			}
		}
		if ( rows.length == 0 )
			return "";

		StringBuffer RangeBuffer = new StringBuffer();
		// Sorts the file indexes and merges runs into ranges. For example, [3,4,5,8,10,11] becomes
		// "3-5,8,10-11". end runs one past the last number matched; when it misses, a dash is
		// written only if the run held more than one number.
		Arrays.sort( rows );
		int start, end;
		start = end = rows[ 0 ];
		RangeBuffer.append( start );
		for ( int i = 1; i < rows.length; i++ )
		{
			end++;
			if ( end != rows[ i ] )
			{
				if ( start != end - 1 )
				{
					RangeBuffer.append( '-' );
					RangeBuffer.append( end - 1 );
				}
				RangeBuffer.append( ',' );
				RangeBuffer.append( rows[ i ] );
				start = end = rows[ i ];
			}
		}
		// Closes the final run if it held more than one number.
		if ( start != end )
		{
			RangeBuffer.append( '-' );
			RangeBuffer.append( end );
		}
		return RangeBuffer.toString();
	}

	/**
	 * 	highlightRow
	 *	Private method
	 *	@param	nRow	int
	 */
	private void highlightRow( int nRow )
	{
		int nRows = m_TableModel.getActualRowCount();
		// An out-of-range row falls back to row 0; an empty table returns without selecting
		// anything.
		if ( nRow < 0 || nRow >= nRows )
		{
			if ( nRows <= 0 )
				return;
			nRow = 0;
		}

		/*
		* Do not set the selection if already set.
		*/
		int[] nSelectedRows = m_Table.getSelectedRows();
		// Skips the update when this row is already the only one selected.
		if ( nSelectedRows.length == 1 && nSelectedRows[ 0 ] == nRow )
		{
			return;
		}

		// Turns to the page holding the row first, so that the relative row it is converted to
		// falls on the visible page.
		if (m_TableModel.isPagingEnabled())
                {
                    pagingPanel.setPage(m_TableModel.getPageNumberForActualRow(nRow));
                }
                
                int relativeRow = m_TableModel.getRelativeRow(nRow);
		m_Table.setRowSelectionInterval( relativeRow, relativeRow );
	}

	/**
	 * 	doKeyUp
	 *	Private method
	 */
	private void doKeyUp()
	{
		Rectangle visRect = m_Table.getVisibleRect();
		// Moves the view up by one row height without changing the selection.
		visRect.translate( 0, -m_Table.getRowHeight() );
		m_Table.scrollRectToVisible( visRect );
	}

	/**
	 * 	doKeyDown
	 *	Private method
	 */
	private void doKeyDown()
	{
		Rectangle visRect = m_Table.getVisibleRect();
		visRect.translate( 0, m_Table.getRowHeight() );
		m_Table.scrollRectToVisible( visRect );
	}

	/**
	 * 	doPageUp
	 *	Private method
	 */
	private void doPageUp()
	{
		Rectangle visRect = m_Table.getVisibleRect();
		// Moves the view by a whole visible height.
		visRect.translate( 0, -(int) visRect.getHeight() );
		m_Table.scrollRectToVisible( visRect );
	}

	/**
	 * 	doPageDown
	 *	Private method
	 */
	private void doPageDown()
	{
		Rectangle visRect = m_Table.getVisibleRect();
		visRect.translate( 0, (int) visRect.getHeight() );
		m_Table.scrollRectToVisible( visRect );
	}

	/**
	 * 	keyTyped
	 *
	 *	@param	e	KeyEvent
	 *	@return	void
	 */
	public void keyTyped( KeyEvent e )
	{
		//nothing to do
	}

	/**
	 * 	keyReleased
	 *
	 *	@param	e	KeyEvent
	 *	@return	void
	 */
	public void keyReleased( KeyEvent e )
	{
		//nothing to do
	}


	/**
	 * 	keyPressed
	 *
	 *	@param	e	KeyEvent
	 *	@return	void
	 */
	public void keyPressed( KeyEvent e )
	{
		// Page and arrow keys are consumed, so they scroll the view and leave the selection as it
		// is.
		if ( e.getKeyCode() == KeyEvent.VK_PAGE_DOWN )
		{
			doPageDown();
			e.consume();
		}
		else
		if ( e.getKeyCode() == KeyEvent.VK_PAGE_UP )
		{
			doPageUp();
			e.consume();
		}
		else
		if ( e.getKeyCode() == KeyEvent.VK_DOWN )
		{
			doKeyDown();
			e.consume();
		}
		else
		if ( e.getKeyCode() == KeyEvent.VK_UP )
		{
			doKeyUp();
			e.consume();
		}
	}

	/**
	 * 	mouseClicked
	 *
	 *	@param	e	MouseEvent
	 */
	public void mouseClicked( MouseEvent e )
	{
		if ( e.getSource() != m_Table )
			return;

                int tableRow = m_Table.rowAtPoint(e.getPoint());

		// Converts the clicked view row to a model row before using the model.
		int nSelectedRow = m_TableModel.getActualRow(tableRow);

		setEditActionEnabled();

                // Grab the focus
		e.getComponent().requestFocus();

		if ( ( e.getModifiers() & MouseEvent.BUTTON3_MASK ) != 0 )
		{
			// A right-click on a group opens the set-fix dialog only when the display field is
			// fixed, which the disabled Change/Delete popup signals.
			if ( m_TableModel.isGroup(nSelectedRow) )
			{
				if ( !m_Popupmenu.isEnabled() )
				{
					addQuickSetFix();
				}
			}
		}
		else
		{
			if ( e.getClickCount() == 2 )
                        {
                            // A group, or an entry whose record cannot be shown, is expanded or
                            // collapsed. For an entry, showRecord runs only because the group test
                            // failed.
                            if (( m_TableModel.isGroup(nSelectedRow) || !showRecord())) 
			    {
                                int nNewRows = m_TableModel.expandOrCollapseGroup(nSelectedRow);

				PaginatedListSelectionModel selectionModel = (PaginatedListSelectionModel) m_Table.getSelectionModel();
				// A positive count selects the group and its new rows; for example, 3 at row 10
				// selects 10 to 13. A negative count deselects the removed rows; for example, -3
				// clears 11 to 13.
				if (nNewRows > 0)
				{
					selectionModel.addSelectionIntervalWithoutOffset(nSelectedRow, nSelectedRow + nNewRows);
				}
                                if (nNewRows < 0)
                                    selectionModel.removeSelectionIntervalWithoutOffset(nSelectedRow + 1, nSelectedRow - nNewRows);
			    }
                        }
		}

        }

	/**
	 * 	mouseEntered
	 *
	 *	@param	e	MouseEvent
	 */
	public void mouseEntered( MouseEvent e )
	{
	}

	/**
	 * 	mouseExited
	 *
	 *	@param	e	MouseEvent
	 */
	public void mouseExited( MouseEvent e )
	{
	}

	/**
	 * 	mousePressed
	 *
	 *	@param	e	MouseEvent
	 */
	public void mousePressed( MouseEvent e )
	{
	}

	/**
	 * 	mouseReleased
	 *
	 *	@param	e	MouseEvent
	 */
	public void mouseReleased( MouseEvent e )
	{
		//get coordinates of click
		if ( e.getSource().getClass() == JTableHeader.class
			 && m_cSearchType != 'I' && m_cSearchType != '.'
			 && e.getModifiers() == MouseEvent.BUTTON3_MASK )
		{
			// Reached only by a right-click on a header with no other modifier keys held and with
			// toggling allowed. Only column 4, the display field, opens the chooser.
			Point p = e.getPoint();
			int nColumn = m_Table.columnAtPoint( p );
			if ( nColumn == 4 )	 // click was on the display field column header
				m_PopupmenuDisplay.show( this, e.getX(), e.getY() );
		}
	}

	/**
	 * 	addiiieventlistener
	 *
	 *	@param	l	iiieventlistener
	 */
	public void addiiieventlistener( iiieventlistener l )
	{
		// Stored under the listener class; fireAction finds listeners by that class.
		m_ListenerList.add( iiieventlistener.class, l );
	}


	/**
	 * 	removeiiieventlistener
	 *
	 *	@param	l	iiieventlistener
	 *	@return	void
	 */
	public void removeiiieventlistener( iiieventlistener l )
	{
		m_ListenerList.remove( iiieventlistener.class, l );
	}

	/**
	 * 	fireAction
	 *
	 *	@param	nId		int
	 *	@return	void
	 */
	public void fireAction( int nId )
	{
		fireAction( nId, null, null );
	}

	/**
	 * 	fireAction
	 *
	 *	@param	nId		int
	 *	@param	Data	Object
	 *	@return	void
	 */
	public void fireAction( int nId, Object Data )
	{
		fireAction( nId, Data, null );
	}


	/**
	 * 	fireAction
	 *
	 *	@param	nId		int
	 *	@param	Data	Object
	 *	@param	e		AWTEvent
	 *	@return	void
	 */
	public void fireAction( int nId, Object Data, AWTEvent e )
	{
		iiievent event = new iiievent( this, nId, Data, e );
		fireAction( event );
	}

	/**
	 * 	fireAction
	 *	fires action to listeners
	 *	@param	Action	iiievent
	 *	@return	void
	 */
	public void fireAction( iiievent Action )
	{
		Object[] listeners = m_ListenerList.getListenerList();
		// EventListenerList keeps class and listener in pairs, so stepping back by two notifies
		// the most recently added listener first.
		for ( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if ( listeners[ i ] == iiieventlistener.class )
			{
				iiieventlistener l = (iiieventlistener) listeners[ i + 1 ];
				l.processiiievent( Action );
			}
		}
	}

	/**
	 * 	popupAction
	 *
	 *	@param	e	popupevent
	 *	@return	void
	 */
	public void popupAction( popupevent e )
	{
		int nId = e.getID();
		System.out.println( nId );

		//varfld menu items have ids from VAROFFSET up to FIXOFFSET, fixfld menu items from FIXOFFSET up; each record type adds RECOFFSET
		if ( nId >= VAROFFSET && nId < FIXOFFSET )
		{
			int nArrayIndex = ( nId - VAROFFSET ) / RECOFFSET;
			// Because VAROFFSET is a multiple of RECOFFSET, nId % RECOFFSET gives the item index
			// j.
			m_TableModel.setCurrentDisplayField( (String) m_vVarfldinfoName[ nArrayIndex ].elementAt( nId % RECOFFSET ) );
			m_sCurrentDisplayField = (String) m_vVarfldinfoCode[ nArrayIndex ].elementAt( nId % RECOFFSET );
			// Choosing a variable field turns Change/Delete on; choosing a fixed field below turns
			// it off.
			m_Popupmenu.setEnabled( true );
			setTable();
			fireRecordEvent(new recordevent( this, 7 ) );
		}
		else if ( nId >=FIXOFFSET )
		{
			int nArrayIndex = ( nId - FIXOFFSET ) / RECOFFSET;
			m_TableModel.setCurrentDisplayField( (String) m_vFixfldinfoName[ nArrayIndex ].elementAt( (nId % RECOFFSET) ) );
			m_sCurrentDisplayField = (String) m_vFixfldinfoCode[ nArrayIndex ].elementAt( ( nId % RECOFFSET ) );
			m_Popupmenu.setEnabled( false );
			setTable();
			fireRecordEvent(new recordevent( this, 7 ) );
		}

		switch ( e.getID() )
		{
			case INS_CHANGE_CMD:
				System.out.println( "Quick Change" );
				addQuickChange();
				break;
			case INS_DELETE_CMD:
				System.out.println( "Quick Delete" );
				addQuickDelete();
				break;
		}
	}

	/**
	 * Renders every header. Column 4 gets a panel with the name and, when toggling is allowed, a
	 * toggle icon; the other columns get the raised label alone.
	 */
	private class i_TableHeaderRenderer extends SierraDefaultTableCellRenderer
	{
		private JLabel label;
		private Border originalBorder;
		private JLabel toggleLabel;
		
		private JPanel panel = new JPanel(new BorderLayout());

		private i_TableHeaderRenderer()
		{
			computil.applyComponentOrientation(panel);
			panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			
			resourceutil util = resourceutil.getInstance();
			
			// The toggle icon is scaled to 17 by 17 pixels.
			ImageIcon toggleImage = new ImageIcon(SierraImage.getInstance().getImage(0, "toggle5.gif"));
			toggleImage.setImage( util.scaleImage(toggleImage.getImage(), 17, 17) );

			toggleLabel = new JLabel(toggleImage);

			label = new JLabel();
			originalBorder = label.getBorder();
			panel.add(label, BorderLayout.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			label.setText(value == null ? "" : value.toString());
			if (column == 4)
			{
				// Column 4 restores the label's own border, because other columns put a bevel on
				// the label while this panel already has one.
				label.setBorder(originalBorder);
				panel.add(label, BorderLayout.BEFORE_LINE_BEGINS);
				if (m_cSearchType != 'I' && m_cSearchType != '.')
				{
					panel.add(toggleLabel, BorderLayout.AFTER_LINE_ENDS);
				}
				else
				{
					panel.remove(toggleLabel);
				}
				return panel;
			}
			else {
				label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				return label;
			}
		}

	}

	/*
	*	Panel for editing a set-fix operation
	*/
	private class i_CellSetFixPanel extends JPanel
	{
		JTextField im_Old			;	// left box in CellEditPanel
		PopField im_NewPf		;
		JTextField im_New			;
		CardPanel im_CardPanel		= new CardPanel();
		String im_sRecType			;
		String im_sOldTag			;	// for multi tag replaces
		String im_sOldCode			;	// Code to be replaced
		PopModel im_Popmodel		;
		boolean im_bUsePopfield		;

		i_CellSetFixPanel()
		{
			im_Old = new SierraJTextField( 20 );
			im_Old.setEditable( false );
			im_Old.setOpaque( false );
			im_Popmodel = new DefaultPopModel();
			im_NewPf = new PopField();
			im_NewPf.setShowAll( true );
			im_New = new SierraJTextField( 20 );
			pack();
		}

		public void init( String sOldCode, String sOld, String sNew, String sRecType, String sOldTag )
		{
			im_sOldCode = sOldCode;
			// Without a queued value, the new value starts as the old code.
			im_New.setText( sNew != null ? sNew : sOldCode );
			im_Popmodel =  fixcodes.getInstance().getModel( sOldTag );
			// Whether the tag has any fixed codes decides which card is shown and where
			// createFldop reads the new value.
			im_bUsePopfield = im_Popmodel.size() > 0;
			if ( im_bUsePopfield )	// if fixcodes exist
			{
				im_Old.setText( sOldCode + "   " + sOld );
				im_CardPanel.showCard( im_NewPf );
				im_NewPf.setModel( im_Popmodel, 0 );
				// A queued value is selected in the list again.
				if ( sNew != null ) // not starting fresh
					im_NewPf.setSelectedCode( sNew );
			}
			else    // no fixcodes exist
			{
				im_Old.setText( sOldCode );
                im_CardPanel.showCard( im_New );
			}
			im_sRecType = sRecType;
			im_sOldTag = sOldTag;
		}

		public void requestFocus()
		{
			im_NewPf.requestFocus();
		}

		/**
		 * 	pack
		 */
		public void pack()
		{
			// Three rows: old value, "to", then the input card.
			setLayout( new GridLayout( 3, 1 ) );
			add( im_Old );
			add( computil.getJLabel( "to" ) );
			im_CardPanel.add( im_NewPf );
			im_CardPanel.add( im_New );
			add( im_CardPanel );
		}

		/**
		 * Fields joined by CTRL_A: "S", tag, three empty fields, old code, record type, eight
		 * empty fields, the new code, then four spaces.
		 */
		public fldopmodel createFldop()
		{
			StringBuffer sFldop = new StringBuffer();
			sFldop.append("S");
			sFldop.append( CTRL_A );
			sFldop.append( im_sOldTag );
			sFldop.append( CTRL_A );
			sFldop.append( "" );//Mtag
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //ind1
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //ind2
			sFldop.append( CTRL_A );
			sFldop.append( im_sOldCode ); // data
			sFldop.append( CTRL_A );
			sFldop.append( im_sRecType );
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //select otag
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //selectmtag
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //selectind1
			sFldop.append( CTRL_A );
			sFldop.append( "" );
			sFldop.append( CTRL_A );
			sFldop.append( "" );
			sFldop.append( CTRL_A );
			sFldop.append( "" );
			sFldop.append( CTRL_A );
			sFldop.append( "" );
			sFldop.append( CTRL_A );
			sFldop.append( "" );
			sFldop.append( CTRL_A );
			// The new value comes from whichever input init chose.
			if ( im_bUsePopfield )
				sFldop.append( im_NewPf.getSelectedCode() );
			else
				sFldop.append( im_New.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( "    " );
			fldopmodel Fldopmodel = new fldopmodel( sFldop.toString() );
			sFldop = null;
			return Fldopmodel;
		}
	}


	/*
	*	Panel for editing a change operation
	*/
	private class i_CellEditPanel extends JPanel implements KeyListener
	{
		JTextField im_Old			;   //left box in CellEditPanel
		JTextField im_OldMtag		;
		JTextField im_OldInd1		;
		JTextField im_OldInd2		;

		JTextField im_New			;
		iiitextfield im_NewMtag			;
		iiitextfield im_NewInd1			;
		iiitextfield im_NewInd2			;

		private boolean	 m_bIsConsumed		= false;
		private String	im_sRecType			;
		private String	im_sOldTag			;	// for multi tag replaces

		i_CellEditPanel()
		{
			im_Old = new SierraJTextField( 30 );

			im_OldMtag = new SierraJTextField( 3 );
			im_OldInd1 = new SierraJTextField( 1 );
			im_OldInd2 = new SierraJTextField( 1 );

			im_New = new SierraJTextField( 30 );

			im_NewMtag = new iiitextfield( 3 );
			im_NewInd1 = new iiitextfield( 1 );
			im_NewInd2 = new iiitextfield( 1 );

			im_Old.setEditable( false );
			im_OldMtag.setEditable( false );
			im_OldInd1.setEditable( false );
			im_OldInd2.setEditable( false );

			im_OldMtag.setHorizontalAlignment( JTextField.CENTER );
			im_OldInd1.setHorizontalAlignment( JTextField.CENTER );
			im_OldInd2.setHorizontalAlignment( JTextField.CENTER );

			im_NewMtag.setHorizontalAlignment( JTextField.CENTER );
			im_NewInd1.setHorizontalAlignment( JTextField.CENTER );
			im_NewInd2.setHorizontalAlignment( JTextField.CENTER );

			im_Old.setBorder( null );

			im_OldMtag.setBorder( null );
			im_OldInd1.setBorder( null );
			im_OldInd2.setBorder( null );

			im_New.setBorder( null );

			im_NewMtag.setBorder( null );
			im_NewInd1.setBorder( null );
			im_NewInd2.setBorder( null );

			//this is to do appropriate things in keyPressed to make list traversal work
			im_New.addKeyListener( this );
			im_NewMtag.addKeyListener( this );
			im_NewInd1.addKeyListener( this );
			im_NewInd2.addKeyListener( this );

			// Tag fields take digits only; indicators take digits, 'b' or a space, with lengths 3,
			// 1 and 1.
			im_NewMtag.setAcceptKeys( "0123456789" );
			im_NewInd1.setAcceptKeys( "b0123456789 " );
			im_NewInd2.setAcceptKeys( "b0123456789 " );

			im_NewMtag.setMaxLength( 3 );
			im_NewInd1.setMaxLength( 1 );
			im_NewInd2.setMaxLength( 1 );
			pack();
		}

		public void init( String sOld, String sNew, boolean bIsMarc, String sRecType, String sOldTag )
		{
			if ( bIsMarc )
			{
				// MARC text has the tag in characters 0 to 2, the indicators in 3 and 4 and the
				// data from 5 on, with a blank indicator shown as "b". For example, "123 4Text"
				// gives tag "123", indicators "b" and "4", and data "Text".
				im_Old.setText( sOld.substring( 5 ) );
				im_OldMtag.setText( sOld.substring( 0, 3 ) );
				im_OldInd1.setText( sOld.charAt( 3 ) != ' ' ? sOld.substring( 3, 4 ) : "b" );
				im_OldInd2.setText( sOld.charAt( 4 ) != ' ' ? sOld.substring( 4, 5 ) : "b" );
			}
			else
			{
				im_Old.setText( sOld );
				im_OldMtag.setText( "" );
				im_OldInd1.setText( "" );
				im_OldInd2.setText( "" );
			}
			if ( sNew != null )
			{
				// A queued replacement is split in the same layout whether or not the field is
				// MARC, so it must have at least five characters.
				im_New.setText( sNew.substring( 5 ) );
				im_NewMtag.setText( sNew.substring( 0, 3 ) );
				im_NewInd1.setText( sNew.charAt( 3 ) != ' ' ? sNew.substring( 3, 4 ) : "b" );
				im_NewInd2.setText( sNew.charAt( 4 ) != ' ' ? sNew.substring( 4, 5 ) : "b" );
			}
			else
			{
				// Without a queued replacement, the new side starts as a copy of the old.
				im_New.setText( im_Old.getText() );
				im_NewMtag.setText( im_OldMtag.getText() );
				im_NewInd1.setText( im_OldInd1.getText() );
				im_NewInd2.setText( im_OldInd2.getText() );
			}

			im_sRecType = sRecType;
			im_sOldTag = sOldTag;
		}

		/**
		 * 	requestFocus
		 */
		public void requestFocus()
		{
			// Puts the caret in the new data field when the dialog gives this panel focus.
			im_New.requestFocus();
		}

		/**
		 * 	pack
		 */
		public void pack()
		{
			setLayout( new GridLayout( 3, 1 ) );

			//setup the constraints
			FlowLayout cellEditLayout = new FlowLayout( FlowLayout.LEFT, 0, 0 );

			JPanel northPanel = new JPanel( cellEditLayout );
			JPanel southPanel = new JPanel( cellEditLayout );

			//set the borders
			northPanel.setBorder( BorderFactory.createEtchedBorder() );
			southPanel.setBorder( BorderFactory.createEtchedBorder() );


			//add to the panels in order i.e. left to right
			northPanel.add( im_OldMtag );
			northPanel.add( im_OldInd1 );
			northPanel.add( im_OldInd2 );
			northPanel.add( im_Old );

			southPanel.add( im_NewMtag );
			southPanel.add( im_NewInd1 );
			southPanel.add( im_NewInd2 );
			southPanel.add( im_New );

			add( northPanel );
			add( computil.getJLabel( "to" ) );
			add( southPanel );
		}

		/**
		 * 	createFldop
		 *	@return	fldopmodel
		 */
		public fldopmodel createFldop()
		{
			StringBuffer sFldop = new StringBuffer();

			// Fields joined by CTRL_A: "C", old tag, old mtag and indicators, old data, record
			// type, three empty fields, then the old tag again, new mtag, new indicators, new
			// data, and "c fs".
			sFldop.append( CHANGE );
			sFldop.append( CTRL_A );
			sFldop.append( im_sOldTag );
			sFldop.append( CTRL_A );
			sFldop.append( im_OldMtag.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( im_OldInd1.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( im_OldInd2.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( im_Old.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( im_sRecType );
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //select otag
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //selectmtag
			sFldop.append( CTRL_A );
			sFldop.append( "" ); //selectind1
			sFldop.append( CTRL_A );
			sFldop.append( im_sOldTag );
			sFldop.append( CTRL_A );
			sFldop.append( im_NewMtag.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( im_NewInd1.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( im_NewInd2.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( im_New.getText() );
			sFldop.append( CTRL_A );
			sFldop.append( "c fs" );

			fldopmodel Fldopmodel = new fldopmodel( sFldop.toString() );
			sFldop = null;
			return Fldopmodel;
		}

		/**
		 * 	keyPressed , keyrelease & key typed needed in i_CellEditPanel because textfields need event handled
		 *
		 *	@param	e	KeyEvent
		 *	@return	void
		 */
		public void keyPressed( KeyEvent e )
		{
			JTextField curField = (JTextField) e.getComponent();

			// Left at the start of a field moves to the previous field, except from the tag field,
			// which comes first.
			if ( e.getKeyCode() == KeyEvent.VK_LEFT &&
				 curField.getCaretPosition() == 0 &&
				 curField != im_NewMtag )
			{
				FocusManager.getCurrentManager().focusPreviousComponent( curField );
				e.consume();
			}

			else if ( ( curField.getCaretPosition() == curField.getColumns() ) &&
					  curField != im_New &&
					  ( e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_RIGHT ) )
			{
				FocusManager.getCurrentManager().focusNextComponent( curField );
				if ( e.getKeyCode() == KeyEvent.VK_SPACE )
					m_bIsConsumed = true;
				e.consume();
			}

			else if ( e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN )
			{
				// Up and Down select the field's text instead of moving.
				curField.selectAll();
				e.consume();
			}
		}
		public void keyReleased( KeyEvent e )
		{
			e.consume();
		}
		public void keyTyped( KeyEvent e )
		{
			// Drops the one space character that moved focus, so it is not typed into the next
			// field.
			if ( m_bIsConsumed )
			{
				m_bIsConsumed = false;
				e.consume();
			}
		}

	}

	/**
	 * One renderer draws every cell. Column 0 shows a check box for selectable rows, column 1 a
	 * toggle button, columns 2 and 3 carry tooltips, and group and entry values are drawn as
	 * names.
	 */
	private class GlobalUpdateCellRenderer extends SierraDefaultTableCellRenderer
	{
		JCheckBox im_checkBox			;
		JToggleButton im_toggleBtn		;
		SierraJTextPane im_textPane	;
		
		public GlobalUpdateCellRenderer()
		{
			im_checkBox = new SierraJCheckBox();
			im_toggleBtn = new JToggleButton();
			im_textPane = new SierraJTextPane();
		
			computil.installHeaderCellBorder( im_toggleBtn );
		}
		
		/**
		 * 	getTableCellRenderComponent
		 *
		 *	@param	table		JTable
		 *	@param	value		Object
		 *	@param	isSelected	boolean
		 *	@param	hasFocus	boolean
		 *	@param	row			int
		 *	@param	column		int
		 *	@return	Component
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
                        // Rows that are not selectable are drawn disabled.
                        boolean bIsSelectable =  ( (globalupdaterangetablemodel) table.getModel() ).isSelectable(row);
			setEnabled( bIsSelectable );

			if ( isSelected )
			{
				setBackground( m_Table.getSelectionBackground() );
				setForeground( m_Table.getSelectionForeground() );
			}
			else
			{
				setBackground( m_Table.getBackground() );
				setForeground( m_Table.getForeground() );
			}

			if ( column == 0 )      // checkbox column
			{
				if ( bIsSelectable )
				{
                    setHorizontalAlignment( SwingConstants.CENTER );

                    im_checkBox.setSelected( isSelected );
                    
                    return im_checkBox;
				}
				else
				{
					setValue("");
					return this;
				}
			}
			else if ( column == 1 )
			{
				setHorizontalAlignment( SwingConstants.CENTER );
                
				im_toggleBtn.setText( (String) value );
                
				im_toggleBtn.setSelected( isSelected );
                
				return im_toggleBtn;
			}
			else if ( column == 3 )
			{
				setToolTipText( "<html><b>MARC Type</b><br> <b>&#60blank&#62</b> = MARC21<br> <b>c</b> = Chinese MARC<br> <b>r</b> = KORMARC<br> <b>k</b> = UKMARC<br> <b>u</b> = UNIMARC" );
			}
			else if ( column == 2 )
			{
				setToolTipText( "<html><b>Record Type</b><br> <b>b</b> Biblographic<br> <b>a</b> Authority<br> <b>p</b> Patron<br> <b>i</b> Item<br><b>o</b> Order<br> <b>c</b> Checkin<br> <b>r</b> Course" );
			}
			else
			{
				setToolTipText( null );
			}
		
			if ( value instanceof globalupdaterangetablemodel.group )
			{
				globalupdaterangetablemodel.group g = (globalupdaterangetablemodel.group) value;

				// Darken groups that have a pending fldop
				if ( m_hFldops.containsKey( g.getGroupName() + DELETE ) || 
					 m_hFldops.containsKey( g.getGroupName() + SETFIX ) ||
					 m_hFldops.containsKey( g.getGroupName() + CHANGE ) )
				{
					setBackground( getBackground().darker() );
				}

				// Right-to-left layouts draw the name in a text pane set to that orientation.
				if ( !computil.getDefaultComponentOrientation().isLeftToRight() )
				{
					if ( isSelected )
					{
						im_textPane.setBackground( m_Table.getSelectionBackground() );
					}
					else
					{
						im_textPane.setBackground( m_Table.getBackground() );
					}

					computil.applyComponentOrientation( im_textPane );

					im_textPane.setText( g.getGroupNameDisplay() );

					return im_textPane;
				}
				else
				{
					setValue( g.getGroupNameDisplay() );
				}
			}
			else
			if ( value instanceof globalupdaterangetablemodel.entry )
			{
				globalupdaterangetablemodel.entry e = (globalupdaterangetablemodel.entry) value;

				if ( column == 4 )
				{
					// Entries show their name only in column 4, indented four spaces under their
					// group; their other cells are blank.
					String entryDisplay = "    " + e.getEntryName();
					if ( !computil.getDefaultComponentOrientation().isLeftToRight() )
					{
						im_textPane.setText( entryDisplay );
						return im_textPane;
					}
					else
					{
						setValue( entryDisplay );
					}
				}
				else
				{
					setValue( "" );
				}
			}
			else
			{
				setValue(value);
			}

			// The same renderer is reused for every cell, and earlier branches set centre
			// alignment, so leading alignment is restored here.
			setHorizontalAlignment(SwingConstants.LEADING);
			return this;
		}

	}
	
	/**
	 * Table UI whose only change is the mouse handler, which selects in model rows and selects a
	 * group's entries with it.
	 */
	private class GlobalUpdateRangeTableUI extends BasicTableUI
	{
	
		/**
		 * 	installUI
		 *
		 *	@param	c	Component
		 *	@return	void
		 */
		public void installUI(JComponent c)
		{
			table = (JTable) c;
			super.installUI(c);
		}


		/**
		 * 	uninstallUI
		 *
		 *	@param	c	Component
		 *	@return	void
		 */
		public void uninstallUI(JComponent c)
		{
			super.uninstallUI(c);
			table = null;
		}

		/**
		 * BasicTableUI calls this while installing the UI to get its mouse listener.
		 */
		protected MouseInputListener createMouseInputListener()
		{
			return new CustomMouseInputHandler();
		}

		private class CustomMouseInputHandler extends MouseInputAdapter
		{

			public void mousePressed( MouseEvent e )
			{
				Point p = e.getPoint();

				int tableRow = globalupdaterangetablepanel.this.m_Table.rowAtPoint( p );
				int actualRow =  globalupdaterangetablepanel.this.m_TableModel.getActualRow(tableRow);

				int nColumn = globalupdaterangetablepanel.this.m_Table.columnAtPoint( p );

				// A press outside any row or column changes nothing.
				if ( nColumn != -1 && tableRow != -1 )
				{	// To avoid it when clicked on edge of table component
				
					boolean bExtend = e.isShiftDown();
					boolean bToggle = e.isControlDown();
					PaginatedListSelectionModel selectionModel = (PaginatedListSelectionModel) globalupdaterangetablepanel.this.m_Table.getSelectionModel();
					// Adjusting mode groups the steps below into one selection change for
					// listeners.
					selectionModel.setValueIsAdjusting( true );

					// If extending selection, we only add to selection
					if ( bExtend )
					{
						System.out.println( "Extending" );
						selectionModel.setLeadSelectionIndex( tableRow );

						int[] aRows = globalupdaterangetablepanel.this.m_Table.getSelectedRows();
						int	nRows = globalupdaterangetablepanel.this.m_Table.getSelectedRowCount();
						for ( int i = 0; i < nRows; i++ )
						{
							if ( globalupdaterangetablepanel.this.m_TableModel.isGroup( aRows[ i ] ) )
							{
								int nEntries = globalupdaterangetablepanel.this.m_TableModel.numEntries( aRows[ i ] );
								if ( nEntries > 0 )
									selectionModel.addSelectionIntervalWithoutOffset( aRows[ i ], aRows[ i ] + nEntries );
							}
						}
					}

					// If toggling (or clicking the checkbox column), flip the selection of the row
					else if ( bToggle || nColumn == 0 )
					{
						System.out.println( "Toggle" );
						// Ctrl or a check-box click flips the row. Deselecting an entry also
						// deselects its group, and selecting a group also selects its entries.
						if ( selectionModel.isSelectedIndexWithoutOffset( actualRow ) )
						{
							selectionModel.removeSelectionIntervalWithoutOffset(actualRow, actualRow);
							if ( !globalupdaterangetablepanel.this.m_TableModel.isGroup( actualRow ) )
							{
								int nGroupRow = globalupdaterangetablepanel.this.m_TableModel.groupRow( actualRow );
								selectionModel.removeSelectionIntervalWithoutOffset( nGroupRow, nGroupRow );
							}
						}
						else
						{
							selectionModel.addSelectionIntervalWithoutOffset( actualRow, actualRow );
							if ( globalupdaterangetablepanel.this.m_TableModel.isGroup( actualRow ) )
							{
								int nEntries = globalupdaterangetablepanel.this.m_TableModel.numEntries( actualRow );
								if ( nEntries > 0 )
									selectionModel.addSelectionIntervalWithoutOffset( actualRow, actualRow + nEntries );
							}
						}

					}
					// Otherwise select just the current row and the group
					else
					{
						// A plain click replaces the selection with this row, and with its entries
						// when it is a group.
						selectionModel.setSelectionIntervalWithoutOffset( actualRow, actualRow );
						if ( globalupdaterangetablepanel.this.m_TableModel.isGroup( actualRow ) )
						{
							int nEntries = globalupdaterangetablepanel.this.m_TableModel.numEntries( actualRow );
							if ( nEntries > 0 )
								selectionModel.addSelectionIntervalWithoutOffset( actualRow, actualRow + nEntries );
						}
					}
					selectionModel.setValueIsAdjusting( false );
					setEditActionEnabled();
				}

			}
		}

	}
        
        /**
         * Paginated table that uses one renderer for all cells, counts a row as selected only when
         * it is selectable, and notifies listeners when the selection changes.
         */
        private class iGlobalUpdateRangeTable extends PaginatedJTable
        {
            GlobalUpdateCellRenderer globalUpdateRenderer = new GlobalUpdateCellRenderer();

            iGlobalUpdateRangeTable(globalupdaterangetablemodel model)
            {
                super(model);
            }

            public TableCellRenderer getCellRenderer(int row,int column)
            {
                return globalUpdateRenderer;
            }
            
            /**
             * Determines if the row is selected.  Overridden for filtering interval.
             * 
             * @param row
             * @return
             */
            public boolean isRowSelected(int row)
            {
                // Converts the view row to a model row before checking selection.
                return isActualRowSelected(((PaginatedModel)getModel()).getActualRow(row));
            }
            
            /**
             * Determines if the actual (model) row is selectable and selected.
             * 
             * @param actualRow
             * @return
             */
            public boolean isActualRowSelected(int actualRow)
            {
                // Both conditions must hold: the row can be selected and its model index is in the
                // selection.
                return (((globalupdaterangetablemodel)getModel()).isActualRowSelectable(actualRow) && 
                        ((PaginatedListSelectionModel)getSelectionModel()).isSelectedIndexWithoutOffset(actualRow));
            }
 
            /**
             * This method is called when the selection changes. Overridden
             * to prevent notification of all selection changes
             * 
             * @param e
             */
            public void valueChanged( ListSelectionEvent e )
            {
                // The base handling runs first, so the table repaints before the checks below.
                super.valueChanged(e);
                // A change reported as index 0 to index 0 is not passed on.
                if ((e.getFirstIndex() == 0) && (e.getLastIndex() == 0))
                {
                    return;
                }
                    
                // Fires id 0, the value of HAS_CHANGED, then refreshes the selected-entry count.
                fireAction( 0 );
                updateStatusBar();
            }
        }
}
