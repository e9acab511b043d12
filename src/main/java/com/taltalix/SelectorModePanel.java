/*
 * Swing panel for selector accounts: a brief patron view sits above a card panel that switches
 * between a browse list and a tabbed account and record editor. Browse, edit and new-record events
 * load a patron into m_Patron, then refresh the brief view and the account tabs. m_sShowing
 * records which card or tab is visible, so removeCurrentActions can pull that view's actions out
 * of the shared action manager before another view adds its own. Methods that toggle actions
 * dereference m_ActionMgr, which only setupActions assigns, so setupActions must run before any
 * navigation. checkSelectorChanges guards every path that leaves or replaces an edited record.
 */
package com.taltalix;

import com.taltalix.common.record.RecordBusyState;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Receives record events from the edit panel and the new-record panel, and tab change events from
 * the account tab pane.
 */
public class SelectorModePanel extends iiipanel implements recordlistener, javax.swing.event.ChangeListener
{
	/**
	 * These names serve as card keys in m_CardLayout and as the values that m_sShowing compares
	 * against.
	 */
	private final static String PATRONBROWSE_PANEL    = "Patron Browse";
	private final static String BRIEFPATRON_PANEL     = "Brief Patron";
	private final static String SELECTORS_CARDPANEL = "Selector Card Panel";
	private final static String ACCOUNT_PANEL         = "Account Panel";
	private final static String ACCOUNT_TAB_PANEL     = "Account Tab Panel";
	private final static String RECORD_TAB_PANEL      = "Record Tab Panel";
	/**
	 * Both indices follow the order in which initPatronAccount adds the tabs.
	 */
	private final static int    ACCOUNT_TAB_INDEX         = 0;
	private final static int    RECORD_TAB_INDEX          = 1;

	private browse             m_BrowsePanel;
	private briefpatron        m_BriefPanel;
	private iiisplitpane       m_SelectorsSplitPanel;
	private iiitabpane         m_AccountPanel;
	private editrec            m_RecordPanel;
	private NewRecord          m_NewRecPanel;
	private SelectorAccountPanel m_AccountEditorPanel;
	private iiipanel           m_CardPanel;
	private iiicardlayout      m_CardLayout;
	private iiidialog          m_EditDlg                 = null;
	private iiiactionmanager   m_ActionMgr               = null;
	private iiiaction          m_CloseRecordActn;
	private iiiaction          m_ReturnBrowseActn;
	private iiiaction          m_NewRecordActn;
	private iiiaction          m_CloseAccountActn;
	private iiiaction          m_NewAccountActn;
	private iiiaction          m_PrintAccountActn;
	private String             m_sAccountTab;
	private String             m_sRecordTab;
	/**
	 * Starts empty, so removeCurrentActions removes nothing until setupActions marks the browse
	 * view as showing.
	 */
	private String             m_sShowing                = "";
	private milstring          m_String                  = milstring.getInstance();
	/**
	 * Any loaded patron held here is closed before it is replaced.
	 */
	private PatronRecord       m_Patron;

  public SelectorModePanel()
  {
    super(new BorderLayout());

    // Both init calls must come before addListeners, which uses m_RecordPanel and m_AccountPanel
    // built inside initCardPanel.
    initPatronBrief();
    initCardPanel();

    // With the web skin, the brief view goes north in a 600x140 scroll pane and the split pane
    // gets no top component.
    if (AppContext.isWebSkin())
    {
      JScrollPane sp = new JScrollPane(m_BriefPanel);
      sp.setPreferredSize(new Dimension(600, 140));
      add(sp, BorderLayout.NORTH);
      m_SelectorsSplitPanel = new iiisplitpane(javax.swing.JSplitPane.VERTICAL_SPLIT, true, null, m_CardPanel);
    }
    else
    {
      m_SelectorsSplitPanel = new iiisplitpane(javax.swing.JSplitPane.VERTICAL_SPLIT, true,
              m_BriefPanel, m_CardPanel);
    }
    add(m_SelectorsSplitPanel, BorderLayout.CENTER);
    addListeners();
  }

  public browse getBrowsePanel() { return m_BrowsePanel; }

	/**
	 * Returns silently when getAuthorization(162, this) yields null. The new-record panel is built
	 * once and reused, and because it reports to this panel, its CREATE and USE events arrive at
	 * proccessNewRecordAction.
	 */
	private void createNewPatron()
	{
	  if (user.getCurrentUser().getAuthorization(162, this) == null)
	    return;

    if (m_NewRecPanel == null)
    {
      ILSModel model = new ILSModel();
      model.enableOnFly(false);
      m_NewRecPanel = NewRecord.create(new NewRecordModel(RecordType.PATRON, model), this);
      m_NewRecPanel.addRecordListener(this);
    }

    m_NewRecPanel.createRecord("New Selector");
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		// Current actions must go first, because removeCurrentActions picks what to remove from
		// m_sShowing.
		removeCurrentActions();
		removeSharedActions();
	}

	public void recordAction(recordevent e)
	{
		Object source = e.getSource();
		// Events from the new-record panel are handled separately; the rest come from
		// m_RecordPanel, which addListeners registers.
		if (source instanceof NewRecord)
		{
			proccessNewRecordAction(e);
			return;
		}

		switch (e.getID())
		{
			case recordevent.SUBMIT:
				// Reloads the patron by the edited record's ID, so the brief view shows the saved
				// data.
				loadRecord(m_RecordPanel.getRecord().getRecordID());
				showBriefPatron();
				break;
			case recordevent.QUIT:
			case recordevent.QUIT_EDIT:
        returnToBrowse(true);
			  break;
		}
	}

	/**
	 * A failed create stops here. A successful CREATE falls into USE, which closes any loaded
	 * patron, adopts the event's record and opens its account tabs.
	 */
	public void proccessNewRecordAction(recordevent e)
	{
    switch (e.getID())
    {
      case recordevent.CREATE:
        if (!createNewRecord(e.getRecord()))
          return;
        // falls through to show the newly created record
      case recordevent.USE:
        if (m_Patron != null && m_Patron.isLoaded())
          m_Patron.close();
        m_Patron = (PatronRecord)e.getRecord();
        showBriefPatron();
        showAccountsPanel();
        break;
    }
	}

	public void stateChanged(javax.swing.event.ChangeEvent e)
	{
		if (e.getSource() == m_AccountPanel)
		{
			// Index 1 is the Record tab. Swapping the action sets keeps only the visible tab's
			// actions in the manager.
			if (m_AccountPanel.getSelectedIndex() == 1)
			{ // record tab showing
				accountRemoveActions();
				recordSetupActions();
				m_sShowing = RECORD_TAB_PANEL;
        m_RecordPanel.setPreferredSize(new Dimension(500, 550));
			}
			else
			{ // account tab showing
				recordRemoveActions();
				accountSetupActions();
				m_sShowing = ACCOUNT_TAB_PANEL;
			}
		}
	}

  /**
   * Returns false and leaves everything as is when the save prompt says not to proceed. On
   * success, showBrowsePanel sets m_sShowing to the browse view, so removeActions then removes the
   * browse actions along with the shared ones.
   */
  public boolean clearPanel()
  {
    if (checkSelectorChanges())
    {
      showBrowsePanel();
      removeActions(m_ActionMgr);
      clearData();
      return true;
    }
    return false;
  }

  public void requestFocus()
  {
    m_BrowsePanel.requestFocus();
  }

	public void dispose()
	{
    // Nothing is released when clearPanel refuses.
    if (!clearPanel())
     return;

    m_BrowsePanel               = null;
    m_BriefPanel                = null;
    m_SelectorsSplitPanel       = null;
    m_AccountPanel              = null;
    m_RecordPanel               = null;
    m_AccountEditorPanel        = null;
    m_CardPanel                 = null;
    m_CardLayout                = null;

    if (m_NewRecPanel != null)
    {
      m_NewRecPanel.removeRecordListener(this);
      m_NewRecPanel = null;
    }
	}

	private void browseSetupActions()
	{
		m_BrowsePanel.setupActions(m_ActionMgr);
		// Back to browse is meaningless while browsing, so it is disabled.
		if (m_ReturnBrowseActn != null && m_ActionMgr != null)
			m_ActionMgr.setEnabled("BackToBrowse", false);
	}

  /**
   * Returns true when leaving is fine: no record, no changes in the record or the account editor,
   * a dialog result of -1, or result 0, which first saves whichever part changed. Any other result
   * returns false so the caller stays put.
   */
  private boolean checkSelectorChanges()
  {
    if (m_RecordPanel.getRecord() == null)
      return true;

    if (!(m_RecordPanel.getRecord().hasBeenChanged() || m_AccountEditorPanel.hasBeenChanged()))
      return true;

  	milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
	  msgbox.addMessage(m_String.getString("WARNING: Record has been changed.") + "  "+
        m_String.getString("Do you want to save changes?") );
    // Button 0 is the one the switch treats as Yes.
    msgbox.setInitFocusButton(0);
		Integer result = (Integer)msgbox.showDialog(SelectorModePanel.this);
		switch (result.intValue())
    {
      case -1 :
        return true;
      case 0 : // Yes
        if (m_RecordPanel.getRecord().hasBeenChanged())
          m_RecordPanel.doSave();
        if (m_AccountEditorPanel.hasBeenChanged())
          m_AccountEditorPanel.doSave();
        return true;
      default:
        return false;
    }
  }

  /**
   * Only a loaded record is released. It is freed, unloaded with the UNBUSY state, closed and
   * removed from the edit panel.
   */
  private void unloadEditRecord()
  {
    //unload the work record
    WorkRec rec = m_RecordPanel.getRecord();
    if (rec != null && rec.isLoaded())
    {
      RecordUtils.freeRecord(rec);
      RecordUtils.unloadRecord(rec, RecordBusyState.UNBUSY, this);
      rec.close();
      m_RecordPanel.setRecord((WorkRec)null);
    }
  }

  /**
   * The true form, used by Close and QUIT, closes the patron and empties the brief view; the false
   * form, used by Browse, keeps the patron shown. Nothing happens if the save prompt refuses.
   */
  private void returnToBrowse(boolean bClearBriefPanel)
  {
    if (!checkSelectorChanges())
      return;
    removeCurrentActions();
    m_ActionMgr.setEnabled("CloseRecord", false);
    m_AccountEditorPanel.clearData();
    unloadEditRecord();
    if (bClearBriefPanel)
    {
      m_Patron.close();
      m_BriefPanel.setRecord(null);
    }
    else
    	showBriefPatron();
    showBrowsePanel();
  }

	/**
	 * Registers New (Alt+N), Browse (Alt+B) and Close (Alt+Q) in the file menu. Browse and Close
	 * start disabled until the account or record setup enables them. New follows authorization
	 * 162.
	 */
	private void setupSharedActions()
	{
		new iiiimageloader();
		m_NewRecordActn = new iiiaction("NewRecord", "&New", "New",
											 "New", "add_record.png")
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
        // Prompts about unsaved edits before a new patron replaces the current one.
        if (checkSelectorChanges())
          createNewPatron();
			}
		};
		m_NewRecordActn.putValue(	AbstractAction.ACCELERATOR_KEY,
																KeyStroke.getKeyStroke(KeyEvent.VK_N,
																											 KeyEvent.ALT_MASK) );
		m_ActionMgr.add(iiiactionmanager.FILE_MENU, m_NewRecordActn, true);
		m_ActionMgr.setEnabled("NewRecord", user.getCurrentUser().hasAuthorization(162));

		m_ReturnBrowseActn = new iiiaction("BackToBrowse", "&Browse", "Browse",
											 "Browse", "back.png")
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
         returnToBrowse(false);
			}
		};
		m_ReturnBrowseActn.putValue(	AbstractAction.ACCELERATOR_KEY,
																KeyStroke.getKeyStroke(KeyEvent.VK_B,
																											 KeyEvent.ALT_MASK) );
		m_ActionMgr.add(iiiactionmanager.FILE_MENU, m_ReturnBrowseActn, true);
		m_ActionMgr.setEnabled("BackToBrowse", false);

		m_CloseRecordActn = new iiiaction("CloseRecord", "&Close", "Close", "Close",
			"close_file.png")
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
        returnToBrowse(true);
 			}
		};
		m_CloseRecordActn.putValue(	AbstractAction.ACCELERATOR_KEY,
																KeyStroke.getKeyStroke(KeyEvent.VK_Q,
																		KeyEvent.ALT_MASK) );
		m_ActionMgr.add(iiiactionmanager.FILE_MENU, m_CloseRecordActn, true);
		m_ActionMgr.setEnabled("CloseRecord", false);
	}

	private void accountSetupActions()
	{
		m_AccountEditorPanel.setupActions(m_ActionMgr);
		new iiiimageloader();

		m_ActionMgr.setEnabled("CloseRecord", true);
	}

	private void recordSetupActions()
	{
		m_ActionMgr.setEnabled("BackToBrowse", true);
		m_RecordPanel.setupActions(m_ActionMgr);
		new iiiimageloader();
		m_ActionMgr.setEnabled("CloseRecord", true);
		m_ActionMgr.setEnabled("BackToBrowse", true);
		m_ActionMgr.setEnabled("CloseRecord", true);
	}

	private void browseRemoveActions()
	{
		m_BrowsePanel.removeActions(m_ActionMgr);
	}

	private void removeSharedActions()
	{
		// The null checks cover a manager whose shared actions were never set up.
		if (m_CloseRecordActn != null)
	    	m_ActionMgr.remove(m_CloseRecordActn);
		if (m_ReturnBrowseActn != null)
	    	m_ActionMgr.remove(m_ReturnBrowseActn);
		if (m_NewRecordActn != null)
	    	m_ActionMgr.remove(m_NewRecordActn);
	}

	private void recordRemoveActions()
	{
		m_RecordPanel.removeActions(m_ActionMgr);
	}

	private void accountRemoveActions()
	{
		m_AccountEditorPanel.removeActions(m_ActionMgr);
	}

    /**
     * Null IDs and non-patron types are ignored and leave m_Patron unchanged.
     */
    private void loadRecord(RecordID recID)
    {
		if (recID == null)
			return;

		if (recID.getRecordType() == RecordType.PATRON)
		{
			if (m_Patron != null && m_Patron.isLoaded())
				m_Patron.close();
			m_Patron = (PatronRecord)WorkRec.getRecord(this, recID, WorkRec.Op.READ);
			m_Patron.load();
		}
    }

    private boolean createNewRecord(WorkRec rec)
    {
    	// A nonzero result counts as failure, so proccessNewRecordAction stops before the USE
    	// step.
    	if (RecordUtils.createRecord(rec, this) != 0)
        {
    		System.out.println("Failed creating new record ");
    		return false;
        }
		System.out.println("Successfully created new record " + rec.getRecordID().getName());
		return true;
    }

	private void removeCurrentActions()
	{
		// An empty or unknown m_sShowing removes nothing.
		if (m_sShowing.equals(PATRONBROWSE_PANEL))
			browseRemoveActions();
		else if (m_sShowing.equals(RECORD_TAB_PANEL))
			recordRemoveActions();
		else if (m_sShowing.equals(ACCOUNT_TAB_PANEL))
			accountRemoveActions();
	}

	/**
	 * The browse disallows creating records and runs at once. SUBMIT opens the patron's accounts
	 * and enables Browse, SELECTED only updates the brief view, QUIT is ignored and any other ID
	 * is printed.
	 */
	private void initPatronBrowse()
	{
		m_BrowsePanel = new browse();
    	m_BrowsePanel.getILSModel().setAllowCreateAny(false);
		m_BrowsePanel.setName(PATRONBROWSE_PANEL);
		m_BrowsePanel.doBrowse();
		m_BrowsePanel.addRecordListener(
			new recordlistener()
			{
				public void recordAction(recordevent e)
				{
					switch (e.getID())
					{
						case recordevent.SUBMIT:
								loadRecord(e.getRecordID());
								showBriefPatron();
								showAccountsPanel();
								m_ActionMgr.setEnabled("BackToBrowse", true);
							break;
						case recordevent.SELECTED:
								loadRecord(e.getRecordID());
								showBriefPatron();
							break;
						case recordevent.QUIT:
							break;
						default:
						    System.out.println("No matching ID for " +
						          e.getID());
					}
				}
			});
	}

	private void initPatronBrief()
	{
		m_BriefPanel = new briefpatron();
		m_BriefPanel.setName(BRIEFPATRON_PANEL);
		m_BriefPanel.setRecord(null);
		// The brief view starts empty and disabled until a patron is selected.
		m_BriefPanel.setEnabled(false);
	}

	/**
	 * The tab titles set here are replaced by showAccountsPanel once a patron is shown.
	 */
	private void initPatronAccount()
	{
		m_AccountPanel         = new iiitabpane();
		m_RecordPanel          = new editrec(1);
		m_AccountEditorPanel   = new SelectorAccountPanel();

		m_sAccountTab    = m_String.getString("Account");
		m_sRecordTab     = m_String.getString("Record");

		m_AccountEditorPanel.startPanel();
		m_RecordPanel.startPanel();

		m_AccountPanel.addTab(m_sAccountTab, m_AccountEditorPanel);
		m_AccountPanel.addTab(m_sRecordTab, m_RecordPanel);
	}

	private void initCardPanel()
	{
		m_CardLayout = new iiicardlayout();
		m_CardPanel = new iiipanel(m_CardLayout);
		m_CardPanel.setName(SELECTORS_CARDPANEL);

		initPatronBrowse();
		initPatronAccount();

		m_CardPanel.add(m_BrowsePanel, PATRONBROWSE_PANEL);
		m_CardPanel.add(m_AccountPanel, ACCOUNT_PANEL);

		// A 10x10 minimum lets the split pane divider shrink the card area.
		m_CardPanel.setMinimumSize(new Dimension(10, 10));
	}

	private void showBriefPatron()
	{
		// With no patron, the brief view keeps its current record.
		if (m_Patron != null)
			m_BriefPanel.setRecord(m_Patron);
	}

	private void showBrowsePanel()
	{
		m_CardLayout.show(m_CardPanel, PATRONBROWSE_PANEL);
		m_sShowing = PATRONBROWSE_PANEL;
	    browseSetupActions();
	    // Re-enables New according to authorization 162, since showAccountsPanel turns it off.
	    m_ActionMgr.setEnabled("NewRecord", user.getCurrentUser().hasAuthorization(162));
	}

	/**
	 * Titles are the translated label plus " ." and the ID name; for an ID named p100 the first
	 * tab reads "Selector .p100". The old actions are removed before m_sShowing changes, because
	 * after that the wrong set would be removed.
	 */
	private void showAccountsPanel()
	{
		if (m_Patron == null)
		{
			System.out.println("showAccountsPanel: m_PatronRec: null");
			return;
		}

		RecordID patronID = m_Patron.getRecordID();
		m_AccountPanel.setTitleAt(ACCOUNT_TAB_INDEX, m_String.getString("Selector") + " ." + patronID.getName());
		m_AccountPanel.setTitleAt(RECORD_TAB_INDEX, m_String.getString("Record") + " ." + patronID.getName());
		removeCurrentActions();
		m_AccountPanel.setSelectedIndex(ACCOUNT_TAB_INDEX);
		m_CardLayout.show(m_CardPanel, ACCOUNT_PANEL);

		m_AccountEditorPanel.setRecord(m_Patron);
		m_RecordPanel.setRecord(patronID);

		m_sShowing = ACCOUNT_TAB_PANEL;
		accountSetupActions();
	    m_ActionMgr.setEnabled("NewRecord", false);
        m_AccountEditorPanel.requestFocus();
	}

	/**
	 * The edit record is unloaded before the edit panel is cleared. m_Patron is nulled last, so
	 * showBriefPatron and showAccountsPanel do nothing until a new patron loads.
	 */
	private void clearData()
	{
		m_BrowsePanel.clearData();
		m_BriefPanel.setRecord(null);
		m_AccountEditorPanel.clearData();
		unloadEditRecord();
		if (m_Patron != null && m_Patron.isLoaded())
			m_Patron.close();
		m_RecordPanel.clear();
    	m_Patron = null;
    }

	/**
	 * With authorization 16 the browse text is enabled. Lacking 161 disables the Record tab, while
	 * holding both 161 and 164 puts the record panel in mode 2. Without 16 the browse text is
	 * disabled, but the browse still runs.
	 */
	public void setAuthorization()
	{
		user theUser = user.getCurrentUser();
		if (theUser.hasAuthorization(16))
		{
			m_BrowsePanel.setEnableText(true);
			m_BrowsePanel.doBrowse();

			if (!theUser.hasAuthorization(161))
				m_AccountPanel.setEnabledAt(RECORD_TAB_INDEX, false);
		    else if (theUser.hasAuthorization(164))
		    	m_RecordPanel.setMode(2);
			if (m_NewRecordActn != null)
		    	m_ActionMgr.setEnabled("NewRecord", user.getCurrentUser().hasAuthorization(162));
			m_RecordPanel.setAuthorization();
			m_AccountEditorPanel.setAuthorization();
		}
		else
		{
			m_BrowsePanel.setEnableText(false);
			m_BrowsePanel.doBrowse();
		}
	}

	private void addListeners()
	{
		m_RecordPanel.addRecordListener(this);

		m_AccountPanel.addChangeListener(this);
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		new iiiimageloader();
		m_ActionMgr = actionMgr;
		setupSharedActions();
		browseSetupActions();
		// Set after browseSetupActions so later removals target the browse actions.
		m_sShowing = PATRONBROWSE_PANEL;
	}

    public void reloadFixcodes()
    {
    	m_AccountEditorPanel.reloadFixcodes();
	}
}
