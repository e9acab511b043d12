/*
 * Lists bookings filtered by location and a date-time range, and lets the user print slips for,
 * view, or cancel the selected bookings. pack() builds the location panel, the TimeRange inner
 * panel, the buttons and the table, then calls loadPanel. loadPanel starts a PanelLoader worker.
 * The worker takes a snapshot of the filter on the calling thread and asks the shared paged table
 * model to refresh in the background while a progress dialog is shown. The model reports progress
 * back through processiiievent, and list selection drives which buttons, popup items and View
 * actions are enabled. Table columns 3 and 4 share one screen slot: one is removed from the column
 * model, and a right-click on the header swaps them.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AnyDateTimeField;
import com.taltalix.AppContext;
import com.taltalix.BasicCachedTableModel;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DancingBearDialog;
import com.taltalix.DateTimeField;
import com.taltalix.ILSModel;
import com.taltalix.MySQLConnect;
import com.taltalix.NumberRenderer;
import com.taltalix.ShowRecord;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraImage;
import com.taltalix.circ.LocationPanel;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiframe;
import com.taltalix.iiilog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.md.ExceptionPresenter;
import com.taltalix.milcircmainpanel;
import com.taltalix.milfileprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.portloca;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.resourceutil;
import com.taltalix.statusbar;
import com.taltalix.table.StringTableCellRenderer;
import com.taltalix.tabpanel;
import com.taltalix.user;
import com.taltalix.util.ErrorHandler;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class BookingsMaintPanel extends iiipanel implements ActionListener, ErrorHandler, iiieventlistener, ListSelectionListener {
    
  private static Logger logger = Logger.getLogger(BookingsMaintPanel.class);

	public final static String ACTN_BOOK_PRINT	= "Print";

	/**
	 * Search modes returned by TimeRange.getTimeButton; getWhere, PanelLoader._done and printTable
	 * each switch on them to pick the SQL date test, the no-match text and the report heading.
	 */
	public final static int TIME_RANGE_START          = 1;
	public final static int TIME_RANGE_END            = 2;
	public final static int TIME_RANGE_START_OR_END   = 3;

	/**
	 * Static, so every panel instance shares one model; it is created lazily by
	 * getBookingsPagedTableModel and set to null by exit, so the next pack builds a fresh one.
	 */
	private static BookingsPagedTableModel	m_TableModel = null;
	private JScrollPane						m_ScrollPane;
	private BookingsMaintTable				m_BookingsMaintTable;
	private LocationPanel					m_LocationPanel;
	private TimeRange						m_TimeRange;
	
	private JButton							m_DisplayButton				= computil.getJButton("&Display", null, 2.0);
	private JButton							m_PrintSlipsButton		 	= computil.getJButton("&Print Slips", null, 2.0);
	private JButton							m_ViewBookingButton 		= computil.getJButton("View &Booking", null, 2.0);
	private JButton							m_CancelBookingButton 		= computil.getJButton("&Cancel Bookings", null, 2.0);

	/**
	 * Static like the model; each addRightClickMenu call replaces it.
	 */
	private static iiipopupmenu				m_iiipopupmenu;
	private iiimenuitem				m_iiimenuitemViewBooking;
	private iiimenuitem				m_iiimenuitemPrintSlip;
	private iiimenuitem				m_iiimenuitemViewItem;
	private iiimenuitem				m_iiimenuitemViewPatron;
	private iiimenuitem				m_iiimenuitemCancelBooking;

	/**
	 * Ids handed to each iiimenuitem and read back through popupevent.getID() in the popup
	 * listener's switch, so the two must stay in step.
	 */
	private static final int MENU_VIEW_BOOKING = 0;
	private static final int MENU_PRINT_SLIP   = 1;
	private static final int MENU_VIEW_ITEM	   = 2;
	private static final int MENU_VIEW_PATRON  = 3;
	private static final int MENU_CANCEL_BOOKING  = 4;

	private iiiactionmanager				m_ActionMgr;

	/**
	 * Event ids that processiiievent handles; the table model raises them while it loads.
	 */
	public final static int LOADING_MESSAGE_TRAY = 1;
	public final static int CLEAR_MESSAGE_TRAY   = 2;
	public final static int MYSQL_IS_DOWN        = 3;

    public static milstring m_String 				= milstring.getInstance();

	/**
	 * The column currently shown in the toggle slot and the one held out of the column model; a
	 * right-click on the toggle header swaps the two references.
	 */
	private TableColumn m_tableColumnToggle1 = null;
	private TableColumn m_tableColumnHidden1 = null;
	private ImageIcon	m_iconToggleHeader	 = null;
	/**
	 * Makes pack idempotent, so a second call cannot add components and listeners twice.
	 */
	private boolean     m_bPacked            = false;

	private String m_sCurrentPortlocaName;
	/**
	 * SQL fragment from getLocationsForPortloca, used by getWhere when the location selection is
	 * 3.
	 */
	private String m_sWhereLocsInPortloca;

	/**
	 * printTable parses TimeRange's start and end strings with this pattern, so they must have
	 * this shape to parse.
	 */
	private SimpleDateFormat m_SQLDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public  BookingsMaintPanel() 
    {
       	setName("BookingsMaintPanel");
    }

	/**
	 * Builds the whole UI once and then runs the first load; the order of the steps below matters
	 * where noted.
	 */
	public void pack()
	{
	    if (m_bPacked)
        {
	        return;
        }

        m_bPacked = true;
	    
		setFocusCycleRoot( true );

		// The portloca description must be set before getLocationsForPortloca runs, because that
		// method matches server entries against this name.
		portloca portLoca = new portloca(milcircmainpanel.getMilcircProto());
		m_sCurrentPortlocaName = portLoca.getDesc();
		m_sWhereLocsInPortloca = getLocationsForPortloca();

		m_LocationPanel = new LocationPanel( m_sCurrentPortlocaName, 363 );
		m_LocationPanel.pack();
		m_TimeRange			= new TimeRange();
		
		// The table and this panel are attached to the shared model, so events from any load reach
		// this panel's processiiievent.
		m_TableModel          = getBookingsPagedTableModel();
		m_BookingsMaintTable  = new BookingsMaintTable( m_TableModel );
		// Rows are selected whole and several at once, as printSlips and cancelBooking act on
		// every selected row; this overrides the single-selection mode set in the
		// BookingsMaintTable constructor.
		m_BookingsMaintTable.setCellSelectionEnabled(false);
		m_BookingsMaintTable.setColumnSelectionAllowed(false);
		m_BookingsMaintTable.setRowSelectionAllowed(true);
		m_BookingsMaintTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_BookingsMaintTable.getSelectionModel().addListSelectionListener(this);
		m_TableModel.addiiieventlistener(this);
		
        // Builds the popup items before any load, because valueChanged dereferences the cancel
        // menu item whenever the selection changes.
        addRightClickMenu();

		m_ScrollPane          = new JScrollPane( m_BookingsMaintTable );
		
		// Both renderer setups use view indices, so they must run while columns 3 and 4 are both
		// still in the column model; addSortedHeaderRenderers skips those two.
		setupToggleHeaderRenderer();
		addSortedHeaderRenderers();

		TableColumnModel tcm = m_BookingsMaintTable.getColumnModel();
		// Save column that contains the toggle
		m_tableColumnToggle1 = tcm.getColumn( 3 );
		// getColumn throws rather than returning null for a bad index, so the null check only
		// guards a model that returns null itself.
		m_tableColumnHidden1 = tcm.getColumn( 4 );
		if ( m_tableColumnHidden1 != null )
		{
			// Hide column until needed for toggling
			tcm.removeColumn( m_tableColumnHidden1 );
			// Spreads the freed width over the remaining columns.
			m_BookingsMaintTable.sizeColumnsToFit( -1 );
		}
		m_BookingsMaintTable.getTableHeader().addMouseListener( new MouseAdapter() 
		{
			/**
			 * <p> This method intercepts right-mouse click events on the toggle
			 * column header.  When handled, the toggle column is exchanged with
			 * the hidden column.
			 */
			public void mouseReleased( MouseEvent e )
			{
				// If not right-mouse click, process normally.
				if ( ( e.getModifiers() & MouseEvent.BUTTON3_MASK ) == 0 )
				{
					return;
				}

				JTableHeader th = BookingsMaintPanel.this.m_BookingsMaintTable.getTableHeader();
				if ( th == null )
				{
					return;
				}

				// columnAtPoint gives -1 for a point past the last column.
				int selCol = th.columnAtPoint( e.getPoint() );
				if ( selCol < 0 )
				{
					return;
				}

				TableColumnModel tcm = BookingsMaintPanel.this.m_BookingsMaintTable.getColumnModel();
				// Only the column in the toggle slot reacts; right-clicks on other headers are
				// ignored.
				if ( tcm.getColumn( selCol ) == BookingsMaintPanel.this.m_tableColumnToggle1 )
				{
					// Remove toggle column
					tcm.removeColumn( BookingsMaintPanel.this.m_tableColumnToggle1 );

					// Add hidden column at the same position
					tcm.addColumn( BookingsMaintPanel.this.m_tableColumnHidden1 );
					// addColumn appends at the end, so the new column is moved back into the freed
					// slot. With 8 visible columns and the toggle at 3, removal leaves 7, the add
					// puts the hidden one at index 7, and moveColumn(7, 3) puts it where the old
					// one was.
					tcm.moveColumn( tcm.getColumnCount()-1, selCol );
					// Exchange hidden with toggle
					TableColumn temp = BookingsMaintPanel.this.m_tableColumnHidden1;
					BookingsMaintPanel.this.m_tableColumnHidden1 = BookingsMaintPanel.this.m_tableColumnToggle1;
					// Swapping the references lets the next right-click reverse the exchange.
					BookingsMaintPanel.this.m_tableColumnToggle1 = temp;
					// Installs the toggle renderer on whatever column now sits at view index 3.
					BookingsMaintPanel.this.setupToggleHeaderRenderer();
					BookingsMaintPanel.this.m_BookingsMaintTable.sizeColumnsToFit( -1 );
				}
			}
		} );

		// Shift+Tab moves focus back to the first enabled, focusable button in the order Cancel,
		// View, Print, and falls back to Display. Plain Tab goes forward to the location panel.
		// Ctrl+Shift+A reloads with no filter at all. The modifier text must match exactly, so
		// Shift plus another modifier does not count.
		m_BookingsMaintTable.addKeyListener( new KeyAdapter() {
			public void keyTyped( KeyEvent e )
			{
				if ( e.getKeyChar() == '\t' && KeyEvent.getKeyModifiersText( e.getModifiers() ).equals( "Shift" ) )
				{
					if ( m_CancelBookingButton.isFocusable() && m_CancelBookingButton.isEnabled() )
					{
						m_CancelBookingButton.grabFocus();
					}
					else if ( m_ViewBookingButton.isFocusable() && m_ViewBookingButton.isEnabled() )
					{
						m_ViewBookingButton.grabFocus();
					}
					else if ( m_PrintSlipsButton.isFocusable() && m_PrintSlipsButton.isEnabled() )
					{
						m_PrintSlipsButton.grabFocus();
					}
					else
					{
						m_DisplayButton.grabFocus();
					}
				}
				else if ( e.getKeyChar() == '\t' )
				{
					m_LocationPanel.requestPortlocaFocus();
				}

				if ( e.getKeyChar() == 'A' && KeyEvent.getKeyModifiersText( e.getModifiers() ).equals( "Ctrl+Shift" ) )
				{
					// Passing true makes PanelLoader use the where text "1 = 1" and an empty
					// location, which matches every booking.
					BookingsMaintPanel.this.loadPanel( true, false );	
				}
			}
		} );

		JPanel jpButtons = new JPanel(new GridBagLayout());
		jpButtons.add(m_PrintSlipsButton,
			new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		jpButtons.add(m_ViewBookingButton,
			new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		jpButtons.add(m_CancelBookingButton,
			new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		setLayout( new GridBagLayout() );

		// Row 0 shares its width 0.4 to 0.6 between location and date controls; Display and the
		// button row span both cells; the scroll pane in row 3 takes all spare height and width.
		add( m_LocationPanel, 		new GridBagConstraints( 0, 0, 1, 1, 0.4, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0,  0,   0,  0), 0, 0 ) );
		// The horizontal padding is wider under the web skin.
		add( m_TimeRange, 	new GridBagConstraints( 1, 0, 1, 1, 0.6, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,       new Insets(0, 0, 0, 0), AppContext.isWebSkin() ? 350 : 75, 0 ) );
		add( m_DisplayButton,	 	new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,       new Insets(9, 0, 5, 0), 0, 0 ) );
		add( jpButtons, 			new GridBagConstraints( 0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,       new Insets(5, 0, 5, 0), 0, 0 ) );
		add( m_ScrollPane, 			new GridBagConstraints( 0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0,   0,  0), 0, 0 ) );

		// Display is made three times its preferred width, and the minimum size is set too, so
		// GridBagLayout does not shrink it back.
		Dimension d = m_DisplayButton.getPreferredSize();
		d.setSize(new Dimension((int)d.getWidth() * 3, (int)d.getHeight()));
		m_DisplayButton.setPreferredSize(d);
		m_DisplayButton.setMinimumSize(d);
		
		m_PrintSlipsButton.addActionListener( this );
		m_CancelBookingButton.addActionListener(this);
		m_DisplayButton.addActionListener( this );
		m_ViewBookingButton.addActionListener(this);

		// Setup the headers.
		resourceutil                 util  = resourceutil.getInstance();
		// ToggleableHeaderRenderer reads this field each time it paints rather than when it is
		// built, so setting it after the renderer exists still shows the icon.
		m_iconToggleHeader  = new ImageIcon( SierraImage.getInstance().getImage(0, "toggle5.gif") );
		m_iconToggleHeader.setImage( util.scaleImage( m_iconToggleHeader.getImage(), 14, 14 ) );

		enableToolMenus(true);		
		
		// The first load passes false for the no-match dialog, so an empty result opens no message
		// box.
		loadPanel(false, false);
	}

	/**
	 * Enables actions from the current selection. The event argument is never read, so
	 * processiiievent calls this with null. With nothing displayed, every action is turned off.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int [] selectedRows = m_BookingsMaintTable.getSelectedRows();
		if(!m_TableModel.areBookingsDisplayed())
		{
			m_PrintSlipsButton.setEnabled(false);
			m_ViewBookingButton.setEnabled(false);
			m_CancelBookingButton.setEnabled(false);
			m_iiimenuitemCancelBooking.setEnabled(false);
			if ( m_ActionMgr != null )
			{
				m_ActionMgr.setEnabled( "ViewPatron", false );
				m_ActionMgr.setEnabled( "ViewItemRecord", false );
			}
			return;
		}
		// The first selected row with status 0, which cancelBooking counts as a current booking,
		// enables Print and Cancel, and View when it is the only selection. The method then
		// returns before the ViewPatron and ViewItemRecord actions are touched.
		for(int i=0;i<selectedRows.length;i++)
		{
			BookingRecord oBR = null;
			Object obj = m_TableModel.getDataAtRow(selectedRows[i]);
			
			if(obj!=null && obj instanceof BookingRecord)
			{
				oBR = (BookingRecord) obj;
				if(oBR.get_eStatus() == 0)
				{
					m_PrintSlipsButton.setEnabled(true);
					m_ViewBookingButton.setEnabled( selectedRows.length == 1);
					m_CancelBookingButton.setEnabled(true);
					m_iiimenuitemCancelBooking.setEnabled(true);
					return;
				}
			}
		}

		// Reached when no selected row is current. For example, three selected past bookings turn
		// Print on and View and Cancel off.
		m_PrintSlipsButton.setEnabled(selectedRows.length > 0);
		m_ViewBookingButton.setEnabled(selectedRows.length == 1);
		m_CancelBookingButton.setEnabled(false);
		m_iiimenuitemCancelBooking.setEnabled(false);
		if ( m_ActionMgr == null )
		{
			System.out.println( "AT BookingsMaintPanel, valueChanged, m_ActionMgr is NULL" );
			return;
		}
		m_ActionMgr.setEnabled( "ViewPatron", selectedRows.length == 1 );
		m_ActionMgr.setEnabled( "ViewItemRecord", selectedRows.length == 1 );
	}

	public void refresh()
	{
		invalidate();
		validate();
		repaint();
	}

    public void updateNow()
    {
       	m_TableModel.updateNow();
    }

	/**
	 * Lazy accessor for the static model; every caller gets the same instance until exit clears
	 * it.
	 */
	public static BookingsPagedTableModel getBookingsPagedTableModel()
	{
		if ( m_TableModel == null )
		{
			m_TableModel = new BookingsPagedTableModel();
		}

		return m_TableModel;
	}

	public boolean hasBookingsMaintenanceAuthorization()
	{
		return user.getCurrentUser().hasAuthorization( 392 );
	}


	/**
	 * Builds the Tools menu with Print and the View menu with patron and item entries;
	 * makeCommandAction creates the action for each name.
	 */
	public void createToolsActions( iiiactionmanager actionManager ) 
	{
		Vector order = new Vector();
		order.addElement("Print");
		actionManager.createMenu("&Tools", order);
			
		//Create all the viewer menu actions.
		makeCommandAction( actionManager, "Print" );

		// Create Browse bookings view actions
		order = new Vector();
		order.addElement("ViewPatron");
		order.addElement("ViewItemRecord");
		actionManager.createMenu(iiiactionmanager.VIEW_MENU, order);

		makeCommandAction(actionManager, "ViewPatron");
		makeCommandAction(actionManager, "ViewItemRecord");
	}

	/** Called when the panel is (re)activated */
	public void setupActions( iiiactionmanager actionMgr )
	{
		// Kept so that valueChanged, enableToolMenus and removeToolbarActions can reach the same
		// actions later.
		m_ActionMgr = actionMgr;

		Vector order = new Vector();
		order.addElement("Print");
		iiiframe fr = iiiframe.getIiipanelParent(this);
		fr.getToolbar().setOrder(order);
		createToolsActions( m_ActionMgr );
	}

	/** Called when the panel is to be disposed of. */
	public void removeActions( iiiactionmanager actionManager ) 
	{
		// The names must match the ids used in makeCommandAction, or the actions stay registered.
		actionManager.remove("ViewPatron");
		actionManager.remove("ViewItemRecord");
		actionManager.remove("Print");
	}

	/** Menu items go away if this panel is removed **/
	public void removeToolbarActions() 
	{
		if ( m_ActionMgr != null )
		{
			removeActions( m_ActionMgr );
			// Clearing the field makes a second call do nothing.
			m_ActionMgr = null;
		}
	}

	/** Setup the toggle column header renderer */
	private void setupToggleHeaderRenderer()
	{
		TableColumnModel tcm = m_BookingsMaintTable.getColumnModel();

		// Get a reference to the toggle column
		TableColumn toggleColumn = null;
		// Uses a view index, so after a swap it picks the column that now sits in the toggle slot.
		toggleColumn = tcm.getColumn( 3 );
		toggleColumn.setHeaderRenderer( new ToggleableHeaderRenderer() );
	}

	/** Setup default sort column header renderers */
	private void addSortedHeaderRenderers()
	{
		TableColumnModel tcm = m_BookingsMaintTable.getColumnModel();
		int iNumCols = tcm.getColumnCount();
	
		for ( int i = 0; i < iNumCols; ++i )
		{
			// The toggle pair gets its own header renderer instead of sort arrows.
			if ( i == 3 || i == 4 )
			{
				continue;
			}

			TableColumn tc = tcm.getColumn( i );
			tc.setHeaderRenderer( new SortedHeaderRenderer() );
		}
	}

	/** Show a warning message dialog.
		@param parent - Parent component of the dialog
		@param sMessage - Problem description
	*/
	protected void reportError( Component parent, String sMessage )
	{
		milmsgbox msgbox = new milmsgbox( "WARNING", milmsgbox.WARNING_DIALOG );
		msgbox.addMessage( sMessage );
		msgbox.showDialog( parent );
	}

	/**
	 * Three independent checks, so only the block whose name matches sAction builds an action, and
	 * an unknown name adds nothing. actionToAdd is reset between blocks so one action is never
	 * added to a second menu.
	 */
	private void makeCommandAction( iiiactionmanager manager, String sAction )
	{
		iiiaction actionToAdd = null;
	
		if (sAction.equals("Print")) 
		{
			// Print prints the whole displayed table through printTable, not booking slips.
			actionToAdd = new iiiaction(sAction, sAction, sAction, sAction, "print.png") {
				public void actionPerformed(ActionEvent e) {
					printTable();
				}
			};
		}
		if (actionToAdd != null)
		{
			manager.add("&Tools", actionToAdd, true);
		}

		actionToAdd = null;

		if (sAction.equals("ViewPatron")) 
		{
			actionToAdd = new iiiaction("ViewPatron", "&Patron", "View", "View Patron Record") {
				public void actionPerformed(ActionEvent e) {
					viewPatron();
				}
			};
		}
		if (actionToAdd != null)
		{
			manager.add(iiiactionmanager.VIEW_MENU, actionToAdd, false);
		}
		actionToAdd = null;

		if (sAction.equals("ViewItemRecord")) 
		{
			actionToAdd = new iiiaction("ViewItemRecord", "&Item", "View", "View Item Record") {
				public void actionPerformed(ActionEvent e) {
					viewItem();
				}
			};
		}
		if (actionToAdd != null)
		{
			manager.add(iiiactionmanager.VIEW_MENU, actionToAdd, false);
		}
	}

	/**
	 * Action manager entries change only once setupActions has stored a manager; the four buttons
	 * always change.
	 */
	private void enableToolMenus( boolean bEnable )
	{
		if ( m_ActionMgr != null )
		{
			m_ActionMgr.setEnabled( "Print", bEnable );
			m_ActionMgr.setEnabled( "ViewPatron", bEnable );
			m_ActionMgr.setEnabled( "ViewItemRecord", bEnable );
		}
		
		m_DisplayButton.setEnabled(bEnable);
		m_PrintSlipsButton.setEnabled(bEnable);
		m_ViewBookingButton.setEnabled(bEnable);
		m_CancelBookingButton.setEnabled(bEnable);
	}

	// Shows message in Results Tray
	private void setLoadingResultsMessage()
	{
		statusbar.getStatusBar( this ).setResultsTray( m_String.getString( "Loading bookings..." ) );
    }

	public void clearLoadingResultsMessage()
	{
		statusbar.getStatusBar( this ).setResultsTray( null );
	}

	public void cleanUp ()
	{
		m_TableModel.cleanUp();
	}

	private void setMySQLConnectFailureMessage()
	{
		statusbar.getStatusBar( this ).setResultsTray( m_String.getString( "Cannot connect to database server" ) );
		iiilog.sysprint( this, "Java Client cannot connect to MySQL for the bookings database" );
	}

	/**
	 * Called by the table model. LOADING runs on the caller's thread. CLEAR and MYSQL_IS_DOWN
	 * defer their UI work to the event thread. Any other id is ignored.
	 */
	public void processiiievent( iiievent e )
	{
		switch ( e.getId() )
		{
			case LOADING_MESSAGE_TRAY:
				setLoadingResultsMessage();
				break;
			case CLEAR_MESSAGE_TRAY:
				clearLoadingResultsMessage();

				// Runs after the events already queued, so the rows are in place before row 0 is
				// selected and the button states are recalculated.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if(m_BookingsMaintTable.getRowCount() > 0)	// non-zero length
						{
							m_BookingsMaintTable.setRowSelectionInterval(0,0);
						}
						valueChanged(null);
					}
				});

				break;
			case MYSQL_IS_DOWN:
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setMySQLConnectFailureMessage();
					}
				});
				break;
		}
	}
    
	/**
	 * Dispatches by the identity of the source button; the popup listener reaches the same methods
	 * by menu id.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if ( source == m_PrintSlipsButton)
		{
			printSlips();
		}
		else if ( source == m_DisplayButton)
		{
			displayBookings();
		}
		else if ( source == m_ViewBookingButton)
		{
			viewBooking();
		}
		else if ( source == m_CancelBookingButton)
		{
			cancelBooking();
		}	
	}

	 /** Notify all listeners of an action event.
	   */
	protected void fireActionEvent( String sAction )
	{
		// The listener list holds class and listener pairs, so the loop steps by two from the end
		// and notifies in reverse order of registration.
		ActionEvent newAction = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, sAction );
		Object[] listeners = listenerList.getListenerList();
		for ( int i = listeners.length-2; i >= 0; i-=2 )
		{
			if ( listeners[i]==ActionListener.class )
			{
				((ActionListener)listeners[i+1]).actionPerformed( newAction );
			}
		}
	}

	// An {@link EventListenerList} listener list.
	public void addActionListener( ActionListener l )
	{
		listenerList.add( ActionListener.class, l );
	}

	public void removeActionListener( ActionListener l )
	{
		listenerList.remove( ActionListener.class, l );
	}

	/**
	 * The table's own requestFocus selects row 0 when rows exist and nothing is selected.
	 */
	public void requestFocus()
	{
		super.requestFocus();
		m_BookingsMaintTable.requestFocus();
	}

	/**
	 * Restores the default today-and-tomorrow range before reloading, so the reload ignores any
	 * dates the user typed.
	 */
	public void initPanel()
	{
		m_TimeRange.resetDateTimeFields(); 
		loadPanel(false, false);
	}
	
	/**
	 * Shows the loading text, empties the model, starts the worker, then shows the progress dialog
	 * that the worker's _done closes.
	 */
	private void loadPanel(boolean bAll, boolean bShowNoMatchDialog)
	{
		setLoadingResultsMessage();
		if (m_TableModel != null)
		{
			m_TableModel.clear();
		}

		DancingBearDialog progressDlg = new DancingBearDialog(
		    AppContext.getAppContext().getMainPanel(),
		    new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif")),
		    new String[]{"Loading bookings..."},
		    "Loading", false);

		final PanelLoader panelLoader = new PanelLoader(bAll, bShowNoMatchDialog, progressDlg);
		
		// A SwingWorker is a Runnable, so submitting it to the app executor runs doInBackground
		// and then done just as execute() does on SwingWorker's own pool.
		if (AppContext.isWebSkin()) {
		  AppContext.getExecutor().submit(panelLoader);
		} else {
		  panelLoader.execute();
		}
		
        logger.info("Waiting for current bookings table to be built");
		progressDlg.showDialog();
		logger.info("Done building current bookings table");
	}

	/**
	 * Every filter value is read in the constructor, which runs on the thread calling loadPanel,
	 * so the background thread never touches Swing components.
	 */
	private class PanelLoader extends SwingWorker<Boolean, Object>
	{
	  private final String where;
	  private final String location;
	  private final String startDate;
	  private final String endDate;
	  private final int locationMode;
	  private final int timeMode;
	  private final boolean showNoMatch;
	  private final DancingBearDialog progressDlg;
	  private final String logPrefix;
	  
	  private PanelLoader(boolean all, boolean showNoMatch, DancingBearDialog progressDlg)
	  {
	    // The hash code in the prefix tells the log lines of overlapping loads apart.
	    this.logPrefix = "PanelLoader "+ hashCode() +"> ";
	    this.where = all ? "1 = 1" : getWhere();
	    this.location = all ? "" : getItemLocation();
	    this.startDate = m_TimeRange.getStartDate();
	    this.endDate = m_TimeRange.getEndDate();
	    this.locationMode = m_LocationPanel.getSelection();
	    this.timeMode = m_TimeRange.getTimeButton();
	    this.showNoMatch = showNoMatch;
	    this.progressDlg = progressDlg;
	  }

	  /**
	   * The model's Boolean result decides in _done whether the no-match message appears; false
	   * and null are both treated as nothing found.
	   */
	  public Boolean doInBackground() throws Exception
	  {
	    logger.info(logPrefix + "running in background");
	    return m_TableModel.refreshModelFromSQLOutsideUI(
	        BookingsMaintPanel.this,
	        where,
          location,
          startDate,
	        endDate,
	        locationMode,
	        timeMode);
	  }

	  public void done()
	  {
	    // done() can be called off the event thread, so the work is routed to the event queue.
	    AppContext.routeToEventQueue(new Runnable(){public void run(){_done();}});
	  }

      protected void _done()
      {
        try
        {
          logger.info(logPrefix + "closing progress dialog");
          // The progress dialog is closed first, so any error or no-match box below is not hidden
          // behind it.
          progressDlg.closeDialog();

          Boolean success = null;

          if (!isCancelled())
          {
            try
            {
              // get() rethrows a failure from doInBackground wrapped in ExecutionException; the
              // presenter is given the underlying cause when there is one.
              success = get();
            }
            catch (ExecutionException e)
            {
              logger.error(logPrefix + "Execution Exception: "+e.getMessage());
              Throwable t = e.getCause() != null ? e.getCause() : e;
              new ExceptionPresenter("Load failed.", t).show(BookingsMaintPanel.this);
            }
            catch (InterruptedException e)
            {
              // interrupted; treated as no result
            }
          }

          // Only loads started by Display ask for this message. It also appears after a failed
          // load, because success stays null. For example, an empty End Date search shows the
          // end-date text.
          if (showNoMatch && (success == null || !success.booleanValue()))
          {
              milmsgbox mb = new milmsgbox(m_String.getString("Message"), milmsgbox.WARNING_DIALOG);

              switch (timeMode)
              {
                case TIME_RANGE_START:
                  mb.addMessage(m_String.getString("There are no bookings at the selected locations that start within this time range."));
                  break;
                case TIME_RANGE_END:
                  mb.addMessage(m_String.getString("There are no bookings at the selected locations that end within this time range."));
                  break;
                case TIME_RANGE_START_OR_END:
                  mb.addMessage(m_String.getString("There are no bookings at the selected locations that start or end within this time range."));
                  break;
              }

              mb.showDialog(BookingsMaintPanel.this);
          }

          if (AppContext.isWebSkin())
          {
            System.out.println("AT BookingMaintPanel, PaneLoader, done End");
          }

          logger.info(logPrefix + "completed successfully");
        }
        catch (Throwable t)
        {
          logger.error(logPrefix + "Unexpected failure: "+t.getMessage());
        }
      }
	}

	/**
	 * Builds "location clause and date clause". Selection 1 adds no location test. Selection 2
	 * matches one location, lowercased and trimmed, with backslashes and quotes doubled, so O'Hara
	 * becomes 'o''hara'. Selection 3 uses the portloca fragment when it is not empty. With
	 * selection 2, location "Main" and Start Date, the result is sItemLocation = 'main' and
	 * dateBookingFrom >= 'start' and dateBookingFrom <= 'end'.
	 */
	public String getWhere() 
	{
		String sLocation = getItemLocation();
		String sProto = m_LocationPanel.getProtoString();		
		String sWhere;	

		switch(m_LocationPanel.getSelection())
		{
			case 1:			
				sWhere = "";
				break;
			case 2:
				sWhere = "sItemLocation = '" + sLocation.toLowerCase().trim().replace("\\", "\\\\").replace("'", "''") + "' and ";
				break;
			case 3:
				sWhere = m_sWhereLocsInPortloca.length() > 0 ? m_sWhereLocsInPortloca + " and " : "";	
				break;

			default: 				// nothing for default
				sWhere = "";
		}

		switch(m_TimeRange.getTimeButton())
		{
			case TIME_RANGE_START:
				sWhere += "dateBookingFrom >= '" + m_TimeRange.getStartDate() + "' and dateBookingFrom <= '" + m_TimeRange.getEndDate() + "'";	
				break;

			case TIME_RANGE_END:
				sWhere += "dateBookingTo >= '" + m_TimeRange.getStartDate() + "' and dateBookingTo <= '" + m_TimeRange.getEndDate() + "'";	
				break;

			// Either end inside the range counts, so a booking that starts before the range and
			// ends within it is included.
			case TIME_RANGE_START_OR_END:
				sWhere += "( ( dateBookingFrom >= '" + m_TimeRange.getStartDate() + "' and dateBookingFrom <= '" + m_TimeRange.getEndDate() + "' ) or (" +
						  " dateBookingTo >= '" + m_TimeRange.getStartDate() + "' and dateBookingTo <= '" + m_TimeRange.getEndDate() + "' ) )";	
				break;

			default: 				//nothing for default
		}

		return sWhere;
	}

	/**
	 * A null protocol or "alllocs" gives an empty string, "current" gives the lowercased portloca
	 * name, and any other value is lowercased and returned.
	 */
	public String getItemLocation()
	{
		String sProto	= m_LocationPanel.getProtoString();

		if ( sProto == null || sProto.equals( "alllocs" ) )
		{
			return "";
		}
		
		if ( sProto.equals( "current" ) )
		{
			return m_sCurrentPortlocaName.toLowerCase();
		}
		
		return sProto.toLowerCase(); 	
	}

	/**
	 * Detaches listeners and actions, cleans up the model, then drops references, including the
	 * static model, so the next panel starts with a new one. cleanUp must come before the model
	 * field is cleared.
	 */
	public boolean exit()
	{
		removeActionListener( this );
		removeToolbarActions();

		m_TableModel.cleanUp();
		
	    m_DisplayButton.removeActionListener( this );
	    m_ViewBookingButton.removeActionListener(this);
	    m_PrintSlipsButton.removeActionListener( this );
	    m_CancelBookingButton.removeActionListener(this);

		m_ScrollPane           = null;
		m_BookingsMaintTable   = null;
		m_TableModel           = null;
		m_DisplayButton        = null;
		m_ViewBookingButton    = null;
		m_CancelBookingButton  = null;
		m_PrintSlipsButton     = null;

		computil.doRemoveAllListeners ( this );
		computil.doRemoveAllComponents( this );

		return super.exit();
	}

	/**
	 * enable the toolbar items as well as the toolbar buttons
	 * @param b boolean
	 */
	public void setEnabled(boolean b)
	{
		// The buttons are set here and again inside enableToolMenus, which also sets the action
		// manager entries.
		super.setEnabled ( b );

		m_DisplayButton.setEnabled(b);
		m_PrintSlipsButton.setEnabled(b);
		m_ViewBookingButton.setEnabled(b);
		m_CancelBookingButton.setEnabled ( b );
		m_BookingsMaintTable.setEnabled( b );

		enableToolMenus( b );
	}

	/** Implements ErrorHandler interface.
		@param err - error message
	 */
	public void publish (String err)
	{
		milmsgbox msgbox = new milmsgbox("Warning");
		msgbox.addMessage (err);
		msgbox.showDialog (this);
	}

	/**
	 * Inserts 1000 bookings rows with fixed dates, names and status 0, and makes patron number,
	 * item number, barcode and call number unique by adding i. For i = 5 that gives patron
	 * 123456794, item 33334449, barcode b123456794 and call number 155.5K95.
	 */
	public void insertFakeData()
	{
		MySQLConnect oMSC   = new MySQLConnect( "bookings" );
		oMSC.openDatabase();
		Connection conMySQL = oMSC.getConnection();

		for ( int i = 0; i < 1000; i++ )
		{
		String sSQL = "insert into bookings ( iPatronRecNum, iItemRecNum, " +
			"dateBookingMade, dateBookingFrom, dateBookingTo, " +
			"datePreppedFrom, datePreppedTo, sEventName, sTitle, " +
			"sPatronName, eStatus, sDeliveryLoc, sBarcode, sCallNumber ) " +
			"values ( " +
			( 123456789 + i ) + ", " +
			( 33334444 + i ) + ", " +
			"'2003-05-21 09:01:02', "+
			"'2003-06-17 10:02:00', " +
			"'2003-07-25 10:15:00', " +
			"'2003-06-17 07:02:00', " +
			"'2003-07-25 16:15:00', " +
			"'Pat''s Big Event'," +
			"'Kodak Projector', " +
			"'Doe, Jane', " +
			"0, " +
			"'Big room', " +
			"'b" + ( 123456789 + i ) + "', " +
			"'155." + i + "K95')";
			 Statement stmt  = null;
		try
		{
			stmt = conMySQL.createStatement();
			stmt.executeUpdate( sSQL );	
		}
		catch( SQLException E )
		{														  
			  // A failed insert is logged, and the loop goes on with the next row.
			  oMSC.logSQLException( "BookingsMaintPanel, insertFakeData(): " + sSQL, E );
		}
									 
		finally
		{
			// A new statement is made for each row and closed in finally whether or not the insert
			// succeeded.
			if ( stmt != null )
			{
					try
					{
						stmt.close();
					}
					catch ( SQLException e )
					{
						e.printStackTrace();
					}	
			}						  
		}
		}
	}
 
	/**
	 * The popup opens on both the table and the panel around it; its listener maps each menu id to
	 * the same methods the buttons use.
	 */
	private void addRightClickMenu()
	{
		
		m_iiipopupmenu = new iiipopupmenu();
        m_iiipopupmenu.addPopupComponent(m_BookingsMaintTable);
        m_iiipopupmenu.addPopupComponent(this);

        m_iiimenuitemViewBooking = new iiimenuitem(m_String.getString("View Booking"), MENU_VIEW_BOOKING);
        m_iiimenuitemPrintSlip = new iiimenuitem(m_String.getString("Print Slip"), MENU_PRINT_SLIP);
        m_iiimenuitemViewItem = new iiimenuitem(m_String.getString("View Item"), MENU_VIEW_ITEM);
        m_iiimenuitemViewPatron = new iiimenuitem(m_String.getString("View Patron"), MENU_VIEW_PATRON);
        m_iiimenuitemCancelBooking = new iiimenuitem(m_String.getString("Cancel Booking"), MENU_CANCEL_BOOKING);
		
        m_iiipopupmenu.addMenuItem(m_iiimenuitemViewBooking);
        m_iiipopupmenu.addMenuItem(m_iiimenuitemPrintSlip);
        m_iiipopupmenu.addMenuItem(m_iiimenuitemViewItem);
        m_iiipopupmenu.addMenuItem(m_iiimenuitemViewPatron);
        m_iiipopupmenu.addMenuItem(m_iiimenuitemCancelBooking);

        m_iiipopupmenu.addPopupListener(new popuplistener()
		{
            public void popupAction(popupevent e)
            {
				switch (e.getID())
				{
                    case MENU_VIEW_BOOKING:
					    viewBooking();
						break;
                    case MENU_PRINT_SLIP:
                        printSlips();
		                break;	
                    case MENU_VIEW_ITEM:
						viewItem();
						break;
                    case MENU_VIEW_PATRON:
						viewPatron();
		                break;	
                    case MENU_CANCEL_BOOKING:
                    cancelBooking();
                    break;

                }
            }
        });
	}	

	private void removeRightClickMenu()
	{
		// "flatten" the popup menu so all contained components can be GCed
		m_iiipopupmenu.prepareForGc();
		m_iiipopupmenu=null;
	}

	/**
	 * Returns false when the table is empty or nothing is selected. Otherwise it collects the
	 * record of each selected row, in selection order, and hands them to BookingManager for the
	 * standard printer.
	 */
	private boolean printSlips()
	{
		if ( m_BookingsMaintTable.getRowCount() < 1 )
			return false;

		int[] selectedRows = m_BookingsMaintTable.getSelectedRows();
		if ( selectedRows == null || selectedRows.length == 0 )
		{
			return false;
		}
		
		BookingRecord[] list = new BookingRecord[selectedRows.length];
		for( int i = 0; i< selectedRows.length; i++)
		{ 
			list[i] = (BookingRecord)m_TableModel.getDataAtRow(selectedRows[i]);
		}
		
		BookingManager.printSlips( list, milprinter.getStandardPrinter() );

		return true;

	}

	/**
	 * Builds the print rows: a title from the location selection, a line describing the date
	 * range, a blank spacer, the column headers, then one row per table row. With 10 rows the
	 * array holds 14 entries, and entries 4 to 13 map to table rows 0 to 9.
	 */
	public void printTable()
	{
		final int EXTRA_LINES = 4;
		Vector[] vTable = new Vector[m_BookingsMaintTable.getRowCount() + EXTRA_LINES];

		int i = 0;

		Calendar today = datefield.getDateFromServer();
		vTable[i] = new Vector();
		// The switch has no default, so a selection outside 1 to 3 leaves the title row empty.
		switch( m_LocationPanel.getSelection() )
		{
			case 1:
				vTable[i].add( m_String.format( "Bookings Report for all locations, printed %0", datefield.format( today, true ) ) );
				break;
			
			case 2:
				vTable[i].add( m_String.format( "Bookings Report for location %0, printed %1", m_LocationPanel.getProtoString(), datefield.format( today, true ) ) );
				break;

			case 3:
				vTable[i].add( m_String.format( "Bookings Report for location %0, printed %1", m_sCurrentPortlocaName, datefield.format( today, true ) ) );
				break;
		}

		// Parsing the SQL timestamp text back into Calendars lets datefield format the range like
		// the printed date.
		Date dateStart = m_SQLDateTime.parse( m_TimeRange.getStartDate(), new ParsePosition(0) );
		Calendar calStart = Calendar.getInstance();
		calStart.setTime( dateStart );
		Date dateEnd = m_SQLDateTime.parse( m_TimeRange.getEndDate(), new ParsePosition(0) );
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime( dateEnd );

		++i;
		vTable[i] = new Vector();
		String sDateLimit = "";
		switch( m_TimeRange.getTimeButton() )
		{
			case BookingsMaintPanel.TIME_RANGE_START:
				vTable[i].add( m_String.format( "For bookings with start dates between %0 and %1", datefield.format( calStart, true ), datefield.format( calEnd, true  ) ) );
				break;
			
			case BookingsMaintPanel.TIME_RANGE_END:
				vTable[i].add( m_String.format( "For bookings with end dates between %0 and %1", datefield.format( calStart, true  ), datefield.format( calEnd, true  ) ) );
				break;

			case BookingsMaintPanel.TIME_RANGE_START_OR_END:
				vTable[i].add( m_String.format( "For bookings with start or end dates between %0 and %1", datefield.format( calStart, true  ), datefield.format( calEnd, true  ) ) );
				break;
		}

		++i;
		vTable[i] = new Vector();
		vTable[i].add( " " );

		++i;
		vTable[i] = new Vector();
		vTable[i].add( BookingsPagedTableModel.INDEX_COL );
		vTable[i].add( BookingsPagedTableModel.START_COL );
		vTable[i].add( BookingsPagedTableModel.TITLE_COL );
		// Uses the header of whichever toggle column is on screen, so the printed heading matches
		// the display.
		vTable[i].add( (String)m_tableColumnToggle1.getHeaderValue() );
		vTable[i].add( BookingsPagedTableModel.PATRON_COL );
		vTable[i].add( BookingsPagedTableModel.EVENT_COL );
		vTable[i].add( BookingsPagedTableModel.PICKUP_COL );
		vTable[i].add( BookingsPagedTableModel.STATUS_COL );

		++i;
		for ( ; i < m_BookingsMaintTable.getRowCount() + EXTRA_LINES; ++i )
		{
			vTable[i] = createTableRow( i - EXTRA_LINES );
		}

		// The anonymous printable adds the prepared rows to the print data in order.
		milprintable mp = new milprintable() 
		{
			public void addPrintData( List prtData ) 
			{
				for ( int i = 0; i < vTable.length; ++i )
				{
					prtData.add( vTable[i] );
				}
			}
		};

		milprinter.getStandardPrinter().print( new PrintDoc( mp ), false );

	}

	/**
	 * Produces eight cells in the same order as the printed headers. Model field 1 is replaced by
	 * the model's date string. Field 4 is used instead of 3 when the model reports column 3
	 * hidden, and fields 5 to 8 follow.
	 */
	private Vector createTableRow( int iRow )
	{
		Vector vRow = new Vector();
		BookingRecord oBR = (BookingRecord)m_TableModel.getDataAtRow( iRow );
		vRow.add( m_TableModel.getFieldDataFromObject( oBR, 0 ) );
		vRow.add( m_TableModel.getDateString( oBR, false ) );
		vRow.add( m_TableModel.getFieldDataFromObject( oBR, 2 ) );
		vRow.add( m_TableModel.getFieldDataFromObject( oBR, m_TableModel.isColumnHidden( 3 ) ? 4 : 3 ) );
		vRow.add( m_TableModel.getFieldDataFromObject( oBR, 5 ) );
		vRow.add( m_TableModel.getFieldDataFromObject( oBR, 6 ) );
		vRow.add( m_TableModel.getFieldDataFromObject( oBR, 7 ) );
		vRow.add( m_TableModel.getFieldDataFromObject( oBR, 8 ) );
		return vRow;
	}

	/**
	 * Needs exactly one selected row. A current booking, status 0, opens in view-booking mode with
	 * the flag that follows set to true; any other status opens view-only.
	 */
	private boolean viewBooking()
	{
		int[] selectedRows = m_BookingsMaintTable.getSelectedRows();
		if ( selectedRows == null || selectedRows.length != 1)
		{
			return false;
		}

		BookingRecord oBR = (BookingRecord)m_TableModel.getDataAtRow(selectedRows[0]);
		if ( oBR == null )
		{
			return false;
		}
		RecordID itemRecordID = new RecordID( RecordType.ITEM, oBR.get_iItemRecNum() );

		BookingManager.viewBooking(this, itemRecordID, oBR, oBR.get_eStatus() == 0 ? BookingParametersPanel.MODE_VIEW_BOOKING : BookingParametersPanel.MODE_VIEW_ONLY_BOOKING, oBR.get_eStatus() == 0, true, true);
		return true;
	}

	/**
	 * Counts the current, status 0, rows in the selection and words the confirmation from that
	 * count. For example, 5 selected with 3 current asks to cancel 3 current bookings out of 5
	 * selected. Only YES goes on.
	 */
	private void cancelBooking()
	{
		int[] selectedRows = m_BookingsMaintTable.getSelectedRows();
		if ( selectedRows == null || selectedRows.length == 0 )
		{
			return;
		}

		int iCurSelRowCnt = 0;
		int iTotalSelRowCnt = m_BookingsMaintTable.getSelectedRowCount();

		for( int i = 0; i < selectedRows.length; i++ )
		{
			BookingRecord oBR = (BookingRecord)m_TableModel.getDataAtRow( selectedRows[i] );
			// count the selected current bookings
			if ( oBR.get_eStatus() == 0 )
			{
				iCurSelRowCnt++;
			}
		}

		milmsgbox msgbox = new milmsgbox( m_String.getString( "Confirmation" ), milmsgbox.YESORNO_DIALOG );
		if ( iTotalSelRowCnt == 1 && iCurSelRowCnt == 1 )
		{
			msgbox.addMessage( m_String.getString("Are you sure you want to cancel 1 current booking?" ) );
		}
		else if ( iTotalSelRowCnt == iCurSelRowCnt )
		{
			msgbox.addMessage( m_String.format( "Are you sure you want to cancel %0 current bookings?", String.valueOf( iTotalSelRowCnt ) ) );
		}
		else
		{
			msgbox.addMessage( m_String.format( "Are you sure you want to cancel %0 current bookings (out of %1 selected bookings)?", String.valueOf( iCurSelRowCnt ), String.valueOf( iTotalSelRowCnt ) ) );
		}
		// Focus starts on button 0 of the yes/no box.
		msgbox.setInitFocusButton( 0 );
		Integer result = (Integer)msgbox.showDialog( this );
		if ( !result.equals( milmsgbox.YES_INT ) )
		{
			return;
		}

		// The two arrays are parallel and sized by the current count; j only advances for current
		// rows, so every slot is filled and non-current rows are skipped.
		RecordID [] recordList = new RecordID[iCurSelRowCnt];
		Long [] bookfromList = new Long[iCurSelRowCnt];

		int j = 0;
		for( int i = 0; i < selectedRows.length; i++ )
		{
			BookingRecord oBR = (BookingRecord)m_TableModel.getDataAtRow( selectedRows[i] );
			// cancel bookings when booking status is current
			if ( oBR.get_eStatus() == 0 )
			{
				recordList[j] = new RecordID( RecordType.ITEM, oBR.get_iItemRecNum() );
				// The start value is passed as a Long parsed from the timestamp's toString, so
				// that text must be a plain integer.
				bookfromList[j++] = new Long( oBR.get_mdtBookingFrom().toString() );
			}
		}
		// Reloads with the same filter only when BookingManager reports success.
		if( BookingManager.cancelBookings( this, recordList, bookfromList, true ) )
		{
			// refresh bookings record table
			loadPanel( false, false );
		}
	}

	/**
	 * Opens the patron of the first selected row read-only, with editing, summary, browse and the
	 * media and resource views turned off, and closes the record once showDialog returns.
	 */
	private void viewPatron()
	{
		int[] selectedRows = m_BookingsMaintTable.getSelectedRows();
		if ( selectedRows == null || selectedRows.length == 0 )
		{
			return;
		}

		BookingRecord oBR = (BookingRecord)m_TableModel.getDataAtRow(selectedRows[0]);
		RecordID patronRecordID = new RecordID( RecordType.PATRON, oBR.get_iPatronRecNum() );
		WorkRec wrec = (WorkRec)RecordManager.Utils.openRecord(this, patronRecordID, RecordOp.READ);
		ShowRecord showRec = new ShowRecord();
		showRec.getILSModel().enableAllowEdit(false);
		showRec.getILSModel().enableAllowSummary(false);
		showRec.getILSModel().enableAllowBrowse(false);
		showRec.getILSModel().getPolicy().setViewAllowed(RecordType.ALL, ILSModel.MEDIA_VIEW, false);
		showRec.getILSModel().getPolicy().setViewAllowed(RecordType.ALL, ILSModel.RESOURCE_VIEW, false);
		showRec.showDialog(this, wrec);
		wrec.close();
	}

	/**
	 * Opens the item of the first selected row in a view-only record dialog with holds and
	 * bookings also view-only, starting on the summary tab.
	 */
	private void viewItem()
	{
		int[] selectedRows = m_BookingsMaintTable.getSelectedRows();
		if ( selectedRows == null || selectedRows.length == 0 )
		{
			return;
		}

		m_iiipopupmenu.getPointInvokedAt();
		
		BookingRecord oBR  = (BookingRecord)m_TableModel.getDataAtRow(selectedRows[0]);
		RecordID recId = new RecordID(RecordType.ITEM, oBR.get_iItemRecNum());
		ShowRecord showRecord = new ShowRecord();
		showRecord.setSelectMode(false);
		showRecord.setAllowBrowse(false);
		showRecord.setViewOnly(true, true);
		showRecord.setViewOnlyHolds(true);
		showRecord.setViewOnlyBookings(true);
		showRecord.setSummaryHideButtons(true);
		showRecord.setPrimaryLinkType(RecordType.HOLD);
		showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
		showRecord.getILSModel().enableAllowEdit(false);
		showRecord.getILSModel().enableAutoFire(true);

		WorkRec rec = (WorkRec) RecordManager.Utils.openRecord(this, recId, RecordOp.READ);
		// A failed load shows its message and closes the record without opening the dialog.
		RecordStatus status = rec.load();
		if (status.isError()) {
			milmsgbox errorDlg = new milmsgbox("Error");
			errorDlg.addMessage(status.getMessage());
			errorDlg.showDialog(this);
			rec.close();
			return;
		}

		showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.RECORD_SUMMARY);
		showRecord.showDialog(this, rec, m_String.getString("View Item"));
		rec.close();
	}

	/**
	 * Compares the two timestamp strings as text. This orders them by time only for a fixed-width,
	 * year-first layout. Equal values are rejected too.
	 */
	private boolean displayBookings()
	{
		// start date is before end date
		if (m_TimeRange.getStartDate().compareTo(m_TimeRange.getEndDate()) >= 0)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage (m_String.getString("The first date of the range must come before the second date."));
			mb.showDialog(this);
			return false;
		}

		// Clearing the selection first lets the CLEAR event select row 0 of the new result.
		m_BookingsMaintTable.clearSelection();
		loadPanel(false, true);

		return true;
	}

	/**
	 * Reads the server's portloca file. Each entry is a "|"-separated line: an ignored field, a
	 * port name, a flag, then locations. For the first entry whose port name equals the current
	 * one, flag "i" builds an exclusion list joined with AND, and any other flag builds an
	 * inclusion list joined with OR. Locations a and b give "(sItemLocation = 'a' OR sItemLocation
	 * = 'b') ". No matching entry gives "".
	 */
	private String getLocationsForPortloca()
	{
		String sWhereLoc = "(";
		// Read portloca from the server
		List list;
		// A missing file or a list no longer than FILE_LIST gives no fragment; the entries are
		// read from index 1.
		if ( ( list = milfileprotocol.getFileFromServer( "portloca" ) ) == null || list.size() <= milfileprotocol.FILE_LIST )
		{
			return "";
		}
		Vector vData = (Vector)list.get(1);

		Enumeration          enumPortloca = vData.elements();

		while ( enumPortloca.hasMoreElements() )
		{
			String         sPortloca = (String)enumPortloca.nextElement();
			StringTokenizer stPortloca = new StringTokenizer( sPortloca, "|" );
			
			// countTokens is taken before any token is used, so the loops below start at 3, just
			// after the three leading fields, and read every remaining location.
			int iToks = stPortloca.countTokens();
			if ( iToks < 4 ) // three leading fields plus at least one location
				continue;
			stPortloca.nextToken(); // skip first field
			String sPort = stPortloca.nextToken();
			if ( !sPort.equals( m_sCurrentPortlocaName ) )
				continue;

			if ( !stPortloca.nextToken().equals("i") )
			{
				for( int i = 3; i < iToks; i++ )
				{
					sWhereLoc +=  "sItemLocation = '" + stPortloca.nextToken().trim() + "'";
					if( i+1 < iToks )
					{
						sWhereLoc += " OR ";	
					}
				}
				sWhereLoc += ") ";
			}
			else
			{
				for( int i = 3; i < iToks; i++ )
				{
					sWhereLoc +=  "sItemLocation != '" + stPortloca.nextToken().trim() + "'";
					if( i+1 < iToks )
					{
						sWhereLoc += " AND ";
					}
				}
				sWhereLoc += ") ";
			}

			// Later entries for the same port are ignored.
			break;	// stop at the first matching entry

		}

		return sWhereLoc.equals( "(" ) ? "" : sWhereLoc;
	}

	/**
	* Bookings table; the first column uses a number renderer.
	*/
	class BookingsMaintTable extends BasicTable
	{
		/**
		 * Column 0 gets the number renderer and every other view column the string renderer.
		 */
		TableCellRenderer stringCellRenderer = new StringTableCellRenderer();
		TableCellRenderer numberCellRenderer = new NumberRenderer();

		BookingsMaintTable( BasicCachedTableModel dm )
		{
			super( dm );
			setUI(new BasicTableUI());

			// Overridden by pack, which switches the table to multiple-interval selection.
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		public TableCellRenderer getCellRenderer( int row, int column )
		{
			switch ( column )
			{
				case 0 :
					return numberCellRenderer;

				default :
					return stringCellRenderer;
			}
		}
		
		public void requestFocus()
		{
			// Giving focus to an empty-selection table selects row 0, so keyboard users start on a
			// row.
			if ( getRowCount() > 0 && getSelectedRow() < 0 )
			{
				addRowSelectionInterval( 0, 0 );
			}
			super.requestFocus();
		}
	}

	/**
	 * Inner class to show the toggleable column header with the toggle icon.
	 */
	private class ToggleableHeaderRenderer extends SierraDefaultTableCellRenderer
	{
		/**
		 * Constructs a <code>ToggleableHeaderRenderer</code>.
		 */
		public ToggleableHeaderRenderer()
		{
			setHorizontalAlignment( CENTER );
			setVerticalTextPosition( CENTER );
			// The text sits left of the icon.
			setHorizontalTextPosition( LEFT );
			computil.installHeaderCellBorder(this);
		}
		
		/**
		 * Configures the renderer with the header's colors and font and the
		 * toggle icon.
		 */
		public Component getTableCellRendererComponent(
			JTable table, 
			Object value, 
			boolean isSelected,
			boolean hasFocus, 
			int row, 
			int column )
		{
			if ( table != null )
			{
				JTableHeader header = table.getTableHeader();
				if ( header != null )
				{
					setForeground( header.getForeground() );
					setBackground( header.getBackground() );
					setFont( header.getFont() );
					// The toggle icon and header colours are applied only when the table has a
					// header.
					setIcon( m_iconToggleHeader );
				}
			}

			setValue( value );
			return this;
		}
	}

	/**
	 * Inner class for show a sorted column header.
	 */
	private class SortedHeaderRenderer extends SierraDefaultTableCellRenderer
	{
		private SortedHeaderRenderer()
		{
			setHorizontalAlignment(CENTER);
			setVerticalTextPosition(CENTER);
			setHorizontalTextPosition(LEFT);
			computil.installHeaderCellBorder(this);
		}

		public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
		{
			// Read on every paint, so the arrow follows the model's current sort without extra
			// listeners.
			int		nSortedColumn = m_TableModel.getSortedColumn();
			boolean	bAscending	  = m_TableModel.isSortAscending();

			if (table != null)
			{
				JTableHeader header = table.getTableHeader();
				if (header != null)
				{
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
					// account for the hidden column in the model
					if ( column > 3 )
					{
						++column;
					}
					// If column is the current sorted column
					if (bAscending && column == nSortedColumn)
					{
						setIcon(BasicTableModel.ascendIcon);
					}
					else if (column == nSortedColumn)
					{
						setIcon(BasicTableModel.descendIcon);
					}
					else
					{
						setIcon(null);
					}
				}
			}

			setValue(value);
			return this;
		}
	}

	/********************************************************************************
	*	this inner class is used to present the time range selection
	*********************************************************************************/
	private class TimeRange extends iiipanel
	{
		private JLabel 			m_jLabelBetween            = computil.getJLabel("Between");        
		private JLabel 			m_jLabelAnd                = computil.getJLabel("and");        
		private JButton			m_jButonReset              = computil.getJButton("&Reset", null, 2.0);
		private JRadioButton	m_JRadioStart              = computil.getJRadioButton("Start Date");						 
		private JRadioButton	m_JRadioEnd                = computil.getJRadioButton("End Date");
		private JRadioButton	m_JRadioStartOrEnd         = computil.getJRadioButton("Start or End Date");

		/**
		 * Field 1 holds the range start and field 2 the range end; getStartDate and getEndDate
		 * read them.
		 */
		private AnyDateTimeField m_DateTimeField1;
		private AnyDateTimeField m_DateTimeField2;

		private milstring        m_String = milstring.getInstance();
		
		public TimeRange()
		{
			m_DateTimeField1 = DateTimeField.getInstance();
			m_DateTimeField2 = DateTimeField.getInstance();
			
			// pack runs from the constructor, so the fields already hold their default range when
			// the outer pack places this panel.
			pack();
		}

		public void pack()
		{
			setBorder(BorderFactory.createTitledBorder(m_String.getString("Date")));
			setLayout( new GridBagLayout() );

			m_jButonReset.addActionListener( new ActionListener(){   public void actionPerformed(ActionEvent e)
					                                 {
														resetDateTimeFields();
													 } });
			m_jButonReset.setToolTipText(m_String.getString("Reset to Today and Tomorrow"));

			// The group makes the three search modes exclusive, and Start Date is selected by
			// default.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(m_JRadioStart);
			buttonGroup.add(m_JRadioEnd);
			buttonGroup.add(m_JRadioStartOrEnd);

			m_JRadioStart.setSelected(true);

			JPanel jpButtons = new JPanel(new BorderLayout());
			jpButtons.add(m_JRadioStart, BorderLayout.NORTH);
			jpButtons.add(m_JRadioEnd, BorderLayout.CENTER);
			jpButtons.add(m_JRadioStartOrEnd, BorderLayout.SOUTH);
			
			add(jpButtons,         	new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 10, 0), 0, 0 ) );
			add(m_jLabelBetween,         	new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0,  3, 4), 0, 0 ) );
			add(m_jLabelAnd,           	new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0,  8, 4), 0, 0 ) );
			add(m_DateTimeField1.asComponent(),  	        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 3, 0),AppContext.isWebSkin() ? 120 : 0, 0 ) );
			add(m_DateTimeField2.asComponent(),  	        new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 8, 0),AppContext.isWebSkin() ? 120 : 0, 0 ) );
			add(m_jButonReset,         	new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 2, 9,  8, 0), 0, 0 ) );
		
			resetDateTimeFields();
		}

		/**
		 * Sets the start to midnight today (AM_PM 0 with HOUR 0 means 12 AM) and the end to two
		 * days later minus one second. Reset at 14:30 gives today 00:00:00 to tomorrow 23:59:59.
		 */
		public void resetDateTimeFields() 
		{
			GregorianCalendar today = new GregorianCalendar();
			today.set( GregorianCalendar.AM_PM, 0 );
			today.set( GregorianCalendar.HOUR, 0 );
			today.set( GregorianCalendar.MINUTE, 0 );
			today.set( GregorianCalendar.SECOND, 0 );
			today.set( GregorianCalendar.MILLISECOND, 0 );
			m_DateTimeField1.setTimestamp(today);

			today.add( GregorianCalendar.DATE, 2 ); 
			today.add( GregorianCalendar.SECOND, -1 ); 
			m_DateTimeField2.setTimestamp(today);

		}

		public String getStartDate()
		{
			MilDenseTimestamp mdt = m_DateTimeField1.getTimestamp();
			// This text goes straight into the SQL built by getWhere and is parsed by printTable.
			return mdt.toSQLTimestamp();
		}

		public String getEndDate()
		{
			MilDenseTimestamp mdt = m_DateTimeField2.getTimestamp();
			return mdt.toSQLTimestamp();
		}
		
		public int getTimeButton()
		{
			// Start is checked first, then End, and any other state counts as start-or-end.
			if (m_JRadioStart.isSelected())
			{
				return TIME_RANGE_START;
			}

			if (m_JRadioEnd.isSelected())
			{
				return TIME_RANGE_END;
			}

			return TIME_RANGE_START_OR_END;
		}
	}
}
