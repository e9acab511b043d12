/*
 * Defines the Catalog mode on the shared ILSRangePanel handed out by
 * ILSRangePanelModePanelFactory. The flow matches the other modes: buildPanel or the createLoader
 * worker fetches the panel and main panel, and performSpecialOperation then writes the full
 * Catalog setup onto it. That setup uses ITEM as the primary link and BIB as the default range
 * type. It also enables auto fire, mode toggling, bib and authority creation and FRBR, and offers
 * every browsable type except five.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;

/**
 * The "Catalog" mode panel.
 */
public class ILSRangePanelModeCat extends ILSRangePanelMode {

    /**
     * Null until createLoader runs, and getLoader returns it as is.
     */
    private SwingWorker m_ILSRangeLoader;

    public static final String NAME = "Catalog";

    /**
     * Creates a ILSRangePanelModeCat.
     */
    public ILSRangePanelModeCat() {
        // NAME is passed as the fourth constructor argument.
        super(OptionKey.ILS_MODE_CAT, "Catalo&g", "Catalo&g", NAME);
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
     * Needs buildPanel to have run first, since it reads both m_MainPanel and m_ILSRangePanel.
     * Each call re-applies the whole configuration, overwriting what an earlier mode left on the
     * shared panel.
     */
    public void performSpecialOperation() {
        // set the panel used for browse operations (this setting is global)
        m_MainPanel.m_Frame.setSearchPanel(m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        // set the general settings
        m_ILSRangePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Items are the primary link and BIB the default record type for range searches.
        m_ILSRangePanel.setPrimaryLinkType(RecordType.ITEM);
        m_ILSRangePanel.setDefaultRangeRecType(RecordType.BIB);
        m_ILSRangePanel.setAutoFire(true);
        m_ILSRangePanel.setCanToggleMode(true);
        m_ILSRangePanel.enableCanCreateBib(true);
        m_ILSRangePanel.enableCanCreateAuthority(true);
        m_ILSRangePanel.initializeRecentItems();
        m_ILSRangePanel.setAuthorization();
        // FRBR is switched on through the model rather than through a panel method.
        m_ILSRangePanel.getILSModel().setAllowFRBR(true);

        // set the panel specific settings
        m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
        m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);
        m_ILSRangePanel.setFunction(ILSModel.FUNCTION_CHECKIN);
        // Starts from every browsable type and drops VENDOR, CONTACT, INVOICE, PROGRAM and
        // SECTION. ArrayList.remove(Object) does nothing when the type is absent, so a type
        // missing from getBrowsableTypes is simply skipped.
        ArrayList l = new ArrayList(Arrays.asList(RecordType.getBrowsableTypes()));
        l.remove(RecordType.VENDOR);
        l.remove(RecordType.CONTACT);
        l.remove(RecordType.INVOICE);
        l.remove(RecordType.PROGRAM);
        l.remove(RecordType.SECTION);
        // The list is raw, so toArray with a presized RecordType array plus the cast yields a
        // RecordType[].
        m_ILSRangePanel.setRectypes((RecordType[]) l.toArray(new RecordType[l.size()]));
    }

    public void performLoginManagerUpdatedOperation() {
        // Skips the refresh while no panel has been built yet.
        if (m_ILSRangePanel != null) {
            m_ILSRangePanel.initializeRecentItems();
            m_ILSRangePanel.updateOptions();
        }
    }

    public boolean doQuit() {
        // Passes false to the base doQuit, as the Receive mode does.
        return super.doQuit(false);
    }

    public String toString() {
        // Returns milstring's lookup of NAME for display.
        return milstring.getInstance().getString(NAME);
    }

}
