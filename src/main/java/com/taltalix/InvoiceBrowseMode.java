/*
 * Provides the navigation mode that shows the invoice browse panel. The panel is made by
 * buildPanel, called directly or by the SwingWorker from createLoader, or it is handed in through
 * setPanel. Later calls use the stored panel. Entering the mode puts the panel's browse search
 * panel into the main frame, installs the panel's actions and switches the program mode. doQuit
 * undoes this by quitting the panel and clearing the search panel.
 */
package com.taltalix;

import com.taltalix.acq.invoice.InvoiceBrowse;

/**
 * This is the mode panel for Invoice Browse mode.
 */
public class InvoiceBrowseMode extends milmainpanel.NavModeImpl
{


    private static final String NAME = "Browse Invoices";

    public static final String PANEL = "invoice browse panel";

    public static final String INVOICEBROWSE_PROGRAM_MODE = "milpay_invoice_browse";

    /**
     * Set by buildPanel or setPanel; performSpecialOperation uses it without a null check, so one
     * of those must run first.
     */
    private InvoiceBrowse m_ModePanel;
    /**
     * Stays null until createLoader runs, and getLoader returns whatever is stored here.
     */
    private SwingWorker m_AsrsLoader;

    public InvoiceBrowseMode()
    {
        super(OptionKey.INVOICEBROWSE_MODE, "&Browse Invoices",
                                  "&Browse Invoices", "Browse Invoices");
    }

    public Object buildPanel()
    {
        m_ModePanel = new InvoiceBrowse();
        m_ModePanel.startPanel();
        m_ModePanel.setAuthorization();
        return m_ModePanel;
    }

    public void createLoader()
    {
        // The worker's construct step calls buildPanel, which also stores the new panel in
        // m_ModePanel, so the panel exists only once the worker has run.
        m_AsrsLoader = new SwingWorker()
            {
                public Object construct() {
                    return InvoiceBrowseMode.this.buildPanel();
                }
            };
    }

    public SwingWorker getLoader() { return m_AsrsLoader; }

    public String getName() { return NAME; }

    public void setPanel(Object panel)
    {
        m_ModePanel = (InvoiceBrowse)panel;
    }
    public InvoiceBrowse getPanel() { return m_ModePanel; }

    //----------------------------------------------------------
    // NavModeListener implementation
    //----------------------------------------------------------

    public String getPanelName() { return PANEL; }

    public String toString()
    {
        return milstring.getInstance().getString("Browse Invoices");
    }


    public boolean hasSpecialOperation() { return true; }

    public void performSpecialOperation()
    {
        if ( m_ModePanel.getBrowse() != null )
        {
            // switch the right-hand panel to the browse search panel
            milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
            mainPanel.m_Frame.setSearchPanel(m_ModePanel.getBrowse().getBrowseSearchPanel());
        }

        // set up the actions of the browse panel
        iiiactionmanager actionMgr = null;
        // getManager may throw IllegalArgumentException for this panel; it is swallowed and
        // actionMgr stays null, so action setup is skipped and the program mode is still switched.
        try
        {
            actionMgr = iiiactionmanager.getManager(m_ModePanel.getILSPanel());
        }
        catch (IllegalArgumentException e) {}
        if ( actionMgr != null )
        {
            m_ModePanel.getILSPanel().setupActions(actionMgr);
        }

        // change the main mode program mode to 'browse'
        AppContext.getAppContext().setProgramMode(
                INVOICEBROWSE_PROGRAM_MODE);
    }

    public boolean doQuit()
    {

        // clean up the panel.
        // this might add actions to the action manager
        if (m_ModePanel != null)
        {
            m_ModePanel.quit();
        }

        AppContext appContext = AppContext.getAppContext();
        appContext.setProgramMode( appContext.getProgramMode() );

        // remove the search panel
        milmainpanel mainPane = AppContext.getAppContext().getMainPanel();
        // The search panel is cleared only when both the main panel and its frame exist.
        if ( mainPane != null && mainPane.m_Frame != null )
            mainPane.m_Frame.setSearchPanel(null);

        // Quitting this mode is never refused.
        return true;
    }
}
