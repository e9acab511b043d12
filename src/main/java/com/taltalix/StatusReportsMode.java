/*
 * Navigation mode that shows the Acknowledgements panel, offered only when the has_edi_ack option
 * is true. createLoader wraps buildPanel in a SwingWorker, setPanel stores a built panel, and
 * doQuit quits the panel if one exists.
 */
package com.taltalix;

import com.taltalix.acq.acknowledgements.Acknowledgements;

public class StatusReportsMode extends milmainpanel.NavModeImpl
{
    private Acknowledgements m_ModePanel;
	private final static String NAME = "Status Reports";
	public final static String PANEL = "status reports panel";
	private SwingWorker m_StatusReportsLoader;

    public StatusReportsMode()
	{super(OptionKey.ACKNOWLEDGEMENTS_MODE,"Stat&us Reports","Stat&us Reports","Status Reports");}
 
    public Object buildPanel()
    {         
        // Each build replaces any earlier panel, which is started and authorized before being
        // returned.
        m_ModePanel = new Acknowledgements();
		m_ModePanel.startPanel();
        m_ModePanel.setAuthorization();
        return m_ModePanel;
    }

    public void createLoader()
    {
        m_StatusReportsLoader = new SwingWorker() 
        {  
          public Object construct()  {  return buildPanel();  } 
        };
    }

    public SwingWorker getLoader() { return m_StatusReportsLoader; }
    public String getName() { return NAME; }
    /**
     * Anything other than an Acknowledgements panel fails the cast here.
     */
    public void setPanel(Object panel) { m_ModePanel = (Acknowledgements) panel; }
    public Acknowledgements getPanel() { return m_ModePanel; }
    public String getPanelName() { return PANEL; }

    /**
     * @return true if EDI acknowledgements are enabled
     */
    public boolean isAvailable()
    {
        return EOFactory.getEOBoolean("has_edi_ack",false);
    }

    public String toString() { return milstring.getInstance().getString("Status Reports"); } 

    /**
     * The panel is null if it was never built. The method always returns true, so this mode never
     * blocks quitting.
     */
    public boolean doQuit()
    { 
        if (m_ModePanel != null)
            m_ModePanel.quit();
        return true; 
    }
}
