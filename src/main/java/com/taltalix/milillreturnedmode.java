package com.taltalix;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A class representing the mode of processing returned requests. This
 * mode of the circ client uses a panel representing what work done for
 * this mode can be processed and the spine. All operations performed
 * on this panel set up what gets processed by the spine.
 *
 * @see milillmainpanel
 * @see milircqmode
 */
public class milillreturnedmode extends milillmode
{
	/** The panel used for this mode */
	private iiipanel m_ModePanel;
	/** The this mode name */
	private static final String NAME = "Process Returns";
	/** The panel name */
    public static final String PANEL = "ill returned panel";
	private SwingWorker m_ILLReturnedLoader;
	/** The mode specific constant */
	public static final String RETURNED = "2";
	private iiiaction m_UpdateStatusAction;


	/**
	 * Default constructor.
	 */
	public milillreturnedmode()
	{
        super(OptionKey.RETURNS_MODE, "Process &Returns", "Returns", "PROCESS RETURNS");
        // Restricts the query to requests whose illtype rule value is RETURNED.
        m_Query.addFieldRule("65", 0, 0, "illtype", "0", RETURNED);


		/**
		 * The sort rules are defined for the user here.
		 */
		m_Query.addSortRule("date_fil", "d");
		// Applied after the default rule, so the newest date_fil comes first.
		setSortCriteria();
		m_Query.setQueryNameOp("0");

		boolean bIncrementToggleColumns = false;

		// When isAvailable(6) holds, req_msg becomes the first selected column, and each toggle
		// column below moves right by one.
		if (milillacqitems.getInstance().isAvailable(6))
		{
			m_Query.selectField("req_msg");
			bIncrementToggleColumns = true;
		}

		m_Query.selectField("date_req");
        m_Query.selectField("fld_title");
        m_Query.selectField("patron_name");
		m_Query.selectField("fld_sname");
		m_Query.selectField("date_fil");

		//make sure to set hidden fields
		m_Query.selectField("brecnum");
		m_Query.selectField("patron_id");
		m_Query.selectField("illtype");
		// runGet only runs for field lists that include key and edit_status.
		m_Query.selectField("key");
		m_Query.selectField("edit_status");
		m_Query.selectField("note");


		// This uses the same 30-row range as fillPage and sortColumn in the table model.
		m_Query.getRange(0, 30);

		//set up for toggle columns
		int nStartCol = 0;

		if (bIncrementToggleColumns)
		{
			nStartCol++;
		}

		// Fields in a group share a column index, and the post-increment on each group's last
		// entry moves to the next column. Without req_msg, the groups sit at columns 0 to 3; with
		// it, at 1 to 4.
		m_Query.addToggleField(nStartCol, "date_req", true);
        m_Query.addToggleField(nStartCol++, "need2retby", false);

        m_Query.addToggleField(nStartCol, "fld_title", true);
        m_Query.addToggleField(nStartCol, "fld_author", false);
        m_Query.addToggleField(nStartCol++, "fld_journal_title", false);

        m_Query.addToggleField(nStartCol, "patron_name", true);
		m_Query.addToggleField(nStartCol++, "patron_recnum", false);

		m_Query.addToggleField(nStartCol, "fld_sname", true);
		m_Query.addToggleField(nStartCol++, "mtype", false);

		m_Query.setHiddenField("brecnum");
		m_Query.setHiddenField("patron_id");
		m_Query.setHiddenField("illtype");
		m_Query.setHiddenField("key");
		m_Query.setHiddenField("edit_status");
		m_Query.setHiddenField("note");
	}


	/**
	 * Implementation of what panel to build and return
	 *
	 * @return The panel to build
	 */
	public Object buildPanel()
	{
		// buildPanel must run before getPanel, requestFocus, performSpecialOperation or
		// setupActions, all of which use m_MainPanel.
		m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		m_ModePanel = m_MainPanel.getMainRequestPanel();
		m_ModePanel.setAuthorization();

		return m_ModePanel;
	}


	public void createLoader()
	{
		// The worker calls buildPanel in construct(). This method only creates the worker and does
		// not start it.
		m_ILLReturnedLoader = new SwingWorker()
		{
			public Object construct()
			{
				return milillreturnedmode.this.buildPanel();
			}
		};
	}


	public SwingWorker getLoader()
	{
		return m_ILLReturnedLoader;
	}


	/**
	 * String representation for this milill return mode
	 *
	 * @return NAME
	 */
	public String getName()
	{
		return NAME;
	}


	/**
	 * Gets the milill return mode panel if a circ panel has been
	 * created.
	 *
	 * @return The milill return mode panel
	 */
	public milillreqpanel getPanel()
	{
		if (m_MainPanel != null)
		{
			return m_MainPanel.getMainRequestPanel();
		}

		return null;
	}

	/**
	 * Sets the panel.
	 */
	public void setPanel(Object panel)
	{
		m_ModePanel = (iiipanel)panel;
	}


	/**
	 * Gets a panel name so it can be re built later internally
	 *
	 * @return The panel name
	 */
	public String getPanelName()
	{
		return PANEL;
	}


    public String toString()
    {
		// Unlike getName, which returns the raw NAME, this returns NAME passed through milstring.
		return milstring.getInstance().getString(NAME);
    }


	/**
	 * Specifies whether this mode can be used in a non editable
	 * state.
	 *
	 * @return False indicating that this mode will not work in a non
	 * editable state
	 */
	public boolean availableInReadOnlyMode()
	{
		return false;
	}


	public void performSpecialOperation()
	{
		super.performSpecialOperation();
		// Delete mode is turned off after the base operation.
		m_MainPanel.getMainRequestPanel().setDeleteMode(false);
	}


	/**
	 * Brings the current panel, belonging to this mode, focus. We do
	 * this when the calling thread is done creating the panel.
	 */
	public void requestFocus()
	{
		getPanel().requestFocus();
	}


	/**
	 * Defines actions used by this mode in the mode panel. These
	 * actions are for the main menu, the toolbar and the shortcut
	 * popup menu.
	 *
	 * @param actionMgr The action manager used to place actions
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		super.setupActions(actionMgr);

		// Adds the Update Status action to the File menu, bound to Ctrl+U.
		iiiaction usAction = new iiiaction("update_status",
										   "&Update Status",
										   "&Update",
										   "Update",
										   "update_requests.png")
		{
			public void actionPerformed(ActionEvent e)
			{
				milillreturnedmode.this.update();
			}
		};
		usAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK));
		actionMgr.add(iiiactionmanager.FILE_MENU, usAction, true);

		// The action starts disabled when the panel holds no requests.
		if (m_MainPanel.getMainRequestPanel().getRequestCount() == 0)
		{
			actionMgr.setEnabled("update_status", false);
		}
	}


	/**
	 * Removes actions from the action manager used in the main menu,
	 * the toolbar and the shortcut popup menu.
	 *
	 * @param actionMgr The action manager which removes actions
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		super.removeActions(actionMgr);

		// The action is removed by the same id it was added with.
		actionMgr.remove("update_status");
	}
}
