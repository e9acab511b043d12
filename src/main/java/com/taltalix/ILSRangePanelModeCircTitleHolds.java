/*
 * Defines the Search / Holds mode, whose labels switch to Requests wording when ApplicationContext
 * reports a DCB system. buildPanel and the createLoader worker fetch the shared factory panel.
 * performSpecialOperation writes hold settings directly onto that panel's ILSModel: HOLD as the
 * primary link, BIB and ITEM as the only record types, and only ITEM among the touched types
 * allowed for creation. A login option decides whether records lacking item or order links load at
 * all.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

/**
 * The "Search / Holds" mode panel.
 */
public class ILSRangePanelModeCircTitleHolds extends ILSRangePanelMode {

    /**
     * Stays null until createLoader runs.
     */
    private SwingWorker m_ILSRangeLoader;

    /**
     * Evaluated once, at class initialization. It must stay declared before NAME, because NAME's
     * initializer reads it and a forward reference there would not compile.
     */
    public static boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    public static String NAME =
        m_bDCBMode ? "Search / Requests" : "Search / Holds";

    public ILSRangePanelModeCircTitleHolds() {
        // All three labels use the same flag; on a DCB system the menu label becomes "Search /
        // &Requests by Title".
        super(OptionKey.HOLDQUEUE_MODE_CIRC,
              m_bDCBMode ? "Search / &Requests by Title" : "Search / &Holds by Title",
              m_bDCBMode ? "Search / Requests" : "Search / Holds",
              m_bDCBMode ? "SEARCH / REQUESTS BY TITLE" : "SEARCH / HOLDS BY TITLE");
    }

    /*
     * ILSRangePanelMode interface.
     */
    public Object buildPanel() {
        m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        return m_ILSRangePanel;
    }

    public void createLoader() {
        m_ILSRangeLoader = new SwingWorker() {
            public Object construct() {
                return buildPanel();
            }
        };
    }

    public SwingWorker getLoader() {
        return m_ILSRangeLoader;
    }

    public String getName() {
        return NAME;
    }

    public void setPanel(Object panel) {
        m_ILSRangePanel = (ILSRangePanel) panel;
    }

    public ILSRangePanel getPanel() {
        return m_ILSRangePanel;
    }

    public void performSpecialOperation() {
        // set the panel used for browse operations (this setting is global)
        m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        // set the general settings
        m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);

        // These settings go straight to the ILSModel, not through the panel-level setters the
        // Catalog mode uses.
        m_ILSRangePanel.getILSModel().setPrimaryLinkType(RecordType.HOLD);
        m_ILSRangePanel.getILSModel().enableCanCreateBib(false);
        // ORDER, CHECKIN and COURSE creation is turned off, then ITEM alone is turned on.
        m_ILSRangePanel.getILSModel().setAllowCreateRectype(new RecordType[] { 
            RecordType.ORDER, RecordType.CHECKIN, RecordType.COURSE }, false);
        m_ILSRangePanel.getILSModel().setAllowCreateRectype(RecordType.ITEM, true);
        m_ILSRangePanel.getILSModel().enableCanCreateAuthority(false);
        m_ILSRangePanel.getILSModel().enableAutoFire(false);
        // Only two record types are offered here, replacing the previous mode's list.
        m_ILSRangePanel.setRectypes(new RecordType[] { RecordType.BIB, RecordType.ITEM });
        loginOptions optFile = optionscache.getInstance();
        // linkRequired is the inverse of ALLOW_BIB_HOLD_NO_ITEMS. With the option false,
        // linkRequired is true and records without an item link or an order link are not loaded;
        // with it true, both are loaded.
        boolean linkRequired = !optFile.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS);
        m_ILSRangePanel.getILSModel().setNoItemLinkNoLoad(linkRequired);
        m_ILSRangePanel.getILSModel().setNoOrderLinkNoLoad(linkRequired);
        // Authority records are suppressed in this mode.
        m_ILSRangePanel.setSuppressAuthority(true);
        m_ILSRangePanel.initializeRecentItems();
    }

    public void performLoginManagerUpdatedOperation() {
        // Skips the refresh when no panel exists yet.
        if (m_ILSRangePanel != null) {
            m_ILSRangePanel.initializeRecentItems();
            m_ILSRangePanel.updateOptions();
        }
    }

    public boolean doQuit() {
        // Passes true to the base doQuit, where the other modes here pass false.
        return super.doQuit(true);
    }

    public String toString() {
        // Display text comes from milstring's lookup of NAME, which is one of the two wordings.
        return milstring.getInstance().getString(NAME);
    }

}
