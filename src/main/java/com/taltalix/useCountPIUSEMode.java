package com.taltalix;

import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class useCountPIUSEMode extends useCountModeImpl
{
private scanpanel m_ModePanel;
private usecountpanel m_UseCountPanel;
private SwingWorker m_PIUSELoader;
// keep track of permissions required to enter this mode
private HashSet<authfunc> m_AuthList;

public static final String PANEL = "scan_panel";
private static final String NAME = "Count Use - Photocopies by Patron";

public static milstring m_String = milstring.getInstance();

/** Creates new useCountPIUSEMode */
public useCountPIUSEMode()
{
	super(OptionKey.USECOUNT_PIUSE_MODE, "Count Use - Photocopies by &Patron",
		  "Count Use - PIUSE",
		  "Count Use - Photocopies by Patron");
}

public Object buildPanel()
{
	m_ModePanel = scanpanel.getInstance();
	m_ModePanel.setAuthorization();
	m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
	return m_ModePanel;
}

public void createLoader()
{
	m_PIUSELoader = new SwingWorker()
	{
		@Override
		public Object construct() {
			return buildPanel();
		}
	};
}

public SwingWorker getLoader()
{
	return m_PIUSELoader;
}

public String getName()
{
	return NAME;
}

public void setPanel(Object panel)
{
	m_ModePanel = (scanpanel)panel;
}

public scanpanel getPanel()
{
	return m_ModePanel;
}

public String getPanelName()
{
	return PANEL;
}

public String toString()
{
	return milstring.getInstance().getString(NAME);
}

//--------------------------------------------------------------------------
// Do Not EXPOSE THIS CAPABILITY AS IT IS IMPACTED BY THE PERMISSIONS FILE
// RETURN TRUE TO LOCK THE BUTTON OFF IF THE USER DOES NOT HAVE THE NECESSARY
// AUTHORITY
//--------------------------------------------------------------------------
public boolean authorizationRequiredToEnter()
{
	// Always true, so entering this mode is gated by the permission returned from
	// getPermissionsListToEnter.
	return true;
}

public HashSet<authfunc> getPermissionsListToEnter()
{
	// The set is built on first call and the same set is returned afterwards. Its single entry is
	// named with the localized mode-entry text.
	if (m_AuthList == null)
	{
		// we have one permission to track for this mode
		m_AuthList = new HashSet<authfunc>(1);
		authfunc item = milcircmainpanel.getAuthorizedFunction("patroninhouseuse");
		item.setName(m_String.getString("enter Count Use - Photocopies by Patron mode"));
		m_AuthList.add(item);
	}
	return m_AuthList;
}

public boolean isAvailable()
{
	// in order to select this count use mode your operator account
	// needs to have patroninhouseuse permissions
	int id = milcircmainpanel.getAuthorizationID("patroninhouseuse");
	// A negative ID means the operator lacks the patroninhouseuse permission. Any ID of 0 or more
	// makes the mode selectable.
	return (id >= 0);
}

public boolean availableInReadOnlyMode()
{
	// This mode is never offered in read-only mode.
	return false;
}

/**
 * Set up this special mode
 */
public void performSpecialOperation()
{
	m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
	milcircstates.m_Patron = null; // reset patron object

	// Scan mode 5 is also used by setInLibraryUse, while clear and setupCountsByPatron use mode 1
	// for individual barcodes.
	m_MainPanel.getCheckPanel().setScanMode(5);
	m_MainPanel.setCreateRecordAllowed(false);
	m_MainPanel.setEditRecordAllowed(false);
	m_ModePanel.hideBriefPatron();

	//log that we've entered count use mode
	milcircmainpanel.m_Protocol.setUseCountMode();

	mccheckpanel cp = m_MainPanel.getCheckPanel();
	// do not need the record number for this operation
	cp.validateRecnum(false);

	m_MainPanel.getCheckPanel().enablePane(false);

	// The Close action is built only once and reused on later entries to this mode. It is enabled
	// only while the use count table has rows.
	if (m_ClearActn == null)
	{
		// create the Close button
		new iiiimageloader();
        m_ClearActn = new iiiaction("Clear", "&Close", "Close", "Close", "close_file.png")
    	{
    		public void actionPerformed(ActionEvent e)
    		{
    			// setStartingMode removes this same action from the action manager, so the Close
    			// button goes away after it is used.
    			refresh();	
    			setStartingMode();
    		}
    		
    		public boolean isEnabled()
    		{
    			return m_UseCountPanel.getRowCount() > 0;
    		}
    	};
    	m_ClearActn.putValue(Action.ACCELERATOR_KEY,
               KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
	}

	// The panel and its listeners are created only once, so entering the mode again does not
	// register stateChanged or tableChanged a second time.
	if (m_UseCountPanel == null)
	{
		m_UseCountPanel = new usecountpanel();
		m_UseCountPanel.setName("CountInUsePanelPIUSE");
		m_UseCountPanel.addChangeListener(this);
		m_UseCountPanel.getTableModel().addTableModelListener(this);
		m_UseCountPanel.enablePopupMenu();
		m_UseCountPanel.startPanel();

		// setup the items scanned count and put label in southern panel
		updateItemsScannedCount(0);

		// create and fill in the label panel
		m_LabelPanel = new iiipanel(new BorderLayout());
		m_LabelPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		m_LabelPanel.add(m_ItemsScannedLbl, BorderLayout.EAST);
	}

	// force view only mode so we do not empty out existing use count contents
	m_UseCountPanel.setForceViewOnly(true);

	// restore a previously filled table
	m_UseCountPanel.loadTable();

	// The card panel is built once. Its container passes setupActions and removeActions on to the
	// use count panel, so the table's actions come and go with this card.
	if (m_CardPanel == null)
	{
		m_CardPanel = new iiipanel(new iiicardlayout());
		m_CardPanel.setName("UseCountCardPanelPIUSE");
		m_CardPanel.add(m_UseCountPanel, m_UseCountPanel.getName());

		iiipanel containerPanel = new iiipanel(new BorderLayout())
		{
			public void setupActions(iiiactionmanager actionMgr)
			{
				m_UseCountPanel.setupActions(actionMgr);
			}

			public void removeActions(iiiactionmanager actionMgr)
			{
				m_UseCountPanel.removeActions(actionMgr);
			}
		};

		containerPanel.add(m_CardPanel, BorderLayout.CENTER);
		containerPanel.add(m_LabelPanel, BorderLayout.SOUTH);

		// add the container as a card of the mode panel
		m_ModePanel.addCard(containerPanel, m_CardPanel.getName());
	}

	m_ModePanel.showCard(m_CardPanel.getName());
	showCard(m_UseCountPanel.getName());
	m_ModePanel.showScanPanel();
	m_ModePanel.hideBriefPatron();

	m_ModePanel.setEnabled(true);

	// The filter list is built once and reused. The patron_record update applies it again after
	// setupCountsByPatron has cleared the filter.
	if (m_IndexLabelFilter == null)
	{
		m_IndexLabelFilter = new java.util.ArrayList<String>();
		m_IndexLabelFilter.add("b");
		m_IndexLabelFilter.add(".");
	}
	m_MainPanel.setIndexLabelFilter(m_IndexLabelFilter);

	// turn off the single patron notification mode if it was on
	m_MainPanel.setPatronRecordNotify(false);

	// make sure the main panel is correctly painted
	m_MainPanel.revalidate();
	m_MainPanel.repaint();

	// This runs last, so its count-by-patron setup (scan mode 1, no index label filter, patron
	// actions restored) overrides the scan mode 5 and filter set earlier in this method.
	setStartingMode();
}

/**
 * <pre>
 * A request to clear the screen or area.
 * </pre> 
 */
public void clear()
{
	// if the table panel exists, then clear the table
	if (m_UseCountPanel != null)
	{
		m_UseCountPanel.clearTable();
	}

	// clear the brief patron
	m_MainPanel.doBriefPatron(null);
	// return to scanning by individual barcodes
	m_MainPanel.getCheckPanel().setScanMode(1);

	// clear the items scanned count
	updateItemsScannedCount(0);
}

/**
 * Main entry point to modes to update them with critical
 * information as well as have them change to new states.
 *
 * @param propName Name of the property to update
 * @param value Object containing value of update information
 */
public void updateProperty(String propName, Object value)
{
	// propName must not be null. These updates use m_UseCountPanel and m_CardPanel, so
	// performSpecialOperation must have run first.
	if (propName.equals("item_record"))
	{
		// reload the use count table
		m_UseCountPanel.loadTable();
		requestFocus();
	}
	else if (propName.equals("patron_record"))
	{
		m_MainPanel.setIndexLabelFilter(m_IndexLabelFilter);
		// make sure we keep biblio browser off (if we come from somewhere
		// else by using a precached patron record)
		m_MainPanel.setBrowseVisible(false);

		// clear items scanned count and list
		m_UseCountPanel.clearTable();
		updateItemsScannedCount(0);
	}
	else if (propName.equals(CLOSE_PATRON_RECORD))
	{
		// we have closed the record for Count Use - Patron, so return
		// to the starting mode.
		refresh();
		setStartingMode();
	}
	else if (propName.equals("show_card"))
	{
		// A null value shows this mode's own use count card. Otherwise the value is taken as a
		// card name.
		if (value == null)
		{
			m_ModePanel.showCard(m_CardPanel.getName());
		}
		else
		{
			m_ModePanel.showCard((String) value);
		}
	}
	else if (propName.equals("select_count"))
	{
		// If after creating useCount type A, select other count type,
		// return to scanMode of useCount type A once.
		// but immediately this call will switch to another scanMode,
		// corresponding to the selected count type.
		// so, scanMode of useCount type A will be not reflected.
		setStartingMode();
	}
	else if (propName.equals("enable_all_pbtns"))
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.setEnabled("PrintTable", true);
	}
}

// initialize starting mode of Patron Use
private void setStartingMode()
{
	// reset the patron actions before setting up counts by patron
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	// These actions and the Recent Patrons menu are removed here and restored in
	// setupCountsByPatron, so each return to the starting mode rebuilds them from a known state.
	actionMgr.remove("ViewPatron");
	actionMgr.remove("EditPatron");
	actionMgr.remove("CloseRecord");
	actionMgr.remove("BackToPatronBrowse");
	// Remove Recent Patrons submenu
	actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");
	// If clear button is shown, remove it from actions manager
	actionMgr.remove(m_ClearActn);

	changeUseCountFld();

	// setup as if doing Count Use - by patron
	setupCountsByPatron();

	// enable these just in case another mode had disabled them
	m_MainPanel.getCheckPanel().enablePane(true);

	requestFocus();
}

// set up for Count Use - Patron
private void setupCountsByPatron()
{
	// now that we've moved into count uses by patron, we need to allow viewing
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	actionMgr.restore("ViewPatron");
	actionMgr.restore("EditPatron");
	actionMgr.restore("CloseRecord");
	actionMgr.restore("BackToPatronBrowse");
	// Add the File->Recent Patrons menu
	actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");
	// Recent Patrons is enabled only when there is at least one recent patron.
	actionMgr.enableMenu("&Recent Patrons", m_MainPanel.getRecentPatronsCount() > 0);

	m_UseCountPanel.setShowViewItemButton(false);

	// show the use count card
	m_ModePanel.showCard(m_CardPanel.getName());
	// allow viewing/editing a patron now
	m_MainPanel.setViewRecordAllowed(true);
	m_MainPanel.setEditRecordAllowed(true);

	// reset the items scanned count
	updateItemsScannedCount(0);

	// enable the fields and do not view the patron
	m_MainPanel.getCheckPanel().enablePane(true);
	m_MainPanel.doBriefPatron(null);
	showCard(m_ModePanel.getName());
	m_ModePanel.showBriefPatron();
	m_ModePanel.showScanPanel();

	// turn off any filters
	m_MainPanel.setIndexLabelFilter(null);

	//count by individual bcodes
	m_MainPanel.getCheckPanel().setScanMode(1);

	//log that count use by patron has just been entered
	milcircmainpanel.m_Protocol.setUseCountPatronMode();
}

//-----------------------------------------------------------------
// set up for Count Use - in library use
//-----------------------------------------------------------------
public void setInLibraryUse()
{
	// clear items scanned count
	updateItemsScannedCount(0);

	m_MainPanel.getCheckPanel().enablePane(true);

	showCard(m_ModePanel.getName());
	m_ModePanel.showScanPanel();
	m_ModePanel.hideBriefPatron();

	m_MainPanel.setIndexLabelFilter(m_IndexLabelFilter);

	m_MainPanel.getCheckPanel().setScanMode(5);

	//log that this scanMode has just been entered
	milcircmainpanel.m_Protocol.setUseCountMode();
}

/**
 * Subclasses should override this method if their mode wants focus
 * directed into a specific component of the mode.
 */
public void requestFocus()
{
	// give the check panel focus if it is showing
	if (m_MainPanel.getCheckPanel() != null &&
		m_MainPanel.getCheckPanel().isVisible())
	{
		m_MainPanel.getCheckPanel().requestFocus();
	}
	else
	{
		m_ModePanel.requestFocus();
	}
}

public boolean doQuit()
{
	//log that we've exited count use mode
	milcircmainpanel.m_Protocol.setUseCountModeDone();

	// These removals mirror setStartingMode. The mode can be left while the patron actions are
	// still installed.
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	// remove these actions in case they were never removed if operator
	// exited count use - patron by moving out of count use mode
	actionMgr.remove("ViewPatron");
	actionMgr.remove("EditPatron");
	actionMgr.remove("CloseRecord");
	actionMgr.remove("BackToPatronBrowse");
	// Remove the File->Recent Patrons menu
	actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");

	// the record number is needed again outside this mode
	mccheckpanel cp = m_MainPanel.getCheckPanel();
	cp.validateRecnum(true);
	// make sure we have no cached patron and we turn notification of new records back on for future use
	m_MainPanel.getBriefPatron().setRecord(null);
	setInLibraryUse();
	m_MainPanel.setIndexLabelFilter(null);
	m_MainPanel.getCheckPanel().setScanMode(1);
	m_MainPanel.setPatronRecordNotify(true);
	m_UseCountPanel.setForceViewOnly(false);
	setDefaultButton(null);

	// make sure the main panel is correctly painted
	m_MainPanel.revalidate();
	m_MainPanel.repaint();
	m_MainPanel.m_Frame.setSearchPanel(null);

	// Always true, so quitting this mode never refuses.
	return true;
}

/**
 * Keeps the items scanned count in step with the table
 *
 * @param e Information describing the change event
 */
public void stateChanged(ChangeEvent e)
{
	// update count of items on size change of table
	updateItemsScannedCount(m_UseCountPanel.getRowCount());
}

/**
 * Enables the print and clear actions when the table has rows
 *
 * @param e Information describing the table model event
 */
public void tableChanged(TableModelEvent e)
{
	// The source is the table model this mode listens to after performSpecialOperation.
	TableModel tm = (TableModel) e.getSource();
	boolean b = tm.getRowCount() > 0;
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	// An empty table disables both Print and Close. Any row enables them.
	actionMgr.setEnabled("PrintTable", b);
	// Guards against a table event arriving when the Close action has not been built.
	if (m_ClearActn != null)
	{
		m_ClearActn.setEnabled(b);
	}
}
}
