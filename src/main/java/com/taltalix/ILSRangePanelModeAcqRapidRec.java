/*
 * Defines the Receive mode, which configures the one shared ILSRangePanel from
 * ILSRangePanelModePanelFactory for receiving. buildPanel fetches that panel and the main panel.
 * It runs either directly or through the SwingWorker that createLoader makes.
 * performSpecialOperation needs both fields set, then rewrites the panel's record types, primary
 * link, filter, mode, program mode and default edit function. The panel is shared, so these
 * settings stay on it until something else changes them.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

/**
 * The quick receive panel. Used during reception.
 */

public class ILSRangePanelModeAcqRapidRec extends ILSRangePanelMode
{
    /**
     * Assigned only by createLoader, so getLoader returns null until createLoader has run.
     */
    private SwingWorker m_ILSRangeLoader;

    public static final String NAME = "Receive";

    /**
     * Creates a ILSRangePanelModeAcqRapidRec.
     */
    public ILSRangePanelModeAcqRapidRec()
    {
        super (OptionKey.RECEIVE_MODE_ACQ, "&Receive", "&Receive", "Receive and Create Items");
    }

    /*
     *  ILSRangePanelMode interface.
     */

    public Object buildPanel()
    {
        m_ILSRangePanel = ILSRangePanelModePanelFactory.getInstance();
        // The cast requires the application's main panel to be a milcircmainpanel; any other type
        // throws ClassCastException here.
        m_MainPanel = (milcircmainpanel)
            AppContext.getAppContext().getMainPanel();
        return m_ILSRangePanel;
    }

    public void createLoader() {
        // The worker's construct just calls buildPanel, so the loader's result is the shared
        // panel.
        m_ILSRangeLoader = new SwingWorker() {
                public Object construct() {
                    return buildPanel();
                }
            };
    }

    public SwingWorker getLoader() {
        return m_ILSRangeLoader;
    }

    public String getName() { return NAME; }

    public void setPanel(Object panel)
    {
        m_ILSRangePanel = (ILSRangePanel) panel;
    }

    public ILSRangePanel getPanel() {
        return m_ILSRangePanel;
    }

    public void performSpecialOperation()
    {
        // Within this class m_MainPanel is assigned only in buildPanel, so calling this after
        // setPanel alone can meet a null main panel.
        m_MainPanel.m_Frame.setSearchPanel
            (m_ILSRangePanel.getILSPanel().getBrowse().getBrowseSearchPanel());

        // A fixed list of seven types that replaces whatever types the panel held before.
        m_ILSRangePanel.setRectypes
            (new RecordType[]
               { RecordType.BIB,
                 RecordType.ORDER,
                 RecordType.CHECKIN,
                 RecordType.AUTHORITY,
                 RecordType.ITEM,
                 RecordType.ERM,
                 RecordType.LICENSE });

        m_ILSRangePanel.setPrimaryLinkType(RecordType.ORDER);
        m_ILSRangePanel.setFilter(milrangepanel.Filter.NONE);
        m_ILSRangePanel.setMode(ILSRangePanel.BROWSE_MODE);
        // Sets the panel's default program mode to "milrapidup", then makes EDIT_RECORD default to
        // the receive function on the model.
        m_ILSRangePanel.setDefaultProgramMode("milrapidup");
        m_ILSRangePanel.getILSModel().setDefaultFunction
                                          (tabpanel.EDIT_RECORD,
                                           ILSModel.FUNCTION_RECEIVE);
    }

    public void performLoginManagerUpdatedOperation() {
        // A login update can arrive before any panel has been built, so nothing is touched while
        // the field is null.
        if (m_ILSRangePanel != null) {
            m_ILSRangePanel.initializeRecentItems();
            m_ILSRangePanel.updateOptions();
        }
    }

    public boolean doQuit()
    {
        // Passes false to the base doQuit, unlike the Holds mode, which passes true.
        return super.doQuit(false);
    }

    public String toString()
    {
        // The displayed text is milstring's lookup of NAME, while getName returns NAME itself.
        return milstring.getInstance().getString(NAME);
    }
}
