/*
 * Supplies a navigation mode whose panel is a dublinbatchpanel, built either directly by
 * buildPanel or through the SwingWorker that createLoader stores for getLoader.
 */
package com.taltalix;

import com.taltalix.metadata.dublinbatchpanel;

/**
 * The "Metadata Builder" mode.
 *
 */
public class dublinbatchmode extends milmainpanel.NavModeImpl
{
    private dublinbatchpanel m_DublinBatchPanel;

    private static final String NAME = "Metadata Builder";

    public static final String PANEL = "dublin batch panel";

    /**
     * Null until createLoader runs; each call replaces the previous worker.
     */
    private SwingWorker m_DublinBatchLoader;

    public dublinbatchmode(){
        super(OptionKey.DUBLINBATCH_MODE_CAT, "&MetaData Builder", "&MetaData Builder",
            "&MetaData Builder");
    }

    public Object buildPanel() {
        // Every call creates a new panel and overwrites the stored one, and setAuthorization runs
        // before it is returned.
        m_DublinBatchPanel = new dublinbatchpanel();
        m_DublinBatchPanel.setAuthorization();
        return m_DublinBatchPanel;
    }

    public void createLoader() {
        m_DublinBatchLoader = new SwingWorker() {
            public Object construct() {
                return buildPanel();
            }
        };
    }

    public SwingWorker getLoader() {
        return m_DublinBatchLoader;
    }

    // Get name for this panel
    public String getName() {
        return NAME;
    }

    public void setPanel(Object panel) {
        // Throws ClassCastException if the argument is not a dublinbatchpanel.
        m_DublinBatchPanel = (dublinbatchpanel)panel;
    }

    public dublinbatchpanel getPanel() {
        return m_DublinBatchPanel;
    }

    public String getPanelName() {
        return PANEL;
    }

    public boolean isAvailable() {
        return EOFactory.getEOBoolean("has_metadata", false);
    }

    public String toString() {
        // Unlike getName, which returns the raw NAME, this passes NAME through milstring's
        // getString.
        return milstring.getInstance().getString(NAME);
    }
}
