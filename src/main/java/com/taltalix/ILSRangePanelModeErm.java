/*
 * Defines the Catalog ERM mode on the shared ILSRangePanel from ILSRangePanelModePanelFactory.
 * Loading follows the usual pattern: buildPanel or the createLoader worker stores the panel and
 * main panel. performSpecialOperation then configures the panel much like the Catalog mode, with
 * three differences. It uses a CHECKIN primary link, marks ERM as the model's parent record type
 * without enabling FRBR, and keeps SECTION among the browsable types.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;

/**
 * The "Catalog ERM" mode panel.
 */
public class ILSRangePanelModeErm extends ILSRangePanelMode {

    /**
     * Null until createLoader assigns the worker.
     */
    private SwingWorker m_ILSRangeLoader;

    public static final String NAME = "Catalog ERM";

    /**
     * Creates a ILSRangePanelModeErm.
     */
    public ILSRangePanelModeErm() {
        // The fourth constructor argument here is "Edit Functions", not NAME.
        super(OptionKey.ILS_MODE_ERM, "&Catalog ERM", "&Catalog ERM", "Edit Functions");
    }

    /*
     * ILSRangePanelMode interface.
     */
    public Object buildPanel() {
        m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
        m_MainPanel =
            (milcircmainpanel) AppContext.getAppContext().getMainPanel();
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

    /**
     * Relies on buildPanel having set m_MainPanel and the panel, and rewrites the shared panel's
     * settings on every call.
     */
    public void performSpecialOperation() {
        // set the panel used for browse operations (this setting is global)
        m_MainPanel.m_Frame.setSearchPanel
            (m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        // set the general settings
        m_ILSRangePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Check-in records are the primary link in this mode, and BIB stays the default range
        // type.
        m_ILSRangePanel.setPrimaryLinkType(RecordType.CHECKIN);
        m_ILSRangePanel.setDefaultRangeRecType(RecordType.BIB);
        m_ILSRangePanel.setAutoFire(true);
        m_ILSRangePanel.setCanToggleMode(true);
        m_ILSRangePanel.enableCanCreateBib(true);
        m_ILSRangePanel.enableCanCreateAuthority(true);
        m_ILSRangePanel.initializeRecentItems();
        m_ILSRangePanel.setAuthorization();
        // The ERM parent type is set on the model; it is one of the differences from the Catalog
        // mode.
        m_ILSRangePanel.getILSModel().setParentRectype(RecordType.ERM);

        // set the panel specific settings
        m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
        m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);
        m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CHECKIN);
        // Removes PROGRAM, VENDOR, INVOICE and CONTACT but not SECTION. Types absent from the list
        // are ignored by remove.
        ArrayList l = new ArrayList(Arrays.asList(RecordType.getBrowsableTypes()));
        l.remove(RecordType.PROGRAM);
        l.remove(RecordType.VENDOR);
        l.remove(RecordType.INVOICE);
        l.remove(RecordType.CONTACT);
        m_ILSRangePanel.setRectypes((RecordType[]) l.toArray(new RecordType[l.size()]));
    }

    public void performLoginManagerUpdatedOperation() {
        // Refreshes only once a panel has been built.
        if (m_ILSRangePanel != null) {
            m_ILSRangePanel.initializeRecentItems();
            m_ILSRangePanel.updateOptions();
        }
    }

    public boolean doQuit() {
        // Passes false to the base doQuit.
        return super.doQuit(false);
    }

    public String toString() {
        // Returns milstring's lookup of NAME for display.
        return milstring.getInstance().getString(NAME);
    }

}
