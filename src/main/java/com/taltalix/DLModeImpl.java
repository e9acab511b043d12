/*
 * Serves as the base class for the per-panel Pickup Anywhere modes. Each subclass supplies a
 * panel, which buildPanel authorizes and starts, normally through the SwingWorker from
 * createLoader. Before the card is shown, or when data is sent to central, setPickupLocation sends
 * the configured pickup location. A static flag shared by all subclasses skips repeat requests
 * after a success until exitDLMode clears it on quit. Entry requires the permission read under
 * irpasswd_dlearn, and right-click row selection is disabled while a mode is active.
 */
package com.taltalix;

import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.security.authfunc;

import java.awt.EventQueue;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
*
* @see com.taltalix.AppContext
* @see milmainpanel.NavModeImpl
*
*/

public abstract class DLModeImpl extends milmainpanel.NavModeImpl
{
	public final static milstring m_string = milstring.getInstance();

 	public String m_sPanel;
	protected DLAbstractPanel m_ModePanel;
    protected HashSet<authfunc> m_AuthList;
    protected DancingBearDialog m_DancingBearDialog;    // used in setPickupLocation
    protected Hashtable<String, String> m_Hashtable;
    protected String m_sName;
   	protected SwingWorker  m_DLModeLoader;
	/**
	 * Static, so one accepted request covers every subclass; set by processResponse on status ok
	 * and cleared by exitDLMode.
	 */
	private static boolean m_bPickupLocationSet;

    private static final String MILPROTO_TARGET = "target";
	/**
	 * Looked up once when the class loads; used both for the missing-option warning and for the
	 * server error whose target is dl_set_pickup_loc_info.
	 */
	private static final String SET_PICKUP_LOC_ERROR_MSTR = m_string.getString("Cannot access Pickup Anywhere.  Pickup Anywhere Location Key not set.");
	
    public DLModeImpl(OptionKey actionID, String name, String displayName, String description, String panelName){
        super(actionID, name, displayName, description);
        m_sName = displayName;
        m_sPanel = panelName;
    }

    /**
     * Adopts the given panel as current, applies authorization and starts it before handing it
     * back to the loader.
     */
    public Object buildPanel(DLAbstractPanel panel){
    	m_ModePanel = panel;
        m_ModePanel.setAuthorization();
        m_ModePanel.startPanel();
        return m_ModePanel;
    }

    public void createLoader(){
        m_DLModeLoader = new SwingWorker() {
	   	    public Object construct() {
	   	    	return buildPanel();
    		}
		};
    }

    @Override
	public SwingWorker getLoader(){
        return m_DLModeLoader;
    }

    public String getName(){
	    return m_sName;
    }

	public void setPanel(Object panel){
        m_ModePanel = (DLAbstractPanel) panel;
    }

    @Override
	public Object getPanel(){
        return m_ModePanel;
    }

    @Override
	public String getPanelName(){
        return m_sPanel;
    }

    public String toString(){
    	return m_string.getString(m_sName);
    }

    /**
     * Tells if the mode is usable by the current library 
     * @return true if it's up, or false to disable it
     */
    @Override
	public boolean isAvailable(){
    	return EOFactory.getEOBoolean("has_ir_dlearn", false);
    }
    
    @Override
	public HashSet<authfunc> getPermissionsListToEnter(){
        if (m_AuthList == null) {
            int DLPassword = EOFactory.getEOInt("irpasswd_dlearn", "milcirc", 120);
            m_AuthList = new HashSet<authfunc>(1);
            m_AuthList.add(authfunc.getFunction(DLPassword));
        }
        return m_AuthList;
    }

    @Override
	public boolean authorizationRequiredToEnter(){
        return true;
    }

    @Override
	public boolean hasSpecialOperation(){
        return true;
    }

    @Override
	public void performSpecialOperation(){
        BasicTableUI.setSelectRowOnRightClick(false);        
    }

    @Override
	public boolean isDataNeededAtCentral()	{
		return true;
	}

	@Override
	public boolean hasPreShowCardOperations(){
		return true;
	}

	@Override
	public void doPreShowCardOperations(){
        setPickupLocation();
	}

	@Override
	public boolean sendDataNeededToCentral(){
        return setPickupLocation();
	}

	/**
	 * Returns true at once when the location was already accepted. Otherwise a non-empty location
	 * option is parsed with Integer.parseInt, which throws on non-numeric text, and the request is
	 * queued on the event dispatch thread while the progress dialog is shown. The queued task
	 * rechecks the flag, stores the response and closes the dialog; processResponse judges the
	 * result. An unset option shows a warning and returns false.
	 */
	private boolean setPickupLocation(){
		if (m_bPickupLocationSet){
			return true;
		}
		// Fetched from the application context when still null, because the warning and error
		// dialogs use it as their parent.
		if (m_MainPanel == null){
			m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		}
		loginOptions opts = optionscache.getInstance();
	       	String sPickupLoc = opts.getValue(OptionKey.DISTLEARN_PICKUP_LOCATION);
	        if (null != sPickupLoc && sPickupLoc.compareTo("") != 0){
	            final int nPickupLoc = Integer.parseInt(sPickupLoc);
	            final String sCentral = opts.getValue(OptionKey.DISTLEARN_CENTRAL);
	            String[] text = { "Please wait while contacting the central server" };
	            String sTitle = m_string.getString("In progress");
	            ImageIcon icon = new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif"));
	            m_DancingBearDialog = new DancingBearDialog(AppContext.getAppContext().getMainPanel(), icon, text, sTitle, false);
	            // Cleared so that if the queued task skips the request, processResponse sees null
	            // and returns false.
	            m_Hashtable = null;
	            EventQueue.invokeLater(new Runnable() {
		            @Override
		            public void run(){
		            	if (!m_bPickupLocationSet) {
		            		m_Hashtable = mildlprotocol.setPickupLocation(nPickupLoc, sCentral);
			                m_DancingBearDialog.closeDialog();
		            	}
		            }
		        });
	            m_DancingBearDialog.showDialog();
	            m_DancingBearDialog = null;
	            return processResponse(m_Hashtable);
	       } else {
	      		milmsgbox.doWarning(m_MainPanel, 
	            							m_string.getString("Pickup Anywhere"),
	           							SET_PICKUP_LOC_ERROR_MSTR);
	           	return false;
	       }
	       		
		}
	
	/**
	 * Only status ok counts as success and sets the static flag. Status error shows statmsg,
	 * preceded by the location-key message when the target is dl_set_pickup_loc_info. A null
	 * table, missing status or other value returns false silently.
	 */
	private boolean processResponse(Hashtable<String, String> h){
	        if (h == null)
	            return false;
	        String sStatus = h.get("status");
	        if (sStatus != null && "ok".equals(sStatus)){
	        	m_bPickupLocationSet = true;
	            return true;
	        }
	        milmsgbox dialog = new milmsgbox(m_string.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG);
	        if (sStatus != null && "error".equals(sStatus)){
	            String error = h.get("statmsg");
	            final String target = h.get(MILPROTO_TARGET);
	            if ("dl_set_pickup_loc_info".equals(target)){
	            	dialog.addMessage(SET_PICKUP_LOC_ERROR_MSTR);
	            }
	            dialog.addMessage(error);
	            dialog.showDialog(m_MainPanel);
	            dialog.setVisible(false);
	            dialog = null;
	            return false;
	        }

	        return false;
	    }
	
	/**
	 * Detaches the current panel's actions, then ends the session through exitDLMode.
	 */
	@Override
	public boolean doQuit(){
    	if (m_ModePanel != null){
			m_ModePanel.removePanelActions();
		}
	    return exitDLMode();
	}

	/**
	 * Ends the protocol session, restores right-click row selection and clears the flag, so the
	 * next entry sends the pickup location again.
	 */
	public boolean exitDLMode() {
		mildlprotocol.terminateSession();
		BasicTableUI.setSelectRowOnRightClick(true);    
		m_bPickupLocationSet = false;    
		return true;
	}
	
	@Override
	public boolean isSubMode(){
		return true;
	}
}
