/*
 * Shows a table of claim or purchase-order entries in one of three modes and drives the toolbar
 * actions over them: load, limit by vendor or location, pick an output format, print on a form
 * printer, send, FTP, move everything to the print file, and sort on the server. The constructor
 * builds the table and model first. setMode then creates the Load button and packs the panel, and
 * load() fetches the entries. Each action finishes by calling updateButtons, which works out
 * visibility and enabling again from the mode, the format, the row count and the sort flag.
 * m_bDoSorting is shared with a polling thread, which hands the reload back to the event thread
 * when the sort is done.
 */
package com.taltalix;

import com.taltalix.acq.invoice.milpaypost;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.FieldEditor;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is used for Claim Printing/Purchase Order Printing.
 * The panel already has the Print menu option to print the current table.
 */
class printclaimpanel extends    iiipanel
    implements popuplistener, ActionListener, ListSelectionListener, milprintable
{
	/**
	 * Holds the entries and runs the loading, limits, format switching, printing, sending, FTP and
	 * deletion; almost every toolbar action ends up in a call on this model.
	 */
	private printclaimtablemodel m_TableModel;
	private printclaimtable      m_PrintClaimTable;

	/**
	 * Wraps the claim table and is placed in the CENTER of the panel by pack().
	 */
	private DelayedScrollPane	 scrollPane;

	/**
	 * The popup items carry the ids UPDATE_ENTRY and DELETE_ENTRIES; popupAction dispatches on
	 * those ids and setMenus enables the items by them.
	 */
	private iiipopupmenu  m_PopupMenu;
	private iiimenuitem   m_menuItemDel;
	private iiimenuitem   m_menuItemModify;

	private iiipanel      m_Toolbar;
	private JButton       m_Load;              /* NOTE: This button's label may change */
	private JButton       m_Print;
	private JButton		  m_Send;
	private JButton		  m_Ftp;
	private JButton		  m_MoveToPrintfile;
	private JButton	      m_Vendor;
	private JButton       m_Location;
	private JButton       m_SortAll;

	/**
	 * Holds one code per output format; actionPerformed passes the first character of the chosen
	 * code to the model as the format.
	 */
	private combobox      m_Formats;
	private JLabel        m_LocationLabel;
	private JLabel        m_VendorLabel;

	/**
	 * Reused by every list-based vendor dialog, so a listener added to it must be removed after
	 * each dialog.
	 */
	private iiisearchlist          m_VendorPanel;
	private fixcodesearchfield     m_LocationPanel;

	private int           m_nPreviousBeginSelected = -1;
	private int           m_nPreviousEndSelected = -1;
	/**
	 * One of ACQUISITIONCLAIMPRINTING, SERIALSCLAIMPRINTING or PRINTPOS; it also indexes
	 * SEND_FILENAME directly.
	 */
	private int           m_nMode;
    
	/**
	 * Ids of the popup menu items; setMenus and popupAction match on them.
	 */
	private static final int UPDATE_ENTRY = 0;
	private static final int DELETE_ENTRIES = 1;
	
	/**
	 * Last event built by the fireActionEvent method of any of the three setup panels, which all
	 * write to this one field.
	 */
	private transient ActionEvent actionEvent = null;
	/**
	 * Action command that actionPerformed maps to select-all.
	 */
	public static  final String   CTRL_A_PRESSED = "CTRL_A_PRESSED";

	public static milstring m_String = milstring.getInstance();

	/**
	 * The mode values run from 1 to 3, and slot 0 of SEND_FILENAME is an empty entry, so
	 * SEND_FILENAME[mode] needs no offset; for example SERIALSCLAIMPRINTING (2) gives "claimser".
	 */
	protected static final int ACQUISITIONCLAIMPRINTING = 1;
	protected static final int SERIALSCLAIMPRINTING     = 2;
	protected static final int PRINTPOS                 = 3;
	protected static final String[] SEND_FILENAME = { "",
			                                          "print_file",
			                                          "claimser",
			                                          "orders" };

	/**
	 * Set after a successful form print in acquisition-claim mode when milpaypost.doAutoPost() is
	 * true; doAutoPost consumes it when the panel quits.
	 */
	private boolean m_bNeedsPosting;
	/**
	 * Cached as a side effect of hasAuthorization; quit reads it to decide whether to reset the
	 * GUI.
	 */
	private boolean m_bIsAuthorized;
	/**
	 * doLoad fetches from the server only while this is false; the sort-polling thread clears it
	 * so that the reload after a sort fetches again.
	 */
	private boolean m_bLoaded;
	/**
	 * True while a server sort runs. It is set on the event thread in sortClaim and cleared in the
	 * Runnable that the polling thread posts, and that thread's loop reads it.
	 */
	private boolean m_bDoSorting;

	/**
	 * Static, so the tooltip setting covers all panels and not only this instance.
	 */
	private static boolean m_bTableToolTipEnabled = true;
	/**
	 * Once a vendor or location dialog has opened, this keeps the Vendor, Location and Sort All
	 * buttons enabled in updateButtons even when the limit leaves no rows; only
	 * setPerformingLimits clears it.
	 */
	private boolean       m_bPerformingLimits;
	private iiiaction     m_PrintActn;
	private PagingPanel   pagingPanel;
	
    public static void setTableToolTipEnabled(boolean bEnabled)
    {
    	// BasicTable.enableTooltips is static as well, so the change applies across tables.
    	m_bTableToolTipEnabled = bEnabled;
    	BasicTable.enableTooltips(m_bTableToolTipEnabled);
    }
	
	/**
	 * The order matters: loadTable must run first because the scroll pane wraps the table and
	 * setMode calls m_TableModel.setMode. setButtonDefaults must come after setMode because m_Load
	 * is created there.
	 */
	printclaimpanel(int mode)
	{
        m_bNeedsPosting  = false;
		m_bLoaded = false;
		m_bDoSorting = false;
		// The same action object is registered in setupActions and removed in removeActions, so it
		// is created once here.
		m_PrintActn = new PrintAction();

		// create table in scrollpane
		loadTable(mode);
		scrollPane = new DelayedScrollPane(m_PrintClaimTable);
		
		/* Add selection listener */
 		m_PrintClaimTable.getSelectionModel().addListSelectionListener( this );

    	m_Toolbar = new iiipanel();
    	m_Print = addButton("&Print");
    	m_Print.setToolTipText("Print (Form Printer)");
    	m_Send = addButton( "&Send" );
        m_Ftp = addButton( "&Ftp" );
        m_Formats = new combobox();
        m_Formats.addActionListener(this);
        m_MoveToPrintfile = addButton("&Move All to Print File");

    	// The vendor and location search fields are built once and reused by every limit dialog.
    	m_VendorPanel = new fixcodesearchfield("42",2);
		
		// Registers the field with UIManager so it follows look-and-feel property changes; the
		// table and the popup menu get the same treatment in loadTable.
		uipropertychangelistener uiListen = new uipropertychangelistener(m_VendorPanel);
		UIManager.addPropertyChangeListener(uiListen);
		m_LocationPanel = new fixcodesearchfield("40");
		
		uipropertychangelistener uiListen2 = new uipropertychangelistener(m_LocationPanel);
		UIManager.addPropertyChangeListener(uiListen2);

    	m_Vendor = addButton( "&Limit by Vendors");
    	m_Location = addButton( "L&imit by Location");
		m_SortAll = addButton( "&Sort All");
        // The labels start as ALL because no limit applies before the first load; doLoad resets
        // the limits to empty again.
        m_VendorLabel = new JLabel(m_String.getString("Vendors selected:") + m_String.getString("ALL"));

        m_LocationLabel = new JLabel(m_String.getString("Location selected:") + m_String.getString("ALL"));
        // setMode creates the Load button and packs the panel, so every toolbar component exists
        // before setButtonDefaults hides it.
        setMode(mode);
        setButtonDefaults(false);
	}

	/**
	 * Setup the where the buttons are visible or not.
	 */
	private void setButtonDefaults(boolean bLoaded)
	{
		// Before loading only Load shows; after loading every other control shows and Load hides,
		// so only one of the two states is on screen.
		m_Load.setVisible( ! bLoaded);
		m_Print.setVisible(bLoaded);
		m_Send.setVisible(bLoaded);
		m_Ftp.setVisible(bLoaded);
		m_MoveToPrintfile.setVisible(bLoaded);
		m_Formats.setVisible(bLoaded);
		m_Vendor.setVisible(bLoaded);
		m_Location.setVisible(bLoaded);
		// Sort All also needs hasSortAll, so it stays hidden outside the print format even when
		// loaded.
		if (hasSortAll())
		{
			m_SortAll.setVisible(bLoaded);
		}
		else
		{
			m_SortAll.setVisible(false);
		}
	}

	/**
	 * Refresh the toolbar.
	 */
	private void packToolbar()
	{
		// Clearing first lets packToolbar run again (each setMode calls pack) without adding the
		// same buttons twice.
		m_Toolbar.removeAll();

		iiipanel p1 = new iiipanel(new iiiflowlayout());

		p1.add( m_Load);
		p1.add( m_Print );
		p1.add( m_Send );
		p1.add( m_Ftp );
		p1.add( m_Formats );
		p1.add( m_MoveToPrintfile );
		p1.add( m_Vendor );
		p1.add( m_Location );
		p1.add( m_SortAll );
        // Visibility set here ignores the loaded state; setButtonDefaults or updateButtons, run
        // afterwards, decides the final state.
        if (hasSortAll())
        {
        	m_SortAll.setVisible(true);
        }
        else
        {
        	m_SortAll.setVisible(false);
        } 

		// A two-row grid puts the vendor label above the location label under the buttons.
		iiipanel p2 = new iiipanel();
		p2.setLayout(new GridLayout(2, 1));
		p2.add(m_VendorLabel);
		p2.add(m_LocationLabel);

		m_Toolbar.setLayout(new BorderLayout());
		m_Toolbar.add(p1, BorderLayout.NORTH);
		m_Toolbar.add(p2, BorderLayout.CENTER);
	}

	/**
	 * Adds a button with an action listener.
	 */
    private JButton addButton( String name )
    {
    	// Every toolbar button reports to this panel, and actionPerformed tells them apart by
    	// comparing the event source with each field.
    	JButton button = computil.getJButton( name );
    	button.addActionListener( this );
    	return button;
    }

    /**
     * Creates this panel.
     */
	public void pack()
	{
      	// An etched outline with a three-pixel left inset inside it.
      	Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
	    Border innerBorder = BorderFactory.createEtchedBorder();
	    setBorder(BorderFactory.createCompoundBorder(innerBorder, emptyBorder));

        setLayout(new BorderLayout());

		// The toolbar is rebuilt before it is added, so the NORTH slot gets the current component
		// set.
		packToolbar();

	    add(m_Toolbar, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Returns whether an action is authorized or not.
	 */
	private boolean hasAuthorization()
	{
		// The permission depends on the mode. For PRINTPOS either PO permission is enough;
		// acquisition-claim mode checks code 149; any other mode checks 88. The result is also
		// stored in m_bIsAuthorized.
		user theUser = user.getCurrentUser();
		if (m_nMode == PRINTPOS)
		{
			m_bIsAuthorized = canDoPrintPOs() || canSendPOs();
		}
		else if (m_nMode == ACQUISITIONCLAIMPRINTING)
		{
			m_bIsAuthorized = theUser.hasAuthorization(149);
		}
		else
		{
			m_bIsAuthorized = theUser.hasAuthorization(88);
		}
		return m_bIsAuthorized;
	}

	/**
	 * Returns whether the current user may send claims.
	 */
	public boolean hasSendClaimsAuthorization()
	{
		// The same code that authorizes acquisition-claim mode in hasAuthorization, so in that
		// mode loading and form printing depend on the one permission.
		return (user.getCurrentUser()).hasAuthorization(149);
	}

	/**
	 * Returns whether to show the <b>Sort All</b> button.
	 */
	private boolean hasSortAll()
	{
		// Returns false while there is no model, so the callers need no null check of their own.
		if (m_TableModel == null)
		{
			return false;
		}
		// All three modes pass, so in practice only the current format decides: Sort All is
		// offered only in PRINT_FORMAT.
		if ((m_nMode == SERIALSCLAIMPRINTING) ||
						(m_nMode == PRINTPOS) || 
						(m_nMode == ACQUISITIONCLAIMPRINTING))
		{
			if (m_TableModel.getFormat() == printclaimtablemodel.PRINT_FORMAT)
			{
				return true;
			}
		}
        return false;
    }

    /**
     * Gates the Print button in PRINTPOS mode and is one of the two permissions that let that mode
     * load.
     */
    private boolean canDoPrintPOs()
    {
    	user theUser = user.getCurrentUser();
    	return theUser.hasAuthorization(75);
    }

    /**
     * Gates Send, Ftp and Move in PRINTPOS mode and is the other permission that lets that mode
     * load.
     */
    private boolean canSendPOs()
    {
        user theUser = user.getCurrentUser();
        return theUser.hasAuthorization(72);
    }
    /**
     * Sets the authorization.
     */
	public void setAuthorization()
	{
		// Only the Load button depends on this; the other actions are checked again in
		// updateButtons after loading.
		if (hasAuthorization())
		{
			m_Load.setEnabled( true );
		}
		else
		{
           m_Load.setEnabled( false );
		}
	}

	/**
	 * Sets the enabling of the menu.
	 */
    private void setMenus()
    {
		// Close is enabled whenever the model reports rows. Edit needs exactly one selected row
		// and Delete at least one. Note that this uses getRowCount while enabledPrintActn uses
		// getActualRowCount.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        boolean bClose = m_TableModel.getRowCount() > 0;
		boolean bUpdateEntry = enabledEditActn();
		boolean bDeleteEntry = enabledDeleteActn();
		// Popup items are found by id rather than by field reference, so any item with a matching
		// id gets the flag.
		MenuElement[] elems = m_PopupMenu.getSubElements();
		for (int i = 0; i < elems.length; i++)
		{
			if (elems[i] instanceof iiimenuitem)
			{
				iiimenuitem imi = (iiimenuitem) elems[i];
				if (imi.getId() == UPDATE_ENTRY)
				{
					imi.setEnabled(bUpdateEntry);
				}
				else if (imi.getId() == DELETE_ENTRIES)
				{
					imi.setEnabled(bDeleteEntry);
				}
			}
		}
		// These names must match the action names registered in setupActions, or the calls affect
		// nothing.
		actionMgr.setEnabled("ViewBibRecord", bUpdateEntry );
		actionMgr.setEnabled("DeleteRecord",  bDeleteEntry);
		actionMgr.setEnabled("CloseBibRecord", bClose);
    }

    /**
     * Updates the buttons.
     */
    private void updateButtons()
    {
    	// The Print label and tooltip follow the mode every time, so a mode change shows up on the
    	// next refresh.
    	if (m_nMode == PRINTPOS)
    	{
    		computil.changeJButton(m_Print, "&PO Print");
    		m_Print.setToolTipText( m_String.getString("PO Print (Form Printer)"));
    	}
    	else
    	{
    		computil.changeJButton(m_Print, "Claim &Print");
    	    m_Print.setToolTipText(m_String.getString("Claim Print (Form Printer)"));
    	 }
		// While a server sort runs, every action control is disabled and the early return skips
		// setMenus. The polling thread's reload is what brings the controls back.
		if (m_bDoSorting  && hasSortAll())
		{
			m_Vendor.setEnabled(false);
			m_Location.setEnabled(false);
			m_SortAll.setVisible(true);
			m_SortAll.setEnabled(false);
			m_Print.setEnabled(false);
			m_Formats.setEnabled(false);
			return;
		}
		// Shows the model's current format in the combo box; the format character is turned into
		// the code string the box holds.
		m_Formats.setCode(m_TableModel.getFormat() + "");
		m_Formats.setEnabled(!m_bDoSorting);
  		/* Buttons are only usable when there are entries */
		boolean bEnabledBtn = enabledPrintActn();
		// With no rows the limit buttons stay enabled only once a limit dialog has been used, so a
		// limit that filtered everything out can still be changed.
		m_Vendor.setEnabled(bEnabledBtn || m_bPerformingLimits);
 		m_Location.setEnabled(bEnabledBtn || m_bPerformingLimits);
 		if (hasSortAll())
 		{
 			m_SortAll.setVisible(true);
 			m_SortAll.setEnabled(bEnabledBtn || m_bPerformingLimits);
 		}
 		else
 		{
 			m_SortAll.setVisible(false);
 		}	
		// There are three layouts: PRINT_FORMAT shows only Print, FTP_FORMAT shows Ftp and Move,
		// and any other format shows Send and Move. Each button is enabled only when rows exist
		// and the mode's permission holds.
		if (m_TableModel.getFormat() == printclaimtablemodel.PRINT_FORMAT)
		{
			m_Print.setVisible(true);
			if (bEnabledBtn)
			{
              // PRINTPOS needs the PO print permission, acquisition-claim mode needs the
              // send-claims permission, and serials mode needs only rows.
              if (m_nMode == PRINTPOS)
			  {
				m_Print.setEnabled(canDoPrintPOs());
			  }	 
              else if (m_nMode == ACQUISITIONCLAIMPRINTING)
			  {
				m_Print.setEnabled(hasSendClaimsAuthorization());
			  }	
              else
              {
                m_Print.setEnabled(true);
              }
			}
			else
			{
				m_Print.setEnabled(false);
			}

			m_Send.setVisible(false);
			m_Ftp.setVisible(false);
			m_MoveToPrintfile.setVisible(false);
		}
		else if (m_TableModel.getFormat() == printclaimtablemodel.FTP_FORMAT)
		{
			m_Print.setVisible(false);
			m_Ftp.setVisible(true);
			m_Send.setVisible(false);
			m_MoveToPrintfile.setVisible(true);
			if (bEnabledBtn)
			{
			  // In PRINTPOS mode, FTP and moving to the print file both need the permission to
			  // send POs; the other modes need only rows.
			  if ( m_nMode == PRINTPOS )
			  {
				boolean bEnabled = canSendPOs();
				m_Ftp.setEnabled(bEnabled);
				m_MoveToPrintfile.setEnabled(bEnabled);
			  }	 
			  else
			  {	 
				m_Ftp.setEnabled(true);
				m_MoveToPrintfile.setEnabled(true);
			  }
			}
			else
			{
				m_Ftp.setEnabled(false);
				m_MoveToPrintfile.setEnabled(false);
			}
		}
		else
		{
			m_Print.setVisible(false);
			m_Send.setVisible(true);
			m_Ftp.setVisible(false);
			m_MoveToPrintfile.setVisible(true);
			if (bEnabledBtn)
			{
			  if ( m_nMode == PRINTPOS )
			  {
				boolean bEnabled = canSendPOs();
				m_Send.setEnabled(bEnabled);
				m_MoveToPrintfile.setEnabled(bEnabled);
			  }	 
			  else
			  {	 
				m_Send.setEnabled(true);
				m_MoveToPrintfile.setEnabled(true);
			  }
			}
			else
			{
				m_Send.setEnabled(false);
				m_MoveToPrintfile.setEnabled(false);
			}
		}
		// Runs last so that the popup items and the named actions match the state just computed.
		setMenus();
    }

    /**
     * Loads the combo box.
     */
    private void loadFormatCombobox()
    {
  	  	// The box is filled only when the model offers more than one format. For example, a count
  	  	// of 3 loads three code/prompt pairs, while a count of 1 hides the box. Acquisition-claim
  	  	// mode hides it even when it is filled.
  	  	int cnt = m_TableModel.getFormatCount();
  	  	if (cnt > 1)
		{
			Vector vCode = new Vector();
			Vector vDesc = new Vector();
			for(int i = 0; i < cnt; i++)
			{
				vCode.addElement(m_TableModel.getFormatCode2(i));
				vDesc.addElement(m_TableModel.getFormatPrompt(i));
			}
			m_Formats.setCodeVector(vCode, false);
			m_Formats.setDescVector(vDesc);
			if (m_nMode == ACQUISITIONCLAIMPRINTING)
			{
				m_Formats.setVisible(false);
			}
			else if (m_nMode == PRINTPOS)
			{
				m_Formats.setVisible(true);
			}
			else
			{
				m_Formats.setVisible(true);
			}
		}
		else
		{
			m_Formats.setVisible(false);
		}
    }

    /**
     * Loads the entries to print.
     */
	public void load()
	{
   	    // Turns off the protocol's per-request cache clearing for the whole load; the finally
   	    // block turns it back on even if doLoad throws.
   	    cacheswitchprotocol.setClearCachePerProto(false);
		try
		{
			doLoad();
		}
		finally
		{
			cacheswitchprotocol.setClearCachePerProto(true);
		}
	}
	/**
	 * A first call (m_bLoaded false) resets the limits, checks permission and fetches from the
	 * server. Later calls skip the fetch and only reset paging, the format and the controls. The
	 * Sort All completion path clears m_bLoaded so that the data is fetched again.
	 */
	private void doLoad()
	{
    	// If this is the first time being loaded then get the content
    	// otherwise we are just changed the mode
    	if (! m_bLoaded)
    	{
	    	busyCursor();
			// Clears both limits before fetching, so the labels read ALL and the model starts
			// without a filter.
			setVendorLimit("");
			setLocationLimit("");
	   		/* Check permission for this mode */
			if (!hasAuthorization())
			{
				unbusyCursor();
				setMenus();
				return;
			}
			// A negative result from the model means the load failed; nothing is marked loaded and
			// the controls stay in the unloaded state.
			if (m_TableModel.load(this) < 0)
			{
				unbusyCursor();
				m_bLoaded = false;
				return;
			}
	    }

	    /* Page the list in the web skin */
		if (AppContext.isWebSkin())
		{
			if (pagingPanel == null)
			{
				m_TableModel.enablePaging();
				pagingPanel = new PagingPanel(m_TableModel);
				((PaginatedListSelectionModel) m_PrintClaimTable.getSelectionModel()).setModel(m_TableModel);
				add (pagingPanel, BorderLayout.SOUTH);
			}
			pagingPanel.setPage(1);
		}

		// Freshly loaded data has nothing waiting to be posted.
		m_bNeedsPosting = false;

		m_bLoaded = true;
 		setButtonDefaults(true);
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.setEnabled("CloseBibRecord", true);

		/* Populate the Combo box with available formats */
		loadFormatCombobox();
		// Every load returns to PRINT_FORMAT. The combo box was filled just before, and
		// updateButtons then shows that code in it.
		m_TableModel.setFormat(printclaimtablemodel.PRINT_FORMAT);

	    updateButtons();

		// Cleanup and redraw
		unbusyCursor();
		refreshToolbar();
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * Sort the claim according to its specified settings.
	 */
	private void sortClaim()
	{
	   // The flag is set before updateButtons so the controls disable at once. The thread is
	   // started after the flag is set because its loop exits as soon as it reads false.
	   if (m_PrintClaimTable != null && m_TableModel != null)
	   {
	      if (sortServerFile())
	      {
			m_bDoSorting = true;
		  	updateStatus();
		    loadFormatCombobox();
		    updateButtons();
		  	Thread pollSortingThread = new pollSortingStatusThread(m_nMode);
		  	pollSortingThread.start();
	      }
	   }
	}

	/**
	 * Sorts the server file.
	 */
	public boolean sortServerFile()
	{
		// Serials use check-in records and the other two modes use order records; any other mode
		// returns false without showing a dialog.
		RecordType recType;
		if (m_nMode == SERIALSCLAIMPRINTING)
		{
			recType = RecordType.CHECKIN;
		}
		else if (m_nMode == PRINTPOS ||
			(m_nMode == ACQUISITIONCLAIMPRINTING))
		{
			recType = RecordType.ORDER;
		}
		else
		{
			return false;
		}
        FieldSpecList sorterInfo = new FieldSpecList();
        sorterpanel sorterPanel = new sorterpanel(recType,sorterInfo);
		sorterPanel.startPanel();

		// The dialog title joins "Sort" with the mode's file name, for example "Sortorders" in
		// PRINTPOS mode.
		milmsgbox msgBox = new milmsgbox("Sort"+SEND_FILENAME[m_nMode], 5);
		sorterPanel.setPreferredSize(new Dimension(400, 400));
		msgBox.addObjElement(sorterPanel);

		JButton sort = msgBox.addOptButton("&Sort/Save");
		msgBox.addOptButton("&Cancel");

		sort.setEnabled(true);
		sorterPanel.setTrigger(sort);

		Object output = msgBox.showDialog(this);
		// showDialog returns the index of the pressed option button: 0 for Sort/Save, 1 for
		// Cancel. Any other result closes the sort like a cancel.
		switch (((Integer) output).intValue())
		{
			case 0: // Save
				if(AppContext.isWebSkin())
				{
					sorterPanel.stopEditingTable();
				}
				// If the server sort does not start, the method returns false and sortClaim does
				// not start polling.
				if (!sorterPanel.startSorting(SEND_FILENAME[m_nMode]) )
				{
                    return false;
				}
				// The model is refreshed only after the sort has started, and true tells sortClaim
				// to begin polling.
				m_TableModel.refresh();
				return true;
			default: // Any other key closes the window
				sorterPanel.closeSort();
				return false;
		}
	}

	/**
	 * Inits the print setup panel.
	 */
	private printsetuppanel initPrintSetupPanel(OutputType ot)
	{
		// A null output type asks for the combined dialog of the current mode.
		return initPrintSetupPanel(ot, null);
	}

	private printsetuppanel initPrintSetupPanel(OutputType ot, Boolean all)
	{
		// With no rows selected the panel gets true, which disables its "selected" option.
		printsetuppanel p = new printsetuppanel(getSelectedRows().size() <= 0, ot, all);
		p.pack(ot);
		p.addActionListener(this);

	    Frame parent = getTopLevelFrame();
		iiidialog d = new iiidialog(p, parent, true);
		d.setWorkPanel(p);
		// Print templates are checked only in acquisition-claim mode. When they apply,
		// printsetuppanel.pack leaves out the align, copies and CLAIM rows, so the dialog height
		// drops from 250 to 150.
		boolean spiffyprint = false;

		if (m_nMode == ACQUISITIONCLAIMPRINTING &&
		    PrintTemplatesUtils.hasPrintTemplates())
		{
			if (ot == null)
			{
				/* the order print dialog with both claim/cancel */
				spiffyprint = PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CLAIM) &&
								  PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CANCEL);
			}
			else
			{
				spiffyprint = PrintTemplatesGuiUtils.isUsingPrintTemplates(ot);
			}
			
		}

		if (spiffyprint)
			d.setBounds( new Rectangle(20,20,350,150));
		else
			d.setBounds( new Rectangle(20,20,350,250));

		d.requestFocus();
		
		// The title comes from the output type and the mode; if no branch matches, the dialog
		// keeps its default title.
		if (ot == null && m_nMode == ACQUISITIONCLAIMPRINTING)
		{
			d.setTitle(m_String.getString("Print Order Claims and Cancellations"));
		}
		else if (ot == null && m_nMode == PRINTPOS)
		{
			d.setTitle(m_String.getString("Print Purchase Orders"));
		}
		else if (ot == null && m_nMode == SERIALSCLAIMPRINTING)
		{
			d.setTitle(m_String.getString("Print Serial Claims"));
		}
		else if (ot == OutputType.ORDER_CLAIM)
		{
			d.setTitle(m_String.getString("Print Order Claims"));
		}
		else if (ot == OutputType.ORDER_CANCEL)
		{
			d.setTitle(m_String.getString("Print Order Cancellations"));
		}

		// The dialog is modal, so show() returns only after the panel's Submit or Cancel reaches
		// actionPerformed, which hides and disposes it; p's abort flag can then be read.
		d.show();
		return p;
	}

	/**
	 * Prints the entries.
	 */
	public boolean print()
	{
		/*
		 * Print order claims and cancellations.  Combine them in one print job
		 * but have two printing dialogs.
		 */
		if (m_nMode == ACQUISITIONCLAIMPRINTING &&
		    PrintTemplatesUtils.hasPrintTemplates() &&
			PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CLAIM) ^
			PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CANCEL))
		{ // only one of claim and cancellation uses print templates
			// Reached only when exactly one of claim and cancellation uses print templates,
			// because ^ binds tighter than &&. The test reads: acquisition mode, and templates
			// exist, and (claim XOR cancel). A null vEntries means every entry.
			Vector vEntries = null;
			printsetuppanel p = initPrintSetupPanel(OutputType.ORDER_CLAIM);
            if( p.printAbort() )
            {
                return false;
            }
			// Remembers whether the first dialog chose all or selected, so that the cancellation
			// dialog is locked to the same choice.
			Boolean all = Boolean.FALSE;
			if (!p.printAll())
			{
				vEntries = getSelectedRows();
			}
			else all = Boolean.TRUE;
			/* Split entries to two Vectors, one is for claim and one is for
			 * cancellation.
			 */
			Vector[] vSplitEntries = m_TableModel.splitEntries(vEntries);
			boolean claimOK = false;
			boolean cancelOK = false;
			// uglyPrint returns 0 on success.
			if ((m_TableModel.uglyPrint(this, p.getCopies(), p.isClaimCancelled(),
										vSplitEntries[0], OutputType.ORDER_CLAIM)) == 0)
			{
				claimOK = true;
			}

			// The cancellation dialog opens only when there are cancellation entries; with none,
			// cancelOK stays false.
			if (!vSplitEntries[1].isEmpty())
			{
				p = initPrintSetupPanel(OutputType.ORDER_CANCEL, all);
				if (p.printAbort() )
				{
					return false;
				}
				if (m_TableModel.uglyPrint(this, p.getCopies(), p.isClaimCancelled(),
									vSplitEntries[1], OutputType.ORDER_CANCEL) == 0)
				{
					cancelOK = true;
				}
			}

			// Only what printed is deleted. For example, if claims succeed and cancellations fail,
			// only the claim entries are removed. If both succeed, vEntries is still the original
			// selection, or null for all.
			if (claimOK && !cancelOK)
			{
				vEntries = vSplitEntries[0];
			}
			else if (!claimOK && cancelOK)
			{
				vEntries = vSplitEntries[1];
			}
			else if (!claimOK && !cancelOK)
			{
				return false;
			}
			m_TableModel.uglyDeleteRows(this, vEntries);
		}
		else
		{
			printsetuppanel p = initPrintSetupPanel(null);
			if (p.printAbort() )
			{
				return false;
			}
            // Prints an alignment page and, when that succeeds, opens the dialog again by
            // recursion, so the user can align several times before printing.
            if( p.doAlignPaper() )
            {
                if( m_TableModel.alignPaper(this,false) )
                {
                    return print(); // ask again after the alignment page
                }
                return false;
            }
			
			Vector vEntries = null;
			if (!p.printAll())
			{
				vEntries = getSelectedRows();
			}
			// A negative result means the print failed; the method returns false before any
			// refresh, and actionPerformed then sets no posting flag.
			if ((m_TableModel.print(this, p.getCopies(), p.isClaimCancelled(), vEntries)) < 0)
			{
				return false;
			}
		}
	    // Refresh the toolbar and the table
	    loadFormatCombobox();
	    updateButtons();
	    refreshToolbar();
	    clearSelected();
	    updateView();
		
		return true;
	}

	/**
	 * Sets the status bar.
	 */
	private void setStatusBar()
	{
	    // With no rows selected the tray is cleared. With one, it shows the 1-based position
	    // against the actual total, for example selected index 4 of 20 gives "Row 5 of 20
	    // selected". With more, it shows the count.
	    statusbar StatusB = statusbar.getStatusBar(this);
	    int selectedRows = m_PrintClaimTable.getSelectedRowCount();
	    if (selectedRows < 1)
	    {
		    StatusB.setResultsTray(null);
	    }
	    if (selectedRows == 1)
	    {
	   	 	int pos = m_PrintClaimTable.getSelectedRow() + 1;
	   	 	int total = m_TableModel.getActualRowCount();
	   	 	String msg = m_String.format("Row %0 of %1 selected", pos, total);
	   	 	StatusB.setResultsTray(msg);
	    }
	    else if (selectedRows > 1)
	    {
	    	String msg = m_String.format("%0 rows selected", selectedRows);
	   	 	StatusB.setResultsTray(msg);
	    }
	}
	
	/**
	 * Updates the status.
	 */
    private void updateStatus()
    {
	    // The tray text follows m_bDoSorting, so this must run after the flag changes: once when
	    // sortClaim sets it, and again when the polling thread clears it.
	    statusbar StatusB = statusbar.getStatusBar(this);
		if (m_bDoSorting)
		{
			StatusB.setResultsTray( "Sort in Progress");
		}
		else
		{
			StatusB.setResultsTray("Sort Complete");
		}
	}

    /**
     * Sets the vendor limit.
     */
	private void setVendorLimit(String sVendorLimit)
	{
		// An empty string means no vendor limit; the model gets the value before the label is
		// updated.
		m_TableModel.setVendorLimit(sVendorLimit);
		if (sVendorLimit.length() == 0)
		{
			m_VendorLabel.setText(m_String.getString("Vendors selected:") +
			  " " + m_String.getString("ALL"));
		}
		else
		{
			m_VendorLabel.setText(m_String.getString("Vendors selected:") + " " + sVendorLimit);
		}
	}

    /**
     * Lets the user pick vendors from a list.
     */
	private String selectVendorFromList()
	{
  		// The option indexes follow the order in which the buttons are added: 0 is No Limit
  		// (returns ""), 1 is OK (returns the field's codes) and 2 is Cancel (returns null).
  		milmsgbox msgbox = new milmsgbox("Select Vendors", milmsgbox.PLAIN_DIALOG);
 		msgbox.addObjElement(m_VendorPanel);

 		msgbox.addOptButton("No &Limit");
 		final int ALL = 0;
		// Add a listener so that using the Enter key is the same as clicking
		// the OK button
 		final JButton submitBtn = msgbox.addOptButton("&OK");
 		final int SUBMIT = 1;
  		msgbox.addOptButton("&Cancel");
 		final int CANCEL = 2;
		msgbox.setInitFocusElement(m_VendorPanel);

		// Pressing Enter in the search field selects the OK button's value, so Enter works like
		// clicking OK.
		ActionListener al = new ActionListener()
 		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getActionCommand().equals("enterpressed"))
				{
					msgbox.setValue(submitBtn);
				}
			}
		};
		m_VendorPanel.addActionListener(al);

		Integer result = (Integer) msgbox.showDialog(this);
		// The listener is removed as soon as the dialog closes because m_VendorPanel is shared;
		// otherwise each call would add another one.
		m_VendorPanel.removeActionListener(al);
  		String sVendorLimit = null;
 		switch (result.intValue())
 		{
 			case ALL:
				sVendorLimit = "";
				break;
 			case SUBMIT:
				sVendorLimit = m_VendorPanel.getCodes();
				break;
 			case CANCEL:
				sVendorLimit = null;
				break;
			
 			// Any other result leaves null, which selectVendor treats as a cancel.
 			default:
				break;
 		}
		return sVendorLimit;
	}

	/**
	 * Lets the user enter vendors in a vendor field editor.
	 */
	public String selectVendorFromBrowse()
	{
   		// Edits the vendor fixed field of a work order record. The editor type follows the skin,
   		// and the editor's "submit" and "cancel" commands are mapped to the OK and Cancel buttons.
   		milmsgbox msgbox = new milmsgbox("Select Vendors", milmsgbox.PLAIN_DIALOG);
		WorkRec orec = WorkRec.getRecord(this, RecordType.ORDER);
		FixField vendor_fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("22") );
		FieldEditor fep;
		if (AppContext.isWebSkin())
			fep = new SWFieldEditor();
		else
			fep = new FieldEditorPane();
        fep.setField(vendor_fld);
 		// create the work panel
  		iiipanel ip = new iiipanel(new GridLayout(1, 1));
  		ip.add(fep.asComponent());
 		msgbox.addObjElement(ip);

 		msgbox.addOptButton("No &Limit");
 		final int ALL = 0;
 		final JButton submitBtn = msgbox.addOptButton("&OK");
 		final int SUBMIT = 1;
 		final JButton cancelBtn = msgbox.addOptButton("&Cancel");
 		final int CANCEL = 2;
 		msgbox.setInitFocusElement(m_VendorPanel);

 		ActionListener al = new ActionListener()
 		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getActionCommand().equals("submit"))
				{
					msgbox.setValue(submitBtn);
				}
				else if ( e.getActionCommand().equals("cancel") )
				{
					msgbox.setValue(cancelBtn);
				}
			}
  		};
 		fep.addActionListener(al);

		Integer result = (Integer) msgbox.showDialog(this);
		fep.removeActionListener(al);
		// Called after the dialog closes and before vendor_fld's content is read in the OK case.
		fep.update();
  		String sVendorLimit = null;
 		switch (result.intValue())
 		{
 			case ALL:
				sVendorLimit = "";
				break;
 			case SUBMIT:
				sVendorLimit = vendor_fld.getContent();
 				break;
 			case CANCEL:
				sVendorLimit = null;
				break;
			
 			default:
				break;
 		}
		return sVendorLimit;
	}

	/**
	 * Selects the vendors.
	 */
	public void selectVendor()
	{
    	// Set before the dialog, so updateButtons keeps the limit buttons enabled; it stays true
    	// even if the user cancels.
    	m_bPerformingLimits = true;
  		String sVendorLimit = null;
  		// VendorRecord.IS_IIIRECORD chooses between the field-editor dialog and the search-list
  		// dialog.
  		if (VendorRecord.IS_IIIRECORD)
  		{
  			sVendorLimit = selectVendorFromBrowse();
  		}
	 	else
	 	{
	 		sVendorLimit = selectVendorFromList();
	 	}

		// Null means cancel and changes nothing, while "" removes the limit, which setVendorLimit
		// shows as ALL.
		if (sVendorLimit != null)
		{
			setVendorLimit(sVendorLimit);
			loadFormatCombobox();
			updateButtons();
			refreshToolbar();
			clearSelected();
		}
	}

    /**
     * Sets the location limit.
     */
    private void setLocationLimit(String sLocationLimit)
    {
		// Handles the location limit the same way as the vendor limit: an empty string means ALL.
		m_TableModel.setLocationLimit(sLocationLimit);
		if (sLocationLimit.length() == 0)
		{
			m_LocationLabel.setText(m_String.getString("Location selected:") +
			   		" " + m_String.getString("ALL"));
		}
		else
		{
			m_LocationLabel.setText(m_String.getString("Location selected:") +
						" " + sLocationLimit);
		}
    }

    /**
     * Select location.
     */
	public void selectLocation()
	{
    	// Works like the list-based vendor picker: 0 is No Limit, 1 is OK with the field's codes,
    	// 2 is Cancel.
    	m_bPerformingLimits = true;
 		milmsgbox msgbox = new milmsgbox("Select Location", milmsgbox.PLAIN_DIALOG);
		msgbox.addObjElement(m_LocationPanel);

		msgbox.addOptButton("No &Limit");
  		final int ALL = 0;

       	// Add a listener so that using the Enter key is the same as clicking the OK button
  		final JButton submitBtn = msgbox.addOptButton("&OK");
  		final int SUBMIT = 1;
 		msgbox.addOptButton("&Cancel");
  		final int CANCEL = 2;
  		msgbox.setInitFocusElement(m_LocationPanel);

  		ActionListener al = new ActionListener()
 		{
 			public void actionPerformed(ActionEvent e)
			{
 				// Maps Enter in the location field to the OK button.
 				if (e.getActionCommand().equals("enterpressed"))
				{
					msgbox.setValue(submitBtn);
				}
 			}
 		};
 		m_LocationPanel.addActionListener(al);

		Integer result = (Integer) msgbox.showDialog(this);

		String sLocationLimit = null;
 		switch (result.intValue())
 		{
 			case ALL:
 				sLocationLimit = "";
 				break;
 			case SUBMIT:
 				sLocationLimit = m_LocationPanel.getCodes();
 				break;
 			case CANCEL:
 				sLocationLimit = null;
 				break;
			
 			default:
 				break;
 		}
		// A null result from Cancel or an unknown index leaves the current limit unchanged.
		if (sLocationLimit != null)
		{
			setLocationLimit(sLocationLimit);
			loadFormatCombobox();
			updateButtons();
			refreshToolbar();
			clearSelected();
		}

        // The listener is removed only after the refresh; m_LocationPanel is shared between calls,
        // so it must be removed before the next dialog.
        m_LocationPanel.removeActionListener( al );
	}

	/**
	 * Sends the entries.
	 */
	public void send()
	{
		// With no rows selected, the "Send selected" option is disabled.
		sendsetuppanel p = new sendsetuppanel(getSelectedRows().size() <= 0);
		p.startPanel();
		p.addActionListener( this );

		Frame parent = getTopLevelFrame();
		iiidialog d = new iiidialog( parent );
		d.setWorkPanel( p );
        d.setBounds( new Rectangle(20,20,250,175));
		d.requestFocus();
		d.show();

		// sendsetuppanel starts with its abort flag true, so closing the dialog without pressing
		// Send counts as an abort.
		if( p.sendAbort() )
		{
			return;
		}

		// For "send all" the model gets an empty Vector instead of the row list; a negative result
		// stops the refresh.
		if (p.sendAll())
		{
			if (m_TableModel.send(this, new Vector()) < 0)
			{
				return;
			}
		}
		else
	    {
			if (m_TableModel.send(this, getSelectedRows()) < 0)
			{
				return;
			}
		}

	    // Refresh the toolbar and selection
	    loadFormatCombobox();
	    updateButtons();
	    refreshToolbar();
	    clearSelected();
	}

	/**
	 * Ftp the entries.
	 */
	public void ftp()
	{
        // Follows the same flow as send(): no selection disables "Ftp selected", and the abort
        // flag starts true.
        ftpsetuppanel p = new ftpsetuppanel(getSelectedRows().size() <= 0);
		p.startPanel();
       	p.addActionListener( this );

		Frame parent = getTopLevelFrame();
       	iiidialog d = new iiidialog( parent );
		d.setWorkPanel( p );
        d.setBounds( new Rectangle(20,20,250,175));
		d.requestFocus();
		d.show();

		if( p.ftpAbort() )
		{
			return;
		}

		if (p.ftpAll())
	    {
			// For "ftp all" the model gets null instead of a row list; a negative result stops the
			// refresh.
			if (m_TableModel.ftp(this, null) < 0)
			{
				return;
			}
		}
		else
	    {
			if (m_TableModel.ftp(this, getSelectedRows()) < 0)
			{
				return;
			}
		}

		// Refresh the toolbar and selection
	    loadFormatCombobox();
	    updateButtons();
	    refreshToolbar();
	    clearSelected();
	}

	/**
     * Move to print file.
     */
	public void moveToPrint()
	{
		// Does not call updateButtons itself; actionPerformed calls it after this returns.
		if (m_TableModel.moveToPrint(this) < 0)
		{
			return;
		}
		// Refresh the toolbar and selection
	    loadFormatCombobox();
	    refreshToolbar();
	    clearSelected();
	}

    /**
     * Runs the automatic posting if a print requested it.
     */
    private void doAutoPost()
    {
		// Posts at most once per successful print, because the flag is cleared right after
		// posting.
		if (m_bNeedsPosting)
		{
    		milpaypost post = new milpaypost();
    		post.doPosting(".0prtclaim",this);  // only do the auto post option
    		m_bNeedsPosting = false;
		}
    }

	/**
     * Gets rid of the contents in the workpanel and deletes
     * anything from the server.
     */
	public boolean quit()
	{
		return quit(true);
	}

	/**
     * Gets rid of the contents in the workpanel and deletes
     * anything from the server.
     */
	public boolean quit(boolean	 doGUI)
	{
		// Auto-posting runs before the model is shut down.
		doAutoPost();

		busyCursor();
		// The model is not shut down while a server sort is still running.
		if (!m_bDoSorting)
		{
			m_TableModel.quit();
		}

       	// The GUI is reset only for an authorized, loaded panel, but m_bLoaded is cleared in every
       	// case, so the next load fetches again.
       	if (doGUI && m_bIsAuthorized && m_bLoaded)
       	{
			updateButtons();
 			setButtonDefaults(false);
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
			actionMgr.setEnabled("CloseBibRecord", false);

			refreshToolbar();
			tableChanged();
    	}
		m_bLoaded = false;

		unbusyCursor();
		return true;
	}

	/**
	 * Refreshes the toolbar.
	 */
    public void refreshToolbar()
    {
		// Revalidates only the toolbar, after buttons have been shown, hidden or relabelled.
		m_Toolbar.invalidate();
		m_Toolbar.validate();
		m_Toolbar.repaint();
    }

    /**
     * Updates the view.
     */
    protected void updateView()
    {
		// Sends a change notice through the model rather than through the table.
		tableChanged();
    }

	/**
	 * Clears selected items.
	 */
	public void clearSelected()
	{
		// Guards against calls made before the table exists.
		if (m_PrintClaimTable != null)
		{
			m_PrintClaimTable.clearSelection();
		}
	}

	/**
	 * Notifies the observers if any of a change.
	 */
	public void tableChanged()
	{
		m_TableModel.tableChanged();
	}

	/**
	 * Loads the table.
	 */
	private void loadTable(int mode)
 	{
		// The table and the model are created together, and every later call in the panel assumes
		// both exist.
		m_TableModel = new printclaimtablemodel(mode);
		m_PrintClaimTable = new printclaimtable(m_TableModel);
		// the JTable UI varies based on the 'skin'
		if (AppContext.isWebSkin())
			m_PrintClaimTable.setupUI();
		
		// Registers the table with the shared tooltip manager so that cell tooltips appear.
		ToolTipManager tm = ToolTipManager.sharedInstance();
		tm.registerComponent(m_PrintClaimTable);
		
		// JTABLE UI //////////////////////////////////////////////////
		// Keep the table in step with UI property changes
		uipropertychangelistener uiListen = new uipropertychangelistener(m_PrintClaimTable);
		UIManager.addPropertyChangeListener(uiListen);
		// Set the table's popup menu
		m_PopupMenu = new iiipopupmenu();
		// Each item's id (UPDATE_ENTRY or DELETE_ENTRIES) is what popupAction switches on.
		m_menuItemModify = new iiimenuitem("Modify Entry", UPDATE_ENTRY);
		m_menuItemDel = new iiimenuitem("Delete Entries", DELETE_ENTRIES);
		m_PopupMenu.addMenuItem(m_menuItemModify);
		m_PopupMenu.addMenuItem(m_menuItemDel);
		m_PopupMenu.addPopupComponent(m_PrintClaimTable);
		m_PopupMenu.addPopupListener(this);
		UIManager.addPropertyChangeListener(new uipropertychangelistener(m_PopupMenu));
	}

	/**
	 * Return whether the delete action is enabled or not.
	 */
	private boolean enabledDeleteActn()
	{
		// Delete needs at least one selected row.
		return (m_PrintClaimTable.getSelectedRowCount() > 0);
	}

	/**
	 * Return whether the print action is enabled or not.
	 */
	private boolean enabledPrintActn()
	{
		// Uses the model's actual row count rather than the rows on the current page.
		return (m_TableModel.getActualRowCount() > 0);
	}

 	/**
 	 * Returns whether the edit action is enabled or not.
 	 */
	private boolean enabledEditActn()
	{
		// Edit needs exactly one selected row.
		return (m_PrintClaimTable.getSelectedRowCount() == 1);
	}

	/**
	 * Returns an indexlist of the selected rows of the claimTable.
	 */
	public Vector getSelectedRows()
	{
		// Returns the table's selected view indexes as boxed Integers, for example [2, 5]; the
		// Vector is empty when nothing is selected.
		Vector v = new Vector();
  	    int[] ia = m_PrintClaimTable.getSelectedRows();
  	    for (int index : ia)
		{
			v.addElement(index);
        }
		return v;
	}

	/**
	 * Modifies the given record id's entry.
	 */
	private synchronized void modifyEntry(RecordID recID)
	{
		// A null id opens nothing.
		if (recID == null)
		{
			return;
		}

		// Opens the record for reading, shows it in a ShowRecord dialog set to the claim function
		// of the check-in card, and closes it once the dialog returns.
		WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
		rec.load();
		ShowRecord sr = new ShowRecord();
		sr.getILSModel().setDefaultFunction(tabpanel.CHECKIN_CARD, ILSModel.FUNCTION_CLAIM);
		sr.showDialog(this, rec);
		rec.close();
	}

	/**
	 * Modifies the given row's entry.
	 */
	private void modifyEntry(int row)
	{
		// Reads the record id from column 2 of the row's actual data.
		String sRecID = (String) m_TableModel.getActualValueAt(row, 2);
		modifyEntry(RecordID.getRecordID(sRecID, true, true));
	}

	/**
	 * Modifies all selected entries.
	 */
	public void modifySelectedEntries()
	{
		// Only consecutive duplicates are skipped, because each id is compared only with the
		// previous one. For example, rows with ids A, A, B, A open A, B, A.
		RecordID lastRecID = null;

		Vector v = getSelectedRows();
		if (v.size() <= 0)
		{
			return;
		}
		for (int i = 0; i < v.size(); i++)
		{
			Integer row = (Integer) v.elementAt(i);
			String sRecID = (String)
					m_TableModel.getActualValueAt(row, m_TableModel.getRecIdColumn());
			if (sRecID != null)
			{
				RecordID recID = RecordID.getRecordID(sRecID, true, true);
				if (!recID.equals(lastRecID))
				{
					lastRecID = recID;
					modifyEntry(recID);
				}
			}
		}

		try
		{
			Thread.sleep(1000); // give the server time to update the rec
		}
		catch (InterruptedException ire)
		{
			System.out.println("interrupted when waiting for server to update rec");
		}

		// For a single row, the table row is turned into the server's index through
		// printEntriesToIndexlist and parsed as one int. getAnEntry then returns the row to
		// select; if it is unchanged, that row is repainted, otherwise the selection moves to the
		// new row.
		if (v.size() == 1)
		{
			int rowOnTableModel = ((Integer) v.elementAt(0)).intValue();
			int rowOnServer = Integer.parseInt(m_TableModel.printEntriesToIndexlist(v));
			// get an entry on the given record on the server
			int newRow = m_TableModel.getAnEntry(rowOnTableModel, rowOnServer);
			if (rowOnTableModel == newRow)
			{
				// if an entry on the given record still exists, just update
				// the given row
				m_TableModel.fireTableRowsUpdated(rowOnTableModel, rowOnTableModel +1);
			}
			else
			{
				rowOnTableModel = newRow;
			}
			// reset selection model of the table because table data changed
			((PaginatedListSelectionModel) m_PrintClaimTable.getSelectionModel()).setSelectionIntervalWithoutOffset(rowOnTableModel, rowOnTableModel);
		}
		else
		{
			// With several rows edited, the whole model is reloaded rather than rows being matched
			// one by one.
			m_TableModel.refresh(true);
		}
		// Brings the selected row back into view after the update.
		int selectedRow = m_PrintClaimTable.getSelectedRow();
		m_PrintClaimTable.scrollToCell(selectedRow, 0, true);
	}

	/**
	 * Confirms whether to delete or not.
	 */
	private boolean confirmDeleteEntries()
	{
		milmsgbox mb = new milmsgbox("Delete Entries", milmsgbox.YESORNO_DIALOG);
		mb.addMessage( "Are you sure you want to delete the selected entries?" );
		Integer result = (Integer) mb.showDialog(this);
		// Index 0 is the Yes button of the dialog.
		if (result.intValue() == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Changes a vector to a number string.
	 */
	private String vectorToNumString(Vector v)
	{
	    // Joins the row numbers with commas, for example [3, 7, 9] gives "3,7,9"; an empty vector
	    // gives "".
	    String sIndexlist = "";
  	    for (int i = 0; i < v.size(); i++)
		{
	    	Integer row = (Integer) v.elementAt(i);
			if (sIndexlist.length() > 0)
			{
				sIndexlist += ",";
			}
			sIndexlist += "" + row.intValue();
	    }
	    return sIndexlist;
	}

	/**
	 * Deletes the selected entries.
	 */
	private void deleteEntries()
	{
		// Nothing happens before the table exists or when the user declines the confirmation.
		if (m_PrintClaimTable == null)
		{
			return;
		}

		if (!confirmDeleteEntries())
		{
			return;
		}

	    ProgressDialog.Task task = new ProgressDialog.Task() {
	       // The dialog is set to indeterminate below, so this maximum does not drive any progress
	       // shown.
	       public int getMaximumValue() // size of operation
	       {
	          return 10;
	       }

	       public Component getComponent()
	       {
	          return computil.getJLabel( "deleting selected row..." );
	       }

	       public void doTask()
	       {
	            // The selection is read when the task runs, inside the progress dialog. An empty
	            // selection produces an empty string, and nothing is deleted.
	            String sIndexlist = vectorToNumString(getSelectedRows());
			    if (sIndexlist.length() > 0)
			    {
			    	// After the deletion the format box, buttons, view and status bar are
			    	// refreshed, because the row count has changed.
			    	m_TableModel.deleteRows(printclaimpanel.this, sIndexlist);
    				loadFormatCombobox();
	    			updateButtons();
		    		updateView();
					setStatusBar();
			    }
	       }
	    };
	    // Invoke the progress dialog
		Frame parent = getTopLevelFrame();
	    ProgressDialog dialog = new ProgressDialog(parent, "Processing", true);
	    dialog.setTask(task);
	    // The dialog is modal and indeterminate; getValue is the last call of the method.
	    dialog.setIndeterminate(true);
	    dialog.pack();
	    dialog.getValue();
	}

	/**
	 * Select all entries.
	 */
	private void selectAllEntries()
	{
		((PaginatedListSelectionModel) m_PrintClaimTable.getSelectionModel()).addSelectionIntervalWithoutOffset(0, m_TableModel.getActualRowCount() - 1);
	}

	/**
	 * Processes any popup actions.
	 */
	public void popupAction(popupevent e)
	{
		// Only events from this panel's own popup menu are handled.
		Object source = e.getSource();
		if (source == m_PopupMenu)
		{
			switch (e.getID())
		    {
		    	case UPDATE_ENTRY:
		    	  	modifySelectedEntries();
					break;
				case DELETE_ENTRIES:
		  			deleteEntries();
		  	  		break;
		  		default:
		  			break;
			}
		}
	}

	/**
	 * Processes any action events.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		String action = e.getActionCommand();
		// A transferfocus event moves focus between the toolbar and the table. It is not an else
		// branch, so the same event still goes through the source checks below.
		if( action.equals( "transferfocus" ) )
        {
			if( source == m_Toolbar )
			{
				m_PrintClaimTable.requestFocus();
			}
			else
			{
				m_Toolbar.requestFocus();
			}
		}

		if (source == m_Load)
		{
			load();
		}
		else if (source == m_Print)
		{
			if (print())
			{
				// Auto-posting is armed only after a successful print, and only in
				// acquisition-claim mode.
				m_bNeedsPosting = (milpaypost.doAutoPost()) && (m_nMode == ACQUISITIONCLAIMPRINTING);
			}
        }
        else if (source == m_Send)
		{
			send();
        }
		else if (source == m_Ftp)
		{
			ftp();
		}
		else if (source == m_MoveToPrintfile )
        {
			milmsgbox moveToPrintQueueWarning = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);
		    moveToPrintQueueWarning.addMessage("Are you sure you want to move all to the print queue?");
			Object value = moveToPrintQueueWarning.showDialog(this);
			// Index 0 is Yes. updateButtons follows because moveToPrint only refreshes the format
			// box and the toolbar.
			if (((Integer) value).intValue() == 0)
			{
				moveToPrint();
			    updateButtons();
			}
		}
		else if (source == m_Location)
		{
			selectLocation();
		}
		else if (source == m_Vendor)
		{
			selectVendor();
		}
		else if (source == m_SortAll)
		{
			sortClaim();
		}
		else if (source == m_Formats)
		{
			// The first character of the chosen code is the format. Changing it also returns the
			// web-skin paging to page 1 and updates the status bar.
			m_TableModel.setFormat(m_Formats.getCode().charAt(0));
			updateButtons();
			refreshToolbar();
			if (pagingPanel != null)
			{
				pagingPanel.setPage(1);
				setStatusBar();
			}
		}
		else if( action.equals( CTRL_A_PRESSED ) )
		{
			// The CTRL_A command is checked only after every source test has failed.
			selectAllEntries();
		}
 		else if (source instanceof printsetuppanel)
 		{
			// Submit and Cancel both arrive here; hiding and disposing the dialog lets the modal
			// show() in initPrintSetupPanel return.
			printsetuppanel p = (printsetuppanel) source;
 			iiidialog d = iiidialog.getIiipanelParent(p);
			p.removeActionListener( this );
			d.setVisible( false );
			d.dispose();
 		}
 		else if (source instanceof sendsetuppanel)
 		{
			sendsetuppanel p = (sendsetuppanel) source;
			iiidialog d = iiidialog.getIiipanelParent(p);
		    p.removeActionListener( this );
			d.setVisible( false );
			d.dispose();
 		}
 		else if (source instanceof ftpsetuppanel)
 		{
			ftpsetuppanel p = (ftpsetuppanel) source;
			iiidialog d = iiidialog.getIiipanelParent(p);
			p.removeActionListener( this );
			d.setVisible( false );
			d.dispose();
 		}
	}

	public void prepareForGc()
	{
	}
	
	/**
	 * Sets the mode.
	 */
	public void setMode(int mode)
	{
		// The Load button is created on the first call and relabelled on every call. The model
		// takes the same mode, and the whole panel is packed again.
		m_nMode = mode;
		// create the "Load" button on first use, then label it for the mode
		if (m_Load == null)
		{
			m_Load = addButton("");
		}
		if (m_nMode == PRINTPOS)
		{
			computil.changeJButton(m_Load, "Load P&urchase Orders to Print");
		}
		else
		{
			computil.changeJButton(m_Load, "Load Cl&aims to Print");
		}
		m_TableModel.setMode(mode);
		pack();
	}

	/**
	 * Gets the mode.
	 */
	public int getMode()
	{
		return m_nMode;
	}

    /**
     * Inits the toolbar and menu buttons.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
		// now make button in the toolbar
		setButtonDefaults(false);
		// Registers the print-table action and three named actions, each of them disabled;
		// setMenus, doLoad and quit later enable or disable them by the same names.
		actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintActn, true);

		// Add the Modify button and actions
		actionMgr.add("&Tools", new iiiaction("ViewBibRecord", "&Edit", "Edit", "Modify Entry", "edit.png")
		{
			public void actionPerformed(ActionEvent e)
			{
				// modify record
				modifySelectedEntries();
			}
		}, true);
		actionMgr.setEnabled("ViewBibRecord", false);

		// Add the Delete button and actions
		actionMgr.add("&Tools", new iiiaction("DeleteRecord", "&Delete", "Delete", "Delete Entries", "delete.png")
		{
			public void actionPerformed(ActionEvent e)
		    {
				// delete selected entries
				deleteEntries();
			}
		}, true);
		actionMgr.setEnabled("DeleteRecord", false);

        actionMgr.add(iiiactionmanager.FILE_MENU,new iiiaction( "CloseBibRecord", "&Close", "Close", "Close", "close_file.png")
        {
            public void actionPerformed(ActionEvent e)
            {
                // close the file
                quit();
            }
        }, true );
        actionMgr.setEnabled( "CloseBibRecord", false );
     
    }

    public void removeToolbarActions()
    {
        // Looks up this panel's action manager and removes every action that setupActions
        // registered.
        iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
        removeActions( actionMgr );
    }

	public void removeActions(iiiactionmanager actionMgr)
	{
    	// Removes the print action by object and the other three by the names given in
    	// setupActions.
    	actionMgr.remove(m_PrintActn);
		actionMgr.remove("ViewBibRecord" );
		actionMgr.remove("DeleteRecord" );
		actionMgr.remove("CloseBibRecord" );
	}

	public void setPerformingLimits(boolean bVal)
	{
		// The only place in this file that can clear the limits flag again.
		m_bPerformingLimits = bVal;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		// Each selection change updates the popup and named-action enabling and the row count in
		// the status bar.
		setMenus();
	    setStatusBar();
	}
	
	/**
     *  Prints the table on the standard printer.
     */
    public boolean printTable()
    {
        // PrintDoc is built on this panel as a milprintable, which supplies its rows through
        // addPrintData.
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);
        PrintDoc doc =  new PrintDoc(this);
        doc.setCharacterMargin(1);
        return printer.print(doc);
    }

    /**
	 * Add print lines
	 */
	public void addPrintData(List prtData)
	{
        // The header is today's date, the mode title, each limit that is not empty, and two blank
        // lines.
        milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
        milprinter.addCenteredLine(this.getTitle(), prtData);
		if (!m_TableModel.getVendors().equals(""))
		{
			 milprinter.addCenteredLine(m_String.format("Limited to vendors: %0", m_TableModel.getVendors()), prtData);
		}
		if (!m_TableModel.getLocations().equals(""))
		{
			milprinter.addCenteredLine(m_String.format("Limited to locations: %0", m_TableModel.getLocations()), prtData);
		}
        milprinter.addCenteredLine(" ", prtData);
        milprinter.addCenteredLine(" ", prtData);	
		if (m_TableModel == null)
	    {
	        return;
	    }
	    // Row -1 produces the column headers. Column 0 (the checkbox) is skipped, so 5 model
	    // columns print as 4. A skipped record leaves an empty vector, which is not added.
	    int nCols = m_TableModel.getColumnCount();
	    int nRows = m_TableModel.getActualRowCount();
	    Vector v;
	    for (int row = -1; row < nRows; row++)
	    {
	        v = new Vector(nCols);
	        for (int col = 1; col < nCols; col++) // start at col 1, skip boolean
	        {
	            if (row < 0)
	            {
	                v.add(m_TableModel.getColumnName(col));
	            }
	            else if (!isRecordToSkip(row))
	            {
	                v.add(m_TableModel.getActualValueAt(row,col));
	            }
	        }
	        if (v.size() > 0)
	        {
	            prtData.add(v);
	        }
	    }
	}

	/**
     * Purchase orders whose checkbox in column 0 is cleared are skipped
     * when printing.
     * 
     * @param currentRow
     * @return boolean
     */	
	private boolean isRecordToSkip(int currentRow){
		  // A column 0 value that is not a Boolean counts as checked. Only PRINTPOS mode skips
		  // unchecked rows.
		  boolean isRowSelected = m_TableModel.getActualValueAt(currentRow, 0) instanceof Boolean ?
				(Boolean)m_TableModel.getActualValueAt(currentRow, 0) : true;
		  boolean isPurchaseOrder = m_nMode == PRINTPOS; 
		  
		  return !isRowSelected && isPurchaseOrder;
	}
	
	private String getTitle()
	{
		// This title is the second centered header line in addPrintData.
		if (m_nMode == PRINTPOS)
		{
			return "Purchase Orders";
		}

		return "Claims";
	}
		
	
	/**
	 * This thread polls the server for the status of the sorting
	 */
	private class pollSortingStatusThread extends Thread
	{
		/**
		 * The mode is copied when the thread is created, so the file name being polled does not
		 * change if the panel's mode changes.
		 */
		int im_nMode;
		public pollSortingStatusThread(int	nMode)
		{
			im_nMode = nMode;
		}

		public void run()
       	{
       		while(m_bDoSorting)
       		{
       			try
       			{
       				String result;
					synchronized(this)
					{
						// wait must hold the object's monitor. No code here notifies this thread
						// object, so the call is in effect a 1.5-second pause between status
						// checks.
						wait(1500);
					}
					// Asks the server for the sort status of the mode's file, such as "orders" for
					// PRINTPOS.
					result = milstdprotocol.getSortingStatus(SEND_FILENAME[im_nMode]);
					// Only "done" ends polling; "processing" and any other result loop again as
					// long as m_bDoSorting stays true.
					if(result.compareTo("done") == 0)
					{
						// The flags and the reload are handed to the event thread, where the
						// user's actions also run; this thread stops polling.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								m_bDoSorting = false;
								updateStatus();
								// Clearing m_bLoaded makes load() fetch the sorted entries from
								// the server instead of only refreshing the controls.
								m_bLoaded = false;
								load();
							}
						});
						return;
					}
					else if(result.compareTo("processing") == 0)
					{
					}
				}
       			catch(InterruptedException ex){}
       		}
		}
	}     // End of inner class pollSortingStatusThread

    /**
     * Modal print options: which entries, an align-paper choice, the copy count and the
     * CLAIM/CANCEL stamp. m_bPrintAbort stays true unless Print is pressed.
     */
    class printsetuppanel extends iiipanel implements ActionListener
	{
        private JLabel	 		m_CopiesLabel;
		private JLabel			m_ClaimCancelLabel;
        private JRadioButton    m_PrintAllRadioButton;
        private JRadioButton    m_PrintSelRadioButton;
        private JRadioButton    m_AlignPaperBtn;
        private iiitextfield    m_Copies;
        private JCheckBox       m_ClaimCancelCheckBox;
        private ButtonGroup     m_ButtonGroup;
		private boolean 		m_bPrintAbort;
        private JButton 		m_Submit;
        private JButton 		m_Quit;

        /**
         * The radio labels follow the output type, or the combined claim and cancellation wording
         * when both use templates in acquisition mode.
         */
        printsetuppanel(boolean isPrintAll, OutputType ot, Boolean all)
        {
			boolean spClaim = false;
			boolean spCancel = false;

			if (PrintTemplatesUtils.hasPrintTemplates())
			{
				spClaim = PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CLAIM);
				spCancel = PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CANCEL);
			}
			if (ot == OutputType.ORDER_CLAIM)
			{
				m_PrintAllRadioButton = computil.getJRadioButton(m_String.getString("Print all claims"));
       			m_PrintSelRadioButton = computil.getJRadioButton(m_String.getString("Print selected claims"));
			}
			else if (ot == OutputType.ORDER_CANCEL)
			{
				m_PrintAllRadioButton = computil.getJRadioButton(m_String.getString("Print all cancellations"));
       			m_PrintSelRadioButton = computil.getJRadioButton(m_String.getString("Print selected cancellations"));
			}
			else if ((m_nMode == ACQUISITIONCLAIMPRINTING) && spClaim && spCancel)
			{
				m_PrintAllRadioButton = computil.getJRadioButton(m_String.getString("Print all claims and cancellations"));
       			m_PrintSelRadioButton = computil.getJRadioButton(m_String.getString("Print selected claims and cancellations"));
			}
			else
			{
       			m_PrintAllRadioButton = computil.getJRadioButton(m_String.getString("Print all"));
       			m_PrintSelRadioButton = computil.getJRadioButton(m_String.getString("Print selected"));
			}
       		m_AlignPaperBtn = computil.getJRadioButton(m_String.getString("Align the paper"));
       		// A non-null all locks the choice made in the first dialog and takes precedence over
       		// isPrintAll.
       		if (all != null)
       		{
       			if (all.booleanValue())
       			{
       				m_PrintSelRadioButton.setEnabled(false);
       				m_PrintAllRadioButton.setSelected(true);
       			}
       			else
       			{
       				m_PrintAllRadioButton.setEnabled(false);
       				m_PrintSelRadioButton.setSelected(true);
       			}
       		}
       		else if (isPrintAll)
		  	{
               m_PrintSelRadioButton.setEnabled(false);
          	}
            // Accepts up to three digits (at most 999) and starts at 1.
            m_Copies = new iiitextfield(3);
            m_Copies.setMaxLength(3);
            m_Copies.setAcceptKeys("0123456789");
            m_Copies.addFocusListener(new FocusAdapter()
				{
					public void focusGained(FocusEvent e)
                    {
						((JTextField) e.getSource()).selectAll();
                    }
                }
            );

            // The C&opies label is created for the copies field.
            m_CopiesLabel = computil.getJLabelFor("C&opies", m_Copies);

			String sMsg = "";
			if (m_nMode == ACQUISITIONCLAIMPRINTING)
			{
	            sMsg = "Print \"C&LAIM\" or \"CANCEL\" across form";
			}
			else
			{
	            sMsg = "Print C&LAIM across form";
			}
            m_ClaimCancelCheckBox = computil.getJCheckbox(sMsg);

            m_ButtonGroup = new ButtonGroup();
            m_ButtonGroup.add(m_PrintAllRadioButton);
            m_ButtonGroup.add(m_PrintSelRadioButton);
            m_ButtonGroup.add(m_AlignPaperBtn);
			// Starts as aborted, so the dialog counts as cancelled unless Print is pressed.
			m_bPrintAbort = true;
            m_Submit  = computil.getJButton("&Print");
            m_Submit.addActionListener(this);
            m_Quit    = computil.getJButton("&Cancel");
            m_Quit.addActionListener(this);

  			m_Copies.setText("1");
			// Selected is preset only when the first dialog chose selected; otherwise All is
			// preset.
			if (all != null && !all.booleanValue())
			{
				m_PrintSelRadioButton.setSelected(true);
			}
			else
			{
				m_PrintAllRadioButton.setSelected(true);
			}
       		// The CLAIM/CANCEL stamp is ticked by default.
       		m_ClaimCancelCheckBox.setSelected(true);
        }

		public void pack(OutputType ot)
		{
			// Each row starts at grid column 1 and goes one row down. Align appears only when
			// neither PO layout flag is set and no print template applies.
			int x = 1;
			int y = 0;

            boolean spiffyprint = false;

			if (PrintTemplatesUtils.hasPrintTemplates())
			{
				switch (m_nMode)
				{
					case ACQUISITIONCLAIMPRINTING:
						spiffyprint = (ot == null) ? // order print dialog
										  PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CLAIM) &&
										  PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CANCEL) :
										  PrintTemplatesGuiUtils.isUsingPrintTemplates(ot);
						break;
					case SERIALSCLAIMPRINTING:
						spiffyprint = PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.SERIAL_CLAIM);
						break;
					case PRINTPOS:
						spiffyprint = PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.PURCHASE_ORDER);
						break;
					default:
						break;
				}
			}

			iiipanel p1 = new iiipanel();
			p1.setLayout(new GridBagLayout());

			/* No paper alignment for the vertical or legal PO formats or
			 * when print templates are used */
			if (!EOFactory.getEOBoolean("po_vert_format", false) &&
				!EOFactory.getEOBoolean("po_legal_format", false) &&
				!spiffyprint)
			{
				p1.add(m_AlignPaperBtn, new iiigbc( x++,y, 2,1, 0,1.0, GridBagConstraints.WEST,0 ));
				y++;
			}
			x=1;
			p1.add( m_PrintAllRadioButton, new iiigbc( x++,y, 2,1, 0,1.0, GridBagConstraints.WEST,0 ));
			y++;

			x=1;
			p1.add( m_PrintSelRadioButton, new iiigbc( x++,y, 2,1, 0,1.0, GridBagConstraints.WEST,0 ));
			y++;

			// With print templates the copies row is left out, and getCopies then returns the
			// preset 1.
			if (!spiffyprint)
			{
				x=1;
				p1.add( m_Copies, new iiigbc( x++,y, 1,1, 0,1.0, GridBagConstraints.EAST,0 ));
				p1.add( m_CopiesLabel, new iiigbc( x++,y, 1,1, 0,1.0, GridBagConstraints.WEST,0 ));
				y++;
			}
			
			// The stamp option is left out for purchase orders and when print templates apply.
			if (m_nMode != PRINTPOS && !spiffyprint)
			{
		        x=1;
				p1.add( m_ClaimCancelCheckBox, new iiigbc( x++,y, 2,1, 0,1.0, GridBagConstraints.WEST,0 ));
				y++;
			}

			iiipanel p2 = new iiipanel();
			p2.add(m_Submit);
			p2.add(m_Quit);
 			// Clearing first lets pack run again without stacking the layout twice.
 			removeAll();
			setLayout(new BorderLayout());
			p1.setBorder(BorderFactory.createTitledBorder(m_String.getString("Print Setup")));
			add(p1, BorderLayout.CENTER);
			add(p2, BorderLayout.SOUTH);
		}

		public boolean isClaimCancelled()
        {
			if (m_ClaimCancelCheckBox.isSelected())
          	{
				return true;
          	}
			return false;
		}

        public int getCopies()
        {
            // Parses the digits-only copies field through milserconst.
            return milserconst.parseInt(m_Copies.getText());
        }

        /**
         * alignPaper -- does the user want to align the paper on the printer?
         */
        public boolean doAlignPaper()
        {
            // Align is the third button in the same group as All and Selected, so choosing it
            // deselects both.
            return m_AlignPaperBtn.isSelected();
        }

        public boolean printAll()
        {
			if (m_PrintAllRadioButton.isSelected())
	      	{
				return true;
	       	}
			return false;
        }

		public boolean printAbort()
		{
			return m_bPrintAbort;
		}

        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            String action = e.getActionCommand();

            if( source == m_Submit )
            {
				m_bPrintAbort = false;
                fireActionEvent("SUBMIT");
            }
            else if( source == m_Quit )
            {
				m_bPrintAbort = true;
                fireActionEvent("QUIT");
            }
        }

        protected void fireActionEvent(String sAction)
        {
            // The event is stored in the outer panel's shared field. Listeners are kept as
            // class/listener pairs, so the loop walks backwards two slots at a time from the
            // second-last slot.
            actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
             // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying those
			// that are interested in this event
			for (int i = listeners.length-2; i>=0; i-=2)
			{
				if (listeners[i]==ActionListener.class)
				{
					((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
				}
			}
        }

        public void addActionListener(ActionListener l)
        {
             listenerList.add(ActionListener.class, l);
        }

        public void removeActionListener(ActionListener l)
        {
             listenerList.remove(ActionListener.class, l);
        }
    }


	// Dialog for sending claims/purchase orders

    class sendsetuppanel extends iiipanel implements ActionListener
	{
		/**
		 * Holds the send options; the abort flag stays true unless Send is pressed.
		 */
		private JRadioButton	m_SendAllRadioButton;
       	private JRadioButton	m_SendSelRadioButton;
       	private ButtonGroup 	m_ButtonGroup;
		private boolean			m_bSendAbort;

        private JButton m_Submit;
        private JButton m_Quit;

        /**
         * Disables "Send selected" when no rows are selected and presets "Send all".
         */
        sendsetuppanel(boolean isPrintAll)
        {
       		m_SendAllRadioButton = computil.getJRadioButton("Send all");
       		m_SendSelRadioButton = computil.getJRadioButton("Send selected");
		  	if (isPrintAll)
		  	{
               m_SendSelRadioButton.setEnabled(false);
          	}
            m_ButtonGroup = new ButtonGroup();
            m_ButtonGroup.add(m_SendAllRadioButton);
            m_ButtonGroup.add(m_SendSelRadioButton);
			m_bSendAbort = true;
            // Only Send clears the abort flag.
            m_Submit  = computil.getJButton("&Send");
            m_Submit.addActionListener(this);
            m_Quit    = computil.getJButton("&Cancel");
            m_Quit.addActionListener(this);

       		m_SendAllRadioButton.setSelected(true);
        }

		public void pack()
		{
			int x = 1;
			int y = 0;

			// Lays out the two radio buttons in a titled grid with the buttons below.
			iiipanel p1 = new iiipanel();
			p1.setLayout(new GridBagLayout());

			p1.add( m_SendAllRadioButton, new iiigbc( x++,y, 1,1, 0,1.0, GridBagConstraints.WEST,0 ));
			y++;
	        x=1;
			p1.add( m_SendSelRadioButton, new iiigbc( x++,y, 1,1, 0,1.0, GridBagConstraints.WEST,0 ));
			y++;

			iiipanel p2 = new iiipanel();
			p2.add(m_Submit);
			p2.add(m_Quit);
 			removeAll();
			setLayout(new BorderLayout());
			p1.setBorder(BorderFactory.createTitledBorder(m_String.getString("Send Setup")));
			add(p1, BorderLayout.CENTER);
			add(p2, BorderLayout.SOUTH);
		}

        public boolean sendAll()
        {
			if (m_SendAllRadioButton.isSelected())
	      	{
				return true;
	       	}
			return false;
        }

		public boolean sendAbort()
		{
			return m_bSendAbort;
		}

        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            String action = e.getActionCommand();

            if( source == m_Submit )
            {
				m_bSendAbort = false;
                fireActionEvent("SUBMIT");
            }
            else if( source == m_Quit )
            {
				m_bSendAbort = true;
                fireActionEvent("QUIT");
            }
        }

        protected void fireActionEvent(String sAction)
        {
            // Iterates the listener pairs the same way as printsetuppanel.fireActionEvent.
            actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
             // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying those
			// that are interested in this event
			for (int i = listeners.length-2; i>=0; i-=2)
			{
				if (listeners[i]==ActionListener.class)
				{
					((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
				}
			}
        }

        public void addActionListener(ActionListener l)
        {
             listenerList.add(ActionListener.class, l);
        }

        public void removeActionListener(ActionListener l)
        {
             listenerList.remove(ActionListener.class, l);
        }
    }

	// Dialog for FTP of claims/purchase orders

    class ftpsetuppanel extends iiipanel implements ActionListener
	{
		/**
		 * Holds the FTP options; the abort flag stays true unless Ftp is pressed.
		 */
		private JRadioButton	m_FtpAllRadioButton;
       	private JRadioButton	m_FtpSelRadioButton;
       	private ButtonGroup 	m_ButtonGroup;
		private boolean			m_bFtpAbort;

        private JButton m_Submit;
        private JButton m_Quit;

        /**
         * Disables "Ftp selected" when no rows are selected and presets "Ftp all".
         */
        ftpsetuppanel(boolean isFtpAll)
        {
       		m_FtpAllRadioButton = computil.getJRadioButton("Ftp all");
       		m_FtpSelRadioButton = computil.getJRadioButton("Ftp selected");
		  	if (isFtpAll)
		  	{
               m_FtpSelRadioButton.setEnabled(false);
          	}
            m_ButtonGroup = new ButtonGroup();
            m_ButtonGroup.add(m_FtpAllRadioButton);
            m_ButtonGroup.add(m_FtpSelRadioButton);
			m_bFtpAbort = true;
            m_Submit  = computil.getJButton("&Ftp");
            m_Submit.addActionListener(this);
            m_Quit    = computil.getJButton("&Cancel");
            m_Quit.addActionListener(this);

       		m_FtpAllRadioButton.setSelected(true);
        }

		public void pack()
		{
			int x = 1;
			int y = 0;

			// Uses the same layout as the send panel, titled "Ftp Setup".
			iiipanel p1 = new iiipanel();
			p1.setLayout(new GridBagLayout());

			p1.add( m_FtpAllRadioButton, new iiigbc( x++,y, 1,1, 0,1.0, GridBagConstraints.WEST,0 ));
			y++;
	        x=1;
			p1.add( m_FtpSelRadioButton, new iiigbc( x++,y, 1,1, 0,1.0, GridBagConstraints.WEST,0 ));
			y++;

			iiipanel p2 = new iiipanel();
			p2.add(m_Submit);
			p2.add(m_Quit);
 			removeAll();
			setLayout(new BorderLayout());
			p1.setBorder(BorderFactory.createTitledBorder(m_String.getString("Ftp Setup")));
			add(p1, BorderLayout.CENTER);
			add(p2, BorderLayout.SOUTH);
		}

        public boolean ftpAll()
        {
			if (m_FtpAllRadioButton.isSelected())
	      	{
				return true;
	       	}
			return false;
        }

		public boolean ftpAbort()
		{
			return m_bFtpAbort;
		}

        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            String action = e.getActionCommand();

            if( source == m_Submit )
            {
				m_bFtpAbort = false;
                fireActionEvent("SUBMIT");
            }
            else if( source == m_Quit )
            {
				m_bFtpAbort = true;
                fireActionEvent("QUIT");
            }
        }

        protected void fireActionEvent(String sAction)
        {
            // Iterates the listener pairs the same way as the other two setup panels.
            actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
             // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying those
			// that are interested in this event
			for (int i = listeners.length-2; i>=0; i-=2)
			{
				if (listeners[i]==ActionListener.class)
				{
					((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
				}
			}
        }

        public void addActionListener(ActionListener l)
        {
             listenerList.add(ActionListener.class, l);
        }

        public void removeActionListener(ActionListener l)
        {
             listenerList.remove(ActionListener.class, l);
        }
    }

	/**
     * Print Action.
     */
	public class PrintAction extends iiiaction
	{
		/**
		 * Prints the table itself on the standard printer (ctrl P) through printTable, as opposed
		 * to the toolbar Print button, which prints the entries on the form printer.
		 */
		public PrintAction()
	    {
	    	super("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
	    }

	    /**
	     * Called when menu item is selected.
	     */
		public void actionPerformed(ActionEvent e) 
		{
			printTable();
		} 
	}

} // end class printclaimpanel
