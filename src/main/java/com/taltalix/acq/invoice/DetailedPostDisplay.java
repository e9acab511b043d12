package com.taltalix.acq.invoice;

import com.taltalix.AppContext;
import com.taltalix.iiiframe;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.statusbar;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 *  This class is used to display posting messages, one tab per posting step,
 *  with a progress bar in the status bar.
 */

public class DetailedPostDisplay extends PostingDisplay {
    /**
     * Tab indices used by the update methods; they must match the order of the addTab calls in
     * makeTabPane.
     */
    public static final int PRINTENCUMTAB = 0;
    public static final int PRINTINVOICETAB = 1;
    public static final int POSTFUNDTAB = 2;
    public static final int POSTORDERTAB = 3;
    public static final int POSTPAYHISTTAB = 4;

    private int m_nProgress;
    private javax.swing.JProgressBar m_Progress;
    private milpaypostdatapanel m_PrintEncum;
    private milpaypostdatapanel m_PrintInvoice;
    private milpaypostdatapanel m_PostFund;
    private milpaypostdatapanel m_PostOrder;
    private milpaypostdatapanel m_PostPayHist;
    private milpaypostdatapanel m_CurrentTab;
    private javax.swing.JTabbedPane m_TabPane;


    private int m_nTabPlacement = JTabbedPane.TOP;

    private static milstring m_String = milstring.getInstance();

    /**
     * Construct a Display object.
     */
    public DetailedPostDisplay() {
        // Display object starts with no tab pane; getMainPanel builds it on first use.
        super(true);
    }

    /**
     * Clears all tabs, resets the progress bar and shows it in the status bar.
     */
    public void startSession(milpaypost.SessionDesc sSession, boolean bShowquitButton) {
        // Requires getMainPanel to have run first: the panels and the progress bar are only
        // created in makeTabPane. Messages from the previous session are cleared here.
        super.startSession(sSession, bShowquitButton);
        m_PrintEncum.clear();
        m_PrintInvoice.clear();
        m_PostFund.clear();
        m_PostOrder.clear();
        m_PostPayHist.clear();

        // Progress restarts at 0 for each session.
        resetProgress();
        statusbar statusBar = statusbar.getStatusBar(this);
        statusBar.setMessageTray(m_Progress);
    }

    /**
     * Removes the progress bar from the status bar.
     */
    public void cleanUp() {
        statusbar statusBar = statusbar.getStatusBar(this);
        // Replaces the progress bar with a blank message.
        statusBar.setMessageTray(" ");
    }

    public void pack() {
        super.pack();
        setPreferredSize(new Dimension(400, 350));
    }

    /**
     * Shows the busy cursor on the parent frame if there is one.
     */
    public void busyCursor() {
        // The frame's busy state is used when one exists; otherwise the base class handles the
        // cursor.
        iiiframe fr = iiiframe.getIiipanelParent(this);
        if (fr != null) {
            fr.setBusy(true);
            return;
        }
        else {
            super.busyCursor();
        }
    }

    /**
     * Clears the busy cursor on the parent frame if there is one.
     */
    public void unbusyCursor() {
        iiiframe fr = iiiframe.getIiipanelParent(this);
        if (fr != null) {
            fr.setBusy(false);
            return;
        }
        else {
            super.unbusyCursor();
        }
    }

    /**
     * Sets the placement of the tabs in the tabbed pane. Tabs can be placed on the
     * top, bottom, left, or right.
     *
     * @param tabPlacement  int  The placement of the pane's tabs.
     * This should be one of the following: TOP, BOTTOM, LEFT, RIGHT.
     */
    public void setTabPlacement(int tabPlacement) {
        // Only read when the tab pane is first built, so a call after the first getMainPanel has
        // no effect.
        m_nTabPlacement = tabPlacement;
    }

    /**
     * Gets the placement of the tabs in the tabbed pane.
     */
    public int getTabPlacement() {
        return m_nTabPlacement;
    }

    /**
     * Creates the tabbed pane, its panels and the progress bar once.
     */
    private void makeTabPane() {
        // Built once only; later calls reuse the same pane, panels and progress bar, so each new
        // main panel wraps the same tab pane.
        if (m_TabPane != null)
            return;

		if (!AppContext.isWebSkin())
            m_TabPane = new javax.swing.JTabbedPane();
		else
			m_TabPane = new com.taltalix.sierraweb.ui.SWJTabbedPane();

        m_TabPane.setTabPlacement(m_nTabPlacement);

        m_PrintEncum = new milpaypostdatapanel();
        m_PrintEncum.pack();
        m_PrintInvoice = new milpaypostdatapanel();
        m_PrintInvoice.pack();
        m_PostFund = new milpaypostdatapanel();
        m_PostFund.pack();
        m_PostOrder = new milpaypostdatapanel();
        m_PostOrder.pack();
        m_PostPayHist = new milpaypostdatapanel();
        m_PostPayHist.pack();

        m_Progress = new javax.swing.JProgressBar();
        // Each successful updateTab adds 10, so the five posting steps fill the bar: 5 × 10 = 50.
        m_Progress.setMaximum(50);

        m_TabPane.addTab(PRINT_ENCUMBER, m_PrintEncum);
        m_TabPane.addTab(PRINT_INVOICE, m_PrintInvoice);
        m_TabPane.addTab(POST_FUND, m_PostFund);
        m_TabPane.addTab(POST_ORDER, m_PostOrder);
        m_TabPane.addTab(POST_PAYMENT, m_PostPayHist);
    }

    public iiipanel getMainPanel() {
        makeTabPane();
        iiipanel mainpanel = new iiipanel();
        mainpanel.setLayout(new java.awt.BorderLayout());
        mainpanel.add(m_TabPane, java.awt.BorderLayout.CENTER);
        return mainpanel;
    }

    /**
     * @param info java.util.Hashtable
     */
    public void updateEncumDisp(Hashtable info) {
        updateTab(m_PrintEncum, info);
        // Shows the tab that was just updated, so the display follows the current posting step.
        m_TabPane.setSelectedIndex(PRINTENCUMTAB);
    }

    /**
     * @param info java.util.Hashtable
     */
    public void updateInvoiceDisp(Hashtable info) {
        updateTab(m_PrintInvoice, info);
        m_TabPane.setSelectedIndex(PRINTINVOICETAB);
    }
    /**
     * @param info java.util.Hashtable
     */
    public void updateFundDisp(Hashtable info) {
        updateTab(m_PostFund, info);
        m_TabPane.setSelectedIndex(POSTFUNDTAB);
    }

    /**
     * @param info java.util.Hashtable
     */
    public void updateOrderDisp(Hashtable info) {
        updateTab(m_PostOrder, info);
        m_TabPane.setSelectedIndex(POSTORDERTAB);
    }

    /**
     * @param info java.util.Hashtable
     */
    public void updateHistDisp(Hashtable info) {
        updateTab(m_PostPayHist, info);
        m_TabPane.setSelectedIndex(POSTPAYHISTTAB);
    }

    /**
     * Writes the title and messages from the status table into the panel.
     * @param ht java.util.Hashtable
     */
    private void updateTab(milpaypostdatapanel panel, Hashtable ht) {
            // The table must hold a "status" string; a missing status throws here.
            String sStatus = (String) ht.get("status");
            String sTitle = null;
            int nCompleted = 0;
            String sCompleted = null;
            java.util.Vector vMessages = null;

            // An "error" step changes no messages and does not advance the progress bar.
            if (sStatus.equals("error"))  {
                return;
            }

            sCompleted = (String) ht.get("completed");	//we are not using this.
            try {
                // A missing or non-numeric "completed" value is only logged and does not stop the
                // update.
                nCompleted = Integer.parseInt(sCompleted);
            }
            catch (NumberFormatException e) {iiilog.sysprint("milpaypos:: doStatus  Numberformatexception caught");}

            sTitle    = (String) ht.get("title");
            vMessages = (Vector) ht.get("messages");


             //update display here
            if (sTitle != null) {
                panel.setLabel(sTitle);
            }
            if (vMessages != null) {
                // Messages are appended in Vector order, one per line, and build up until the next
                // startSession clears the panel.
                for (int i = 0; i < vMessages.size(); i++) {
                    panel.append((String)vMessages.elementAt(i) + "\n");
                }
            }
            incrementValue();
    }
        private void incrementValue() {
            // Not capped here; values past the maximum leave the bar full.
            m_nProgress += 10;
            m_Progress.setValue(m_nProgress);
        }

        private void resetProgress() {
            m_nProgress = 0;
            m_Progress.setValue(m_nProgress);
        }




    public void prepareForGc() {
        super.prepareForGc();
        // Assumes the tab pane was built by getMainPanel.
        m_TabPane.removeAll();
    }

   /**
    * Get the preferred size of the panel.<br>
    * The preferred size of the panel is 700 width and 400 height.
    *
    * @return the <CODE>Dimension</CODE> representing the preferred size of the panel.
    */
	public Dimension getPreferredSize() {
		return new Dimension(700, 400);
	}

}
