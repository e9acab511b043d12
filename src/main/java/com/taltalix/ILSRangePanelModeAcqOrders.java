/*
 * Sets up the Place Orders mode, which uses the full ILS panel in browse mode. The panel is built
 * and loaded the same way as in the other range modes. performSpecialOperation sets order-related
 * record types, including VOLUME, and ORDER as the primary link type. It then asks the funds data
 * service for its status. If the check fails, it shows a warning, exits the mode and skips the
 * rest of the setup. Otherwise it clears the range filter, switches to browse mode, uses the
 * application's program name as the default program mode, and initializes both recent lists.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Map;

/**
 * Invokes full ILS panel functionality via ILSRangePanel for placing orders.
 * Extends NavModeImpl to aid in formalization of mode processes.
 */
public class ILSRangePanelModeAcqOrders extends ILSRangePanelMode {

    private SwingWorker m_ILSRangeLoader;
    
    /**
     * Written by checkFundsDataService and read straight afterwards in performSpecialOperation.
     */
    private boolean m_FundsCheckFailed;
    
    public static final String NAME = "Place Orders";
    
    /**
     * Shared string lookup, used for the warning dialog title.
     */
    public static milstring m_String= milstring.getInstance();
	
    public ILSRangePanelModeAcqOrders () {
    	super(OptionKey.ILS_MODE_ACQ, "Place &Orders", "Place &Orders", "Place Orders");
    }
    
    public Object buildPanel() {
    	m_ILSRangePanel= ILSRangePanelModePanelFactory.getInstance();
        m_MainPanel= (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        return m_ILSRangePanel;
    }
	
	public void createLoader() {
        m_ILSRangeLoader = new SwingWorker() {
            public Object construct() {
            	return ILSRangePanelModeAcqOrders.this.buildPanel();
            }
        };				
	}
	
	public SwingWorker getLoader() {
		return m_ILSRangeLoader;
	}
	
	public String getName() {
		return "Place Orders";
	}
	
	public void setPanel(Object panel) {
		m_ILSRangePanel= (ILSRangePanel) panel;
		
	}
	
	public ILSRangePanel getPanel() {
	    return this.m_ILSRangePanel;
	}
    
    public void performSpecialOperation () {
    
m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        m_ILSRangePanel.setRectypes(new RecordType[] {RecordType.BIB, RecordType.ORDER, 
                RecordType.CHECKIN, RecordType.AUTHORITY, 
                RecordType.ITEM, RecordType.ERM, RecordType.LICENSE, RecordType.VOLUME});
        
        m_ILSRangePanel.setPrimaryLinkType(RecordType.ORDER);        
        
        // The funds check runs after the record types are set but before any mode or filter
        // change, so a failed check leaves the filter and mode untouched.
        checkFundsDataService();
        if (m_FundsCheckFailed) {
            return;
        }
        
        m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);
        
        // Browse mode removes any range panel, re-enables browsing and closing, and sets the
        // parent view to BROWSE_VIEW.
        m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
        
        m_ILSRangePanel.setDefaultProgramMode(AppContext.getAppContext().getProgramName());
        
        m_ILSRangePanel.getILSModel().setDefaultFunction(tabpanel.EDIT_RECORD, ILSModel.FUNCTION_EDIT);
        
        m_ILSRangePanel.initializeRecentItems();
    }

    public void performLoginManagerUpdatedOperation () {
    	if ( m_ILSRangePanel != null) {
	        m_ILSRangePanel.initializeRecentItems();
	        
	        m_ILSRangePanel.updateOptions();
    	}
    }

    public boolean doQuit() {
    	return super.doQuit(false);
    }
    
    // Exits the mode if the funds data service does not answer.
    private void checkFundsDataService() {
        
        milproto proto= milproto.getPermanentConnection();
        
        milproto.Request req= new milproto.Request("check_funds_ds");
        // The reply is read as a map, and only its "status" entry is checked.
        Map response= proto.sendGet(req);
        
        String status= (String) response.get("status");
        // A missing status or "error" counts as a failure. For example, "ok" gives false and null
        // gives true.
        m_FundsCheckFailed= (status == null) || (status.equals("error"));
        if (m_FundsCheckFailed) {
            milmsgbox m= 
            new milmsgbox(m_String.getString("Funds Data Service Not Responding"), 
                milmsgbox.WARNING_DIALOG);
            m.addMessage("The funds data service is not responding.  " + 
                "Please call Example Systems. ");
            m.showDialog(m_ILSRangePanel);
            
            // Leaves the mode after the warning is dismissed.
            doExit();
        }
    }
	
    public String toString() {
    	return milstring.getInstance().getString(NAME);
    }
}
