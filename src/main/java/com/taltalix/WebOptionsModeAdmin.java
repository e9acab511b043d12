/*
 * Supplies the navigation mode for administering web options: it names the mode, builds a
 * WebOptionsPanel either directly or through a SwingWorker loader whose construct step calls the
 * same builder, keeps that panel for later lookups, and tells the panel to exit when the mode
 * quits.
 */
package com.taltalix;

/**
 *
 * This class manages the widgets for admin options mode
 *
 */

public class WebOptionsModeAdmin extends milmainpanel.NavModeImpl
{

    /*
     * ---- member variables
     */
    private WebOptionsPanel     m_ModePanel;
    private static final String NAME         = "Web Options";
    public static final String  PANEL        = "web options admin panel";
    private SwingWorker         m_WebOptionsLoader;

    // ---- constructor --------------------------------------------------------
    public WebOptionsModeAdmin()
    {
    	super(OptionKey.WEBOPTIONS_MODE,
            "&Web Options", "&Web Options", "Web Options");
    }

    @Override
    public Object buildPanel()
    {
        // Each call builds a fresh panel and replaces the stored one; the panel is started before
        // its authorization is applied.
        m_ModePanel = new WebOptionsPanel();

        m_ModePanel.startPanel();
        
        m_ModePanel.setAuthorization();

        return m_ModePanel;
    }

    @Override
    public void createLoader()
    {
        // getLoader returns null until this has run; the worker's construct step just calls
        // buildPanel, so its result is the new panel.
        m_WebOptionsLoader = new SwingWorker()
        {

            @Override
            public Object construct()
            {
                return buildPanel();
            }
        };

    }

    @Override
    public SwingWorker getLoader()
    {

        return m_WebOptionsLoader;

    }

    @Override
    public String getName()
    {

        return NAME;

    }

    @Override
    public void setPanel(Object panel)
    {

        // The cast throws ClassCastException for any object that is not a WebOptionsPanel.
        m_ModePanel = (WebOptionsPanel) panel;

    }

    @Override
    public WebOptionsPanel getPanel()
    {

        return m_ModePanel;

    }

    @Override
    public String getPanelName()
    {
        return PANEL;
    }

    /**
     * toString() A special case, needs to return the localized form of the
     * mode name.
     * 
     * @return
     */
    @Override
    public String toString()
    {
    	milstring notUsed = milstring.getInstance();

        return notUsed.getString(NAME);
    }
    
    @Override
    public boolean doQuit() {
        // Before buildPanel has run there is no panel to close; quitting is never refused.
        if (m_ModePanel != null) {
            m_ModePanel.exit();
        }
        
        return true;
    }
    
}
