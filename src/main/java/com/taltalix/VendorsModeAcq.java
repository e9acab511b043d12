package com.taltalix;

/**
 * Mode for vendors in acquisitions.
 *
 */

public class VendorsModeAcq extends VendorsMode
{
    private vendorhierpanel m_ModePanel;
    private SwingWorker m_VendorsLoader;


    /**
     * Constructor.
     */
    public VendorsModeAcq()
    {
        super(OptionKey.VENDORS_MODE_ACQ, "&Vendors", "&Vendors", "Vendor Maintenance");
    }


    /**
     * Build the panel for this mode.
     * Called from swingworker construction method
     *
     * @return the newly built iiipanel
     */
    public Object buildPanel()
    {
        // The factory supplies the panel instance.
        m_ModePanel = vendorhierpanelFactory.getInstance();

        // set authorizations after construction is complete
        m_ModePanel.setAuthorization();

        return m_ModePanel;
    }

    /**
     * Create the SwingWorker. Does not start the loader
     * Call getLoader to start the loader
     */
    public void createLoader()
    {
        m_VendorsLoader = new SwingWorker()
        {
            public Object construct()
            {
                return buildPanel();
            }
        };
    }


    /**
     * @return the SwingWorker that is loading the panel
     */
    public SwingWorker getLoader()
    {
        return m_VendorsLoader;
    }


    /**
     * Set the panel for this mode.
     * Called from swingworker after construction complete.
     *
     * @param panel Object returned from buildPanel.
     */
    public void setPanel(Object panel)
    {
        m_ModePanel = (vendorhierpanel)panel;
    }


    /**
     * Gets the main mode panel currently being displayed.
     *
     * @return The main mode panel currently being displayed.  Null
     * is returned if vendorhierpanel has not been loaded yet.
     */
    public vendorhierpanel getPanel()
    {
        return m_ModePanel;
    }


    /**
     * Performs any necessary actions to permit quitting out of this mode.
     * Gives the current mode panel an opportunity to disconnect global
     * table listeners and other cleanup actions.
     *
     * @return true if opeartion succeeded, else false.
     */
    public boolean doQuit()
    {
        // if pane has already been constructed, then quit it
        if (m_ModePanel != null)
        {
            // Undoes the true set by performSpecialOperation before the panel quits.
            m_ModePanel.forceClearParentOnQuitFromBrowse(false);
            m_ModePanel.quit();
        }

        // get rid of browse panel
        milmainpanel m_MainPanel = AppContext.getAppContext().getMainPanel();
        // Both are checked because quitting can happen before the main panel or its frame exists.
        if (m_MainPanel != null && m_MainPanel.m_Frame != null)
            m_MainPanel.m_Frame.setSearchPanel(null);

        return true;
    }


    /**
     * Gets the special operation, if any.  If hasSpecialOperation returns
     * true, then this method should be implemented with the desired operation.
     */
    public void performSpecialOperation()
    {
        // install the browse search panel as the global search panel
        milmainpanel m_MainPanel = AppContext.getAppContext().getMainPanel();
        // Unlike doQuit, nothing here is null-checked. The panel must be loaded and the main frame
        // present before this runs.
        m_MainPanel.m_Frame.setSearchPanel(
         m_ModePanel.getBrowse().getBrowseSearchPanel());

        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        m_ModePanel.setupActions(actionMgr);
        m_ModePanel.forceClearParentOnQuitFromBrowse(true);
        // The busy cursor covers the reload and the authorization pass that follows it.
        m_MainPanel.busyCursor();
        m_ModePanel.reloadData();
        // Authorization is applied again after the reload, as buildPanel does after construction.
        m_ModePanel.setAuthorization();
        m_MainPanel.unbusyCursor();
    }


    /**
     * Requests focus for the panel.
     */
    public void requestFocus()
    {
        // Requires the panel to be loaded; otherwise a NullPointerException is thrown.
        m_ModePanel.requestFocus();
    }


    /**
     * Used to indicate whether this mode has an operation that should be
     * performed after the login manager reports that another instance of
     * the workform has updated, and therefore it now must be refreshed.
     *
     * @return true if this mode has an operation to be performed after the
     * workform has been updated by another user, else false.
     */
    public boolean hasLoginManagerUpdatedOperation()
    {
        return true;
    }


    /**
     * Gets the operation to be performed after the login manager reports that
     * another instance of the workform has updated, and therefore it now must
     * be refreshed.  If hasLoginManagerUpdatedOperation() returns true, then
     * this method should be implemented with the desired operation.
     */
    public void performLoginManagerUpdatedOperation()
    {
        // The update notice can arrive before the panel is loaded, so a null panel is skipped.
        if (m_ModePanel != null)
            m_ModePanel.setLastPath();
    }
}
