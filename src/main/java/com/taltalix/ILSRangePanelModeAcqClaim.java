/*
 * Sets up the claim/cancel mode for orders. buildPanel fetches the range panel from
 * ILSRangePanelModePanelFactory, and createLoader wraps that call in a SwingWorker.
 * performSpecialOperation then turns the panel into an order-claiming range scan. doQuit keeps the
 * search text.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

/**
 * Mode for claiming and cancelling orders via ILSRangePanel.
 * Extends NavModeImpl to aid in formalization of mode processes.
 */
public class ILSRangePanelModeAcqClaim extends ILSRangePanelMode {

    private SwingWorker m_ILSRangeLoader;
    
    public static final String NAME = "Claim/Cancel Orders";
	
    public ILSRangePanelModeAcqClaim () {
    	super(OptionKey.CLAIM_MODE_ACQ, "&Claim/Cancel", "&Claim/Cancel", "Claim/Cancel Orders");
    }
    
    public Object buildPanel() {
    	m_ILSRangePanel= ILSRangePanelModePanelFactory.getInstance();
        m_MainPanel= (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        return m_ILSRangePanel;
    }

	/**
	 * getLoader returns null until this has run. construct simply delegates to buildPanel.
	 */
	public void createLoader() {
        m_ILSRangeLoader = new SwingWorker() {
            public Object construct() {
            	return ILSRangePanelModeAcqClaim.this.buildPanel();
            }
        };				
	}
	
	public SwingWorker getLoader() {
		return m_ILSRangeLoader;
	}
	
	public String getName() {
		return "Claim/Cancel Orders";
	}
	
	public void setPanel(Object panel) {
		m_ILSRangePanel= (ILSRangePanel) panel;
        
	}

	public ILSRangePanel getPanel() {
		return this.m_ILSRangePanel;
	}
    
    public void performSpecialOperation () {

        m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
        
        m_ILSRangePanel.setRectypes(new RecordType[] {RecordType.BIB, RecordType.ORDER, RecordType.CHECKIN, RecordType.AUTHORITY, RecordType.ITEM, RecordType.ERM, RecordType.LICENSE});
        
        // This must come before setMode. When no default range rectype is set yet, the range panel
        // that RANGE_MODE creates starts on the primary link type, which here is ORDER.
        m_ILSRangePanel.setPrimaryLinkType(RecordType.ORDER);
        
        // If the ILS panel refuses to quit, the mode stays browse, but the calls below still run.
        m_ILSRangePanel.setMode(ILSRangePanel.RANGE_MODE);
        
        // ACQUISITION_CLAIMABLE also makes FUNCTION_EDIT_CLAIM the default edit-record function
        // and resets the split pane divider.
        m_ILSRangePanel.setFilter(milrangepanel.Filter.ACQUISITION_CLAIMABLE);
        
        m_ILSRangePanel.setDefaultProgramMode("milclaimgen");
        
        // The range panel already exists at this point, so ORDER applies at once. It is also kept
        // for a range panel created later.
        m_ILSRangePanel.setDefaultRangeRecType(RecordType.ORDER);
        m_ILSRangePanel.getILSModel().setSubmitTab(tabpanel.EDIT_RECORD);
        
        m_ILSRangePanel.getILSModel().setCurrentLinkType(RecordType.ORDER);
    }
    
	public void performLoginManagerUpdatedOperation () {
    	if (m_ILSRangePanel!=null) {
	        m_ILSRangePanel.initializeRecentItems();
	        
	        m_ILSRangePanel.updateOptions();
    	} 
    	
    }
    
    /**
     * false: the search text is left in place on quit.
     */
    public boolean doQuit() {
    	return super.doQuit(false);
    }
	
    public String toString() {
    	return milstring.getInstance().getString(NAME);
    }
    
}
