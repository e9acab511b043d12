/*
 * Shows a patron's checked-out items in a table and applies renew, claim-returned, mark-lost,
 * mark-damaged and change-due-date actions to the selected rows. loadTable fetches rows from the
 * circulation protocol on a background thread, choosing overdues, recalls or all checkouts by
 * m_nLimitMode, then installs or refreshes the table model on the event thread. doButtonAction
 * drives every row action: it refreshes the column indexes, walks the selected rows, calls the
 * per-action helpers, counts successes and errors, collects due slip data and ends with a result
 * dialog. Renewals and due-date changes for the current patron are kept in parallel vectors so a
 * reload can restore them. Printing picks a graphical Printable, a forty-column layout or a wide
 * layout.
 */
package com.taltalix;

import com.google.common.base.Objects;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.security.authfunc;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Tab panel for checked-out items; it listens to its own limit combo box and to the due slip
 * button manager, and overrides disableObject and enableObject to switch its action buttons and
 * combo box together.
 */
class milcheckedoutpanel extends milcirctablepanel implements enableable, ActionListener {
    public static milstring m_String = milstring.getInstance();
    private static final String SHORTMESSAGE = "shortmessage";
    /**
     * Hidden column whose cells are strings; areAnySelectedItemsHourly and alterDueDate treat the
     * item as hourly only when the cell equals "true".
     */
    private static final String HOURLY = "_hourly"; // stored in table model as string
    /**
     * Hidden column holding the due date as a dense timestamp string; alterDueDate keeps its first
     * eight characters as the date part and swaps in a fixed time.
     */
    private static final String HIDDENDUEDATE = "_duedate";
    /**
     * Key in a claim-returned reply carrying the new status text that is later written into the
     * status column of each claimed row.
     */
    private static final String HIDDENSTATUS = "_status";
    /**
     * Values of the "status" key in server replies: OK counts the row as a success, QUIT stops the
     * selected-row loop, anything else is an error.
     */
    private static final String OK = "ok";
    private static final String QUIT = "quit";
    /**
     * Limit modes equal the combo box indexes (0 All, 1 Overdues and charges, 2 Recalls), so
     * getSelectedIndex is stored straight into m_nLimitMode.
     */
    private static final int OVERDUES_ONLY = 1;
    private static final int RECALLS_ONLY = 2;
    /**
     * Action commands set on the buttons; doButtonAction branches on these strings.
     */
    private static final String ALTERDUE = "alterdue";
    private static final String CLAIMRET = "claimret";
    private static final String MARKLOST = "marklost";
    private static final String MARKDAMAGED = "markdamaged";
    private static final String RENEW = "renew";

    //# Private Instance Vars
    private final JButton btRenewItem;
    private final JButton btClaimsRtn;
    private final JButton btLostItems;
    private final JButton btDamagedItems;

    /**
     * Created only when m_bIsDCB is false and otherwise left null, so every use below is guarded
     * by a !m_bIsDCB check.
     */
    private JButton btAlterDueDate;

    /**
     * Chooses the limit mode; its item order must follow 0, OVERDUES_ONLY and RECALLS_ONLY.
     */
    private final JComboBox m_cxLimitTo;
    /**
     * Parallel vectors aligned by index: m_vRenewList holds record ids renewed for this patron,
     * and the same index in m_vDueDateList and m_vStatusList holds that item's hidden due date and
     * status. They start null and renewItem creates all three together on the first successful
     * renewal.
     */
    private Vector<String> m_vRenewList = null;
    private Vector<String> m_vDueDateList = null;
    private Vector<String> m_vStatusList = null;

    /**
     * Record ids gathered by Mark Lost and Mark Damaged; repeats are skipped and each list is
     * emptied after its dialog is shown.
     */
    private Vector<String> m_vLostList = null;
    private Vector<String> m_vDamagedList = null;

    /**
     * One of 0, OVERDUES_ONLY or RECALLS_ONLY; selects the server query in loadTable and the
     * column weights in CheckedOutModel.
     */
    private int m_nLimitMode;
    /**
     * Column indexes set by initColumnValues at the start of every doButtonAction and read by the
     * row helpers.
     */
    private int m_nRecnumCol, m_nBarcodeCol, m_nDuedateCol,
                m_nHDuedateCol, m_nLocationCol, m_nStatusCol,
                m_nHourlyCol, m_nTitleCol;

    /**
     * Counts shown on the tab; updateTitle sets them and decrementOverdueCnt lowers them.
     */
    private int m_nCheckedOutCnt;
    private int m_nOverdueCnt;
    /**
     * Type of the record-number column, sent with each renew and claim-returned request.
     */
    private String m_sRecnumColType;
    /**
     * While true, onLimitComboBoxAction skips its password check; clearTable sets it only around
     * its own reset of the combo box.
     */
    private boolean bDoNotCheckPasswordLevel = false;
    private milcirclostpanel m_LostItemsPanel;
    private milcircdamagedpanel m_DamagedItemsPanel ;
    /**
     * Static, so the first port location found is shared by every instance; an empty string means
     * it has not been found yet.
     */
    private static String m_sPortlocaFirst = "";
    private final boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

    //state variables
    private EnumDueSlip m_cCircDueslip;

    /**
     * Read once from the dueslip_graphical setting (default false); when true printTable uses
     * printTableGraphically instead of the text layouts.
     */
    private final boolean dueslipGraphical;
    /**
     * Due slip object obtained in setCircDueslipValue; doButtonAction adds slip data to it and
     * prints from it.
     */
    private DueSlip dueSlip = null ;

    /**
     * Filled by getAuthFuncForCheckedout with the view-patron and view-checkouts functions; a user
     * holding both gets every limit mode.
     */
    private HashSet<authfunc> m_ChekedOutAuthFunctions; // the authfunc privilege
    private authfunc m_ViewPatronFunc, m_ViewCOFunc;

    /* m_bTempUserHasAuthorization is set when the user has just been authorized from the
     * limit combo box, so that loadTable does not check the authorization again
     */
    private boolean m_bTempUserHasAuthorization = false;

    /**
     * Its action events come to this panel's actionPerformed, which passes them on to the parent
     * class.
     */
    private DueSlipButtonManager dueSlipButtonManager; // controls display of due slip button(s)

    // Construct Panel
    public milcheckedoutpanel() {
        setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
        m_sPanelName = "CheckedOutPanel";
        // The table type text also heads the wide printout as "<type> summary for <name>".
        setTableType(m_String.getString("Checked Out Items"));

        // create button to handle button management for printing and creating due slips
        dueSlipButtonManager = new DueSlipButtonManager() ;
        // Button events from the manager reach actionPerformed below.
        dueSlipButtonManager.addActionListener(this);

        btRenewItem = computil.getJButton("&Renew");
        btRenewItem.setActionCommand(RENEW);
        // Renew uses a plain listener, so unlike the other actions it is not wrapped in an
        // authorizedaction with its own function set.
        ActionListener listener =
        new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doButtonAction(e.getActionCommand());
            }
        };
        btRenewItem.addActionListener(listener);
        btClaimsRtn = computil.getJButton("&Claim Returned_CIRC");
        btClaimsRtn.setActionCommand(CLAIMRET);
        // The function set is built on the first call and cached in the functions field, so later
        // clicks reuse the same set.
        listener =
        new authorizedaction() {
            private Set functions;
            @Override
            protected Set getAuthorizedFunctions() {
                if (functions == null) {
                    // A configured level of zero or more is passed with function 46; a negative
                    // level falls back to the one-argument lookup.
                    int nClaimedItemReturned = milcircmainpanel.getAuthorizedFunction("claim_returned").getLevel();
                    authfunc function;
                    if (nClaimedItemReturned >= 0) {
                        function = authfunc.getFunction(46, nClaimedItemReturned);
                    } else {
                        function = authfunc.getFunction(46);
                    }
                    functions = new HashSet<authfunc>(1);
                    functions.add(function);
                }
                return functions;
            }
            @Override
            public void doAction(ActionEvent e) {
                doButtonAction(e.getActionCommand());
            }
        };
        btClaimsRtn.addActionListener(listener);
        btLostItems = computil.getJButton("&Mark Lost Items_CIRC");
        btLostItems.setActionCommand(MARKLOST);
        listener =
        new authorizedaction() {
            private Set functions;
            @Override
            protected Set getAuthorizedFunctions() {
                if (functions == null) {
                    // Same pattern as claim returned: a level of zero or more goes with function
                    // 53, a negative level uses the default lookup.
                    int markItemLostID = milcircmainpanel.getAuthorizedFunction("mark_lost_items").getLevel();
                    authfunc function;
                    if (markItemLostID >= 0) {
                        function = authfunc.getFunction(53, markItemLostID);
                    } else {
                        function = authfunc.getFunction(53);
                    }
                    functions = new HashSet<authfunc>(1);
                    functions.add(function);
                }
                return functions;
            }
            @Override
            public void doAction(ActionEvent e) {
                doButtonAction(e.getActionCommand());
            }
        };
        btLostItems.addActionListener(listener);
        btDamagedItems = computil.getJButton("Mark Damaged &Items_CIRC");
        btDamagedItems.setActionCommand(MARKDAMAGED);
        listener =
        new authorizedaction() {
            private Set functions;
            @Override
            protected Set getAuthorizedFunctions() {
                // requires all three authorizations
                if (functions == null) {
                    authfunc function1;
                    authfunc function2;
                    authfunc function3;
                    milcircmainpanel mainPanel = (milcircmainpanel) milcheckedoutpanel.this.getMainPanel();
                    // The one configured level is applied to all three function ids; a negative
                    // level uses the default lookup for each of them.
                    int markItemDamaged = milcircmainpanel.getAuthorizedFunction("mark_damaged_items").getLevel();
                    if (markItemDamaged >= 0) {
                        function1 = authfunc.getFunction(94, markItemDamaged);
                        function2 = authfunc.getFunction(167, markItemDamaged);
                        function3 = authfunc.getFunction(359, markItemDamaged);
                    } else {
                        function1 = authfunc.getFunction(94);
                        function2 = authfunc.getFunction(167);
                        function3 = authfunc.getFunction(359);
                    }
                    functions = new HashSet<authfunc>(3);
                    functions.add(function1);
                    functions.add(function2);
                    functions.add(function3);
                }
                return functions;
            }

            @Override
            public void doAction(ActionEvent e) {
                doButtonAction(e.getActionCommand());
            }
        };
        btDamagedItems.addActionListener(listener);
        // Change Due Date exists only when the system is not DCB.
        if (!m_bIsDCB) {
            btAlterDueDate = computil.getJButton("Change &Due Date_CIRC");
            btAlterDueDate.setActionCommand(ALTERDUE);
            listener =
            new authorizedaction() {
                private Set functions;
                @Override
                protected Set getAuthorizedFunctions() {
                    if (functions == null) {
                        // This action uses the configured function object as it is, instead of
                        // deriving one from a level.
                        authfunc func = milcircmainpanel.getAuthorizedFunction("due_date_passwd_lvl");
                        functions = new HashSet<authfunc>(1);
                        functions.add(func);
                    }
                    return functions;
                }

                @Override
                public void doAction(ActionEvent e) {
                    doButtonAction(e.getActionCommand());
                }
            };
            btAlterDueDate.addActionListener(listener);
        }
        // Create controls
        m_cxLimitTo = new SierraJComboBox();
        // The index of each item becomes the limit mode, so this order has to stay in step with
        // OVERDUES_ONLY and RECALLS_ONLY.
        m_cxLimitTo.addItem(m_String.getString("All"));
        m_cxLimitTo.addItem(m_String.getString("Overdues and charges"));
        m_cxLimitTo.addItem(m_String.getString("Recalls"));
        m_cxLimitTo.addActionListener(this);
        // Selection changes enable or disable the action buttons; events still adjusting are
        // skipped so a drag updates the buttons once, when it ends.
        m_Table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        // In patron-view-only mode the buttons stay disabled whatever is selected.
                        boolean b = m_Table.getSelectedRows() != null && !isPatronViewOnly();
                        enableButtons(b);
                    }
                }
        );
        setCarePatronViewOnly(true);
        dueslipGraphical = EOFactory.getEOBoolean("dueslip_graphical", false);
    }

    // Get Authorized functions
    private void getAuthFuncForCheckedout() {
        // Rebuilds both view functions from the current configuration on each call, so a changed
        // level takes effect on the next load or enter; a view-patron level of zero or more is
        // passed with function 94, a negative one uses the default lookup.
        m_ViewCOFunc = milcircmainpanel.getAuthorizedFunction("view_co_passwd_lvl");
        int nViewPatronInCheckout = milcircmainpanel.getAuthorizedFunction("view_patron_passwd_lvl").getLevel();
        if (nViewPatronInCheckout >= 0) {
            m_ViewPatronFunc = authfunc.getFunction(94, nViewPatronInCheckout);
        } else {
            m_ViewPatronFunc = authfunc.getFunction(94);
        }
        // the authfunc privilege needed to routines in this panel:
        m_ChekedOutAuthFunctions = new HashSet<authfunc>(2);
        // Both functions must be held for full access; holding only m_ViewPatronFunc restricts the
        // panel to overdues.
        m_ChekedOutAuthFunctions.add(m_ViewPatronFunc);
        m_ChekedOutAuthFunctions.add(m_ViewCOFunc);
    }

    //# Set the m_cCircDueslip
    public void setCircDueslipValue(EnumDueSlip c) {
        // Reuses the current DueSlip when one exists, otherwise creates one for this delivery
        // method and the graphical flag; in both cases the delivery method is pushed into it
        // before the panel is rebuilt.
        m_cCircDueslip = c;

        dueSlip = DueSlip.getCurrentInstance();
        if (dueSlip == null)
            dueSlip = DueSlip.getInstance(m_cCircDueslip, dueslipGraphical);
        dueSlip.updateCircDueslipEO(m_cCircDueslip);

        // pack rebuilds the whole panel, so the due slip button reflects the new setting.
        pack();
    }

    /**
     * Updates the name of the due slip button.
     */
    public void updateDueSlipButton() {
        dueSlipButtonManager.setDueSlipButtonName();
    }

    //#### getCircDueslipValue****************************************************************
    public EnumDueSlip getCircDueslipValue() {
        return m_cCircDueslip;
    }

    @Override
    public tabpanel.Name getTabName() {
        return tabpanel.CHECKED_OUT_ITEMS;
    }

    public int getCheckedOutItemsCount() {
        return m_nCheckedOutCnt;
    }

    // Load the Table
    @Override
    public synchronized void loadTable() {
        // The progress meter appears only when the last known count exceeds 200, and a fresh model
        // is always installed; for example a patron with 250 checkouts gets the meter, one with
        // 200 does not.
        loadTable(m_nCheckedOutCnt > 200, true);
    }

    /**
     * Keeps the current model and only refreshes its rows.
     */
    public synchronized void loadTable(boolean bShowProgress) {
        loadTable(bShowProgress, false);
    }

    public synchronized void loadTable(final boolean bShowProgress,
                                       final boolean bSetModel) {

        // Without a patron there is nothing to query.
        if (getPatronRec() == null) {
            return;
        }

        //#### SetupProgress Meter
        final milprogressdlg progress;

        // The dialog is created on every call but is configured and started only when
        // bShowProgress is true.
        progress = new milprogressdlg();

        //# check authentication
        if (!m_bTempUserHasAuthorization) {
            getAuthFuncForCheckedout();

            // Runs only when onLimitComboBoxAction did not just authorize a user; a user lacking
            // full rights but holding the view-patron function is forced to overdues, and a user
            // holding neither keeps the current mode.
            user theUser = user.getCurrentUser();
            boolean ok = theUser.hasAuthorization(m_ChekedOutAuthFunctions);
            if (!ok) {
                if (theUser.hasAuthorization(m_ViewPatronFunc)) {
                    m_nLimitMode = OVERDUES_ONLY;
                }
            }
        }
        // Reset at once so the one-time skip covers only this single load.
        m_bTempUserHasAuthorization = false;

        //#### Format Table to fill page width
        m_Table.sizeColumnsToFit(-1);

        if (bShowProgress) {
            progress.showCancel(false);
            progress.setText(m_String.getString("Loading Current Checkouts"));
            progress.setThreadTimeIncrement(500);

            // Maximum of 50 with a 500 ms step; the meter is interrupted as soon as the server
            // reply arrives.
            progress.setMaximum(50);
            progress.pack();
            progress.incrementValue();
            progress.startThread();
        }

        // The server query runs off the event thread; invokeAndWait hands the table update back to
        // the event thread and blocks this worker until the rows are in place, so the busy cursor
        // is cleared only afterwards.
        new Thread() {

            @Override
            public void run() {
                milcircmainpanel App = (milcircmainpanel) getMainPanel();
                App.busyCursor();

                Hashtable ht;
                // The limit mode picks which server query fills the table.
                if (m_nLimitMode == OVERDUES_ONLY) {
                    ht = milcircmainpanel.getMilcircProto().getOdues();
                } else if (m_nLimitMode == RECALLS_ONLY) {
                    ht = milcircmainpanel.getMilcircProto().getRecalls();
                } else {
                    ht = milcircmainpanel.getMilcircProto().getCheckedout();
                }

                if (bShowProgress) {
                    progress.interrupt();
                }

                try {
                    SwingUtilities.invokeAndWait(new Runnable() {

                        @Override
                        public void run() {
                            updateTable(ht, bSetModel);
                            // Printing is offered only when the table has rows.
                            if (m_PrintTableActn != null) {
                                m_PrintTableActn.setEnabled(m_Table.getRowCount() > 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure during the update is only logged; the busy cursor is still cleared
                    // below.
                    e.printStackTrace(System.err);
                }

                App.unbusyCursor();
            }
        }.start();
    }

    /**
     * Table model that sets column widths by column type; title and status share the remaining
     * width differently in overdues mode.
     */
    private static class CheckedOutModel extends miltablemodel {

        private final ColumnWeightKey im_columnWeightKey;

        private CheckedOutModel(Hashtable ht, int limitMode) {
            super(ht);

            im_columnWeightKey = new ColumnWeightKey(limitMode);
            // Weights add up to 1.0 in both modes: 0.05+0.05+0.16+0.13+0.08+0.15 = 0.62, plus
            // 0.23+0.15 for overdues or 0.28+0.10 otherwise.
            setColumnTypeWeight("checkbox", 0.05f);
            setColumnTypeWeight("index", 0.05f);
            setColumnTypeWeight("barcode", 0.16f);
            setColumnTypeWeight("callno", 0.13f);
            setColumnTypeWeight("location", 0.08f);
            setColumnTypeWeight("calendar1", 0.15f);
            if (limitMode == OVERDUES_ONLY) {
                setColumnTypeWeight("title", 0.23f);
                setColumnTypeWeight("status", 0.15f);
            }
            else {
                setColumnTypeWeight("title", 0.28f);
                setColumnTypeWeight("status", 0.10f);
            }
        }

        /**
         * Models built for the same limit mode return equal keys, so anything comparing keys
         * treats their column weights as the same.
         */
        @Override
        public Object getColumnWeightKey() {
            return im_columnWeightKey;
        }

        /**
         * Value object wrapping the limit mode; equals and hashCode both use only that int, which
         * keeps them consistent.
         */
        private static class ColumnWeightKey {
            private final int im_nLimitMode;
            private ColumnWeightKey(int limitMode) {
                im_nLimitMode = limitMode;
            }

            @Override
            public int hashCode() {
                return im_nLimitMode;
            }

            @Override
            public boolean equals(Object obj) {
                return obj instanceof ColumnWeightKey && ((ColumnWeightKey) obj).im_nLimitMode == im_nLimitMode;
            }
        }
    }

    /**
     * With bSetModel a new CheckedOutModel replaces the old one; the panel's model listener is
     * removed before the swap and added after the cached renewals are restored, so those changes
     * do not reach tableChanged, which would start another load.
     */
    private void updateTable(Hashtable ht, boolean bSetModel) {
        if (bSetModel) {
            getTableModel().removeTableModelListener(this);
            m_Table.setModel(new CheckedOutModel(ht, m_nLimitMode));
            // Cached renewals for this patron overwrite the status and due dates just fetched.
            updateModelWithPreviousRenewals();
            getTableModel().addTableModelListener(this);
        }
        else {
            m_Table.updateModel(ht);
            updateModelWithPreviousRenewals();
        }

        //# initialize any buttons
        // If there are selected rows, then set enabled on the buttons
        boolean bEnable = m_Table.getSelectedRowCount() > 0;
        // Claim returned, lost and damaged stay disabled when ncipItemsSelected reports such items
        // in the selection; damaged ignores read-only mode while the others respect it.
        boolean ncipItemsSelected = false;
        if (bEnable) {
            ncipItemsSelected = ncipItemsSelected();
        }
        boolean readOnly = AppContext.getAppContext().isReadOnly();

        btRenewItem.setEnabled(bEnable && !readOnly);
        m_cxLimitTo.setEnabled(getPatronRec() != null);
        btClaimsRtn.setEnabled(bEnable && !ncipItemsSelected && !readOnly);
        btLostItems.setEnabled(bEnable && !ncipItemsSelected && !readOnly);
        btDamagedItems.setEnabled(bEnable && !ncipItemsSelected);
        if (!m_bIsDCB) {
            btAlterDueDate.setEnabled(bEnable && !readOnly);
        }

        //# take care of positioning the scrollbar at the end of the table
        if (m_Table.getRowCount() > 0) {
            // Scrolls so the last row is visible.
            m_Table.scrollToCell(m_Table.getRowCount() - 1, 0, false);
        }
    }

    // Restore the due dates and status of items renewed earlier for this patron
    // in the table model
    private void updateModelWithPreviousRenewals() {
        // m_vRenewList becomes non-null only through renewItem, which runs inside doButtonAction
        // after initColumnValues, so the column indexes used here are already set; each row whose
        // record id is found gets status, calendar due date and hidden due date from the same
        // index of the parallel vectors.
        if (m_vRenewList == null) return;
        miltablemodel tm = m_Table.getTableModel();
        int iCnt = m_Table.getRowCount();
        int iIndex = -1;
        for (int i = 0; i < iCnt; i++) {
            String sRecId = (String) m_Table.getTableModel().getValueAt(i, m_nRecnumCol);
            iIndex = m_vRenewList.indexOf(sRecId);
            if (iIndex != -1) {
                String sHDueDate = m_vDueDateList.elementAt(iIndex);
                String sStatus = m_vStatusList.elementAt(iIndex);
                tm.setValueAt(sStatus, i, m_nStatusCol);
                // The dense timestamp string becomes a Calendar for the visible column while the
                // raw string goes into the hidden one.
                tm.setValueAt(new MilDenseTimestamp(sHDueDate).toCalendar(), i, m_nDuedateCol);
                tm.setValueAt(sHDueDate, i, m_nHDuedateCol);
            }
        }
    }

    @Override
    public void clearTable() {

        super.clearTable();
        btRenewItem.setEnabled(false);
        btLostItems.setEnabled(false);
        btDamagedItems.setEnabled(false);
        m_cxLimitTo.setEnabled(false);
        // Resetting the combo to All fires actionPerformed; the flag stops that from prompting for
        // a password, and because the combo was just disabled the mode changes without a reload.
        bDoNotCheckPasswordLevel = true;
        m_cxLimitTo.setSelectedIndex(0);
        bDoNotCheckPasswordLevel = false;

        //if the user changes patron then we clear this array, it's only good for this patron.
        m_vRenewList = null;
        m_vDueDateList = null;
        m_vLostList = null; // delete temp data if we load the new patron
        m_vDamagedList = null;

        // clear the dueslip button manager
        dueSlipButtonManager.setPatronRecordID(null);
        // With no patron id set, the due slip button returns to its initial state.
        dueSlipButtonManager.initDueSlipButton();
    }

    // Print the Table
    @Override
    public synchronized void printTable() {

        // A local printer first gets a selection dialog; cancelling ends printing, otherwise the
        // choice is saved as the current printer for its logical type.
        milprinter printer = getDefaultPrinter() ;
        if (printer.isLocalPrinter()) {
            if (!printer.getPrinter().select(printer, null, true)) {return ;}
            PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(),
                                            printer.getLocalPrinter()) ;
        }

        // The graphical setting takes precedence over forty-column printing.
        if (dueslipGraphical) {
            printTableGraphically();
        }
        else if (printer.isFortyColumnPrinting()) {
            printTableNarrow();
        }
        else {  // Do full print
            printTableWide();
        }

        // after printing, reset focus on the check panel
        milcircmainpanel mainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel() ;
        // Focus returns to the check panel after any print path.
        mainPanel.getCheckPanel().requestFocus() ;
    }

    /**
     * Print wide format report of checked out items
     */
    private void printTableWide() {
        // Header line one is "<table type> summary for <patron name>", line two the server date;
        // an empty name is used when no patron is loaded.
        miltablemodel model = getTableModel();
        Vector header = new Vector(2);
        String sName = (m_PatronRec != null) ? PatronRecord.getName(m_PatronRec.getRecordID()) : "";
        header.add(m_String.format("%0 summary for %1", getTableType(), sName));
        header.add(datefield.format(datefield.getDateFromServer(),true));
        PrintDoc doc = model.createWidePrintDoc(header);
        doc.setCharacterMargin(1);
        getDefaultPrinter().print(doc, false);
    }

    /**
     * Format header for narrow table report
     */
    private Vector formatNarrowTableReportHeader() {
        // Name stays empty when no patron is loaded.
        String sName = "";
        if (m_PatronRec != null)
            sName = PatronRecord.getName(m_PatronRec.getRecordID());

        // Three header lines: the label, the patron name and the server date.
        Vector header = new Vector();
        header.add(m_String.getString("Checked out item summary for "));
        header.add(sName);
        header.add(datefield.format(datefield.getDateFromServer(),true));

        return header;
    }

    /**
     * Format body of narrow table report
     */
    private Vector[] formatNarrowTableReportBody() {
        // Each table row becomes four lines: barcode, location and title as "HEADER: value" with
        // the column name upper-cased and the value trimmed, then the due date followed by two
        // spaces and the status; a barcode column named "Barcode" holding " 123 " gives "BARCODE:
        // 123".
        miltablemodel tableModel = m_Table.getTableModel();

        int barcodeCol = tableModel.findColumn("barcode");
        int locationCol = tableModel.findColumn("location");
        int titleCol = tableModel.findColumn("title");
        int dueDateCol = getDueDateCalendarColumn(tableModel);
        int statusCol = tableModel.findColumn("status");

        int rowCount = tableModel.getRowCount();
        Vector[] table = new Vector[rowCount];
        for (int i = 0;i < rowCount; i++) {
            table[i] = new Vector();
            Vector row = new Vector();

            // get column values
            String barcode = tableModel.getColumnName(barcodeCol).toUpperCase()+
                                ": "+
                                (tableModel.getValueAt(i, barcodeCol)).toString().trim();
            String location = tableModel.getColumnName(locationCol).toUpperCase()+
                                ": "+
                                (tableModel.getValueAt(i, locationCol)).toString().trim();
            String title = tableModel.getColumnName(titleCol).toUpperCase()+
                                ": "+
                                (tableModel.getValueAt(i, titleCol)).toString().trim();

            // The due-date cell must hold a Calendar for datefield.format.
            String dueDate = tableModel.getColumnName(dueDateCol).toUpperCase()+
                                ": "+
                                datefield.format((Calendar)tableModel.getValueAt(i, dueDateCol)).trim();
            String status = (tableModel.getValueAt(i, statusCol)).toString().trim();

            row.add(barcode);
            row.add(location);
            row.add(title);
            row.add(dueDate+"  "+status);
            table[i] = row;
        }

        return table;
    }

    /**
     * Print narrow format report of checked out items
     */
    private void printTableNarrow() {
        Vector header = formatNarrowTableReportHeader();
        Vector [] table = formatNarrowTableReportBody();

        // Page numbers are turned off for the narrow layout.
        PrintDoc doc = new PrintDoc(new SimplePrintable(header, table));
        doc.setPageNumbering(false);
        getDefaultPrinter().print(doc, false);
    }

    /**
     * Print checked-out items for graphical mode
     */
    private void printTableGraphically() {

        // Only a local printer can be driven through the print service below.
        milprinter printer = getDefaultPrinter() ;
        if (!printer.isLocalPrinter())
            return;

        Vector header = formatNarrowTableReportHeader();
        Vector [] table = formatNarrowTableReportBody();
        // The same list is handed to sp.addPrintData and then to NarrowTableReportRenderer, which
        // renders whatever entries it holds.
        List data = new ArrayList();

        SimplePrintable sp = new SimplePrintable(header, table);
        sp.addPrintData(data);

        // Initialize PrinterJob
        LocalPrinter lp = printer.getLocalPrinter();
        PrintService ps = lp.getPrintService();
        if (ps == null) {
            System.err.println("LocalPrinter.getPrintService() returned null");
            return;
        }

        // Set image area
        DocAttributeSet attributes = new HashDocAttributeSet();
        // When the default media is a named size, the printable area is set to the whole sheet
        // from 0,0 in millimetres; other media add no area attribute.
        Media defaultMedia = (Media)ps.getDefaultAttributeValue(Media.class);
        if (defaultMedia instanceof MediaSizeName) {
            MediaSizeName msn = (MediaSizeName)defaultMedia;
            MediaSize ms = MediaSize.getMediaSizeForName(msn);
            MediaPrintableArea mpa = new MediaPrintableArea(0, 0, ms.getX(MediaSize.MM), ms.getY(MediaSize.MM), MediaPrintableArea.MM);
            attributes.add(mpa);
        }

        // Print the document
        SimpleDoc doc = new SimpleDoc(new NarrowTableReportRenderer(data), DocFlavor.SERVICE_FORMATTED.PRINTABLE, attributes);
        // SERVICE_FORMATTED.PRINTABLE makes the print service call the renderer's print method
        // page by page.
        try {
            DocPrintJob pj = ps.createPrintJob();
            if (pj != null)
                pj.print(doc, null);
        } catch (PrintException e) {
            // Print failures are only logged.
            e.printStackTrace();
        }
    }

    // Update Button Panel
    private void updateButtonPanel() {
        // The damaged button is listed only when item_damaged_sts is set to a non-empty value.
        String itemSts = EOFactory.getEOString("item_damaged_sts", "c", "") ;

        m_sierraTitleButtons.clear();
        m_titleLabel.setText(m_String.getString("Checked-Out Items"));
        setContentTitle("Checked-Out Items");
        // A 10-pixel strut leads the button row.
        m_sierraTitleButtons.add(new SierraTitleButtons(Box.createHorizontalStrut(10), true));
        m_sierraTitleButtons.add(new SierraTitleButtons(dueSlipButtonManager.getButton(), false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btRenewItem, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btClaimsRtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(btLostItems, false));
        if (itemSts != null && itemSts.length() > 0) {
            m_sierraTitleButtons.add(new SierraTitleButtons(btDamagedItems, false));
        }

        if (!m_bIsDCB) {
            m_sierraTitleButtons.add(new SierraTitleButtons(btAlterDueDate, false));
        }
        m_sierraTitleButtons.add(new SierraTitleButtons(m_cxLimitTo, false));
    }

    //# The screen elements are created here**************************************************************************************
    @Override
    public void pack() {
        // Rebuilds the panel from scratch on each call: new scroll pane, layout and title buttons,
        // with the action buttons and combo disabled until a selection or load enables them.
        removeAll();  // Clear the screen
        m_Scrollpane = new JScrollPane(m_Table);
        m_Scrollpane.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);
        getTableModel().addTableModelListener(this);

        BorderLayout layout = new BorderLayout();

        layout.setVgap(10);
        setLayout(layout);
        updateButtonPanel();
        add(m_Scrollpane, BorderLayout.CENTER);
        btRenewItem.setEnabled(false);
        btLostItems.setEnabled(false);
        btDamagedItems.setEnabled(false);
        if (!m_bIsDCB) {
            btClaimsRtn.setEnabled(false);
            btAlterDueDate.setEnabled(false);
        }
        m_cxLimitTo.setEnabled(false);
        m_Table.setVisible(true);
        m_Table.setEnabled(true);
        m_Scrollpane.setVisible(true);
        // The popup menu is created only on the first pack.
        if (!m_bPacked) {
            initializePopupMenu();
            m_bPacked = true;
        }

        // initialise due slip button in due slip button manager
        dueSlipButtonManager.initDueSlipButton();
    }

    // Renew the checked out item
    private Hashtable renewItem(String sValue, int row, String sNewDueDate, Vector messages, boolean reloadFinesTable) {
        // An empty sNewDueDate, as from the Renew button, lets the server choose the date, while
        // alterDueDate passes one; on "ok" the row's dates are updated and the item is recorded in
        // the parallel vectors, and on failure the reply's shortmessage becomes the status.
        Hashtable ht = milcircmainpanel.getMilcircProto().renewItem(m_sRecnumColType, sValue, sNewDueDate, messages);
        String sStatus = (String) ht.get("status");
        String sMessage = (String) ht.get("message"); // custom status, displayed as status in table.
        String sHDueDate = (String) ht.get("_duedate");
        miltablemodel tm = m_Table.getTableModel();

        // The reply must contain a status.
        if (sStatus.equals(OK)) {

            tm.setValueAt(new MilDenseTimestamp(sHDueDate).toCalendar(), row, m_nDuedateCol);
            tm.setValueAt(sHDueDate, row, m_nHDuedateCol);

            // All three vectors are created together so their indexes stay aligned.
            if (m_vRenewList == null) {
                m_vRenewList = new Vector();
                m_vDueDateList = new Vector();
                m_vStatusList = new Vector();
            }

            // A first renewal appends one entry to each vector; a later renewal of the same item
            // overwrites its due date and, only when a message came back, its status, so renewing
            // an item twice leaves one entry.
            int iIndex = m_vRenewList.indexOf(getItemrecId(row));
            if (iIndex == -1) {
                m_vRenewList.addElement(getItemrecId(row));
                m_vDueDateList.addElement(sHDueDate);
                if (sMessage != null) {
                    m_vStatusList.addElement(sMessage);
                } else {
                    // Without a custom message, the row's current status is stored.
                    m_vStatusList.addElement((String) tm.getValueAt(row, m_nStatusCol));
                }
            } else {
                m_vDueDateList.setElementAt(sHDueDate, iIndex);
                if (sMessage != null) {
                    m_vStatusList.setElementAt(sMessage, iIndex);      // Need to do this or further renews will override the original status
                }
            }
            // between checked-out table and fines table, need to reload the fines.
            milcircfinespanel fines = (milcircfinespanel) milcircdatapanel.getInstance().getTab(tabpanel.FINES);
            // Fines reload only when the caller asks, which doButtonAction does for the last
            // selected row, so a multi-row renew reloads once.
            if (reloadFinesTable && fines != null) {
                fines.loadTable(); // reload fines table
            }
        } else { // error: set custom status message
            sMessage = (String) ht.get(SHORTMESSAGE) ;
        }

        // The success message or the failure shortmessage replaces the status cell; null leaves it
        // as it is.
        if (sMessage != null) {
            tm.setValueAt(sMessage, row, m_nStatusCol);
        }

        return ht;
    }

    /**
     * Thin wrapper; the reply may carry HIDDENSTATUS, which doButtonAction collects.
     */
    private Hashtable claimReturned(String recnum, String date, Vector msgs) {
        return milcircmainpanel.getMilcircProto().claimReturned(m_sRecnumColType, recnum, date, msgs);
    }

    // Get the Returned date
    private String getClaimsReturnedDate() {
        // Bring up calendar dialog
        mildatedialog dateDlg = new mildatedialog(m_String.getString("Claims Returned On"), null, datefield.getDateFromServer(), null, true);
        // Returns a dense time string for a chosen date, "" when the dialog answers -2, or null
        // for any other answer; null ends doButtonAction at its first row.
        Object response = dateDlg.showDialog(this);
        // Any answer that is not a Calendar is taken to be an Integer.
        if (response instanceof Calendar) { // Yes
            return dateDlg.calendarToMilDenseTime();
        } else if (((Integer) response).intValue() == -2) // No
        {
            return "";
        } else // Cancel
        {
            return null;
        }
    }

    /**
     * Pairs an hours table given at construction with a due date set later.
     */
    class LocationEntry {
        Hashtable hours;
        Calendar dueDate;

        LocationEntry(Hashtable hours) {

            this.hours = hours;
        }
    }

    // Get the new due date
    private String getNewDueDate(boolean showDaysClosed, boolean hasHourly) {

        // Offers dates from one hour after server time up to one year later, preselects the
        // selected row's current due date, blocks closed days only when all selected items share a
        // location, and returns null on cancel.
        String sDuedate;
        String itemRecId;
        miltablemodel tm = m_Table.getTableModel();

        // The default date comes from the first selected row only.
        sDuedate = (String) tm.getValueAt(m_Table.getSelectedRow(), m_nHDuedateCol);

        // setup dates allowed in date dialog
        Calendar cal = datefield.getDateFromServer();
        // For example, a server time of 10:30 makes 11:30 that day the earliest choice and 11:30
        // on the same day one year later the latest.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        Calendar lastCal = (Calendar) cal.clone();
        lastCal.add(Calendar.YEAR, 1);

        // build the closed days hash table
        Hashtable daysClosed = null;
        // With login_loanrule set, the first port location is looked up once and cached in the
        // static field; the request then names that location, or falls back to the item record id
        // when no location was found.
        if (showDaysClosed) {
            itemRecId = null;
            int selectedRow = m_Table.getSelectedRow();
            if (selectedRow >= 0) {
                itemRecId = (String) tm.getValueAt(selectedRow, m_nRecnumCol);
            }
            milproto m = new milproto(1);
            milproto.Request req = new milproto.Request("getcloseddays");
            if (EOFactory.getEOBoolean("login_loanrule", false)) {
                if (m_sPortlocaFirst.equals("")) {
                    portloca portloca1 = new portloca(milcircmainpanel.getMilcircProto());
                    m_sPortlocaFirst = portloca1.getFirstLocation();
                }
                // m_sPortlocaFirst is still "" if the portloca cannot be determined
                if (m_sPortlocaFirst.equals("")) {
                    req.put("recnum", itemRecId);
                } else {
                    req.put("location", m_sPortlocaFirst);
                }
            } else {
                req.put("recnum", itemRecId);
            }
            daysClosed = (Hashtable) m.sendGet(req);
        } else {
            // Otherwise the user is warned and daysClosed stays null, so no day is blocked.
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("The selected items do not belong to the same location.  Days closed will not be displayed in calendar."));
            mb.showDialog(this);
        }

        // creates date dialog with specified parameters and days closed not selectable
        mildatedialog dateDialog = new mildatedialog(m_String.getString("Change Due Date"), cal, lastCal, daysClosed, false);

        // sets current due date as default date
        Calendar cDueDate = new MilDenseTimestamp(sDuedate).toCalendar();
        if (sDuedate != null) {
            dateDialog.setDateSelected(cDueDate);
        }

        // Sets the hour of the combo box when any item is hourly
        if (hasHourly) {
            // The hour picker is preset only when some selected item is hourly.
            dateDialog.setHourSelected(cDueDate);
        }

        Object value = dateDialog.showDialog(this);
        if (!(value instanceof Calendar)) { // early exit
            return null;
        }
        cDueDate = (Calendar) value;
        // Without hourly items the chosen day is fixed at 04:00:00.000, the same "040000" time
        // alterDueDate applies to non-hourly items.
        if (!hasHourly) { // fixed due time when no item has a due time
            cDueDate.set(Calendar.HOUR_OF_DAY, 4);
            cDueDate.set(Calendar.MINUTE, 0);
            cDueDate.set(Calendar.SECOND, 0);
            cDueDate.set(Calendar.MILLISECOND, 0);
        }

        return (new MilDenseTimestamp(cDueDate)).toString();
    }

    // Alter Due Date
    private Hashtable alterDueDate(String recid, int row, String date, Vector messages, boolean reloadFinesTable) {
        // Two routes: an item already renewed in this session goes to the server's alterDueDate
        // and its cached due date is updated; any other item is renewed with the new date through
        // renewItem. A non-hourly item keeps only the first eight characters of the date, with
        // "040000" appended as the time.
        miltablemodel tm = m_Table.getTableModel();
        String s = (String) tm.getValueAt(row, m_nHourlyCol);
        // Existing comment aside, the contains check also guarantees indexOf below finds the item.
        if (m_vRenewList != null && m_vRenewList.contains(recid)) { // Only in the case of renew had been used before
            Hashtable ht = milcircmainpanel.getMilcircProto().alterDueDate(date, recid);
            String sStatus = (String) ht.get("status");
            if (sStatus.equals(OK)) {
                String hidden = (String) ht.get(HIDDENDUEDATE);
                // source date(yyyymmdd) + due time (hhmmss)
                String sHDueDate = null;
                // The hourly flag of this row decides whether the server's full timestamp is kept.
                if (s.equals("true")) { // When Due Date Time is permitted
                    sHDueDate = hidden;
                } else { // When only Due Date is permitted, use the fixed due time
                    sHDueDate = hidden.substring(0, 8) + "040000";
                }
                tm.setValueAt(new MilDenseTimestamp(sHDueDate).toCalendar(), row, m_nDuedateCol);
                tm.setValueAt(sHDueDate, row, m_nHDuedateCol);

                // Non-negative because contains succeeded above.
                int iIndex = m_vRenewList.indexOf(recid);
                m_vDueDateList.setElementAt(sHDueDate, iIndex);

                // between checked-out table and fines table, need to reload the fines.
                milcircfinespanel fines = (milcircfinespanel) milcircdatapanel.getInstance().getTab(tabpanel.FINES);
                if (reloadFinesTable && fines != null) {
                    fines.loadTable(); // reload fines table
                }
            }
            // Returned on failure too, so doButtonAction can count the error.
            return ht;
        } else { // Normal change due date
            String d;
            if (s.equals("true")) {
                // When Due Date Time is permitted
                d = date;
            } else { // When only Due Date is permitted, use the fixed due time
                d = date.substring(0, 8) + "040000";
            }
            // The current user's initials and password are sent before the renewal.
            milcircmainpanel.getMilcircProto().checkPassword(user.getCurrentUser().getInitials(), user.getCurrentUser().getPassword(), String.valueOf(-1));
            return renewItem(recid, row, d, messages, reloadFinesTable); // Returned date time can be used in renewItem
        }
    }

    /**
     * Looks up every column index on the current model, so they follow the model installed by the
     * latest load; called at the start of each action.
     */
    private void initColumnValues() {
        miltablemodel tm = m_Table.getTableModel();
        m_nRecnumCol = tm.findColumn("_recnum");
        m_nBarcodeCol = tm.findColumn("barcode");
        m_nTitleCol = tm.findColumn("title");
        m_nDuedateCol = getDueDateCalendarColumn(tm);
        m_nHDuedateCol = tm.findColumn(HIDDENDUEDATE);
        m_nStatusCol = tm.findColumn("status");
        m_nHourlyCol = tm.findColumn(HOURLY);
        m_nLocationCol = tm.findColumn("location");
        m_sRecnumColType = tm.getColumnType(m_nRecnumCol);
    }

    /**
     * determine if any selected items have hourly due dates
     *
     * @param selectedRows - array of selected rows
     * @return true if any selected items are hourly calculated
     */
    private boolean areAnySelectedItemsHourly(int[] selectedRows) {
        // Each hourly cell must be a non-null string; the first "true" ends the scan.
        miltablemodel tm = m_Table.getTableModel();

        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];

            String hourly = (String) tm.getValueAt(row, m_nHourlyCol);
            System.out.println("row = " + row + " hourly = " + hourly);
            if (hourly.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * determines if all selected items are with same location.
     *
     * @param selectedRows - array of selected rows
     * @return - true if all selected items are with same location
     */
    private boolean areSelectedItemsFromSameLocation(int[] selectedRows) {
        // Stops at the first row whose location differs from the first row's; an empty selection
        // counts as one location.
        String location = null;
        boolean sameLocation = true;
        miltablemodel tm = m_Table.getTableModel();

        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            String thisLocation = (String) tm.getValueAt(row, m_nLocationCol);
            if (location == null) {
                location = thisLocation;
            } else if (!location.equals(thisLocation)) {
                sameLocation = false;
                break;
            }
        }

        return sameLocation;
    }

    /**
     *  return the equivalent 'print-on-dueslip' patron data
     */
    private final String getPatronNameBarcode(PatronRecord prec) {
        // Null patron gives null and an unset option gives ""; "name" or "barcode" gives that
        // field's content, and any other value or a missing field falls back to the patron record
        // id.
        String value;

        if (prec == null)
            return null;

        loginOptions options = optionscache.getInstance();
        if ((value = options.getValue(OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP)) == null)
            return "";

        if (value.equals("name")) {
            VarField nameFld = prec.getNameField();
            if (nameFld != null) {
                return nameFld.getContent();
            }
        }
        else if (value.equals("barcode")) {
            VarField bcodeFld = prec.getBarcodeField();
            if (bcodeFld != null) {
                return bcodeFld.getContent();
            }
        }

        return prec.getRecordID().toString();
    }

    /*
     * override to enable due slip button when a record is set
     */
    @Override
    public void setPatronRec(PatronRecord patronRec) {
        // Objects.equal accepts nulls; a null or unchanged patron skips the due slip reset, but
        // the parent still stores the record.
        if (patronRec != null && !Objects.equal(m_PatronRec, patronRec)) {
            // don't reset dueslip button state if patron record does not change
            // update due slip button manager's patron record
            dueSlipButtonManager.setPatronRecordID(patronRec.getRecordID());

            // initialize the due slip button state
            dueSlipButtonManager.initDueSlipButton();
        }

        super.setPatronRec(patronRec);
    }

    /*
     * performs the button command on every selected row, collects due slip data
     * and shows the result
     */
    private void doButtonAction(String cmd) {

        // Column indexes are refreshed first because every helper below reads them.
        initColumnValues();
        // With no selection there is nothing to do.
        int[] selRows = m_Table.getSelectedRows();
        if (selRows == null) {
            return;
        }

        int okCnt = 0;
        int errCnt = 0;
        int i, row;
        // Sized to the selection because each row adds at most one message.
        String[] errmsgs = new String[selRows.length];
        String sDate = null;
        // Counts rows so the claim-returned date or the new due date is asked for once, on the
        // first row, and reused for the rest.
        int firstPass = 0;
        int currentDueSlipDataCount = 0 ; // snapshot of due slip data size before any action occurs
        boolean isQuit = false ;
        Hashtable ht = null;
        String sRecId, sClaimReturnedStatus = null;
        Vector messages = new Vector(1);
        // Rows whose claim-returned reply carried a new status; they get that status after the
        // loop.
        Vector m_vClaimReturnedList = new Vector(1);
        miltablemodel tm = m_Table.getTableModel();

        // determine orig due slip data size
        if (dueSlip != null) {
            currentDueSlipDataCount = dueSlip.getDueslipDataListCount() ;
        }

        for (i = 0; i < selRows.length; i++) {

            row = selRows[i];

            // Every action except Mark Lost narrows the selection to the current row so the user
            // sees which item is being processed; the rows were read into selRows before the loop,
            // so each originally selected row is still visited.
            if (!cmd.equals(MARKLOST)) {
                m_Table.setRowSelectionInterval(row, row);
                m_Table.repaint(m_Table.getVisibleRect());
            } // Highlight the row

            sRecId = (String) tm.getValueAt(row, m_nRecnumCol);

            if (cmd.equals(RENEW)) {
                // Only the last selected row reloads the fines table.
                boolean reloadFinesTable = ((i == (selRows.length - 1)) ? true : false);
                ht = renewItem(sRecId, row, "", messages, reloadFinesTable); // Renew
            } else if (cmd.equals(CLAIMRET)) { // Claims Returned
                if (firstPass++ == 0) {
                    sDate = getClaimsReturnedDate();
                }
                if (sDate != null) {
                    ht = claimReturned(sRecId, sDate, messages);
                    if (ht != null) {
                        String sNewStatus = (String) ht.get(HIDDENSTATUS);
                        // The first non-null status among the replies is kept and later written
                        // into every claimed row.
                        if (sClaimReturnedStatus == null) {
                            sClaimReturnedStatus = sNewStatus;
                        }
                        if (sNewStatus != null) {
                            m_vClaimReturnedList.add(new Integer(row));
                        }
                    }
                }
            } else if (cmd.equals(MARKLOST)) {
                // Lost and damaged only collect ids here; their dialogs after the loop do the
                // work, so these rows skip status counting and due slips.
                createLostItems(sRecId); // Lost Items
                continue;
            } else if (cmd.equals(MARKDAMAGED)) {
                createDamagedItems(sRecId); // Damaged Items
                continue;
            } else if (cmd.equals(ALTERDUE)) {
                if (firstPass++ == 0) {
                    // The location and hourly checks cover the whole selection, not just this row.
                    sDate = getNewDueDate((areSelectedItemsFromSameLocation(selRows)),
                                          (areAnySelectedItemsHourly(selRows)));
                }
                if (sDate != null) {
                    boolean reloadFinesTable = ((i == (selRows.length - 1)) ? true : false);
                    ht = alterDueDate(sRecId, row, sDate, messages, reloadFinesTable);
                    // A null reply adds a not-renewed message with the row's barcode and moves to
                    // the next row.
                    if (ht == null) {
                        errmsgs[errCnt++] = m_String.format("Item b%0 was not renewed",
                                                            (String) tm.getValueAt(row, m_nBarcodeCol));
                        continue;
                    }
                } else {
                    // Cancelling the date dialog leaves ht null, which ends the method at the
                    // check below without a result dialog.
                    ht = null;
                } // Alter Due Date
            }

            // A null reply stops processing here: later rows are untouched and no result dialog is
            // shown.
            if (ht == null) {
                return;
            }

            String sStatus = (String) ht.get("status");
            if (sStatus.equals(OK)) {
                okCnt++;
            }
            else if (sStatus.equals(QUIT)) {
                // QUIT breaks out of the loop, so rows after it are not processed.
                isQuit = true;
                break;  // early exit
            } else {
                errmsgs[errCnt++] = (String) ht.get("message"); // message for dialog
            }

            // Collect due slip data when due slips are to be printed; with
            // "immediately one slip per item" print it at once for renew or alter due date
            if (!dueSlipButtonManager.getCurrentDueSlipDeliveryMethod().equals(EnumDueSlip.NO_SLIP.getCode()) &&
                    dueSlipButtonManager.isPrintSlip()) {
                // Reached only when the delivery method is not NO_SLIP and the manager reports
                // that slips are to be printed; missing cell values become empty strings before
                // the data is added.
                String dueslipData = (String) ht.get("dueslip_data");
                if (dueslipData != null) {
                    String itemBarcode = (String) tm.getValueAt(row, m_nBarcodeCol);
                    if (itemBarcode == null) {
                        itemBarcode = "";
                    }
                    String title = (String) tm.getValueAt(row, m_nTitleCol);
                    if (title == null) {
                        title = "";
                    }
                    String duedate = (String) tm.getValueAt(row, m_nHDuedateCol);
                    if (duedate == null) {
                        duedate = "";
                    }
                    String status = (String) tm.getValueAt(row, m_nStatusCol);
                    if (status == null) { // We should avoid using null value. Make it empty string
                        status = "";
                    }
                    String patronName = getPatronNameBarcode(getPatronRec());
                    RecordID irecid = RecordID.Utils.createID(null, sRecId);
                    dueSlip.addDueslipData(itemBarcode, title, "", duedate, status, "", patronName, irecid, dueslipData, getPatronRec().getRecordID());
                    // In one-slip-per-item mode a renew or due-date change prints its slip at once
                    // and clears the collected data.
                    if ((m_cCircDueslip == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM) && (cmd.equals(RENEW) || cmd.equals(ALTERDUE)))
                    {
                       dueSlip.printDueSlipForOneItem(getCurrentPatronLanguage());
                       dueSlip.clearDueslipData();
                    }
                }
            }
        }

        //this is on an "immediately - one slip per patron" scheme
        if (m_cCircDueslip == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON) {
            // Prints only the entries added during this action, from the snapshot index to the
            // last entry; with 3 entries before and 5 after, indexes 3 to 4 are printed.
            int start = currentDueSlipDataCount;
            int stop = dueSlip.getDueslipDataListCount() - 1 ;

            dueSlip.printPortionFullDueSlip(start, stop, getCurrentPatronLanguage());
        }

        if (cmd.equals(MARKLOST)) { // Display Lost Items
            // When dp2009_ir_send_new is false, ids containing '@' are removed from the lost list
            // and a warning is shown before the dialog.
            boolean bDeploy = EOFactory.getEOBoolean("dp2009_ir_send_new", false);
            if (m_vLostList != null && m_vLostList.size() > 0) {
                if (!bDeploy && checkVItems()) {
                    showLostMessage();
                }
                // Returns after the lost dialog, so no result dialog follows.
                showLostItems();
                return;
            }
        } else if (cmd.equals(MARKDAMAGED)) { // Display Damaged Items
            showDamagedItems();
            return;
        } else if (cmd.equals(CLAIMRET)) {
            // Claimed rows get the new status in place; when no reply carried one, the table
            // reloads and the count drops by the successes, so 10 items with 2 successes shows 8.
            int nVectorSize = m_vClaimReturnedList.size();
            if (nVectorSize > 0) {
                for (int index = 0; index < nVectorSize; index++) {
                    int nClaimedRow = ((Integer) m_vClaimReturnedList.get(index)).intValue();
                    tm.setValueAt(sClaimReturnedStatus, nClaimedRow, "status"); // Claims Returned
                }
            } else // no new status returned, reload the table
            {
                loadTable(); //reload table
                updateTitle("" + (getCheckedOutItemsCount() - okCnt));
            }
        } else if (cmd.equals(RENEW) || cmd.equals(ALTERDUE)) {
            // One data-changed event is fired after all rows are updated.
            tm.fireTableDataChanged(); // now is the time to notify table model
        }

        // The selection is cleared unless QUIT was seen; after QUIT with no counted rows the
        // method ends with no dialog.
        if (!isQuit) // Clear the selections
             m_Table.clearSelection();
        else if (okCnt + errCnt == 0) // !!exit when nothing done
            return;
       
        // Only renew, alter due date and claim returned have texts; other commands get null.
        String sSuccess = getSuccessMessage(cmd, okCnt, errCnt);
        String sError = getErrorMessage(cmd, errCnt);
        showResultDialog(sSuccess, sError, okCnt, errCnt, errmsgs); // display the result message

        // reset focus on the check panel
        milcircmainpanel mainPanel = (milcircmainpanel) getMainPanel();
        mainPanel.getCheckPanel().requestFocus();
    }

    // Remove items whose record id contains '@' from the lost list
    private boolean checkVItems() {
        // Removes in place and steps i back after each removal so the element moved into slot i is
        // checked; for [a@x, b@y, c] both '@' ids are removed, c is kept and true is returned.
        boolean bHasVItems = false;
        if (m_vLostList != null) {

            int initSize = m_vLostList.size();
            for (int i = 0; i < initSize; i++) {
                String recid = m_vLostList.elementAt(i);

                if (recid.indexOf('@') != -1) {
                    m_vLostList.removeElementAt(i);
                    initSize--;
                    i--;
                    bHasVItems = true;
                }
            }
        }

        return bHasVItems;
    }

    // Show Lost Message
    private void showLostMessage() {
        // The warning text is prefixed with the union name from configuration.
        milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
        mb.addMessage(EOFactory.getUnionName() + " " + m_String.getString("items cannot be marked lost."));
        mb.showDialog(this);
    }

    // Get Success Message
    private String getSuccessMessage(String command, int okCnt, int errCnt) {
        // Each action passes a one-item text, a one-of-several text and a several-of-several text
        // to getResultSuccessMessage together with the counts.
        String sMsg = null;
        if (command.equals(RENEW)) {
            return getResultSuccessMessage(okCnt, errCnt, "The item was renewed.", "1 of %0 items was renewed.", "%0 of %1 items were renewed.");
        } else if (command.equals(ALTERDUE)) {
            return getResultSuccessMessage(okCnt, errCnt, "The due date was altered.", "1 of %0 due dates were altered.", "%0 of %1 due dates were altered.");
        } else if (command.equals(CLAIMRET)) {
            return getResultSuccessMessage(okCnt, errCnt, "The item was claimed returned.", "1 of %0 items was claimed returned.", "%0 of %1 items were claimed returned.");
        }

        return sMsg;
    }

    // Get Error Message
    private String getErrorMessage(String command, int errCnt) {
        String sMsg = null;
        if (command.equals(RENEW)) {
            return getResultErrorMessage(errCnt, "The following item was not renewed:", "The following items were not renewed:");
        } else if (command.equals(ALTERDUE)) {
            return getResultErrorMessage(errCnt, "The due date of the following item was not altered:", "The due dates for the following items were not altered:");
        } else if (command.equals(CLAIMRET)) {
            return getResultErrorMessage(errCnt, "The following item was not claimed returned:", "The following items were not claimed returned.");
        }

        return sMsg;
    }

    // Create Lost Items
    private void createLostItems(String sRecId) {
        // The list is created on first use and the same id is never added twice.
        if (m_vLostList == null) {
            m_vLostList = new Vector();
        }

        if (!m_vLostList.contains(sRecId)) {
            m_vLostList.addElement(sRecId);
        }

    }

    // Show Lost Items
    private void showLostItems() {
        // The dialog is created once and reused, shown at 750 by 350.
        if (m_vLostList != null && m_vLostList.size() > 0) {
            if (m_LostItemsPanel == null) {
                m_LostItemsPanel = new milcirclostpanel(getTopLevelFrame());
            }

            m_LostItemsPanel.setLostList(m_vLostList);
            m_LostItemsPanel.setPreferredSize(new Dimension(750, 350));
            m_LostItemsPanel.showDialog();
            // Emptied after the dialog so the next Mark Lost starts with a fresh list.
            m_vLostList.setSize(0);
        }
    }

    // Create Damaged Items
    private void createDamagedItems(String sRecId) {
        if (m_vDamagedList == null) {
            m_vDamagedList = new Vector();
        }

        if (!m_vDamagedList.contains(sRecId)) {
            m_vDamagedList.addElement(sRecId);
        }

    }

    // Show Damaged Items
    private void showDamagedItems() {
        // Same pattern as the lost list: one reusable dialog, then the list is emptied.
        if (m_vDamagedList != null && m_vDamagedList.size() > 0) {
            if (m_DamagedItemsPanel == null) {
                m_DamagedItemsPanel = new milcircdamagedpanel(getTopLevelFrame());
            }

            m_DamagedItemsPanel.setDamagedList(m_vDamagedList);
            m_DamagedItemsPanel.setPreferredSize(new Dimension(750, 350));
            m_DamagedItemsPanel.showDialog();
            m_vDamagedList.setSize(0);
        }
    }

    @Override
    public void updateTitle(Object value) {
        // Accepts null (both counts zero), a Hashtable with checkedoutcount and oduecount, or a
        // numeric string that replaces only the checked-out count; the tab warning shows only when
        // both counts are positive.
        if (value == null) {
            m_nCheckedOutCnt = 0;
            m_nOverdueCnt = 0;
        }

        if (value instanceof Hashtable) {
            m_nCheckedOutCnt = getInt((Hashtable) value, "checkedoutcount");
            m_nOverdueCnt = getInt((Hashtable) value, "oduecount");
        } else if (value instanceof String) {
            // A string that is not a number makes parseInt throw.
            m_nCheckedOutCnt = Integer.parseInt((String) value);
        }

        setSierraTabTitle(m_String.getString("Checked-Out Items"));
        setSierraTabValue(Integer.toString(m_nCheckedOutCnt));
        setSierraTabWarning(m_nOverdueCnt > 0 && m_nCheckedOutCnt > 0);
    }

    public void decrementOverdueCnt() {
        // Each count drops by one but never below zero; the tab text is not refreshed here.
        if (m_nOverdueCnt > 0) {
            m_nOverdueCnt--;
        }

        if (m_nCheckedOutCnt > 0) {
            m_nCheckedOutCnt--;
        }

    }

    private void forceLayout() {
        // revalidate is queued on the event thread rather than run now.
        Runnable r =
        new Runnable() {
            @Override
            public void run() {
                revalidate();
            }
        };
        SwingUtilities.invokeLater(r);
    }

    @Override
    public boolean enter(boolean forceEnter) {
        // Returns whether the panel may be shown: forceEnter skips all checks, full rights or
        // view-patron rights alone succeed at once, and otherwise the user is asked for
        // credentials until authorized or until they decline to retry.
        getLayout().layoutContainer(this);

        // Forced entry skips authorization entirely.
        if (forceEnter) {
            forceLayout();
            return true;
        }

        getAuthFuncForCheckedout();
        user theUser = user.getCurrentUser();
        boolean ok = theUser.hasAuthorization(m_ChekedOutAuthFunctions);
        if (ok) {
            bDoNotCheckPasswordLevel = false;
            forceLayout();
            return true;
        }
        if (theUser.hasAuthorization(m_ViewPatronFunc)) {
            // Selecting index 1 fires the combo action; overdues needs no password, so the mode
            // switches without a prompt.
            m_cxLimitTo.setSelectedIndex(OVERDUES_ONLY);
            forceLayout();
            return true;
        }

        //## Prompt user for password information in order to get user
        //## authorization levels
        milstring mStrings = milstring.getInstance();
        Vector messages = new Vector(2);

        // A view-checkouts level of zero gives a one-function message; any other level lists both
        // functions.
        if (m_ViewCOFunc.getLevel() == 0) {
            messages.add(mStrings.format("Authorization required to %0.", m_ViewPatronFunc.getName()));
        } else {
            messages.add(mStrings.getString("Authorization required to perform the following functions:"));
            messages.add("\t" + mStrings.getString(m_ViewPatronFunc.getName()));
            messages.add("\t" + mStrings.getString(m_ViewCOFunc.getName()));
        }

        // A null user ends the loop, and entry is refused.
        user u = user.getUser(this, messages);
        while (u != null) {
            if (u.hasAuthorization(m_ChekedOutAuthFunctions)) {
                bDoNotCheckPasswordLevel = false;
                forceLayout();
                return true;
            } else if (u.hasAuthorization(m_ViewPatronFunc)) {
                m_cxLimitTo.setSelectedIndex(OVERDUES_ONLY);
                forceLayout();
                return true;
            } else {
                milmsgbox dlg = new milmsgbox("Error", milmsgbox.YESORNO_DIALOG);
                // The dialog names one failed function inline, or lists all of them when several
                // failed.
                Set failed = u.getFailedAuthorizations(m_ChekedOutAuthFunctions);
                Object[] failedFuncs = failed.toArray();
                if (failedFuncs.length == 1) {
                    String s = ((authfunc) failedFuncs[0]).getName();
                    dlg.addMessage(mStrings.format("Sorry. You are not authorized to %0.", s));
                } else {
                    dlg.addMessage(mStrings.getString("Sorry. You are not authorized to perform the following functions:"));
                    for (int i = 0; i < failedFuncs.length; ++i) {
                        dlg.addMessage("\t" + mStrings.getString(((authfunc) failedFuncs[i]).getName()));
                    }
                }
                dlg.addMessage(mStrings.getString("Try again?"));
                Integer response = (Integer) dlg.showDialog(this);
                // Any answer other than 0 stops retrying.
                if (response.intValue() != 0) {
                    break;
                }
            }

            u = user.getUser(this, messages);
        }
        return false;
    }

    @Override
    public boolean enter() {
        return enter(false);
    }

    public void addMilcircListener(milcirclistener l) {
        listenerList.add(milcirclistener.class, l);
    }

    public void removemilCircListener(milcirclistener l) {
        listenerList.remove(milcirclistener.class, l);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // The tab count is refreshed on any change; events other than UPDATE, such as inserts and
        // deletes, trigger a full reload.
        updateTitle(new Integer(m_nCheckedOutCnt).toString());
        if (e.getType() != TableModelEvent.UPDATE) {
            loadTable();
        }
    }

    private void onLimitComboBoxAction() {
        // Reselecting the current mode does nothing; snapping the combo back below re-enters this
        // method and stops here.
        if (m_cxLimitTo.getSelectedIndex() == m_nLimitMode) {
            return;
        } else {
            int mode = m_cxLimitTo.getSelectedIndex();
            // Modes other than overdues need the view-checkouts authorization unless clearTable
            // suppressed the check.
            if (!bDoNotCheckPasswordLevel && mode != OVERDUES_ONLY) { // Limit to overdues only does not need password
                user theUser = user.getCurrentUser();
                authfunc function = milcircmainpanel.getAuthorizedFunction("view_co_passwd_lvl");
                if (theUser.getAuthorization(function, this) == null) {
                    // Refused authorization restores the previous selection and keeps the old
                    // mode.
                    m_cxLimitTo.setSelectedIndex(m_nLimitMode);
                    return;
                } else {
                    m_bTempUserHasAuthorization = true;
                }
            }
            m_nLimitMode = mode;
            // A disabled combo, as during clearTable, changes the mode without loading.
            if (m_cxLimitTo.isEnabled()) {
                loadTable(false, true);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // Combo events go to onLimitComboBoxAction; events from other sources, including the due
        // slip button, go to the parent.
        if (e.getSource() == m_cxLimitTo) {
            onLimitComboBoxAction();
        } else if (obj == btClaimsRtn) {
            System.out.println("Reloading Clret panel");
            loadTable(); // reload Claims Returned Table
        } else {
            super.actionPerformed(e);
        }
    }

    // Disable Object
    @Override
    public void disableObject() {
        super.disableObject();
        btRenewItem.setEnabled(false);
        btClaimsRtn.setEnabled(false);
        btLostItems.setEnabled(false);
        btDamagedItems.setEnabled(false);
        if (!m_bIsDCB) {
            btAlterDueDate.setEnabled(false);
        }
        m_cxLimitTo.setEnabled(false);
    }

    // Enable Object
    @Override
    public void enableObject() {
        // Same enable rules as updateTable, except the combo is always enabled.
        int[] selectedRows = m_Table.getSelectedRows();
        super.enableObject();
        boolean enabled = selectedRows != null && selectedRows.length > 0;
        boolean ncipItemsSelected = false;
        if (enabled) {
            ncipItemsSelected = ncipItemsSelected();
        }
        boolean readOnly = AppContext.getAppContext().isReadOnly();
        btRenewItem.setEnabled(enabled && !readOnly);
        btClaimsRtn.setEnabled(enabled && !ncipItemsSelected && !readOnly);
        btLostItems.setEnabled(enabled && !ncipItemsSelected && !readOnly);
        btDamagedItems.setEnabled(enabled && !ncipItemsSelected);
        if (!m_bIsDCB) {
            btAlterDueDate.setEnabled(enabled && !readOnly);
        }
        m_cxLimitTo.setEnabled(true);
    }

    // Enable Buttons
    private void enableButtons(boolean enable) {
        // Same rules as updateTable, applied from the selection listener.
        boolean ncipItemSelected = false;
        if (enable) {
            ncipItemSelected = ncipItemsSelected();
        }

        boolean readOnly = AppContext.getAppContext().isReadOnly();
        btRenewItem.setEnabled(enable && !readOnly);
        btClaimsRtn.setEnabled(enable && !ncipItemSelected && !readOnly);
        btLostItems.setEnabled(enable && !ncipItemSelected && !readOnly);
        btDamagedItems.setEnabled(enable && !ncipItemSelected);
        if (!m_bIsDCB) {
            btAlterDueDate.setEnabled(enable && !readOnly);
        }
    }

    private int getDueDateCalendarColumn(miltablemodel tm) {
        // The visible due-date column is of type "calendar1" and holds Calendar values.
        return tm.findColumn("calendar1");
    }

    /**
     * Printable that flattens the data list into text lines once, splits them into pages by how
     * many lines fit the imageable height, and draws each page's lines shortened with an ellipsis
     * when too wide.
     */
    private class NarrowTableReportRenderer implements Printable {

        private final List data;
        int[] pageBreaks;
        Vector textLines = null;

        public NarrowTableReportRenderer(List data) {
            this.data = data;
        }

        private void buildText() {
            // Lines are built once per renderer and reused for every page. A list becomes one line
            // per element plus a trailing blank, any other entry one line, and a blank is inserted
            // whenever the entry class changes; [String s1, String s2, List [a, b]] gives s1, s2,
            // blank, a, b, blank.
            if (textLines != null) {
                return;
            }

            textLines = new Vector();
            Class lastClass = null;

            for (Iterator i = data.iterator(); i.hasNext();) {
                Object entry = i.next();

                if (lastClass != null && lastClass != entry.getClass()) {
                    textLines.addElement(" ");
                }
                lastClass = entry.getClass();

                if (entry instanceof List) {
                    for (Iterator j = ((List) entry).iterator(); j.hasNext();) {
                        textLines.addElement((j.next()).toString());
                        if (!j.hasNext()) {
                            textLines.addElement(" ");
                        }
                    }
                } else {
                    textLines.addElement(entry.toString());
                }
            }
        }

        @Override
        public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
            Font font = new Font("sansserif", Font.PLAIN, 10);
            g.setFont(font);
            FontMetrics metrics = g.getFontMetrics(font);
            // Line height is the font height plus a rounded fifth of it: height 12 gives 12 +
            // (int)(0.5 + 2.4) = 14.
            int lineHeight = metrics.getHeight() + (int) (0.5 + metrics.getHeight() / 5.0);

            g.setColor(Color.BLACK);
            int x = 15;
            int y = lineHeight;

            // Page breaks are computed on the first call; 130 lines at 50 per page gives numBreaks
            // = 129 / 50 = 2, breaks at 50 and 100, and pages 0 to 2.
            if (pageBreaks == null) {
                buildText();
                int linesPerPage = (int) (pf.getImageableHeight() / lineHeight);
                int numBreaks = (textLines.size() - 1) / linesPerPage;
                pageBreaks = new int[numBreaks];
                for (int b = 0; b < numBreaks; b++) {
                    pageBreaks[b] = (b + 1) * linesPerPage;
                }
            }

            // There are pageBreaks.length + 1 pages; a higher index tells the printer the document
            // is finished.
            if (pageIndex > pageBreaks.length) {
                return NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pf.getImageableX(), pf.getImageableY());
            // A page runs from the previous break to its own, and the last page runs to the end of
            // the text.
            int start = (pageIndex == 0) ? 0 : pageBreaks[pageIndex - 1];
            int end = (pageIndex == pageBreaks.length) ? textLines.size() : pageBreaks[pageIndex];
            if (pageIndex > 0) {
                // When a page starts right after a blank line and has room to spare, that blank is
                // drawn at the top of the page.
                if (textLines.elementAt(start - 1) != null &&
                    ((String) textLines.elementAt(start - 1)).trim().length() == 0 &&
                    end - start < (int) (pf.getImageableHeight() / lineHeight)) {
                    g.drawString(" ", 15, y);
                    y += lineHeight;
                }
            }

            String tmpStr = null ;
            FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
            double maxWidth = pf.getImageableWidth();

            for (int line = start; line < end; line++) {
                tmpStr = (String) textLines.elementAt(line);
                // A null line ends the page early.
                if (tmpStr == null) { break; }

                g.drawString(shortenString(tmpStr, 15, maxWidth, frc, font), 15, y);
                y += lineHeight;
            }

            g.drawLine(15, y+50, 16, y+50);
            return PAGE_EXISTS;
        }
    }

    /**
     * substitute a truncated string with ellipsis for strings exceeding the width
     *
     * @return updated string
     */
    private String shortenString(String str, float x, double hiBound, FontRenderContext frc, Font f) {

        // When the text bounds plus the left offset x exceed hiBound, characters are dropped from
        // the end until the prefix plus "..." fits; if only the bare prefix fits it is returned
        // without the ellipsis, and if nothing fits the string comes back unchanged.
        String ellipsis = "..." ;
        double newStrWidth;

        // to ensure that strings whose *bounds* exceed the allowable width
        // get the clipping they require

        TextLayout tl = new TextLayout(str, f, frc) ;
        Rectangle2D strRec = tl.getBounds();
        // Strings of three characters or fewer are never shortened.
        if ((strRec.getMaxX() + x) > hiBound && str.length() > ellipsis.length()) {
            // The first attempt keeps all but three characters, the length of the ellipsis.
            int i = str.length() - ellipsis.length();

            TextLayout ellipsisTL = new TextLayout(ellipsis, f, frc) ;

            double ellipsisWidth = ellipsisTL.getBounds().getMaxX() ;

            newStrWidth = tl.getBlackBoxBounds(0, i).getBounds().getMaxX() ;

            // Drops one character at a time and measures the remaining prefix's black-box bounds.
            while (i >= 0 && (ellipsisWidth + newStrWidth + x) > hiBound) {
                if (--i >= 0) {
                    newStrWidth = tl.getBlackBoxBounds(0, i).getBounds2D().getMaxX() ;
                }
            }

           // Every prefix was too wide, so the full string is returned.
           if (i == -1) {
               return str;
           } else if ((ellipsisWidth + newStrWidth + x) < hiBound) {
               return str.substring(0, i) + ellipsis;
           } else if ((newStrWidth + x) < hiBound) {
               return str.substring(0, i);
           } else {
               return str;
           }
        }

        return str;
    }
}

// end: milcheckedoutpanel.java
