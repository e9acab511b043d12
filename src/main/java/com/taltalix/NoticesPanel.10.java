package com.taltalix;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class NoticesPanel extends iiipanel implements ActionListener {
    private milmsgbox m_Dialog;
    private String m_ErrorMessage;
    public static milstring m_String = milstring.getInstance();

    /**
     * A tab page whose enter and exit always return true, so switching tabs is never blocked.
     */
    private class NoticesTabPanel extends tabpanel {
        private tabpanel.Name im_TabName;

        public NoticesTabPanel(tabpanel.Name name, String sTitle) {
            im_TabName = name;
            setTabTitle(sTitle);
            setLayout(new BorderLayout());
        }

        public tabpanel.Name getTabName() {
            return im_TabName;
        }

        public boolean enter() {
            return true;
        }

        public boolean exit() {
            return true;
        }

        /**
         * Delegates with false as the second argument.
         */
        public boolean updateStatusBar(boolean bForce) {
            return updateStatusBar(bForce, false);
        }
    }

    /**
     * Card panel: a load card with the Prepare button and a table card with the notice tabs, plus
     * counts kept for each send method.
     */
    class NoticesSendTablePanel extends JPanel implements ActionListener, ChangeListener, PopupMenuListener,
            popuplistener, milprintable {
        private JPanel im_LoadPanel;
        private JPanel im_TablePanel;
        private NoticesTable im_NoticesTable;
        private NoticesErrorTable im_EmailedTable;
        private NoticesErrorTable im_NotPrintedTable;
        private NoticesErrorTable im_BusyTable;
        private NoticesTableModel im_NoticesTableModel;
        private NoticesErrorTableModel im_EmailedTableModel;
        private NoticesErrorTableModel im_NotPrintedTableModel;
        private NoticesErrorTableModel im_BusyTableModel;
        private iiitabbedpane im_NoticesTabbedPane;
        private JScrollPane im_NoticesScrollPane;
        private JScrollPane im_EmailedScrollPane;
        private JScrollPane im_NotPrintedScrollPane;
        private JScrollPane im_BusyScrollPane;
        private JScrollPane im_StatScrollPane;
        private NoticesSendPanel im_NoticesSendPanel;
        private JButton im_Load;
        private CardLayout im_CardLayout;
        private JTextArea im_StatTextArea;
        iiipopupmenu im_PopupMenu;
        private iiimenuitem im_ViewItem;
        private iiimenuitem im_ViewPatron;
        private iiimenuitem im_PrintTable;
        private final String im_sNoticesTab = NoticesPanel.m_String.getString("Notices");
        private final String im_sStatTab = NoticesPanel.m_String.getString("Summary");
        private static final String CTRL_T = "CTRL_T_PRESSED";
        private static final String CTRL_SHIFT_T = "CTRL_SHIFT_T_PRESSED";
        private boolean im_bTableToolTipEnabled = true;
        private boolean im_bLoaded = false;
        private boolean im_bPacked = false;
        private statusbar im_StatusBar;
        private int im_nPrintItemCnt;
        private int im_nEmailItemCnt;
        private int im_nTNSItemCnt;
        private int im_nSMSItemCnt;
        private int im_nPrintNoticesCnt;
        private int im_nEmailNoticesCnt;
        private int im_nTNSNoticesCnt;
        private int im_nSMSNoticesCnt;
        private boolean im_bEmailCirc = false;
        private int im_nEmailedCnt;
        private int im_nNotPrintedCnt;
        private int im_nBusyCnt;
        private Color im_TabWarningColor = Color.red;
        private iiipanel im_Parent;

        public NoticesSendTablePanel(iiipanel parent, statusbar statusBar, boolean bOfferTNS,
                boolean bOfferEmail, boolean bOfferSMS) {
            im_Parent = parent;
            im_StatusBar = statusBar;
            im_bEmailCirc = bOfferEmail;
            im_LoadPanel = new JPanel(new BorderLayout());
            im_LoadPanel.setName("LoadCard");
            im_TablePanel = new JPanel(new BorderLayout());
            im_TablePanel.setName("TableCard");
            // Only version 0 of the protocol offers a Prepare button. For other versions im_Load
            // stays null.
            if (milnoticesprotocol.getVersion() == 0) {
                im_Load = computil.getJButton("&Prepare Notices");
                im_Load.addActionListener(this);
            }
            // Must come before the scroll pane and popup menu are built, because both take
            // im_NoticesTable.
            loadTable();
            im_NoticesScrollPane = new JScrollPane(im_NoticesTable);
            im_NoticesSendPanel = new NoticesSendPanel(this, bOfferTNS, bOfferEmail, bOfferSMS);
            im_EmailedTableModel = new NoticesErrorTableModel(0);
            im_NotPrintedTableModel = new NoticesErrorTableModel(2);
            im_BusyTableModel = new NoticesErrorTableModel(1);
            im_EmailedTable = new NoticesErrorTable(im_EmailedTableModel);
            im_NotPrintedTable = new NoticesErrorTable(im_NotPrintedTableModel);
            im_BusyTable = new NoticesErrorTable(im_BusyTableModel);
            im_EmailedScrollPane = new JScrollPane(im_EmailedTable);
            im_NotPrintedScrollPane = new JScrollPane(im_NotPrintedTable);
            im_BusyScrollPane = new JScrollPane(im_BusyTable);
            im_NoticesTabbedPane = new iiitabbedpane();
            im_NoticesTabbedPane.addChangeListener(this);
            im_StatTextArea = new JTextArea();
            im_StatTextArea.setEditable(false);
            im_StatTextArea.setFont(new Font("monospaced", 0, 12));
            im_StatScrollPane = new JScrollPane(im_StatTextArea);
            // The tab warning color comes from the options cache and replaces the red default.
            iiioptfile UIData = optionscache.getInstance(1);
            im_TabWarningColor = UIData.getColor(OptionKey.TAB_WARNING_COLOR);
            // Ctrl+T and Ctrl+Shift+T on key release, while an ancestor of the focused component
            registerKeyboardAction(this, CTRL_T, KeyStroke.getKeyStroke(84, 2, true), 1);
            // Same action with Shift added.
            registerKeyboardAction(this, CTRL_SHIFT_T, KeyStroke.getKeyStroke(84, 3, true), 1);
            im_PopupMenu = new iiipopupmenu();
            im_PopupMenu.addPopupComponent(im_NoticesTable);
            im_PopupMenu.addPopupListener(this);
            im_PopupMenu.addPopupMenuListener(this);
            im_ViewItem = new iiimenuitem(NoticesPanel.m_String.getString("View Item"), 1);
            im_ViewPatron = new iiimenuitem(NoticesPanel.m_String.getString("View Patron"), 6);
            im_PrintTable = new iiimenuitem(NoticesPanel.m_String.getString("Print Table"), 2);
            im_PopupMenu.addMenuItem(im_ViewItem);
            im_PopupMenu.addMenuItem(im_ViewPatron);
            im_PopupMenu.addMenuItem(im_PrintTable);
        }

        public void tableChanged() {
            im_NoticesTableModel.tableChanged();
        }

        /**
         * Builds the notices table model and table. Column 0 is capped at 80 pixels with 50
         * preferred, and the table is registered so its tooltips show.
         */
        private void loadTable() {
            im_NoticesTableModel = new NoticesTableModel();
            im_NoticesTable = new NoticesTable(im_NoticesTableModel);
            TableColumnModel columnModel = im_NoticesTable.getColumnModel();
            NoticesTableModel tableModel = im_NoticesTableModel;
            TableColumn tc = columnModel.getColumn(0);
            tc.setMaxWidth(80);
            tc.setPreferredWidth(50);
            ToolTipManager tm = ToolTipManager.sharedInstance();
            tm.registerComponent(im_NoticesTable);
        }

        /**
         * Reads the per-method item and notice counts from the server and passes the notice counts
         * on to the send panel. If the reply is null, nothing changes and the earlier counts stay
         * in place. A missing or non-numeric entry makes Integer.parseInt throw
         * NumberFormatException, and the fields already parsed keep their new values.
         */
        private synchronized Hashtable updateFileCounts() {
            Hashtable h = milnoticesprotocol.doGetFileCounts();
            if (h != null) {
                im_nPrintItemCnt = Integer.parseInt((String) h.get("prt_count"));
                im_nEmailItemCnt = Integer.parseInt((String) h.get("eml_count"));
                im_nTNSItemCnt = Integer.parseInt((String) h.get("tel_count"));
                im_nSMSItemCnt = Integer.parseInt((String) h.get("sms_count"));
                im_nPrintNoticesCnt = Integer.parseInt((String) h.get("prt_notices_count"));
                im_nEmailNoticesCnt = Integer.parseInt((String) h.get("eml_notices_count"));
                im_nTNSNoticesCnt = Integer.parseInt((String) h.get("tel_notices_count"));
                im_nSMSNoticesCnt = Integer.parseInt((String) h.get("sms_notices_count"));
                im_NoticesSendPanel.setFileCounts(im_nPrintNoticesCnt, im_nEmailNoticesCnt, im_nTNSNoticesCnt,
                        im_nSMSNoticesCnt);
            }
            return h;
        }

        /**
         * Must run after a successful compile. File counts are read first because the max-items
         * value comes from the same reply. The table is marked loaded before the send methods, tab
         * title and status bar totals are refreshed.
         */
        private synchronized void finishCompilation() {
            NoticesPanel.this.busyCursor();
            Hashtable h = updateFileCounts();
            if (h != null) {
                int nMaxItemsPerNotice = Integer.parseInt((String) h.get("max_items_per_notice"));
                updateTableCounts(nMaxItemsPerNotice);
                im_NoticesSendPanel.setClearedStateForZeroCounts();
            }
            if (showStatTab(NoticesPanel.this.m_NoticesTypePanel.getProtoString())) {
                h = milnoticesprotocol.doGetStat();
                String sStatus = (String) h.get("status");
                if (sStatus != null && sStatus.compareTo("ok") == 0) {
                    Vector entries = (Vector) h.get("mesgs");
                    if (entries != null) {
                        for (int i = 0; i < entries.size(); i++) {
                            // Lines are appended, not replacing earlier text, one per server
                            // message.
                            im_StatTextArea.append((String) entries.elementAt(i) + "\n");
                        }
                    }
                }
            }
            // The table is refreshed at once only when print is the only method offered.
            if (NoticesPanel.this.m_NoticesTypePanel.isOnlyPrintOffered()) {
                refreshTable(true);
            }
            im_NoticesTableModel.setTableLoaded();
            tableChanged();
            im_NoticesSendPanel.setSendMethods(this);
            refreshTabTitle();
            setStatusBarTotals(im_NoticesSendPanel.getProtoString());
            NoticesPanel.this.unbusyCursor();
        }

        private synchronized void updateTableCounts(int nMaxItemsPerNotice) {
            im_NoticesTableModel.setMaxItemsPerNotice(nMaxItemsPerNotice);
            im_NoticesTableModel.setMultMsg(NoticesPanel.this.m_DefaultEOs.getMultMesg());
        }

        /**
         * Runs the compile task under a progress dialog and returns true only if it ended with no
         * error message and was not interrupted. The session timeout stays suspended while the
         * dialog is up.
         */
        private boolean showCompileProgressBar() {
            // The task reports failure through m_ErrorMessage, so it is cleared first. Otherwise a
            // message left from an earlier run would look like a new failure.
            NoticesPanel.this.m_ErrorMessage = "";
            boolean bCancelled = false;
            ProgressDialog d = null;
            if (milnoticesprotocol.getVersion() >= 1) {
                d = new ProgressDialog(NoticesPanel.this.getTopLevelJDialog(),
                        NoticesPanel.m_String.getString("$SYSTEM_TYPE Notices"));
            } else {
                d = new ProgressDialog(NoticesPanel.this.getTopLevelFrame(),
                        NoticesPanel.m_String.getString("$SYSTEM_TYPE Notices"));
            }
            CompileOrSendNoticesTask task = new CompileOrSendNoticesTask(true);
            d.setTask(task);
            AppContext.getAppContext().getMainPanel().suspendTimeout(true);
            d.pack();
            d.getValue();
            // Any error message counts as a cancel, even if the task ran to the end. The message
            // is reset once shown so the next run starts empty.
            if (NoticesPanel.this.m_ErrorMessage.compareTo("") != 0) {
                NoticesPanel.this.m_Dialog = new milmsgbox(NoticesPanel.m_String.getString("$SYSTEM_TYPE Notices"), 0);
                NoticesPanel.this.m_Dialog.addMessage(NoticesPanel.this.m_ErrorMessage);
                NoticesPanel.this.m_Dialog.showDialog(this);
                NoticesPanel.this.m_Dialog = null;
                NoticesPanel.this.m_ErrorMessage = "";
                bCancelled = true;
            } else if (task.isInterrupted()) {
                bCancelled = true;
            }
            // The timeout is resumed on both the success and the cancel path.
            AppContext.getAppContext().getMainPanel().suspendTimeout(false);
            return !bCancelled;
        }

        private boolean isFinesOrBillsType(String sNoticeType) {
            return sNoticeType.equals("manualfines") || sNoticeType.equals("fines") || sNoticeType.equals("bills")
                    || sNoticeType.equals("adjustments") || sNoticeType.equals("allbillsfines");
        }

        private boolean isOverdueType(String sNoticeType) {
            return sNoticeType.equals("odue") || sNoticeType.equals("hrodue");
        }

        private boolean isPRChargesType(String sNoticeType) {
            return sNoticeType.equals("prcharges") || sNoticeType.equals("prcheckouts")
                    || sNoticeType.equals("prorgcharges");
        }

        /**
         * A subset of the PR charges types that leaves out prcheckouts. Together with the fines
         * and bills types it decides whether the invoice column shows.
         */
        private boolean isChargesStatementType(String sNoticeType) {
            return sNoticeType.equals("prcharges") || sNoticeType.equals("prorgcharges");
        }

        /**
         * Only fines, bills, overdue and PR charge types get a summary tab and summary text.
         */
        private boolean showStatTab(String sNoticeType) {
            return isFinesOrBillsType(sNoticeType) || isOverdueType(sNoticeType) || isPRChargesType(sNoticeType);
        }

        private boolean isBibPageList() {
            return NoticesPanel.this.m_NoticesTypePanel.getProtoString().equals("bibpagelist");
        }

        public boolean isLoaded() {
            return im_bLoaded;
        }

        /**
         * Does real work only while the panel is not loaded. A cancel or failure leaves im_bLoaded
         * false, so a later call compiles again.
         */
        public boolean load() {
            boolean bSuccessful = true;
            if (!im_bLoaded) {
                if (showStatTab(NoticesPanel.this.m_NoticesTypePanel.getProtoString())) {
                    NoticesTabPanel panel = new NoticesTabPanel(tabpanel.NOTICES_STAT, im_sStatTab);
                    panel.add(im_StatScrollPane, "Center");
                    im_NoticesTabbedPane.add(panel.getTabTitle(), panel);
                }
                im_NoticesTable.showInvoiceColumn(isFinesOrBillsType(NoticesPanel.this.m_NoticesTypePanel.getProtoString())
                        || isChargesStatementType(NoticesPanel.this.m_NoticesTypePanel.getProtoString()));
                NoticesPanel.this.m_PrintAction.setEnabled(true);
                NoticesJob nj = new NoticesJob();
                NoticesPanel.this.setJobFromCriteria(nj, false);
                // A negative result from the table load aborts before any compile runs. The cursor
                // is released here because the shared exit below is skipped.
                if (im_NoticesTableModel.load(this, nj,
                        NoticesPanel.this.m_PullDownLimitsPanel.getMinBillsAndFineProtoString()) < 0) {
                    NoticesPanel.this.unbusyCursor();
                    im_bLoaded = false;
                    return false;
                }
                bSuccessful = showCompileProgressBar();
                if (bSuccessful) {
                    im_bLoaded = true;
                } else {
                    // The compile is cancelled on the server so no half-built run is left behind.
                    milnoticesprotocol.doCompileKill();
                }
            }
            // Runs even when already loaded, so the busy cursor is always released on this path.
            NoticesPanel.this.unbusyCursor();
            invalidate();
            validate();
            repaint();
            return bSuccessful;
        }

        /**
         * Asks the server to move every notice of the current send method to print. Only on an
         * "ok" status are the local counts moved as well.
         */
        private boolean moveToPrint() {
            NoticesPanel.this.busyCursor();
            Hashtable h = milnoticesprotocol.doChangeSendMethod(im_NoticesSendPanel.getProtoString());
            NoticesPanel.this.unbusyCursor();
            String sStatus = (String) h.get("status");
            if (sStatus != null && sStatus.compareTo("ok") == 0) {
                im_NoticesSendPanel.updateFileCounts();
                im_NoticesSendPanel.setClearedStateForZeroCounts();
                // the moved notices and items now count as print ones
                if (im_NoticesSendPanel.getProtoString().equals("email")) {
                    // Example: 5 email notices with 12 items plus 3 print notices with 7 items
                    // become 8 print notices with 19 items, and email drops to 0.
                    im_nPrintItemCnt += im_nEmailItemCnt;
                    im_nEmailItemCnt = 0;
                    im_nPrintNoticesCnt += im_nEmailNoticesCnt;
                    im_nEmailNoticesCnt = 0;
                } else if (im_NoticesSendPanel.getProtoString().equals("tns")) {
                    im_nPrintItemCnt += im_nTNSItemCnt;
                    im_nTNSItemCnt = 0;
                    im_nPrintNoticesCnt += im_nTNSNoticesCnt;
                    im_nTNSNoticesCnt = 0;
                } else if (im_NoticesSendPanel.getProtoString().equals("sms")) {
                    im_nPrintItemCnt += im_nSMSItemCnt;
                    im_nSMSItemCnt = 0;
                    im_nPrintNoticesCnt += im_nSMSNoticesCnt;
                    im_nSMSNoticesCnt = 0;
                }
                im_NoticesSendPanel.setSendMethods(this);
                im_NoticesTableModel.refresh();
                im_NoticesTable.removeAll();
                return true;
            }
            milmsgbox msgbox = new milmsgbox("WARNING: Failed to move entries", 0);
            msgbox.addMessage("Warning: Failed to move entries");
            String sMessage = (String) h.get("message");
            if (sMessage != null) {
                msgbox.addMessage(sMessage);
            }
            // On failure the panel is disabled before the warning is shown, so it cannot be used
            // again in this state.
            setEnabled(false);
            msgbox.showDialog(this);
            return false;
        }

        /**
         * Any send method other than email or sms gets the telephone wording. The move runs only
         * when the dialog returns 0.
         */
        public void changeSendMethod() {
            milmsgbox moveToPrintQueueWarning = new milmsgbox(NoticesPanel.m_String.getString("Warning"), 1);
            String mesg = "";
            if (im_NoticesSendPanel.getProtoString().equals("email")) {
                mesg = NoticesPanel.m_String.getString("Are you sure you want to move all email notices to the print queue?");
            } else if (im_NoticesSendPanel.getProtoString().equals("sms")) {
                mesg = NoticesPanel.m_String.getString("Are you sure you want to move all SMS notices to the print queue?");
            } else {
                mesg = NoticesPanel.m_String.getString("Are you sure you want to move all telephone notices to the print queue?");
            }
            moveToPrintQueueWarning.addMessage(mesg);
            Object value = moveToPrintQueueWarning.showDialog(this);
            if (((Integer) value).intValue() == 0) {
                moveToPrint();
            }
        }

        public void setAvailableSendMethods(int nAvailableMethods) {
            im_NoticesSendPanel.setAvailableSendMethods(nAvailableMethods);
        }

        /**
         * Finds the status bar on first use. Version 0 of the protocol uses the main frame's bar;
         * later versions use the one found for this component.
         */
        private void initStatusBar() {
            if (im_StatusBar == null) {
                if (milnoticesprotocol.getVersion() == 0) {
                    im_StatusBar = AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar();
                } else {
                    im_StatusBar = statusbar.getStatusBar(this);
                }
            }
        }

        public void setEmptyStatusBar() {
            initStatusBar();
            im_StatusBar.setStateTray(null);
            im_StatusBar.setResultsTray("");
        }

        /**
         * Any method other than email, tns or sms, print included, shows the print totals.
         */
        private void setStatusBarTotals(String sSendMethod) {
            initStatusBar();
            if (sSendMethod.equals("email")) {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nEmailNoticesCnt + "", im_nEmailItemCnt + ""}));
            } else if (sSendMethod.equals("tns")) {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nTNSNoticesCnt + "", im_nTNSItemCnt + ""}));
            } else if (sSendMethod.equals("sms")) {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nSMSNoticesCnt + "", im_nSMSItemCnt + ""}));
            } else {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nPrintNoticesCnt + "", im_nPrintItemCnt + ""}));
            }
        }

        public void setTableToolTipEnabled(boolean bEnabled) {
            im_bTableToolTipEnabled = bEnabled;
            BasicTable.enableTooltips(bEnabled);
        }

        public tabpanel.Name getSelectedTab() {
            return im_NoticesTabbedPane.getSelectedTab();
        }

        /**
         * Builds the layout once, and later calls return at once. The card layout is set here, so
         * both cards are added after it and the load card is shown first.
         */
        public void pack() {
            if (im_bPacked) {
                return;
            }
            im_bPacked = true;
            im_NoticesSendPanel.pack();
            im_CardLayout = new CardLayout();
            setLayout(im_CardLayout);
            NoticesTabPanel panel = new NoticesTabPanel(tabpanel.NOTICES_SUMMARY, im_sNoticesTab);
            panel.add(im_NoticesSendPanel, "North");
            panel.add(im_NoticesScrollPane, "Center");
            im_NoticesTabbedPane.add(panel.getTabTitle(), panel);
            // Tab titles start with a count of 0. The title says titles instead of items for the
            // bibpagelist type.
            NoticesTabPanel panel2 = new NoticesTabPanel(tabpanel.NOTICES_NOT_SENT,
                    NoticesPanel.m_String.format(isBibPageList() ? "Titles Not Sent(%0)" : "Items Not Sent(%0)",
                    new Object[]{"0"}));
            panel2.add(im_NotPrintedScrollPane, "Center");
            im_NoticesTabbedPane.add(panel2.getTabTitle(), panel2);
            NoticesTabPanel panel3 = new NoticesTabPanel(tabpanel.NOTICES_BUSY,
                    NoticesPanel.m_String.format("Records In Use(%0)", new Object[]{"0"}));
            panel3.add(im_BusyScrollPane, "Center");
            im_NoticesTabbedPane.add(panel3.getTabTitle(), panel3);
            // The Emails tab exists only when email was offered. The emails entry in the tabbed
            // pane is used only under that same condition.
            if (im_bEmailCirc) {
                NoticesTabPanel panel4 = new NoticesTabPanel(tabpanel.NOTICES_EMAILED,
                        NoticesPanel.m_String.format("Emails(%0)", new Object[]{"0"}));
                panel4.add(im_EmailedScrollPane, "Center");
                im_NoticesTabbedPane.add(panel4.getTabTitle(), panel4);
            }
            // The not-sent and busy tabs get the warning color and start disabled along with the
            // emails tab.
            im_NoticesTabbedPane.setForegroundAt(tabpanel.NOTICES_NOT_SENT, im_TabWarningColor);
            im_NoticesTabbedPane.setForegroundAt(tabpanel.NOTICES_BUSY, im_TabWarningColor);
            if (im_bEmailCirc) {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, false);
            }
            im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, false);
            im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, false);
            im_TablePanel.add(im_NoticesTabbedPane, "Center");
            // The load button exists only under version 0. This check matches the one in the
            // constructor, where the button is created.
            if (milnoticesprotocol.getVersion() == 0) {
                JPanel panel5 = new JPanel();
                panel5.add(im_Load);
                im_LoadPanel.add(panel5, "North");
            }
            add(im_LoadPanel, im_LoadPanel.getName());
            add(im_TablePanel, im_TablePanel.getName());
            im_CardLayout.show(this, im_LoadPanel.getName());
        }

        /**
         * The panel may close fully only when every send method has been cleared.
         */
        public boolean canCloseCompletely() {
            return im_NoticesSendPanel.areAllSendMethodsCleared();
        }
    }
}
