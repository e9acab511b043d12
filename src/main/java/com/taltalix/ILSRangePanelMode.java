/*
 * Abstract base for navigation modes whose main panel is an ILSRangePanel. Subclasses obtain the
 * panel in buildPanel, run it through a SwingWorker loader, and store it in m_ILSRangePanel and
 * the circulation main panel in m_MainPanel. doQuit(boolean) force-quits the range panel, restores
 * the factory's default settings, optionally clears the search text, removes the frame's search
 * bar, and only then lets the base mode quit. The getters and setters pass straight through to
 * NavModeImpl.
 */
package com.taltalix;

/**
 * This class is the superclass of all ILS modes that use an ILSRangePanel as their
 * main panel.
 */
public abstract class ILSRangePanelMode extends milmainpanel.NavModeImpl {
	
	protected milcircmainpanel m_MainPanel;
	protected ILSRangePanel m_ILSRangePanel;
	
	/**
	 * The option key, action ID, action name and description go unchanged to NavModeImpl.
	 */
	public ILSRangePanelMode(OptionKey key, String sActionID, String sActionName, String sDesc) {
		super(key, sActionID, sActionName, sDesc);
	}


	public String getPanelName() {
		return"ilsrangepanel";
	}
	
	public abstract Object buildPanel();

	public abstract void createLoader();
	
	public abstract SwingWorker getLoader();
	
	public abstract ILSRangePanel getPanel();
	
	public abstract String getName();

	private static final String PANEL = "ilsrangepanel";

	// Quits the panel and restores the default settings for the ILS.
	public boolean doQuit(boolean clearSearchText) {
		// If no panel was ever built, nothing needs quitting and control goes straight to the base
		// quit.
		boolean bQuitOK = true;
		
        if ( m_ILSRangePanel != null) {
        	// A forced quit returns the panel to browse mode and drops its range panel when that
        	// panel agrees to quit.
        	bQuitOK = m_ILSRangePanel.quit(true);
            if ( bQuitOK ) {
            	// The factory defaults are restored only after a successful quit, so a refused
            	// quit leaves the panel configured as it was.
            	ILSRangePanelModePanelFactory.restoreDefaultSettings();
                if ( clearSearchText ) m_ILSRangePanel.clearSearchText();
            }                   
        } 
        
        if (bQuitOK) {
            // The search bar that the subclasses put in the frame header is removed before the
            // base quit, whose result becomes the overall result.
            m_MainPanel.m_Frame.setSearchPanel(null);
            bQuitOK = super.doQuit();
        }
        
        return bQuitOK;
	}

	/********************************************************/
	/********************************************************/
	// getters and setters
	
	public String getActionID() {
		return super.getActionID();
	}

	public String getActionName() {
		return super.getActionName();
	}

	public String getDescription() {
		return super.getDescription();
	}

	public OptionKey getOptionKey() {
		return super.getOptionKey();
	}

	public String getParentMenu() {
		return super.getParentMenu();
	}

	/**
	 * Availability is always true here; the base class is not consulted.
	 */
	public boolean isAvailable() {
		return true;
	}

	public boolean isEnabled() {
		return super.isEnabled();
	}

	public void setParentMenu(String sMenu) {
		super.setParentMenu(sMenu);
	}
	
	/********************************************************/
	/********************************************************/
	
	public boolean hasSpecialOperation() {
		// indicates this is a mode switch that requires a specific process
		return true;
	}
	
	/**
	 * Returning true marks this mode as having the login-refresh step that subclasses implement in
	 * performLoginManagerUpdatedOperation.
	 */
	public boolean hasLoginManagerUpdatedOperation() {
		return true;
	}

	
	/********************************************************/
	/********************************************************/
	// abstract methods
	
	public abstract String toString();
	public abstract boolean doQuit();

}
