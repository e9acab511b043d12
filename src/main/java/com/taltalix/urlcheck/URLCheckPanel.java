/*
 * Hosts a URL check screen built from a status label above three numbered tabs for results,
 * preview and report, plus an admin action that edits the URL block list. The panel listens to the
 * results and preview tabs and routes their events: preview events pull changed results into the
 * preview or move a report model into the report tab, and results events refresh the label. Rights
 * read in setAuthorization decide whether the screen is enabled, whether tabs can be switched and
 * whether the block list is editable; until it runs, all three flags stay false.
 */
package com.taltalix.urlcheck;

import com.taltalix.AppContext;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.genrecpanel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.milstring;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JLabel;

public class URLCheckPanel extends iiipanel implements iiieventlistener {
	
	public static final String URLBLOCK= "&URL Block";

    public static final milstring m_String = milstring.getInstance();

    private iiitabbedpane m_TabbedPane;
    private InfoLabel m_InfoLabel;

    private URLCheckResultsPanel m_ResultsPanel;
    private URLCheckPreviewPanel m_PreviewPanel;
    private URLCheckReportPanel m_ReportPanel;

    private iiiaction m_URLBlockActn = new URLBlockAction();

    private boolean m_bCanEditURLBlock;
    private boolean m_bCanEdit;
    private boolean m_bCanView;

    /**
     * Registers itself with the preview and results tabs before they can fire events; the report
     * tab is only driven, never listened to.
     */
    public URLCheckPanel() {
        m_TabbedPane = new iiitabbedpane();
        m_ResultsPanel = new URLCheckResultsPanel();
        m_PreviewPanel = new URLCheckPreviewPanel();
        m_ReportPanel = new URLCheckReportPanel();
        m_InfoLabel = new InfoLabel();
        m_PreviewPanel.addIIIEventListener(this);
        m_ResultsPanel.addIIIEventListener(this);

        m_TabbedPane.add("1. " + m_String.getString(m_ResultsPanel.getName()), m_ResultsPanel);
        m_TabbedPane.add("2. " + m_String.getString(m_PreviewPanel.getName()), m_PreviewPanel);
        m_TabbedPane.add("3. " + m_String.getString(m_ReportPanel.getName()), m_ReportPanel);

        pack();
    }

    public void startPanel() {
        m_ResultsPanel.startPanel();
    }

    public void pack() {
        setLayout(new BorderLayout());
        add(m_InfoLabel, BorderLayout.NORTH);
        add(m_TabbedPane);

        m_TabbedPane.setSelectedIndex(0);
    }

    public void setupActions(iiiactionmanager actionMgr) {
        updateStatusBar();
        m_TabbedPane.setupActions(actionMgr);
        actionMgr.add("&Admin", m_URLBlockActn);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        m_TabbedPane.removeActions(actionMgr);
        actionMgr.remove(m_URLBlockActn);
    }

    /**
     * The view right is granted directly or implied by the edit right; the fields are set before
     * setEnabled, which reads m_bCanEdit.
     */
    public void setAuthorization() {
        user currentUser = user.getCurrentUser();
        m_bCanEdit = currentUser.hasAuthorization(302);
        m_bCanEditURLBlock = currentUser.hasAuthorization(201);
        m_bCanView = currentUser.hasAuthorization(301) || m_bCanEdit;
        m_ResultsPanel.setAuthorization();
        m_PreviewPanel.setAuthorization();
        m_ReportPanel.setAuthorization();

        setEnabled(m_bCanView);
    }

    public void setEnabled(boolean bEnabled) {
        super.setEnabled(bEnabled);
        m_URLBlockActn.setEnabled(bEnabled);
        m_ResultsPanel.setEnabled(bEnabled);
        m_PreviewPanel.setEnabled(bEnabled);
        m_ReportPanel.setEnabled(bEnabled);
        // Tabs can be switched only by users who may edit, so a view-only user stays on the
        // selected tab.
        m_TabbedPane.setEnabled(bEnabled && m_bCanEdit);
    }

    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        // Asks the selected tab only when the panel's own update succeeds; the selected tab is
        // assumed to be an iiipanel.
        if (!super.updateStatusBar(bForce, bClear))
            return false;

        return ((iiipanel)m_TabbedPane.getSelectedComponent()).updateStatusBar(bForce, bClear);
    }

    public void processiiievent(iiievent e) {
        int id = e.getId();
        Object source = e.getSource();

        if (source.equals(m_PreviewPanel)) {
            switch (id) {
            // Clears the changed flag before refreshing the preview, so later events with this id
            // leave the preview alone until the results change again.
            case 0 :
                if (m_ResultsPanel.isChanged()) {
                    m_ResultsPanel.setChanged(false);
                    m_PreviewPanel.setPreview(m_ResultsPanel.getEntries());
                    AppContext.updatePage();
                }
                break;

            case 1:
                // The event data must be a URLCheckReportModel; the report tab is filled, brought
                // forward and then entered.
                m_ReportPanel.setModel((URLCheckReportModel)e.getData());
                m_TabbedPane.setSelectedTab(m_ReportPanel.getTabName());
                m_ReportPanel.enter();
                break;
            }
        }
        else if (source.equals(m_ResultsPanel)) {
            switch (id) {
            case 1:
                m_InfoLabel.setData((Map)e.getData());
                break;
            }
        }
    }

    // --------------------------------
    // URLBlockAction class
    public class URLBlockAction extends iiiaction {
        public URLBlockAction() {
            super("EditURLBlock", URLBLOCK);
        }

        public void actionPerformed(ActionEvent e) {
            genrecpanel panel = new genrecpanel();
            panel.setEditable(m_bCanEditURLBlock);
            // If the block list file fails to load, no dialog is shown.
            if (!panel.loadFile("urlblock", null, URLBLOCK)) {
                return;
            }

            panel.start();
            panel.showDialog(getTopLevelFrame());
        }
    }


    // ---------------------------
    // InfoLabel class
    public class InfoLabel extends JLabel {
        public InfoLabel() {
            Font normalFont = getFont();
            // Enlarges the inherited font by half, e.g. 12 points become 18.
            setFont(normalFont.deriveFont(normalFont.getSize() * 1.5f));
        }

        public void setData(Map map) {
            // The map must hold an interactive entry or this throws; a missing date shows a
            // no-file note instead. E.g. interactive true with errors 5 gives Interactive Report
            // [date] 5 Errors, localized.
            String sInteractive = map.get("interactive").equals("true") ? m_String.getString("Interactive Report") : m_String.getString("Automatic Report");
            String sDate = (String)map.get("date");
            if (sDate == null) sDate = m_String.getString("NO FILE FOUND");
            String sLines = (String)map.get("errors");

            setText(sInteractive + " [" + sDate + "] " + sLines + " " + m_String.getString("Errors"));
        }
    }
}
