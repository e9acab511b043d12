/*
 * Sets up the range panel for searching titles and placing holds, called requests when the system
 * runs in DCB mode. Nearly all configuration happens in doPreShowCardOperations, which
 * hasPreShowCardOperations reports as present. It fixes the browse panel, blocks record creation
 * except for items, and limits browsing to bib, item and volume records. It also makes holds the
 * preferred summary and decides whether a missing item or order link stops loading.
 * performSpecialOperation then only switches to browse mode, and doQuit also removes the panel's
 * actions.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

/**
 * UI implementation of the "Title Holds" mode.
 */
public class ILSRangePanelModeTitleHolds extends ILSRangePanelMode
{
    private SwingWorker m_ILSRangeLoader;
    
    /**
     * Read once when the class loads. NAME and the constructor's labels are chosen from it, so
     * they do not follow later changes to this field.
     */
    public static boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    public static String NAME = (!m_bDCBMode) ? "Search / Holds" : "Search / Requests";

    /**
     * Per-instance list of the types made non-creatable. ITEM is not in it and is allowed
     * separately afterwards.
     */
    private RecordType[] disallowedRecType =
    		{RecordType.BIB, RecordType.AUTHORITY, RecordType.ORDER, RecordType.CHECKIN, 
    		 RecordType.COURSE};

    public ILSRangePanelModeTitleHolds ()
    {
        super(OptionKey.HOLDQUEUE_MODE, 
        	  (!m_bDCBMode) ? "Search / &Holds by Title" : "Search / &Requests by Title",
              (!m_bDCBMode) ? "Search / Holds" : "Search / Requests",
              (!m_bDCBMode) ? "SEARCH / HOLDS BY TITLE" : "SEARCH / REQUESTS BY TITLE");
    }
    
    public Object buildPanel ()
    {
        m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

        return m_ILSRangePanel;
    }
    
    public void createLoader ()
    {
        m_ILSRangeLoader = new SwingWorker() {
            public Object construct ()
            {
                return buildPanel();
            }
        };
    }
    
    public SwingWorker getLoader ()
    {
        return m_ILSRangeLoader;
    }
    
    public String getName ()
    {
        return NAME;
    }
    
    public void setPanel (Object panel)
    {
        m_ILSRangePanel = (ILSRangePanel)panel;
    }
    
    public ILSRangePanel getPanel ()
    {
        return m_ILSRangePanel;
    }

    public boolean hasPreShowCardOperations()
    {
    	return true;
    }
    
    public void doPreShowCardOperations()
    {
    	milrangepanel.Filter filter = milrangepanel.Filter.NONE;	// request filter flag
        m_ILSRangePanel.getILSPanel().getBrowse().setCanToggleMode(false);
    	m_ILSRangePanel.getILSPanel().getBrowse().setShowAddtionalButton(true); 
        m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
        m_MainPanel.setCreateRecordAllowed(false);
        m_ILSRangePanel.setFilter(filter);
        m_ILSRangePanel.getILSModel().getPolicy().setPreferredSummaryType(RecordType.ALL, SummaryType.getType(RecordType.HOLD));
        m_ILSRangePanel.getILSModel().setAllowCreateRectype(disallowedRecType,false);
        m_ILSRangePanel.getILSModel().setAllowCreateRectype(RecordType.ITEM,true);
        m_ILSRangePanel.getILSModel().enableAutoFire(false);
        m_ILSRangePanel.setRectypes(new RecordType[] {RecordType.BIB, RecordType.ITEM,RecordType.VOLUME});
        
        // an item or order link is required unless bib holds without items are allowed
        loginOptions optFile = optionscache.getInstance();
        // Inverts the option. With ALLOW_BIB_HOLD_NO_ITEMS true, linkRequired is false and records
        // load without item or order links; with it false, both links are required.
        boolean linkRequired = !optFile.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS) ? true : false; 
        m_ILSRangePanel.getILSModel().setNoItemLinkNoLoad(linkRequired);
    	m_ILSRangePanel.getILSModel().setNoOrderLinkNoLoad(linkRequired);
    	m_ILSRangePanel.setSuppressAuthority(true);
    	
    	m_ILSRangePanel.initializeRecentItems();
    }
    
    public void performSpecialOperation ()
    {
         m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
    }
    
    public void performLoginManagerUpdatedOperation ()
    {
        if (m_ILSRangePanel != null) {
            m_ILSRangePanel.initializeRecentItems();
            m_ILSRangePanel.updateOptions();
        }
    }
    
    public boolean doQuit ()
    {
        // super.doQuit(true) runs first and its result is returned unchanged. Actions are removed
        // whether or not it reports quitting; removal is skipped only when no panel was ever set.
        boolean quit = super.doQuit(true);
        
        if (m_ILSRangePanel != null)
            m_ILSRangePanel.removeActions(iiiactionmanager.getManager(m_ILSRangePanel));
        
        return quit;
    }

    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }
}
