/*
 * Holds the scoping rule admin panel and the scoping history panel as two tabs, built in pack with
 * the rules tab selected first. Enter and exit go to whichever tab is selected, so the rules tab
 * loads its data on enter and checks for unsaved edits on exit only while it is showing.
 */
package com.taltalix;

import com.taltalix.scope.ScopeManager;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * Panel for displaying tabs in the scoping admin panel.
 */
public class ScopingTabbedPanel extends iiipanel implements traversable {
    private iiitabbedpane tabbedPane = new iiitabbedpane();

    private final ScopingRuleAdminPanel rulePanel;
    private final ScopingHistoryPanel historyPanel;

    public ScopingTabbedPanel(ScopeManager scopeManager) {
        super(new BorderLayout());

        this.rulePanel = new ScopingRuleAdminPanel(scopeManager);
        this.historyPanel = new ScopingHistoryPanel(scopeManager);
    }

    @Override
    public void pack() {
        milstring ms = milstring.getInstance();

        // Each tab is started before it is added to the tabbed pane.
        rulePanel.startPanel();
        tabbedPane.add(ms.getString("Rules"), rulePanel);
        historyPanel.startPanel();
        tabbedPane.add(ms.getString("History"), historyPanel);
        add(tabbedPane, BorderLayout.CENTER);

        tabbedPane.setSelectedTab(rulePanel.getTabName()); // always start on rule panel
    }

    @Override
    public boolean enter() {
        Component tab = tabbedPane.getSelectedComponent();
        // A selected component that is not traversable always allows the move.
        return tab instanceof traversable ? ((traversable) tab).enter() : true;
    }

    @Override
    public boolean exit() {
        Component tab = tabbedPane.getSelectedComponent();
        return tab instanceof traversable ? ((traversable)tab).exit() : true;
    }
}
