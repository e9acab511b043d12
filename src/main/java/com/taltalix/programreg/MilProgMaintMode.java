package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.OptionKey;
import com.taltalix.SwingWorker;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmainpanel;
import com.taltalix.milstring;

public class MilProgMaintMode extends milmainpanel.NavModeImpl {

	
	/**
	 * The MaintPanel
	 */
	private MaintPanel m_ModePanel;
	
	/**
	 * the mode name as it appears in the Modes menu system
	 */
	private static final String NAME  = "Program Management";
	
	public static final String PANEL = "program reg maintenance panel";
	
	/**
	 * our SwingWorker thread for loading the GUI
	 */
	private SwingWorker m_ProgManagementLoader;
	
	public MilProgMaintMode(  )
	{
		super(OptionKey.PROGRAM_MANAGEMENT_MODE, "&Program Management", NAME, "PROGRAM MANAGEMENT");
	}
	
	public Object buildPanel() {
		
		m_ModePanel = new MaintPanel();
		// The panel is started before it is returned to the loader.
		m_ModePanel.startPanel();
		
		// The inherited main panel is cast to milcircmainpanel. doQuit and performSpecialOperation
		// rely on that type when they reach m_Frame.
		m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		
		return m_ModePanel;
	}

	 /**
	 * Creates the Loader for the Maint panel.
	 */
	public void createLoader()
	{
		// getLoader returns null until this has been called. The worker builds the panel through
		// buildPanel.
		m_ProgManagementLoader =
			new SwingWorker(){
			public Object construct(){ 
				return buildPanel();
			}
		};		
	}
	
	/**
	 * Returns the SwingWorker for the panel.
	 */
	public SwingWorker getLoader()
	{
		return m_ProgManagementLoader;
	}
	
	public String getName( )
	{
		return NAME;
	}
	
	public void setPanel(Object panel)
	{  
		m_ModePanel = (MaintPanel)panel;
	}
	
	public MaintPanel getPanel()
	{
		return m_ModePanel;
	}
	
	public String getPanelName( )
	{
		return PANEL;
	}

	public String toString()
	{
		return milstring.getInstance().getString(NAME);
	}
	
	public boolean hasSpecialOperation(  )
	{
		return true;
	}
	
	/**
	 * performSpecialOperation for MilProgMaintMode
	 * Initializes the panel and installs the browse search panel in the frame.
	 */
	public void performSpecialOperation()
	{
		// Needs buildPanel or setPanel to have run first; before that there is nothing to set up.
		if (m_ModePanel == null)
			return;
		m_ModePanel.initPanel();
	    m_ModePanel.repack();
	    m_ModePanel.getILSPanel().getBrowse().setShowAddtionalButton(false);
	    m_MainPanel.m_Frame.setSearchPanel(m_ModePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
	}

    /**
     * Resets the panel only if it exists, and clears the frame's search panel once buildPanel has
     * set m_MainPanel. Always returns true.
     */
    public boolean doQuit() {
        if (m_ModePanel != null)
            m_ModePanel.resetPanel();

        if (m_MainPanel != null)
            m_MainPanel.m_Frame.setSearchPanel(null);
        return true;
    }

	public boolean isAvailable(  )
   {      
        // The mode is offered only when the has_milprog flag is true. It defaults to false when
        // the flag is absent.
        boolean available = EOFactory.getEOBoolean("has_milprog", false);
        
      return available;
   }
	
}
