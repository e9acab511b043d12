package com.taltalix.mobilecollection;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiimageloader;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class MobileCollectionDetailPanel extends iiipanel implements iiieventlistener, milprintable {
	private static final milstring	m_String = milstring.getInstance();
	private static final String ROUTE_TAB_NAME = m_String.getString("Route");
	private static final String ITEM_TAB_NAME = m_String.getString("Items");

	private static final String PICKLISTHEADER = m_String.getString("Mobile Collections Pick List");
	private static final String STARTDATE = m_String.getString("Start Date:");
	private static final String NEXTLOCATION = m_String.getString("To Location:");
	private static final String COLLECTIONNAME = m_String.getString("Collection Name:");


	/**
	 * iiievent event dispatch types for panels that use this panel.
	 */
	public static final int UPATE_START_DATE = 0;
	/**
	 * Ids matched in processiiievent; all four values, including the start-date id of 0, must stay
	 * distinct.
	 */
	public static final int UPDATE_EXPECTED_DATE = 1;
	public static final int UPDATE_ITEM_COUNT = 2;
	public static final int UPDATE_COLLECTION_NAME = 3;

	private iiiaction m_PrintAction = null;
	private iiiaction m_CloseAction = null;
	private iiiaction m_SaveAction = null;
    private iiiaction m_ReuseCollectionAction = null;

    private MobileCollectionCommonInfoPanel m_InfoPanel;
	private iiitabbedpane m_TabPane;

	private MobileCollectionRoutePanel m_RoutePanel;
	private MobileCollectionItemPanel m_ItemPanel;

	private iiidialog m_ParentDialog = null;
	private boolean m_bPacked = false;
	/**
	 * When true and no items were added, closePanel deletes the collection from the server.
	 */
	private boolean m_bIsNewCollection = false;
	private String m_CollectionID = null;

	/**
	 * Prepares the panel to edit a mobile collection. The actual initialization is
	 * deferred until {@link #init(String, boolean)} is called.
	 */
	public MobileCollectionDetailPanel() {
		super(new BorderLayout());

		m_InfoPanel = new MobileCollectionCommonInfoPanel();
		m_InfoPanel.addIIIEventListener(this);
		m_TabPane = new iiitabbedpane();

		m_RoutePanel = new MobileCollectionRoutePanel();
		// Route events arrive from the route table model, so the listener is registered there
		// rather than on the route panel.
		m_RoutePanel.getRouteTableModel().addIIIEventListener(this);
		m_ItemPanel = new MobileCollectionItemPanel();
		m_ItemPanel.addIIIEventListener(this);
		setParentDialog(null);
	}

	/**
	 * Prepare for showing a mobile collection within an {@link iiidialog}.  The dialog's
	 * title will be set to mirror the panel's name.
	 */
	public MobileCollectionDetailPanel(iiidialog parentDialog) {
		this();
		setParentDialog(parentDialog);
	}

	/**
	 * Loads data from a mobile collection into the panels for editing
	 * 
	 * @param collectionID id of the mobile collection
	 * @param isNew specify <code>true</code> to treat this as a new mobile collection
	 * @return <code>true</code> if successful
	 */
	public boolean init(String collectionID, boolean isNew) {
		setIsNewCollection(isNew);
		setCollectionID(collectionID);

		// The route and item panels are initialised from the info panel, so it must load first. On
		// failure they are left as they were, though the ID and new flag above are already stored.
		if (!m_InfoPanel.init(collectionID))
			return false;

		m_RoutePanel.init(m_InfoPanel);
		m_ItemPanel.init(m_InfoPanel);

		initPanel();
		return true;
	}

	/**
	 * If a different mobile collection is loaded into the panel, use this method to reset the
	 * content of the panel
	 */
	boolean initData(String collectionID) {
		// Unlike init, this leaves the new flag, the collection ID, the actions and the selected
		// tab unchanged.
		if (!m_InfoPanel.initData(collectionID))
			return false;
		m_RoutePanel.initData(m_InfoPanel);
		m_ItemPanel.initData(m_InfoPanel);
		return true;
	}

	private void initPanel() {
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		// Must run before the enabling below, because setupActions is what creates the action
		// objects.
		setupActions(actionMgr);

		m_TabPane.setSelectedTab(tabpanel.MCOLLECTION_ROUTE);
		// Save is enabled unless the status is COMPLETED or UNKNOWN, and Reuse only for COMPLETED,
		// so the two are never enabled together.
		m_SaveAction.setEnabled(m_InfoPanel.getStatus() != MobileCollectionStatus.COMPLETED &&
				                m_InfoPanel.getStatus() != MobileCollectionStatus.UNKNOWN);
        m_ReuseCollectionAction.setEnabled(m_InfoPanel.getStatus() == MobileCollectionStatus.COMPLETED);
		requestFocus();
	}

	/** 
	 * {@link milprintable} interface implementation
	 */
	public void addPrintData(List prtData) {
		// Print data is a header line, a timestamp, label/value pairs as two-element Vectors, a
		// blank line, then the item rows.
		prtData.add(PICKLISTHEADER);
		prtData.add(MobileCollectionUtil.getTimeNow());
		Vector collectionName = new Vector(2);
		collectionName.add(COLLECTIONNAME);
		collectionName.add(m_InfoPanel.getCollectionName());
		prtData.add(collectionName);
		Vector startDate = new Vector(2);
		startDate.add(STARTDATE);
		startDate.add(MobileCollectionUtil.getCalDateString(m_InfoPanel.getStartDate()));
		prtData.add(startDate);
		String nextLoc = m_RoutePanel.getNextLocOnRoute();
		//NOTE: if there is no next stop on the route,
		//and the mobile collection is not completed,
		//the final location is printed instead.
		if (nextLoc == null)
		{
			if (m_InfoPanel.getStatus() == MobileCollectionStatus.COMPLETED)
				nextLoc = MobileCollectionStatus.COMPLETED.toString();
			else if (m_InfoPanel.isUseOriLocAsFinalLoc())
				nextLoc = m_String.getString("Original Location");
			else
				nextLoc = MobileCollectionUtil.getLocLongDescription(m_InfoPanel.getEndLocation());
		}
		else
			nextLoc = MobileCollectionUtil.getLocLongDescription(nextLoc);
		Vector nextLocVector = new Vector(2);
		nextLocVector.add(NEXTLOCATION);
		// A null description prints as empty text.
		nextLocVector.add(nextLoc==null?"":nextLoc);
		prtData.add(nextLocVector);
		prtData.add("\n");
		m_ItemPanel.addPrintData(prtData);
	}

	/**
	 * Establish actions to be available for commanding the panel
	 * 
	 * @param actionMgr iiiaction manager
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		iiiimageloader.getInstance();

		// Each action is created once and reused, so calling setupActions again after a reuse only
		// registers the same objects.
		if (m_PrintAction == null) {
			m_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png") {
				public void actionPerformed(ActionEvent e) {
					printPickList();
				}
			};
		}

		if (m_CloseAction == null) {
			m_CloseAction = new iiiaction("Clear", "&Close", "Close", "Close", "close_file.png") {
				public void actionPerformed(ActionEvent e) {
					doClose();
				}
			};
		}

		if (m_SaveAction == null) {
			m_SaveAction = new iiiaction("Save", "&Save", "Save", "Save", "save_changes.png") {
				public void actionPerformed(ActionEvent e) {
					saveCollection();
				}
			};
		}
		
        if (m_ReuseCollectionAction == null) {
            m_ReuseCollectionAction = new iiiaction("ReuseMobileCollection", "&Reuse", "Reuse", "Reuse", "save_changes.png") {
                public void actionPerformed(ActionEvent e) {
                    reuseCollection();
                }
            };
        }
  
        actionMgr.add(iiiactionmanager.FILE_MENU, m_ReuseCollectionAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
		super.setupActions(actionMgr);
	}

	/*
	 * @see com.taltalix.iiipanel#removeActions(com.taltalix.iiiactionmanager)
	 */
	public void removeActions(iiiactionmanager actionMgr) {
		// Actions are removed by the first iiiaction constructor argument, so these names must
		// match the ones in setupActions.
		if (m_CloseAction != null)
			actionMgr.remove("Clear");
		if (m_PrintAction != null)
			actionMgr.remove("PrintTable");
		if (m_SaveAction != null)
			actionMgr.remove("Save");
		if (m_ReuseCollectionAction != null)
			actionMgr.remove("ReuseMobileCollection");
		super.removeActions(actionMgr);
	}

	/** 
	 * Lays out the content of the panel.
	 */
	public void pack() {
		// Components are added only once; later calls do nothing.
		if (m_bPacked)
			return;
		m_bPacked = true;
		this.add(m_InfoPanel, "North");
		m_InfoPanel.startPanel();
		this.add(m_TabPane, "Center");
		m_ItemPanel.startPanel();
		m_RoutePanel.startPanel();
		tabpanel itemP = new MobileCollectionTabPanel(m_ItemPanel, tabpanel.MCOLLECTION_ITEMS, ITEM_TAB_NAME);
		tabpanel routeP = new MobileCollectionTabPanel(m_RoutePanel, tabpanel.MCOLLECTION_ROUTE, ROUTE_TAB_NAME);

		// Route is added before Items; both tab ids are looked up later by initPanel and
		// processiiievent.
		m_TabPane.addTab(ROUTE_TAB_NAME, routeP);
		m_TabPane.addTab(ITEM_TAB_NAME, itemP);
	}

	/**
	 * Calls {@link #closePanel()} to check for unsaved data, then hides
	 * the parent dialog, if any.
	 *
	 */
	void doClose() {
		// A refused close condition, a cancel or a failed save leaves the dialog showing.
		if (!closePanel())
			return;
		final iiidialog dialog = getParentDialog();
		// Detached before hiding, so later setName calls no longer retitle this dialog.
		setParentDialog(null);
		if (dialog != null)
			dialog.hide();
	}

	/*
	 * Forward received iiievents to the appropriate panels.
	 * (non-Javadoc)
	 * 
	 * @see com.taltalix.iiieventlistener#processiiievent(com.taltalix.iiievent)
	 */
	public void processiiievent(iiievent e) {
		switch (e.getId()) {
			case UPATE_START_DATE :
                m_RoutePanel.updateInactiveRouteTable();
				break;
			case UPDATE_EXPECTED_DATE :
				// Event data must be a Calendar.
				m_InfoPanel.updateExpectedDate((Calendar) e.getData());
				break;
			case UPDATE_ITEM_COUNT :
				// Event data must be an Integer; a count of 5 gives the localized Items name
				// followed by "(5)".
				m_TabPane.getTab(tabpanel.MCOLLECTION_ITEMS).setSierraTabTitle(ITEM_TAB_NAME + "(" + (Integer) e.getData() + ")");
				break;
			case UPDATE_COLLECTION_NAME :
				// Event data must be a String; setName also retitles the parent dialog.
				String name = m_String.getString("Edit") + " " + (String) e.getData();
				setName(name);
				break;
			// Unknown ids are ignored.
			default :
		}
	}

	/**
	 * Set the name of the panel and mirror it in the parent
	 * iiidialog's title, if any
	 * 
     * @param name the display name of the panel
     * 
     */
	public void setName(String name) {
		super.setName(name);
		if (m_ParentDialog != null)
			 m_ParentDialog.setTitle(name);
	}

	/**
	 * @param parentDialog parent container
	 */
	void setParentDialog(iiidialog parentDialog) {
		m_ParentDialog = parentDialog;
	}

	iiidialog getParentDialog() {
		return m_ParentDialog;
	}

	private boolean saveCollection() 
    {
		// The new flag is cleared before any check, so even a refused or failed save stops a later
		// close from deleting the collection as new and empty.
		setIsNewCollection(false);
 
		if (!m_InfoPanel.meetCloseCondition())
			return false;

		if(m_InfoPanel.isDataModified())
			m_InfoPanel.save();
        
		// Info data is saved before the route; only the route save's result is returned.
		if(m_RoutePanel.isDataModified())
			return m_RoutePanel.save();
        
        return true;
	}

	/**
	 * Check if any data in the panel need to be saved
	 * 
	 * If there is unsaved data, asks user if he wants to store data.
	 * If the close condition is not met, the user cancels the query or
	 * saving data fails, the method returns <code>false</code>.
	 * Otherwise it clears the panel and returns <code>true</code>.
	 * 
	 * @return <code>true</code> if there is no unsaved data, or the current
	 * data has been successfully saved.
	 */
	boolean closePanel() {
		String msg = null;
		if (!m_InfoPanel.meetCloseCondition())
			return false;

		if (m_RoutePanel.isDataModified() || m_InfoPanel.isDataModified()) {
			msg = m_String.getString("There is unsaved data.  Do you want to save it?");
			milmsgbox msgbox = new milmsgbox(milmsgbox.YESNOCL_DIALOG);
			msgbox.addMessage(msg);
			Object value = msgbox.showDialog(this);
			// Escape and Cancel both keep the panel open; No closes without saving.
			if (msgbox.escapePressed() || value == milmsgbox.YNCANCEL_INT)
				return false;
			if (value == milmsgbox.YES_INT && !saveCollection())
				return false;
		}
        
        // Answering Yes above runs saveCollection, which clears the new flag, so a new collection
        // is only deleted here when the user answered No or nothing was modified.
        if(isNewCollection() && m_ItemPanel.numOfItemsInCollection()<=0)
        {
        	//if the mobile collection is new and no items are added to
        	//it, remove it from the database.
        	MobileCollectionProtocol.deleteCollection(getCollectionID());
        }

		// Must come after the delete above, because clearData sets the collection ID to null and
		// the delete reads it.
		clearData();
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		removeActions(actionMgr);
		setName(null);
		return true;

	}

	void clearData() {
        setCollectionID(null);
		m_InfoPanel.close();
		m_RoutePanel.close();
		m_ItemPanel.close();
	}
    
	void printPickList() {
		milprinter.getStandardPrinter().print(this);
	}

	/**
	 * Wraps a panel for the tab pane; status bar and focus calls are passed to the wrapped panel.
	 */
	private class MobileCollectionTabPanel extends tabpanel {
		private Name im_TabName;
		private iiipanel m_EnclosedPanel;

		public MobileCollectionTabPanel(iiipanel enclosedPanel, Name name, String sTitle) {
			this.setLayout(new BorderLayout());
			im_TabName = name;
			setSierraTabTitle(sTitle);
			m_EnclosedPanel = enclosedPanel;
			add(m_EnclosedPanel, "Center");
		}

		public Name getTabName() {
			return im_TabName;
		}

		public boolean enter() {
			updateStatusBar(true);
			// Only the Items tab takes focus on entry; the route side gets focus through the outer
			// requestFocus.
			if (im_TabName == tabpanel.MCOLLECTION_ITEMS)
				requestFocus();
			return true;
		}

		public boolean exit() {
			return true;
		}

		/* (non-Javadoc)
		 * @see com.taltalix.tabpanel#updateStatusBar(boolean, boolean)
		 */
		public boolean updateStatusBar(boolean bForce, boolean bClear) {
			return m_EnclosedPanel.updateStatusBar(bForce, bClear);
		}

		/* (non-Javadoc)
		 * @see com.taltalix.iiipanel#requestFocus()
		 */
		public void requestFocus() {
			m_EnclosedPanel.requestFocus();
		}
	}

	private boolean isNewCollection() {
		return m_bIsNewCollection;
	}

	private void setIsNewCollection(boolean b) {
		m_bIsNewCollection = b;
	}

	private String getCollectionID() {
		return m_CollectionID;
	}

	public void setCollectionID(String string) {
		m_CollectionID = string;
	}

    /**
     * This method will get a new collection ID and sets the data in the panel
     * to match
     */
    private void reuseCollection() {
        final String collectionID = MobileCollectionProtocol.reuseCollection(getCollectionID());

        // A null ID shows a warning and leaves the panel holding the old collection.
        if(collectionID== null)
        {
            milmsgbox.doWarning(this, m_String.getString("Warning"), m_String.getString("Cannot reuse collection"));
            return;
        }
        
		// The reload runs in a later event cycle, after this action handler has returned.
		// clearData drops the old ID first; init passes isNew false, so closing the reused
		// collection with no items keeps it.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
                clearData();
				init(collectionID, false);
			}
		});
    }

	/* (non-Javadoc)
	 * @see java.awt.Container#requestFocus()
	 */
	public void requestFocus() {
		// Focus follows status: INACTIVE goes to the info fields, ACTIVE to the first editable
		// route cell, and any other status to the panel itself.
		MobileCollectionStatus status = m_InfoPanel.getStatus();
		if (status == MobileCollectionStatus.INACTIVE) {
			m_InfoPanel.requestFocus();
		} else if (status == MobileCollectionStatus.ACTIVE) {
			m_RoutePanel.firstEditableCellRequestFocus();
		} else {
			super.requestFocus();
		}
	}
}
