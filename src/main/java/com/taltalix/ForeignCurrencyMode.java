/*
 * Registers the foreign currency navigation mode, which builds and keeps a ForXchgPanel and can
 * wrap that build in a SwingWorker. The mode is offered only when the host setting
 * want_cur_conversion is true.
 */
package com.taltalix;

public class ForeignCurrencyMode extends milmainpanel.NavModeImpl {
	
    private ForXchgPanel m_ModePanel;

    private static final String NAME = "Foreign Currency";
    public static final String PANEL = "foreign currency panel";

    private SwingWorker m_ForeignCurrencyLoader;

    public ForeignCurrencyMode() { 
    	super(OptionKey.FORCUR_MODE, "Forei&gn Curr.", "Forei&gn Curr.", "Foreign Currency Manager");
    }
    
    
    //Build and cache the panel
	public Object buildPanel() {
        m_ModePanel = new ForXchgPanel();
        m_ModePanel.startPanel();
        m_ModePanel.setAuthorization();

        return m_ModePanel;
	}
	
    public void createLoader() {
        // construct calls buildPanel, so the loader builds the panel and also stores it in
        // m_ModePanel.
        m_ForeignCurrencyLoader = new SwingWorker() {
            public Object construct() {
               return buildPanel();
            }
        };
    }

    public SwingWorker getLoader() { return m_ForeignCurrencyLoader; }
    public String getName() { return NAME; }

    public void setPanel(Object panel) { m_ModePanel = (ForXchgPanel)panel; }
    public ForXchgPanel getPanel() { return m_ModePanel; }

    public String getPanelName() { return PANEL; }

    //Optional method
    public boolean isAvailable() {
    	//check for the host setting
    	return EOFactory.getEOBoolean("want_cur_conversion", false);
    }

    public String toString() {
        return milstring.getInstance().getString(NAME);
    }

    //Indicates if mode has such an operation
    public boolean hasSpecialOperation() { return true; }

    //Implements the special operation
    public void performSpecialOperation() {
		// The special operation empties the status bar's state, message and results trays.
		statusbar StatusB = statusbar.getStatusBar(AppContext.getAppContext().getMainPanel());
		StatusB.setStateTray("");
		StatusB.setMessageTray("");
		StatusB.setResultsTray("");
    }
    
    public boolean doQuit()  {
    	// If the panel was never built, there is nothing to clear.
    	if (m_ModePanel != null)
    		m_ModePanel.clearPanel();
    	return true;
    }    

	
}
