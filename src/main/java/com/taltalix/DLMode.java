/*
 * Provides the Pickup Anywhere navigation mode. It swaps between five sub-panels (check-out,
 * receive, return, holdshelf and statistics), each shown as a card in the main panel. Before the
 * mode is entered, it sends the configured pickup location to the central server on a background
 * thread while a progress dialog is shown. performSpecialOperation disables right-click row
 * selection and routes through updateProperty with SUBMODE to open Check-Out. updateProperty then
 * drives doEnter, which needs the main panel captured by buildPanel. doQuit detaches every
 * sub-panel built so far, ends the protocol session and restores right-click row selection.
 */
package com.taltalix;

import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.resources.IconProxy;
import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;

/**
* Mode Declaration for the Distance Learning Panel.
* @see milmainpanel.NavModeImpl
* @see com.taltalix.AppContext
*/

public class DLMode extends milmainpanel.NavModeImpl
{
    /**
     * Property name that updateProperty accepts for switching sub-panels; any other name only runs
     * the exit step.
     */
    public static final String SUBMODE = "submode";
    /**
     * Chooses which sub-panel doEnter creates and shows; each constant has its own case there.
     */
    enum PUA_PANEL_TYPE { 
    	SHOW_CHECKOUT_PANEL, 
    	SHOW_RECEIVE_PANEL, 
    	SHOW_RETURN_PANEL, 
    	SHOW_HOLDSHELF_PANEL, 
    	SHOW_STAT_PANEL 
    };
    /**
     * Shared string lookup used for the mode name, dialog titles and warning text.
     */
    private static final milstring m_string = milstring.getInstance();

    /**
     * Panel to handle the Check Out Mode for Distance Learning.
     * @see com.taltalix.DLCheckoutPanel
     */
    private DLCheckoutPanel m_CheckoutPanel;

    /**
     * Panel to handle the Distance Learning Receive Item.
     * @see com.taltalix.DLReceivePanel
     */
    private DLReceivePanel m_ReceivePanel;

    /**
     * Panel to handle the Distance Learning Return Item.
     * @see com.taltalix.DLReturnPanel
     */
    private DLReturnPanel m_ReturnPanel;

    /**
    * Panel to handle the Distance Learning Holdshelf Item.
    * @see com.taltalix.DLHoldshelfPanel
    */
    private DLHoldshelfPanel m_HoldshelfPanel;

    /**
    * Panel to handle the Distance Learning Statistics.
    * @see com.taltalix.DLStatPanel
    */
    private DLStatPanel m_StatPanel; 
    
    /**
     * Sub-mode string last accepted by updateProperty and returned by getMode; stays null until a
     * recognized value arrives.
     */
    private String m_sCurrentSubMode;
    
    /**
     * Display name of the panel last shown by doEnter; once set, getName returns it in place of
     * NAME.
     */
    private String m_sCurrentDisplayName;
    protected DancingBearDialog m_DancingBearDialog;	// used in setPickupLocation
    /**
     * Response to the pickup-location request, written by the background thread in
     * setPickupLocation and then passed to processResponse.
     */
    protected Hashtable<String, String> m_Hashtable;	
    /**
     * Panel currently shown: the placeholder from buildPanel at first, then whichever sub-panel
     * doEnter last displayed.
     */
    private iiipanel m_ModePanel;

    private static final String NAME = "Pickup Anywhere";
    public static final String PANEL = "distance learning panel";
    private SwingWorker	m_DLModeLoader;
    private HashSet<authfunc> m_AuthList;
    /**
     * Main panel that holds the sub-panel cards; captured in buildPanel, and doEnter is only
     * reached once it is non-null.
     */
    milcircmainpanel m_MainPanel;

    public DLMode(){
        super(OptionKey.DISTLEARN_MODE, "Pic&kup Anywhere", NAME, "PICKUP ANYWHERE");
    }

    /**
     * Creates a placeholder panel and captures the main panel from the application context; the
     * worker from createLoader calls this.
     */
    public Object buildPanel(){
        m_ModePanel = new iiipanel();
        m_ModePanel.setAuthorization();
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        return m_ModePanel;
    }

    /**
     * Wraps buildPanel in a SwingWorker whose construct step produces the panel; getLoader returns
     * null until this has run.
     */
    public void createLoader(){
        m_DLModeLoader = new SwingWorker() {
	   	    public Object construct() {
	   	    	return buildPanel();
    		}
		};
    }

	public SwingWorker getLoader(){
        return m_DLModeLoader;
    }

    public String getName(){
    	if (m_sCurrentDisplayName != null){
    		return (m_sCurrentDisplayName);
    	}
        return NAME;
    }

    public void setPanel(Object panel){
        m_ModePanel = (iiipanel)panel;
    }

    public iiipanel getPanel(){
        return m_ModePanel;
    }

    public String getPanelName(){
        return PANEL;
    }

    public String toString(){
    	return milstring.getInstance().getString(NAME);
    }

    /**
     * Builds the required permission set once, from the integer read under irpasswd_dlearn, and
     * returns the same set on later calls.
     */
    public HashSet<authfunc> getPermissionsListToEnter(){    
       if (m_AuthList == null) {
    		m_AuthList = new HashSet<authfunc>(1);
    		int DLPassword = EOFactory.getEOInt("irpasswd_dlearn", "milcirc", 120);
    		m_AuthList.add(authfunc.getFunction(DLPassword));
    	}
    
           return m_AuthList;
    }   

    public boolean authorizationRequiredToEnter(){
            return true;
     }

    public boolean hasSpecialOperation(){
        return true;
     }

    /**
     * Turns off row selection on right-click while the mode is active (doQuit turns it back on),
     * then opens the Check-Out sub-panel through updateProperty.
     */
    public void performSpecialOperation()
    {
    	BasicTableUI.setSelectRowOnRightClick(false);
        updateProperty(SUBMODE, "Check-Out DL");
    }

    public boolean hasSpecialInitializationTest()
	{
		return true;
	}
	
	/**
	 * Entry is allowed only when the central server accepts the pickup location.
	 */
	public boolean performSpecialInitializationTest()
	{
		if( !setPickupLocation())
			return false;
		else
        	return true;
	}   
	
	public boolean hasSpecialQuitTest()
	{
		return true;
	}
	
	/**
	 * Quitting is refused only when a Check-Out panel exists and its clearPanel returns false; the
	 * other panels are not consulted.
	 */
	public boolean performSpecialQuitTest()
	{
        boolean bExit = true;
        
        if (m_CheckoutPanel != null){
        	if( !m_CheckoutPanel.clearPanel())
        	{ 
        		bExit = false;
        	}
        }
        return bExit;
    }
	
    /**
     * Detaches actions from each sub-panel built so far and clears all of them except Check-Out,
     * then ends the protocol session and restores right-click row selection.
     */
    public boolean doQuit(){
        if (m_CheckoutPanel != null){
        	m_CheckoutPanel.removePanelActions();        	
        }
        
		if (m_ReceivePanel != null) {
			m_ReceivePanel.clearPanel();
			m_ReceivePanel.removePanelActions();
		}
		if (m_ReturnPanel != null) {
			m_ReturnPanel.clearPanel();
			m_ReturnPanel.removePanelActions();
		}
		if (m_HoldshelfPanel != null) {
			m_HoldshelfPanel.clearPanel();
			m_HoldshelfPanel.removePanelActions();
		}
		if (m_StatPanel != null) {
			m_StatPanel.clearPanel();
			m_StatPanel.removePanelActions();
		}
       	mildlprotocol.terminateSession();
       	BasicTableUI.setSelectRowOnRightClick(true);
            
       	return true;
    }

    public String getMode(){
		return (m_sCurrentSubMode);
	}
	
    /**
     * Creates the chosen sub-panel on first use and adds it as a card only if no card of that name
     * exists, so repeat visits reuse it. It then starts the panel and makes it the current panel
     * and display name. The busy cursor covers construction and start-up; afterwards the card is
     * shown, focused and the main panel is laid out again.
     */
    private void doEnter(PUA_PANEL_TYPE panelToShow){
    	m_MainPanel.busyCursor();
    	switch (panelToShow) {
	    	case SHOW_CHECKOUT_PANEL:
	    		if (m_CheckoutPanel == null) {
	    			m_CheckoutPanel = new DLCheckoutPanel();
	    		}
	    		if (!m_MainPanel.containsCard(m_CheckoutPanel.getName())) {
	    			m_MainPanel.addCard(m_CheckoutPanel, m_CheckoutPanel.getName());
	    		}
	    		m_CheckoutPanel.startPanel();
	    		m_ModePanel = m_CheckoutPanel;
	    		m_sCurrentDisplayName = m_CheckoutPanel.getDisplayName();
	    		break;
	    	case SHOW_RECEIVE_PANEL:
		    	if (m_ReceivePanel == null) {
		    		m_ReceivePanel = new DLReceivePanel();
		    	}
		    	if (!m_MainPanel.containsCard(m_ReceivePanel.getName())) {
		    	   	m_MainPanel.addCard(m_ReceivePanel, m_ReceivePanel.getName());
		    	}
		    	m_ReceivePanel.startPanel();
		    	m_ModePanel = m_ReceivePanel;
		    	m_sCurrentDisplayName = m_ReceivePanel.getDisplayName();
	    		break;
	    	case SHOW_RETURN_PANEL:
		    	if (m_ReturnPanel == null) {
		    		m_ReturnPanel = new DLReturnPanel();
		    	}
		    	if (!m_MainPanel.containsCard(m_ReturnPanel.getName())) {
		    	   	m_MainPanel.addCard(m_ReturnPanel, m_ReturnPanel.getName());
		    	}
		    	m_ReturnPanel.startPanel();
		    	m_ModePanel = m_ReturnPanel;
		    	m_sCurrentDisplayName = m_ReturnPanel.getDisplayName();
	    		break;
	    	case SHOW_HOLDSHELF_PANEL:
		    	if (m_HoldshelfPanel == null) {	
		    		m_HoldshelfPanel = new DLHoldshelfPanel();
		    	}
		    	if (!m_MainPanel.containsCard(m_HoldshelfPanel.getName())) {	
		    		m_MainPanel.addCard(m_HoldshelfPanel, m_HoldshelfPanel.getName());
		    	}
		    	m_HoldshelfPanel.startPanel();
		    	m_ModePanel = m_HoldshelfPanel;
		    	m_sCurrentDisplayName = m_HoldshelfPanel.getDisplayName();
	    		break;
	    	case SHOW_STAT_PANEL:
		    	if (m_StatPanel == null) {
		    		m_StatPanel = new DLStatPanel();
		    	}
		    	if (!m_MainPanel.containsCard(m_StatPanel.getName())) {
		    		m_MainPanel.addCard(m_StatPanel, m_StatPanel.getName());
		    	}
		    	m_StatPanel.startPanel();
		    	m_ModePanel = m_StatPanel;
		    	m_sCurrentDisplayName = m_StatPanel.getDisplayName();
	    		break;
    	}
    	// Every enum constant has a case above, so m_ModePanel here is the sub-panel just started.
    	m_MainPanel.unbusyCursor();
    	m_MainPanel.showCard(m_ModePanel.getName());
    	m_ModePanel.requestFocus();
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
    }

    // returns true if server response is valid
    private boolean processResponse(Hashtable<String, String> h) {
        if (h == null)
            return false;
        String sStatus = h.get("status");
        if (sStatus != null && sStatus.compareTo("ok") == 0)
            return true;

        milmsgbox dialog = new milmsgbox(m_string.getString(NAME), milmsgbox.WARNING_DIALOG);

        if (sStatus != null && sStatus.compareTo("error") == 0) {
            String error = h.get("statmsg");
            dialog.addMessage(error);
            dialog.showDialog(m_MainPanel);
            dialog.setVisible(false);
            dialog = null;
            return false;
        }

        return false;
    }

    // set the pickup location at startup
    private boolean setPickupLocation() {
        loginOptions opts = optionscache.getInstance();
       	String sPickupLoc = opts.getValue(OptionKey.DISTLEARN_PICKUP_LOCATION);
        if (null != sPickupLoc && sPickupLoc.compareTo("") != 0) {
            int nPickupLoc = new Integer(sPickupLoc).intValue();
            final String sCentral = opts.getValue(OptionKey.DISTLEARN_CENTRAL);
            IconProxy proxy = IconProxy.getProxy("circdistlearnprogress.gif");
            String[] text = { "Please wait while contacting the central server" };
            String sTitle = m_string.getString("In progress");
            m_DancingBearDialog = new DancingBearDialog(m_MainPanel, proxy, text, sTitle, false);
            // Cleared first so that an absent response reaches processResponse as null and yields
            // false.
            m_Hashtable = null;
            new Thread() {
                public void run() {
                    m_Hashtable = mildlprotocol.setPickupLocation(nPickupLoc, sCentral);
                    m_DancingBearDialog.closeDialog();
                }
            }.start();

            m_DancingBearDialog.showDialog();
            m_DancingBearDialog = null;
            return processResponse(m_Hashtable);
       } else {
      		milmsgbox.doWarning(m_MainPanel, 
            							m_string.getString(NAME),
           								m_string.getString("Cannot access Pickup Anywhere.  Pickup Anywhere Location Key not set."));          								            
           	return false;
		}
    }
		
    public boolean hasSubMode() {
        return true;
    }
   
    /**
     * Leaves the current panel through the inherited doExit. When that panel is Check-Out, a false
     * result cancels the switch; for other panels the result is ignored. Only SUBMODE with a
     * non-null value switches panels, and an unrecognized value still shows Check-Out but leaves
     * m_sCurrentSubMode unchanged. Example: "Holdshelf DL" records that sub-mode and calls doEnter
     * with SHOW_HOLDSHELF_PANEL.
     */
    public void updateProperty(String propName, Object value){
        if ((m_ModePanel != null)&& (m_ModePanel instanceof DLCheckoutPanel)) {
		    if (!doExit()) {
			    return;
		    }
	    } else {
		    doExit();
	    }
        
        if (propName != null && value != null && propName.equals(SUBMODE)){
        	PUA_PANEL_TYPE panelToShow = PUA_PANEL_TYPE.SHOW_CHECKOUT_PANEL;
        	if (value.equals("Check-Out DL")){
        		m_sCurrentSubMode = value.toString();
    			panelToShow = PUA_PANEL_TYPE.SHOW_CHECKOUT_PANEL;
    		}  		
    		else if (value.equals("Receive Item DL")){
    			m_sCurrentSubMode = value.toString();
    			panelToShow = PUA_PANEL_TYPE.SHOW_RECEIVE_PANEL;
    		}
    		else if (value.equals("Return Item DL")){
    			m_sCurrentSubMode = value.toString();
        		panelToShow = PUA_PANEL_TYPE.SHOW_RETURN_PANEL;
    		}
    		else if (value.equals("Holdshelf DL")){
    			m_sCurrentSubMode = value.toString();
        		panelToShow = PUA_PANEL_TYPE.SHOW_HOLDSHELF_PANEL;
    		}
    		else if (value.equals("Statistics DL")){
    			m_sCurrentSubMode = value.toString();
        		panelToShow = PUA_PANEL_TYPE.SHOW_STAT_PANEL;
    		} 
    		// doEnter uses the main panel from buildPanel, so nothing is shown before buildPanel
    		// has run; the enum test below accepts every constant.
    		if (m_MainPanel != null)
    			if ( (panelToShow == PUA_PANEL_TYPE.SHOW_CHECKOUT_PANEL) || 
    					(panelToShow == PUA_PANEL_TYPE.SHOW_RECEIVE_PANEL) || 
    					(panelToShow == PUA_PANEL_TYPE.SHOW_RETURN_PANEL) || 
    					(panelToShow == PUA_PANEL_TYPE.SHOW_HOLDSHELF_PANEL) || 
    					(panelToShow == PUA_PANEL_TYPE.SHOW_STAT_PANEL) )
    						doEnter(panelToShow);
        } 
    } 
    
    /**
     * Tells if the mode is usable by the current library
     * @return true if it's up, or false to disable it
     */
    public boolean isAvailable(){
    	return EOFactory.getEOBoolean("has_ir_dlearn", false);
    }
}
