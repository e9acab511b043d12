package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * This mode of the Millennium ILL application displays the filled
 * requests.
 *
 */
public class milillfilledmode extends milillmode
{
    // Instance data.
    private iiipanel m_ModePanel                  = null;
    
    // Static data.
    private final static String NAME              = "Filled Requests";
    public final static String PANEL              = "ill filled panel";

    private SwingWorker m_IllFilledLoader         = null;
    public final static String FILLED             = "0";
    
    /* Actions */
    public final static String TOTALS           = "totals_actn";
    
    /**
     *  Default Constructor.
     */
    public milillfilledmode()
    {
        super(OptionKey.FILLED_MODE, "F&illed Requests", "Filled",
                                "FILLED REQUESTS");

        // Filled requests only.
        m_Query.addFieldRule("65", 
                0, 0, "illtype", FILLED,
                "0" );
        
        // SORT ON Fill date
        m_Query.addSortRule("date_fil", "d");
                
        //sort on selected printing report format
        setSortCriteria();

        m_Query.setQueryNameOp("0");
        // When this check passes, req_msg takes column 0 and every toggle column below moves right
        // by one.
        boolean bIncrementToggleColumns = false;
        if (milillacqitems.getInstance().isAvailable( 6 ) )
        {
            // We use this for message flag only. 
            m_Query.selectField("req_msg");
            bIncrementToggleColumns = true;
        }
        // Queue up the additional field data.
        m_Query.selectField("date_req");
        m_Query.selectField("fld_title");
        m_Query.selectField("patron_name");
        m_Query.selectField("fld_sname");
        m_Query.selectField("date_fil");
        m_Query.selectField("illtype");
        m_Query.selectField("key");
        m_Query.selectField("edit_status");
        m_Query.selectField("note");
        // These need to be loaded.
        m_Query.getRange(0, 30);
        
        // Setup the toggle columns.  The has message flag is always first column. 
        int nStartCol = 0;
        // Fields with the same index share a column, and the post-increment on the last field of
        // each group moves on to the next column. Without req_msg this gives 0
        // date_req/returnedon, 1 fld_title/fld_author/fld_journal_title, 2
        // patron_name/patron_recnum, 3 fld_sname/mtype. With req_msg each group moves to 1 through
        // 4. The first field of each group is the one passed true.
        if (bIncrementToggleColumns)
        {
            nStartCol++;
        }
        m_Query.addToggleField(nStartCol, "date_req" , true);
        m_Query.addToggleField(nStartCol++,
                "returnedon" , false);
        m_Query.addToggleField(nStartCol, "fld_title" , true);
        m_Query.addToggleField(nStartCol, "fld_author" , false);
        m_Query.addToggleField(nStartCol++, "fld_journal_title",
                false);
        m_Query.addToggleField(nStartCol, "patron_name" , true);
        m_Query.addToggleField(nStartCol++, "patron_recnum" ,
                false);
        m_Query.addToggleField(nStartCol, "fld_sname" ,  true);
        m_Query.addToggleField(nStartCol++, "mtype" ,
                false);
        // These fields are maintained internally, but aren't visible.
        m_Query.setHiddenField("illtype");
        m_Query.setHiddenField("key");
        m_Query.setHiddenField("edit_status");
        m_Query.setHiddenField("note");
    }

    /**
     *  Builds the Panel.  The mainPanel controls Authorization of ILL mode
     *  items and this should be called when this builds a panel!
     *
     * @return the panel
     */
    public Object buildPanel()
    {
        // The mode keeps no panel of its own. It reuses the main panel's request panel, and
        // authorization is applied again on each build.
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        
        // Search panel.
        m_ModePanel = m_MainPanel.getMainRequestPanel();
        // The m_ModePanel controls Authorization of ILL mode items
        m_ModePanel.setAuthorization();

        return m_ModePanel;
    }

    /**
     *  Create the swing worker.
     */
    public void createLoader()
    {
        m_IllFilledLoader = new SwingWorker()
        {
            public Object construct()
            {
                // The loader only builds the panel, and getLoader returns null until createLoader
                // has run.
                return buildPanel();
            }
        };
    }
    
    /**
     * Returns the loader
     *
     * @return the loader
     */
    public SwingWorker getLoader()
    {
        return m_IllFilledLoader;
    }

    /**
     * Get the name of the mode.
     *
     * @return the name
     */
    public String getName()
    {
        return NAME;
    }

    /**
     * Get a reference to the panel for this mode.
     *
     * @return reference to the panel
     */
    public milillreqpanel getPanel()
    {
        // Null until buildPanel has set m_MainPanel.
        if (m_MainPanel != null)
        {
            return m_MainPanel.getMainRequestPanel();
        }
        return null;
    }

    /**
     * Set a reference to the panel for this mode.
     *
     * @param panel the panel
     */
    public void setPanel(Object panel)
    {
        m_ModePanel = (iiipanel) panel;
    }

    /**
     * Get the name of the panel.
     *
     * @return name of the panel
     */
    public String getPanelName()
    {
        return PANEL;
    }
    
    /**
     * Gets string to display as mode name.
     *
     * @return string to display as mode name.
     */
    public String toString()
    {
        milstring m = milstring.getInstance();
        return m.getString(NAME);
    }

    /**
     *  This specifies whether ILL mode should be available if the user
     *  is authorized for "view-only".
     *
     *  @return flag specifying whether ILL mode should be available.
     */
    public boolean availableInReadOnlyMode()
    {
        // Not offered to view-only users.
        return false;
    }

    /**
     *  Set the delete mode back on for this mode after performing the
     *  special operation.
     */
    public void performSpecialOperation()
    {
        super.performSpecialOperation();
        // The shared request panel is put back into delete mode after the superclass operation.
        m_MainPanel.getMainRequestPanel().setDeleteMode(true);
    }

    /**
     * Returns focus to the proper internal widget.
     */
    public void requestFocus()
    {
        this.getPanel().requestFocus();
    }

    /**
     * Implementation of AppMode methods.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);

        actionMgr.add(iiiactionmanager.FILE_MENU,
                new iiiaction(TOTALS, "Totals", "Totals", "Totals",
                    "view_totals.png")
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Wait cursor.
                        m_MainPanel.busyCursor();
                        // Fetch and display statistics.
                        m_MainPanel.showStats(1);
                        // Restore default cursor.
                        m_MainPanel.unbusyCursor();
                    }
                }, true);
        
        // Totals is enabled or disabled once, from the request count at the time actions are set
        // up, so with no requests it starts disabled.
        if (m_MainPanel.getMainRequestPanel().getRequestCount() == 0)
        {
            actionMgr.setEnabled(TOTALS, false);
        }
    }
    
    /**
     * Implementation of AppMode methods.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);
        // Removed by name, since the action object was not kept.
        actionMgr.remove(TOTALS);
    }
}
