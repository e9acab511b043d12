package com.taltalix;

import com.taltalix.record.RecordType;

/**
 * Contacts mode reuses the shared record panel from ILSPanelFactory and narrows it to contact
 * records. Before the card is shown, the model is limited to the CONTACT type, with the media view
 * and summaries turned off. On entry, the panel's record types, a copy of its model and policy and
 * its toggle flag are saved, and it is restarted in brief-only mode. On quit, those saved values
 * are put back, so the shared panel returns to its earlier setup.
 */
public class ContactsMode extends milmainpanel.NavModeImpl
{
    private ILSPanel m_ModePanel;
    private static final String NAME = "Contacts";

    public static final String PANEL = "contacts panel";

    private SwingWorker m_ContactsLoader;

    /**
     * These fields are written only by performSpecialOperation and read back by doQuit, so
     * quitting assumes that entry ran first.
     */
    private RecordType[] availableRecTypes;
    private ILSModel originalILSModel;
    private ILSPolicy originalPolicy;
    private boolean canToggle;
    
    public ContactsMode()
    {
        super(OptionKey.CONTACTS_MODE, "Co&ntacts", "Co&ntacts", "Contact Maintenance");
    }

    public Object buildPanel()
    {
        // The panel comes from the factory, so other modes may hold the same instance; that is why
        // its settings are saved and restored.
        m_ModePanel = ILSPanelFactory.getInstance();
        m_ModePanel.startPanel();

        m_ModePanel.setAuthorization();

        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

        return m_ModePanel;
    }

    public void createLoader()
    {
	m_ContactsLoader = new SwingWorker()
	    {
		    public Object construct()
		    {
			    return buildPanel();
		    }
	    };

    }

    public SwingWorker getLoader()
    {
	    return m_ContactsLoader;
    }

    public String getName()
    {
	    return this.NAME;
    }

    public void setPanel(Object panel)
    {
	    m_ModePanel = (ILSPanel)panel;
    }

    public ILSPanel getPanel()
    {
	    return m_ModePanel;
    }

    public String getPanelName()
    {
	    return PANEL;
    }

    public String toString()
    {
	    return milstring.getInstance().getString("Contacts");
    }

    public boolean hasSpecialOperation()
    {
        return true;
    }

    public boolean hasPreShowCardOperations()
    {
        return true;
    }
    
    public void doPreShowCardOperations()
    {
        ILSModel ilsModel = m_ModePanel.getILSModel();
        // Contact becomes the parent and the only creatable type, and setRectypes then limits the
        // panel to CONTACT alone.
        ilsModel.setParentRectype(RecordType.CONTACT);
        ilsModel.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
        ilsModel.enableAllowSummary(false);
        ilsModel.setAllowCreateRectype(RecordType.CONTACT, true);
        m_ModePanel.setRectypes(new RecordType[] { RecordType.CONTACT });
    }
    
    public void performSpecialOperation()
    {
        // The browse search panel is put into the frame, and doQuit sets it back to null.
        m_MainPanel.m_Frame.setSearchPanel(m_ModePanel.getBrowse().getBrowseSearchPanel());

        availableRecTypes = m_ModePanel.getRectypes();
        // A fresh model copies the live model's attributes, so later changes to the live model
        // leave the saved one alone.
        originalILSModel = new ILSModel();
        originalILSModel.copyAttributes(m_ModePanel.getILSModel());
        // The policy is cloned so the saved policy is a separate object from the one the copied
        // model returns.
        originalPolicy = (ILSPolicy)originalILSModel.getPolicy().clone();
        canToggle = m_ModePanel.getCanToggleMode();

        // Toggling is turned off and brief display is forced, and startPanel is then run again
        // with these settings.
        m_ModePanel.setCanToggleMode(false);
        m_ModePanel.setAlwaysShowBrief(true);
        m_ModePanel.startPanel();
    }
    
    public boolean doQuit()
    {
        if (m_ModePanel != null)
        {
            // The panel is quit once before its saved state is restored and once more afterwards
            // with quit.
            m_ModePanel.quitWithClearParent(false,true,false,true,true);
            // reset the panel back to the original values
            m_ModePanel.setRectypes(availableRecTypes);
            m_ModePanel.setILSModel(originalILSModel);
            m_ModePanel.getILSModel().setPolicy(originalPolicy);
            m_ModePanel.setCanToggleMode(canToggle);

            m_ModePanel.quit(true,true);
        }

        m_MainPanel.m_Frame.setSearchPanel(null);
        
        return true;
    }
}
