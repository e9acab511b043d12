/*
 * Sets up the pending interlibrary-loan requests mode. The constructor configures the inherited
 * m_Query: a field rule, sorting on date_pro, the selected columns, groups of toggle columns and
 * hidden fields. buildPanel fetches the main panel from the application context, authorizes its
 * request panel and returns it. createLoader wraps buildPanel in a SwingWorker. setupActions and
 * removeActions add and remove this mode's Update Status and Request again menu actions.
 * setupActions, performSpecialOperation and requestFocus read m_MainPanel, which this class
 * assigns only in buildPanel, so the panel is built before they run.
 */
package com.taltalix;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class milillpendingmode extends milillmode
{
    private iiipanel m_ModePanel;
    private static final String NAME = "Pending Requests";
    public static final String PANEL = "ill pending panel";
    private SwingWorker m_ILLPendingLoader;
    public static final String PENDING = "1";
    public static final String REQUEST_AGAIN = "rerequest";
    
    public milillpendingmode()
    {
        super(OptionKey.PENDING_MODE,
               "&Pending Requests",
               "Pending",
               "PENDING REQUESTS");
        
        m_Query.addFieldRule("65", 0, 0, "illtype", "0", "1");

        // Setting up sort
        m_Query.addSortRule("date_pro", "d");
        // Runs after the date_pro rule is added, so that rule is in place when the criteria are
        // set.
        setSortCriteria();
        m_Query.setQueryNameOp("0");
        
        //Setting up toggled fields
        boolean bIncrementToggleColumns = false;
        // When this check passes, req_msg is selected ahead of the other fields and takes the
        // first column, so the flag shifts every toggle group one column to the right.
        if (milillacqitems.getInstance().isAvailable (6))
        {
            m_Query.selectField ("req_msg");
            bIncrementToggleColumns = true;
        }
        m_Query.selectField("date_req");
        m_Query.selectField("fld_title");
        m_Query.selectField("patron_name");
        m_Query.selectField("fld_sname");
        m_Query.selectField("date_pro");
        m_Query.selectField("illtype");
        m_Query.selectField("key");
        m_Query.selectField("edit_status");
        m_Query.selectField("note");
        m_Query.getRange(0, 30);
        
        // Each group shares one column, and the post-increment on a group's last field moves to
        // the next column. Without req_msg the groups fill columns 0 to 3: date_req, then
        // fld_title, then patron_name, then fld_sname. With req_msg they fill columns 1 to 4.
        int nStartCol = 0;
        if (bIncrementToggleColumns)
        {
            nStartCol++;
        }

        m_Query.addToggleField(nStartCol, "date_req", true);
        m_Query.addToggleField(nStartCol, "followupon", false);
        m_Query.addToggleField(nStartCol++, "fld_needby", false);
        m_Query.addToggleField(nStartCol, "fld_title", true);
        m_Query.addToggleField(nStartCol, "fld_author", false);
        m_Query.addToggleField(nStartCol++, "fld_journal_title", false);
        m_Query.addToggleField(nStartCol, "patron_name", true);
        m_Query.addToggleField(nStartCol++, "patron_recnum", false);
        m_Query.addToggleField(nStartCol, "fld_sname", true);
        m_Query.addToggleField(nStartCol++, "mtype", false);

        // illtype, key, edit_status and note were selected above but are hidden here; brecnum and
        // patron_id are hidden without being selected in this constructor.
        m_Query.setHiddenField("brecnum");
        m_Query.setHiddenField("patron_id");
        m_Query.setHiddenField("illtype");
        m_Query.setHiddenField("key");
        m_Query.setHiddenField("edit_status");
        m_Query.setHiddenField("note");
    }

    public Object buildPanel()
    {
        // Fails with a ClassCastException if the context's main panel is not a milcircmainpanel.
        m_MainPanel = (milcircmainpanel)
                        AppContext.getAppContext().getMainPanel();
        
        m_ModePanel = m_MainPanel.getMainRequestPanel();
        
        m_ModePanel.setAuthorization();
        
        return m_ModePanel;
    }

    public void createLoader()
    {
        // construct calls buildPanel, so the panel is built when the worker runs, not when the
        // loader is created.
        m_ILLPendingLoader = new SwingWorker()
        {
            public Object construct()
            {
                return buildPanel();
            }
        };        
    }

    public SwingWorker getLoader()
    {
        return m_ILLPendingLoader;
    }

    public String getName()
    {
        return NAME;
    }

    public milillreqpanel getPanel()
    {
       // Reads the request panel from the main panel each time instead of returning m_ModePanel,
       // and gives null until buildPanel has set m_MainPanel.
       if(m_MainPanel != null)
       {
           return m_MainPanel.getMainRequestPanel();
       }
        else
       {
           return null;
       }   
    }

    public void setPanel(Object panel)
    {
        // A panel that is not an iiipanel throws a ClassCastException.
        m_ModePanel = (iiipanel)panel;
    }

    public String getPanelName() {
        return PANEL;
    }
    
    public String toString()
    {
        // NAME serves as the lookup key for the display text, while getName returns NAME
        // unchanged.
        return milstring.getInstance().getString (NAME);
    }
    
    public boolean availableInReadOnlyMode()
    {
        return false;
    }

    /**
     * Performes an action that is specific to this interface. Override in
     * every derived class.
     */
    public void performSpecialOperation()
    {
        super.performSpecialOperation();
        // After the base operation runs, the request panel leaves delete mode.
        m_MainPanel.getMainRequestPanel().setDeleteMode(false);
    }

    /**
     * Overridden to direct focus to the mode-specific panel
     */
    public void requestFocus()
    {
        getPanel().requestFocus();
    }

    /**
     * Register mode-specific actions
     */
    public void setupActions(
        iiiactionmanager actionMgr)
    {
        super.setupActions (actionMgr);
        iiiaction usAction =
        new iiiaction(
            "update_status",
            "&Update Status",
            "&Update",
            "Update",
            "update_requests.png")
        {
            public void actionPerformed(ActionEvent e)
            {
                update();
            }
        };
        usAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK));
        
        iiiaction rereqAction =
		new iiiaction(
		    REQUEST_AGAIN,
		    "&Request again",
		    "&Req-Again",
		    "Request again",
		    "rerequest_items.png")
		{
		    public void actionPerformed(ActionEvent e)
		    {
		        rerequest();
		    }
		};
		rereqAction.putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK));

        // Both actions go on the File menu, with the accelerators Ctrl+U and Ctrl+R set above.
        actionMgr.add (iiiactionmanager.FILE_MENU, usAction, true);
        actionMgr.add (iiiactionmanager.FILE_MENU, rereqAction, true);
        
        // The actions are disabled by the same ids they were created with, and only when the
        // request panel holds no requests.
        if (m_MainPanel.getMainRequestPanel().getRequestCount() == 0)
        {
            actionMgr.setEnabled ("update_status", false);
            actionMgr.setEnabled (REQUEST_AGAIN, false);
        }
    }

    /**
     * Unregister mode-specific actions
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions (actionMgr);
        // These ids have to match the ones registered in setupActions, or the actions stay in the
        // manager.
        actionMgr.remove ("update_status");
        actionMgr.remove (REQUEST_AGAIN);
    }
}
