package com.taltalix;

import com.taltalix.circ.batchprocess.BatchProcessingPanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * Batch Processing Mode.
 *
 */
public class BatchProcessingMode extends milmainpanel.NavModeImpl {

    /**
     * Holds the panel from buildPanel or setPanel; clear, refresh and performSpecialOperation
     * dereference it without a null check.
     */
    private BatchProcessingPanel m_ModePanel;
    private static final String NAME = "Offline File Processing";
    public static final String PANEL = "batch processing panel";
    private SwingWorker m_BatchProcessingLoader;
    private HashSet<authfunc> m_AuthList;
    milcircmainpanel m_MainPanel;

    /**
     * Default no argument constructor.
     */
    public BatchProcessingMode() {
        super(OptionKey.OFFLINE_FILE_PROCESSING_MODE, "Offline File Processing (&0)", "Offline File Processing", "OFFLINE FILE PROCESSING");
    }

    /**
     * Constructs the mode engine's display panel.
     *
     * @return batch processing panel
     */
    @Override
    public Object buildPanel() {
        // Runs inside the loader worker's construct; setAuthorization is called before startPanel,
        // and the main panel is captured last for doQuit.
        m_ModePanel = new BatchProcessingPanel();
        m_ModePanel.setAuthorization();
        m_ModePanel.startPanel();
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        return m_ModePanel;
    }

    /**
     * Allocates the worker thread to build the panel.
     */
    @Override
    public void createLoader() {
        // Each call replaces the previous worker; getLoader returns whichever was created last, or
        // null before the first call.
        m_BatchProcessingLoader = new SwingWorker() {

            @Override
            public Object construct() {
                return buildPanel();
            }
        };
    }

    /**
     * Returns the loader worker thread.
     *
     * @return loader worker
     */
    @Override
    public SwingWorker getLoader() {
        return m_BatchProcessingLoader;
    }

    /**
     * Returns the human-readable name of this mode.
     *
     * @return name
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Sets the panel instance.
     *
     * @param panel panel
     */
    @Override
    public void setPanel(Object panel) {
        m_ModePanel = (BatchProcessingPanel) panel;
    }

    /**
     * Returns the panel instance.
     *
     * @return batch processing panel
     */
    @Override
    public BatchProcessingPanel getPanel() {
        return m_ModePanel;
    }

    /**
     * Returns the name of the panel.
     *
     * @return panel name
     */
    @Override
    public String getPanelName() {
        return PANEL;
    }

    /**
     * Returns the mode name as a string.
     *
     * @return batch processing
     */
    @Override
    public String toString() {
        // Unlike getName, passes NAME through the milstring lookup, so the displayed text may
        // differ from the raw constant.
        return milstring.getInstance().getString(NAME);
    }

    @Override
    public HashSet<authfunc> getPermissionsListToEnter() {
        // Built lazily once, and the same set instance is returned on every call, so changes by a
        // caller persist.
        if (m_AuthList == null) {
            m_AuthList = new HashSet<authfunc>(1);
            m_AuthList.add(authfunc.getFunction(51));
        }
        return m_AuthList;
    }

    /**
     * Requires authorization to enter.
     *
     * @return true
     */
    @Override
    public boolean authorizationRequiredToEnter() {
        return true;
    }

    /**
     * Batch Processing has a special operation.
     *
     * @return true
     */
    @Override
    public boolean hasSpecialOperation() {
        return true;
    }

    /**
     * Refreshes the panel and gives it the focus.
     */
    @Override
    public void performSpecialOperation() {
        // Needs the panel to exist; refresh runs before focus is requested.
        refresh();
        m_ModePanel.requestFocus();
    }

    /**
     * Handles work to be done when leaving the mode.
     *
     * @return true
     */
    @Override
    public boolean doQuit() {
        // Skipped when no panel was ever built or set; leaving is never vetoed because the method
        // always returns true.
        if (m_ModePanel != null) {
            iiiactionmanager actMgr = iiiactionmanager.getManager(m_MainPanel);
            m_ModePanel.removeActions(actMgr);
            clear();
            refresh();
        }

        return true;
    }

    @Override
    public void clear() {
        m_ModePanel.clearArea();
    }

    @Override
    public void refresh() {
        m_ModePanel.refresh();
    }
}
