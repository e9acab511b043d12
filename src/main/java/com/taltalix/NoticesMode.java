/*
 * Acts as the navigation mode for notices. buildPanel creates a panel whose class depends on the
 * notices protocol version: NoticesPanel for version 0, NoticesJobsPanel for any other value. It
 * also records the main panel that performSpecialOperation and doQuit later use, so buildPanel
 * must run before either of them. On each entry, performSpecialOperation initializes the panel the
 * first time and refreshes it afterwards, then shows its card. Print-template printing is disabled
 * while the mode is shown and re-enabled by doQuit.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class NoticesMode extends milmainpanel.NavModeImpl {

    private iiipanel m_ModePanel;
    private static final String NAME = "Notices";
    public static final String PANEL = "notices panel";
    private SwingWorker m_NoticesLoader;
    private static boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    private HashSet m_AuthList;
    milcircmainpanel m_MainPanel;
    private boolean m_bEntered = false;
    
    public NoticesMode() {
        super(OptionKey.NOTICES_MODE, 
              "No&tices", 
              "Notices", "NOTICES");
    }
    
    public Object buildPanel() {
        // Version 0 selects NoticesPanel and any other value selects NoticesJobsPanel. The casts
        // in performSpecialOperation and doQuit assume the version is the same there as here.
        if (milnoticesprotocol.getVersion() == 0) {
            m_ModePanel = new NoticesPanel();
        } else {
            m_ModePanel = new NoticesJobsPanel();
        }
        m_ModePanel.startPanel();
        m_ModePanel.setAuthorization();
        // The main panel is stored here because performSpecialOperation and doQuit use it without
        // a null check.
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
	return m_ModePanel;
    }
    
    public void createLoader() {
        // construct returns the result of buildPanel as the worker's value, so the panel is built
        // only when this worker runs.
        m_NoticesLoader = new SwingWorker() {
            public Object construct() {
                return buildPanel();
            }
        };
    }
    
    public SwingWorker getLoader() {
        return m_NoticesLoader;
    }
    
    public String getName() {
        return "Notices";
    }
    
    public void setPanel(Object panel) {
        m_ModePanel = (iiipanel) panel;
    }
    
    public iiipanel getPanel() {
        return m_ModePanel;
    }
    
    public String getPanelName() {
        return PANEL;
    }
    
    public String toString() {
        return milstring.getInstance().getString("Notices");
    }
    
   /**
    * <p>Title: Initialize Authorizations </p>
    * <p>Description: Builds the set of permissions needed to enter this mode. </p>
    */
    public HashSet getPermissionsListToEnter() {
        // The set is built once and cached, so the DCB check is made only on the first call and
        // later calls return the same set.
        if (m_AuthList == null) {
            // The capacity of 13 is below the 20 entries the non-DCB branch adds, so the set grows
            // past it there. The DCB branch adds only 6 entries.
            m_AuthList = new HashSet(13);
            if (ApplicationContext.Utils.systemIsDCB()) {
                m_AuthList.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
                m_AuthList.add(authfunc.getFunction(351));
                m_AuthList.add(authfunc.getFunction(353));
                m_AuthList.add(authfunc.getFunction(354));
                m_AuthList.add(authfunc.getFunction(355));
                m_AuthList.add(authfunc.getFunction(357));
            } else {
                m_AuthList.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
                m_AuthList.add(authfunc.getFunction(351));
                m_AuthList.add(authfunc.getFunction(352));
                m_AuthList.add(authfunc.getFunction(353));
                m_AuthList.add(authfunc.getFunction(354));
                m_AuthList.add(authfunc.getFunction(355));
                m_AuthList.add(authfunc.getFunction(356));
                m_AuthList.add(authfunc.getFunction(357));
                m_AuthList.add(authfunc.getFunction(358));
                m_AuthList.add(authfunc.getFunction(359));
                m_AuthList.add(authfunc.getFunction(360));
                m_AuthList.add(authfunc.getFunction(361));
                m_AuthList.add(authfunc.getFunction(362));
                m_AuthList.add(authfunc.getFunction(394));
                m_AuthList.add(authfunc.getFunction(395));
                m_AuthList.add(authfunc.getFunction(396));
                m_AuthList.add(authfunc.getFunction(397));
                m_AuthList.add(authfunc.getFunction(398));
                m_AuthList.add(authfunc.getFunction(399));
                m_AuthList.add(authfunc.getFunction(400));
            }
        }
        return m_AuthList;
    }
    
    public boolean authorizationRequiredToEnter() {
        return true;
    }
    
    public boolean hasSpecialOperation() {
        return true;
    }
    
    /**
    * <p>Title: Perform Specific Operation </p>
    * <p>Description: Initializes or refreshes the notices panel and shows it. </p>
    */
    public void performSpecialOperation() {
        // On the first entry, only protocol versions 1 and above call initDialog; version 0 is
        // simply marked as entered. Later entries call refreshPanel on whichever panel class was
        // built.
        if (! m_bEntered) {
            if (milnoticesprotocol.getVersion() >= 1) {
                ((NoticesJobsPanel) m_ModePanel).initDialog();
            }
            m_bEntered = true;
        } else if (milnoticesprotocol.getVersion() == 0) {
            ((NoticesPanel) m_ModePanel).refreshPanel();
        } else {
            ((NoticesJobsPanel) m_ModePanel).refreshPanel();
        }
         // For version 0 the first-time flag is set on every entry, not only the first.
         if (milnoticesprotocol.getVersion() == 0) {
            ((NoticesPanel) m_ModePanel).setFirstTimeInMode(true);
         }
        // The card is looked up by the panel's component name.
        m_MainPanel.showCard(m_ModePanel.getName());
        m_ModePanel.requestFocus();
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
        // Print-template print actions stay disabled while this mode is shown; doQuit turns them
        // back on.
        MilActions.getInstance().enablePrintTemplatePrintActions(m_MainPanel, false);
    }
    
    public boolean doQuit() {
        // Only the version 0 panel has criteria to reset and criteria actions to remove on
        // leaving. The method returns true in every case.
        if (milnoticesprotocol.getVersion() == 0) {
            ((NoticesPanel) m_ModePanel).resetNoticeCriteria();
            ((NoticesPanel) m_ModePanel).removeCriteriaPanelActions();
        }
        MilActions.getInstance().enablePrintTemplatePrintActions(m_MainPanel, true);
        return true;
    }
}
