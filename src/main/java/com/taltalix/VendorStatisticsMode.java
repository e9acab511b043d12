package com.taltalix;

import com.taltalix.acq.stat.VendorStatisticsPanel;

/**
 * Mode for vendor statistics.
 *
 */

public class VendorStatisticsMode extends milmainpanel.NavModeImpl
{
    private VendorStatisticsPanel m_ModePanel;
    private static final String NAME = "Vendor Statistics";
    public static final String PANEL = "vendor statistics panel";
    private SwingWorker m_VendorStatsLoader;

    /**
     * Constructor.
     */
    public VendorStatisticsMode()
    {
        super(OptionKey.VENDSTATS_MODE, "Ve&ndor Statistics", "Ve&ndor Statistics", "Vendor Statistics");
    }

    /**
     * Build the panel for this mode.
     * Called from swingworker constuction method
     *
     * @return the newly built iiipanel
     */
    public Object buildPanel()
    {
        // Runs from the loader's construct method. m_ModePanel is set here and again by setPanel.
        m_ModePanel = new VendorStatisticsPanel();
        m_ModePanel.setAuthorization();
        m_ModePanel.startPanel();
        return m_ModePanel;
    }

    /**
     * Create the SwingWorker. Does not start the loader
     * Call getLoader to start the loader
     */
    public void createLoader()
    {
        // Each call replaces the worker. getLoader returns null until this has run.
        m_VendorStatsLoader = new SwingWorker()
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
        return m_VendorStatsLoader;
    }

    /**
     * @return the name of the search mode
     */
    public String getName()
    {
        // Returned untranslated, while toString gives the translated label.
        return NAME;
    }

    /**
     * Set the panel for this mode.
     * Called from swingworker after construction complete.
     *
     * @param panel Object returned from buildPanel.  Can be iiipanel
     * or other object to notify mode panel is ready.
     */
    public void setPanel(Object panel)
    {
        // Anything other than a VendorStatisticsPanel throws ClassCastException.
        m_ModePanel = (VendorStatisticsPanel) panel;
    }

    /**
     * Gets the main mode panel currently being displayed.
     *
     * @return The main mode panel currently being displayed,
     *         or null if panel has not been loaded yet.
     */
    public VendorStatisticsPanel getPanel()
    {
        return m_ModePanel;
    }

    /**
     * Gets the mode panel name.
     *
     * @return The mode panel name.  Used for saving configuration.
     */
    public String getPanelName()
    {
        return PANEL;
    }

    /**
     * Get the mode name that is triggered by the option button.
     *
     * @return The descriptive mode name.
     */
    public String toString()
    {
        return milstring.getInstance().getString("Vendor Statistics");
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
        // Nothing needs disconnecting here, so quitting always succeeds.
        return true;
    }
}
