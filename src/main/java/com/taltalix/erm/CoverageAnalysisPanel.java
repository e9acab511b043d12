/*
 * Builds a tab container for up to three coverage report panels and passes each lifecycle call on
 * to them. The constructor creates the sub-panels, but it creates the usage analysis panel only
 * when a boolean setting read through EOFactory is true. pack() builds m_TabbedPane, so it must
 * run before setupActions, removeActions or quit; setAuthorization simply returns until then.
 * Action setup and removal go only to the panel whose tab is currently selected. Authorization and
 * quit go to every panel that exists.
 */
package com.taltalix.erm;

import com.taltalix.EOFactory;
import com.taltalix.OtherUsageReportsPanel;
import com.taltalix.TitleOverlapPanel;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiframe;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.milstring;
import com.taltalix.tabpanel;
import com.taltalix.user;

import java.awt.GridLayout;

/**
 *
 * This class is the entry point for coverage analysis functionality. It contains
 * the Usage Analysis, Other Usage Reports and Title Overlap panels.
 */

public class CoverageAnalysisPanel extends iiipanel {
    /**
     * Stays null when m_bUsageAnalysisEnabled is false; the other methods touch it only behind
     * that flag or when its tab is the selected one.
     */
    UsageAnalysisPanel m_UsageAnalysisPanel;
    TitleOverlapPanel m_TitleOverlapPanel;
    OtherUsageReportsPanel m_OtherUsageReportPanel;
    /**
     * Null until pack() runs.
     */
    iiitabbedpane m_TabbedPane;
    iiiframe m_ParentWindow;
    /**
     * Fixed once in the constructor; it decides both whether m_UsageAnalysisPanel exists and
     * whether its tab is added.
     */
    boolean m_bUsageAnalysisEnabled;

// /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public CoverageAnalysisPanel(iiiframe parent) {
        m_ParentWindow = parent;
        m_TitleOverlapPanel = new TitleOverlapPanel(m_ParentWindow);
        // The setting is read only here, so a later change to it does not add or remove the usage
        // tab for this instance.
        m_bUsageAnalysisEnabled = EOFactory.getEOBoolean("dp2007_erm_show_usg", false);
        m_OtherUsageReportPanel = new OtherUsageReportsPanel();
        if (m_bUsageAnalysisEnabled) {
            m_UsageAnalysisPanel = new UsageAnalysisPanel();
            m_UsageAnalysisPanel.enter();
        }
    }

// /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void pack() {
        milstring mstring = milstring.getInstance();

        // Tab order is usage analysis (only when enabled), then other usage reports, then title
        // overlap. Labels are looked up through milstring.
        m_TabbedPane = new iiitabbedpane();
        if (m_bUsageAnalysisEnabled)
            m_TabbedPane.add(mstring.getString("Usage Analysis"), m_UsageAnalysisPanel);
        m_TabbedPane.add(mstring.getString("Other Usage Reports"), m_OtherUsageReportPanel);
        m_TabbedPane.add(mstring.getString("Title Overlap"), m_TitleOverlapPanel);

        // A 1x1 GridLayout makes the single tabbed pane fill the whole panel.
        setLayout(new GridLayout(1, 1));
        add(m_TabbedPane);
        // When the usage tab is absent, the selection is left at whatever the tabbed pane chooses
        // by default.
        if (m_bUsageAnalysisEnabled)
            m_TabbedPane.setSelectedTab(tabpanel.USAGE_ANALYSIS);
    }

// /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setupActions(iiiactionmanager actionManager) {
        tabpanel.Name tabName;

        // Only the selected tab's panel registers actions. removeActions uses the same test, so if
        // the selection changes between the two calls, the removal reaches a different panel than
        // the setup did.
        tabName = m_TabbedPane.getSelectedTab();
        if (tabName == tabpanel.USAGE_ANALYSIS) {
            m_UsageAnalysisPanel.setupActions(actionManager);
        } else if (tabName == tabpanel.TITLE_OVERLAP) {
            m_TitleOverlapPanel.setupActions(actionManager);
        } else if (tabName == tabpanel.OTHER_USAGE_REPORTS) {
            m_OtherUsageReportPanel.setupActions(actionManager);
        }
    }

// /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void removeActions(iiiactionmanager actionManager) {
        tabpanel.Name tabName;

        tabName = m_TabbedPane.getSelectedTab();
        if (tabName == tabpanel.USAGE_ANALYSIS) {
            m_UsageAnalysisPanel.removeActions(actionManager);
        } else if (tabName == tabpanel.TITLE_OVERLAP) {
            m_TitleOverlapPanel.removeActions(actionManager);
        } else if (tabName == tabpanel.OTHER_USAGE_REPORTS) {
            m_OtherUsageReportPanel.removeActions(actionManager);
        }
    }

// //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setAuthorization() {
        // the tabs only exist once pack() has been called
        if (m_TabbedPane == null)
            return;
        user currentUser = user.getCurrentUser();

        // One authorization check governs both the usage analysis and title overlap tabs. The
        // other usage reports tab is never disabled here.
        boolean bTitleOverlapAuth = currentUser.hasAuthorization(227);
        // Enabled only when both are true. For example, an authorized user with the feature off
        // gets a disabled usage tab.
        m_TabbedPane.setEnabledAt(tabpanel.USAGE_ANALYSIS, bTitleOverlapAuth && m_bUsageAnalysisEnabled);
        m_TabbedPane.setEnabledAt(tabpanel.TITLE_OVERLAP, bTitleOverlapAuth);

        if (m_bUsageAnalysisEnabled)
            m_UsageAnalysisPanel.setAuthorization();
        m_TitleOverlapPanel.setAuthorization();
        m_OtherUsageReportPanel.setAuthorization();
    }

// //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void quit() {
        // m_TabbedPane is used here when usage analysis is enabled, so pack() must have run before
        // quit() in that case.
        if (m_bUsageAnalysisEnabled) {
            m_TabbedPane.setSelectedTab(tabpanel.USAGE_ANALYSIS);
            m_UsageAnalysisPanel.quit();
        }
        m_TitleOverlapPanel.quit();
        m_OtherUsageReportPanel.quit();
    }

// //////////////////////////////////////////////////////////////////////////////////////////////////////////

}
