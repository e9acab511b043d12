/*
 * Provides a Swing panel that adds items to an ASRS location, or removes them from the ASRS,
 * through milasrsprotocol, either one record at a time or a whole review file at once. ActionPanel
 * holds the add/remove choice and the target location, SourcePanel chooses between a review-file
 * list and a scan panel, and ResultsPanel shows the server's replies. Single records come from
 * scan-panel events or from a record picked in the browse dialog, and go through processItem,
 * whose reply is appended as one row. A review file goes through processReviewFile, which polls
 * the server under a ProgressDialog via ProcessTask and then shows the results in a paging table
 * filled by server queries. Close and Print are enabled when results are added and disabled again
 * by clearPanel.
 */
package com.taltalix.asrs;

import com.google.common.base.Predicate;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.CardPanel;
import com.taltalix.LocationEditor;
import com.taltalix.NumberRenderer;
import com.taltalix.ProgressDialog;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJComboBox;
import com.taltalix.authorizedaction;
import com.taltalix.bool.ReviewFileServiceMethods;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.combobox;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiiimageloader;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.mccheckpanel;
import com.taltalix.milcircevent;
import com.taltalix.milcirclistener;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordType;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.security.authfunc;
import com.taltalix.tabpanel;
import com.taltalix.util.RecordBridge;
import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Owns the three sub-panels and the state they share: m_ErrorMessage is written by ProcessTask
 * during a review-file run and read by showProgressBar afterwards, and m_ShowRecord keeps the
 * browse dialog between doBrowseStart and recordAction.
 */
public class AsrsMaintPanel
        extends iiipanel
        implements ActionListener, milcirclistener, recordlistener {
    private ActionPanel     m_ActionPanel;
    private SourcePanel     m_SourcePanel;
    private ResultsPanel    m_ResultsPanel;
    private ShowRecord      m_ShowRecord;
    private String          m_ErrorMessage;

    private iiiaction      m_CloseAction;
    private iiiaction      m_PrintAction;

    /**
     * m_bPacked is each AsrsMaintPanel's own, so every instance builds its layout once.
     */
    public static milstring   m_String = milstring.getInstance();
    public boolean              m_bPacked = false;

    //
    //  constructor
    public AsrsMaintPanel() {
        super();
        setName("Asrs Maintenance");

        m_ActionPanel    = new ActionPanel();
        // SourcePanel and ResultsPanel receive this panel; SourcePanel registers it on the Process
        // button and on the scan panel, which is how actionPerformed and milcircAction get called.
        m_SourcePanel    = new SourcePanel(this);
        m_ResultsPanel   = new ResultsPanel(this);
    }

    //
    //  pack  -  lay out the display components
    @Override
    public void pack() {
        if (m_bPacked) {
            return;
        }

        // setup borders
        Border emptyBorder    = BorderFactory.createEmptyBorder(0, 3, 0, 0);
        Border innerEmptyLine = emptyBorder;
        Border innerBorder    = BorderFactory.createEtchedBorder();

        // The outer border is a 10-pixel line in the panel's own background colour, acting as a
        // margin, wrapped around an etched line with 3 pixels of left padding.
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(this.getBackground(), 10),
                BorderFactory.createCompoundBorder(innerBorder, innerEmptyLine))) ;

        this.setLayout(new BorderLayout());

        // create all the subcomponents
        m_ActionPanel.pack();
        m_SourcePanel.pack();
        m_ResultsPanel.pack();

        // Nests two vertical splits so the action and source panels stack above the results table,
        // each divider 5 pixels wide.
        JSplitPane topTwoLevels = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                 m_ActionPanel, m_SourcePanel);

        JSplitPane tableLevel = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                               topTwoLevels, m_ResultsPanel);

        topTwoLevels.setDividerSize(5);
        tableLevel.setDividerSize(5);

        this.add(tableLevel);

        m_bPacked = true;
    }

    public void setupActions(iiiactionmanager actionMgr) {
        new iiiimageloader();

        // Each action is created once and kept, so repeated setupActions calls register the same
        // objects with the manager again.
        if (m_CloseAction == null) {
            m_CloseAction = new iiiaction("Clear", "&Close", "Close", "Close", "close_file.png") {
                public void actionPerformed(ActionEvent e) {
                    clearPanel();
                }
            };
        }

        if (m_PrintAction == null) {
            m_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png") {
                public void actionPerformed(ActionEvent e) {
                    printTable();
                }
            };
        }

        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

        // Both start disabled because there are no results yet; processItem and a successful
        // processReviewFile enable them, and clearPanel disables them.
        m_CloseAction.setEnabled(false);
        m_PrintAction.setEnabled(false);

        super.setupActions(actionMgr);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        if (m_CloseAction != null) {
            // Removal is by the names given when the actions were created, "Clear" and
            // "PrintTable"; the null checks skip names that setupActions never registered.
            actionMgr.remove("Clear");
        }

        if (m_PrintAction != null) {
            actionMgr.remove("PrintTable");
        }

        super.removeActions(actionMgr);
    }

    /**
     * Returns false and shows a warning only when adding with an empty location code; removing
     * needs no location, so it always passes.
     */
    public boolean validLocation() {
        boolean bReturn = true;

        if ((m_ActionPanel.isAsrsAdd()) &&
                (!m_ActionPanel.checkLocation())) {
            milmsgbox  errorDialog = new milmsgbox(m_String.getString("ASRS Maintenance"), milmsgbox.WARNING_DIALOG);

            errorDialog.addMessage(m_String.getString("Asrs location was not specified."));
            errorDialog.showDialog(this);
            errorDialog.disposeDialog();
            errorDialog = null;

            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Sends one record to the server, either adding it at the chosen location or deleting it from
     * the ASRS depending on the radio buttons, and appends the reply to the results table.
     * AsrsTableModel.appendRow takes the row from the reply's "row0" entry and adds nothing when
     * it is missing.
     */
    public void processItem(String recnum) {
        if (!validLocation()) {
            return;
        }

        Hashtable ht;

        if (m_ActionPanel.isAsrsAdd()) {
            ht = milasrsprotocol.addItemToASRS(m_ActionPanel.getASRSLocation(), recnum);
        } else {
            ht = milasrsprotocol.deleteItemFromASRS(recnum);
        }

        m_ResultsPanel.appendRow(ht);

        m_CloseAction.setEnabled(true);
        m_PrintAction.setEnabled(true);
    }

    /**
     * Sends the add or delete request for the selected review-file code, and continues only on a
     * reply with status "ok"; any other status shows the server's message, or a generic one, and
     * stops. Progress is then polled by showProgressBar. Example: a total of 250 sizes the paging
     * table to 250 rows and enables Close and Print; a total of 0 (error) or -1 (interrupted)
     * calls milasrsprotocol.doKill instead.
     */
    public void processReviewFile() {
        if (!validLocation()) {
            return;
        }

        Hashtable ht;

        if (m_ActionPanel.isAsrsAdd()) {
            ht = milasrsprotocol.addReviewFileToASRS(m_ActionPanel.getASRSLocation(),
                    m_SourcePanel.getSelectedReviewFile());
        } else {
            ht = milasrsprotocol.deleteReviewFileFromASRS(m_SourcePanel.getSelectedReviewFile());
        }

        // The reply must carry a "status" entry; any value other than "ok" is treated as failure.
        String status = (String)ht.get("status");

        if (!status.equals("ok")) {
            String msg = (String)ht.get("message");
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);

            if (msg == null) {
                msg = "The ASRS protocol failed for some reason.";
            }

            mb.addMessage(msg);
            mb.showDialog(this);
            mb.disposeDialog();
            return;
        }

        int nTotal = showProgressBar();

        if (nTotal > 0) {
            m_ResultsPanel.refreshPageSize(nTotal);

            m_CloseAction.setEnabled(true);
            m_PrintAction.setEnabled(true);
        } else {
            milasrsprotocol.doKill();
        }

        // Re-validates and repaints so the model swap inside ResultsPanel shows at once.
        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
     * Re-runs the review-file query, so files that now match the filter appear in the list.
     */
    public void initPanel() {
        m_SourcePanel.reviewSetUp();
    }

    /**
     * Empties both result tables but keeps the user's choices; resetPanel also returns the action
     * and source choices to their defaults.
     */
    public void clearPanel() {
        m_ResultsPanel.resetPanel();

        m_CloseAction.setEnabled(false);
        m_PrintAction.setEnabled(false);
    }

    public void resetPanel() {
        m_ActionPanel.resetPanel();
        m_SourcePanel.resetPanel();

        clearPanel();
    }

    /**
     * Prints ResultsPanel, a milprintable, on a daemon thread so the caller returns at once and
     * the print thread cannot keep the application alive.
     */
    public void printTable() {
        iiithread t = new iiithread("printrequests-thread") {
            @Override
            public void run() {
                milprinter.getStandardPrinter().print(m_ResultsPanel);
            }
        };

        t.setDaemon(true);
        t.start();
    }

    /**
     * Shows a ProgressDialog running a ProcessTask and turns its outcome into a count: 0 after a
     * server error, which is shown to the user; -1 when the task was interrupted; otherwise the
     * task's last total. m_ErrorMessage is cleared first because ProcessTask.callServer writes any
     * error into it, and it is cleared again after display.
     */
    public int showProgressBar() {
        int nTotal = 0;

        m_ErrorMessage = "";

        ProgressDialog dlg = new ProgressDialog(this.getTopLevelFrame(), m_String.getString("ASRS Maintenance"));
        ProcessTask task = new ProcessTask();

        dlg.setTask(task);
        dlg.pack();
        dlg.getValue();

        if (m_ErrorMessage.compareTo("") != 0) {
            milmsgbox  errorDialog = new milmsgbox(m_String.getString("ASRS Maintenance"), milmsgbox.WARNING_DIALOG);

            errorDialog.addMessage(m_ErrorMessage);
            errorDialog.showDialog(this);
            errorDialog.disposeDialog();
            errorDialog = null;
            m_ErrorMessage = "";
        } else if (task.isInterrupted()) {
            nTotal = -1;
        } else {
            nTotal = task.getTotal();
        }

        return nTotal;
    }

    //
    //  ActionListener interface
    public void actionPerformed(ActionEvent e) {
        // Only the Process button is handled here; SourcePanel registers this panel as that
        // button's listener.
        if (e.getSource() == m_SourcePanel.getProcessButton()) {
            processReviewFile();
        }
    }

    //
    //  milcirclistener interface
    public void milcircAction(milcircevent ev) {
        // Event 100 carries a Hashtable whose "recnum" loses its first and last characters before
        // processing, so "abcde" becomes "bcd"; event 601 carries a search string that opens the
        // browse dialog. Other IDs are ignored, as is event 100 with no data or no recnum.
        switch(ev.getID()) {
            case 100:
                Hashtable data = (Hashtable)ev.getData();

                if (data != null) {
                    String recnum = (String)data.get("recnum");

                    if (recnum != null) {
                        processItem(recnum.substring(1, recnum.length() - 1));
                    }
                }
                break;
            case 601:
                doBrowseStart((String)ev.getData());
                break;
            default:
        }
    }


    //
    // recordlistener interface
    public void recordAction(recordevent ev)
    {
        // Event 13 is the only one handled: the chosen record is processed, then the browse dialog
        // is closed and released so doBrowseStart builds a new one next time, and the scan panel
        // is cleared for the next entry.
        switch (ev.getID())
        {
            case 13:
                doBrowseItemSelected(ev.getRecordID());
                if (m_ShowRecord != null)
                {
                    m_ShowRecord.closeDialog();
                    m_ShowRecord.removeRecordListener(this);
                    m_ShowRecord = null;
                }
                m_SourcePanel.clearScanPanel();
                break;
        }
    }

    /**
     * A null ID does nothing; otherwise the record number is turned into a string by concatenation
     * and passed to processItem.
     */
    private void doBrowseItemSelected(RecordID recID)
    {
        if (recID != null)
        {
            processItem(recID.getRecordNumber() + "");
        }
    }

    /**
     * Reuses one ShowRecord while it exists, limits selection to items, gives the bib panel the
     * item and bib record types, and seeds both the default search and the search box with the
     * target before showing the dialog. A selection arrives through recordAction, which may set
     * m_ShowRecord to null; the null check guards the listener removal afterwards.
     */
    private void doBrowseStart(String sTarget)
    {
        if (m_ShowRecord == null)
        {
            m_ShowRecord = new ShowRecord();
        }

        m_ShowRecord.getILSModel().setAllowSelectRectype(com.taltalix.record.RecordType.ITEM);
        m_ShowRecord.getILSModel().setPrimaryLinkType(com.taltalix.record.RecordType.ITEM);
        m_ShowRecord.setViewOnlyHolds(true);
        m_ShowRecord.setViewOnlyBookings(true);
        m_ShowRecord.getBibPanel().setRectypes(new com.taltalix.record.RecordType[] { com.taltalix.record.RecordType.ITEM, com.taltalix.record.RecordType.BIB });
        m_ShowRecord.getILSModel().enableAutoFire(false);
        m_ShowRecord.setAllowBrowse(true);
        m_ShowRecord.addRecordListener(this);
        m_ShowRecord.setDefaultSearch(sTarget);
        m_ShowRecord.setSearchString(sTarget);
        m_ShowRecord.showDialog(this, "Browse");
        if (m_ShowRecord != null) {
            m_ShowRecord.removeRecordListener(this);
        }
    }

    /**
     * Holds the add/remove radio buttons and the location editor; the editor is enabled while Add
     * is selected and disabled for Remove, since removal takes no location.
     */
    private class ActionPanel
            extends JPanel
            implements ActionListener {
        private JLabel         im_ActionLabel;
        private JRadioButton   im_AddButton;
        private JRadioButton   im_DeleteButton;
        private LocationEditor im_LocationEditor;

        private boolean      im_bPacked = false;

        //
        // constructor
        public ActionPanel() {
            super();

            im_ActionLabel    = computil.getJLabel("Add/Remove");
            im_AddButton      = computil.getJRadioButton("A&dd items to ASRS location");
            im_DeleteButton   = computil.getJRadioButton("Re&move items from ASRS");

            ButtonGroup bg = new ButtonGroup();

            bg.add(im_AddButton);
            bg.add(im_DeleteButton);

            im_AddButton.setSelected(true);

            initLocationEditor();
        }

        /**
         * Fills the location choices from the server. When the status is missing or not "ok", both
         * vectors stay empty, leaving no choices and no location set; otherwise "locations" and
         * "longname" must be parallel vectors, pairing each code with its long name by index. The
         * first code is preselected.
         */
        private void initLocationEditor() {
            DefaultPopModel Model = new DefaultPopModel();
            Hashtable hashtable = milasrsprotocol.getASRSLocations();
            String status = (String)hashtable.get("status");
            Vector LocationVector = new Vector();
            Vector LongnameVector = new Vector();

            if ((status != null) && (status.equals("ok"))) {
                LocationVector = (Vector)hashtable.get("locations");
                LongnameVector = (Vector)hashtable.get("longname");
            }

            for (int i = 0; i < LocationVector.size(); i++) {
                Model.add(new DefaultPopModel.Entry(LocationVector.elementAt(i), LongnameVector.elementAt(i)));
            }

            im_LocationEditor = new LocationEditor(Model);

            if (LocationVector.size() > 0) {
                im_LocationEditor.setLocationCode((String)LocationVector.elementAt(0));
            }
        }

        //
        //  pack()  -  lay out the display components
        public void pack() {
            if (im_bPacked) {
                return;
            }

            im_bPacked = true;

            setLayout(new GridBagLayout());

            im_LocationEditor.startPanel();

            // Keeps the editor's preferred height but fixes its width to 80 pixels.
            Dimension d = im_LocationEditor.getPreferredSize();
            Double height = new Double(d.getHeight());
            im_LocationEditor.setPreferredSize(new Dimension(80, height.intValue()));

            add(im_ActionLabel, new iiigbc(0, 0, 1, 1, 0, 0, iiigbc.NORTHWEST, iiigbc.NONE, new Insets(0, 3, 3, 0), 0, 0));
            add(im_AddButton, new iiigbc(0, 1, 1, 1, 0.1, 0, iiigbc.NORTHWEST, iiigbc.NONE, new Insets(0, 3, 3, 0), 0, 0));
            add(im_LocationEditor, new iiigbc(1, 1, 1, 1, 0.9, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
            add(im_DeleteButton, new iiigbc(0, 2, 1, 1, 0.1, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 3, 3, 0), 0, 0));

            // Listeners are added here rather than in the constructor; the im_bPacked guard keeps
            // them from being added twice.
            im_AddButton.addActionListener(this);
            im_DeleteButton.addActionListener(this);
        }

        public boolean isAsrsAdd() {
            return im_AddButton.isSelected();
        }

        public String getASRSLocation() {
            return im_LocationEditor.getLocationCode();
        }

        /**
         * An empty location code counts as no location; validLocation checks this only when
         * adding.
         */
        public boolean checkLocation() {
            return (!"".equals(getASRSLocation()));
        }

        /**
         * Restores the constructor defaults of Add selected and the editor enabled; the location
         * code itself is left as it was.
         */
        public void resetPanel() {
            im_AddButton.setSelected(true);
            im_LocationEditor.setEnabled(true);
        }

        //
        //  ActionListener interface
        public void actionPerformed(ActionEvent ev) {
            // Switching to Add re-enables and focuses the editor; switching to Remove disables it.
            if (ev.getSource() == im_AddButton) {
                im_LocationEditor.setEnabled(true);
                im_LocationEditor.requestFocus();
            } else if (ev.getSource() == im_DeleteButton) {
                im_LocationEditor.setEnabled(false);
            }
        }
    }

    /**
     * Accepts review files that have at least one entry, are not still in progress and hold item
     * records; a file with no record type fails, since orNull gives null.
     */
    private final static Predicate<ReviewFile> areNonEmptyItemFiles = new Predicate<ReviewFile>() {
        @Override
        public boolean apply(ReviewFile file) {
            return file.size() > 0 && file.status() != ReviewFile.Status.IN_PROGRESS && file.recordType().orNull() == com.taltalix.record2.RecordType.ITEM;
        }
    };

    /**
     * Lets the user pick where items come from: the Review card lists review files next to a
     * Process button, and the Scan card holds the scan panel, whose events go to
     * AsrsMaintPanel.milcircAction.
     */
    private class SourcePanel
            extends JPanel
            implements ActionListener {

        private static final String STANDARD_DELIMITER = "\002";
        private static final int REVIEW_INDEX = 0;
        private static final int SCAN_INDEX   = 1;

        private JPanel         im_SourcePanel;
        private JLabel         im_SourceLabel;
        private JComboBox      im_SourceList;
        private CardPanel      im_CardPanel;
        private mccheckpanel   im_ScanPanel;
        private JPanel         im_ReviewPanel;
        private combobox       im_ReviewList;
        private JButton        im_ProcessButton;
        private Vector         im_ReviewCodeVector;
        private Vector         im_ReviewDescVector;

        public SourcePanel(AsrsMaintPanel parent) {
            super();

            im_SourcePanel      = new JPanel();
            im_SourceLabel      = computil.getJLabel("So&urce");
            im_SourceList       = new SierraJComboBox();
            im_CardPanel        = new CardPanel();
            im_ScanPanel        = new mccheckpanel(0);
            im_ReviewPanel      = new JPanel();
            im_ReviewList       = new combobox();
            im_ProcessButton    = computil.getJButton("Pr&ocess");
            im_ReviewCodeVector = new Vector();
            im_ReviewDescVector = new Vector();

            // Entry order must match REVIEW_INDEX (0) and SCAN_INDEX (1), which the action and
            // reset code rely on.
            im_SourceList.addItem(AsrsMaintPanel.m_String.getString("Review"));
            im_SourceList.addItem(AsrsMaintPanel.m_String.getString("Scan"));

            im_SourceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            im_SourceLabel.setLabelFor(im_SourceList);

            im_SourcePanel.setPreferredSize(new Dimension(150, 50));
            im_SourceList.setSelectedIndex(REVIEW_INDEX);
            im_SourceList.addActionListener(this);
            im_ReviewList.setPreferredSize(new Dimension(200, 25));
            // reviewSetUp clears and refills these same Vector objects rather than replacing them.
            im_ReviewList.setCodeVector(im_ReviewCodeVector, false);
            im_ReviewList.setDescVector(im_ReviewDescVector);
            reviewSetUp();

            im_ProcessButton.addActionListener(parent);
            im_ScanPanel.addMilcircListener(parent);
            im_ScanPanel.setScanMode(8);
        }

        /**
         * Maps a one-letter code to a record type; returns null for a non-letter, or for a letter
         * the record types do not know after logging the failure to standard error.
         */
        private com.taltalix.record.RecordType getRecordType(char c) {
            if ( ! Character.isLetter(c)) {
                return null;
            }

            com.taltalix.record.RecordType rectype;

            try {
                rectype = com.taltalix.record.RecordType.getRecordType(String.valueOf(c));
            }
            catch (com.taltalix.record.RecordType.UnknownRecordType e) {
                System.err.println("milrangesubpanel couldn't find record type: " + e);
                rectype = null;
            }

            return rectype;
        }

        /**
         * Rebuilds the review-file list. Each matching file gets a code of "bib" plus its id
         * padded to two digits (id 7 gives "bib07", id 123 gives "bib123") and a description of
         * name, size and record type; a file named Shelf with 42 entries gives "Shelf (42) ("
         * followed by the type's display name. The widest description sets the list's width; with
         * no files the list is disabled, otherwise the first file is selected and the list follows
         * this panel's enabled state.
         */
        public void reviewSetUp() {
            im_ReviewCodeVector.clear();
            im_ReviewDescVector.clear();

            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(im_ReviewList.getFont());
            int width = 0;

            for (ReviewFile file : ReviewFileServiceMethods.allFilesThat(areNonEmptyItemFiles)) {
                im_ReviewCodeVector.add(String.format("bib%02d", file.id()));
                // The filter already requires an ITEM record type, so the converted type is
                // present here and only used for its display name.
                com.taltalix.record.RecordType storeType = RecordBridge.convertRecord2Type(file.recordType().orNull());
                String desc = String.format("%s (%d) (%s)", file.name().or(""), file.size(), storeType.getDisplay());
                width = Math.max(width, fm.stringWidth(desc));
                im_ReviewDescVector.add(desc);
            }

            // size the list to fit the widest description
            int h = im_ReviewList.getPreferredSize().height;
            im_ReviewList.setPreferredSize(new Dimension(width, h));

            if (im_ReviewCodeVector.size() == 0) {
                im_ReviewList.setEnabled(false);
            } else {
                im_ReviewList.setSelectedIndex(0);
                im_ReviewList.setEnabled(isEnabled());
            }
        }

        //
        //  pack()  -  sublayout the display components
        public void pack() {
            // The source chooser sits left of a card panel whose cards are registered as "review"
            // and "scanpanel"; showCard later selects them by component.
            setLayout(new BorderLayout());

            im_SourcePanel.setLayout(new GridBagLayout());
            im_SourcePanel.setBorder(new EmptyBorder(0, 3, 0, 3));

            im_SourcePanel.add(im_SourceLabel, new iiigbc(0, 1, 1, 1, 0.001, 0.1,
                                                 iiigbc.CENTER,
                                                 iiigbc.NONE,
                                                 new Insets(0, 3, 3, 0), 0, 0));

            im_SourcePanel.add(im_SourceList, new iiigbc(1, 1, 1, 1, 0, 0.3,
                                                iiigbc.CENTER,
                                                iiigbc.NONE,
                                                new Insets(0, 3, 3, 3), 0, 0));

            im_ReviewPanel.setLayout(new GridBagLayout());
            im_ReviewPanel.add(im_ReviewList, new iiigbc(0, 1, 1, 1, .1, .1,
                                              iiigbc.WEST, iiigbc.NONE,
                                              new Insets(0, 3, 3, 0), 0, 0));
            im_ReviewPanel.add(im_ProcessButton, new iiigbc(1, 1, 1, 1, .5, .1,
                                                 iiigbc.WEST, iiigbc.NONE,
                                                 new Insets(0, 0, 0, 0), 0, 0));

            im_CardPanel.add(im_ReviewPanel, "review");
            im_CardPanel.add(im_ScanPanel, "scanpanel");

            JSplitPane splitPane =
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, im_SourcePanel, im_CardPanel);
            splitPane.setDividerSize(5);

            add(splitPane, BorderLayout.CENTER);
        }

        //
        //  ActionListener interface
        public void actionPerformed(ActionEvent e) {
            // Choosing Review clears the selection and reloads the list, so it reflects review
            // files changed since it was last built, then focuses it; any other choice shows the
            // scan card.
            if (e.getSource() == im_SourceList) {
                if (im_SourceList.getSelectedIndex() == 0) {
                    im_ReviewList.setSelectedIndex(-1);
                    reviewSetUp();
                    im_CardPanel.showCard(im_ReviewPanel);
                    im_ReviewList.requestFocus();
                } else {
                    im_CardPanel.showCard(im_ScanPanel);
                    im_CardPanel.requestFocus();
                }
            }
        }

        /**
         * Returns the selected file's code in the "bib" form built by reviewSetUp, which is what
         * the protocol's review-file calls receive.
         */
        public String getSelectedReviewFile() {
            return im_ReviewList.getCode();
        }

        public JButton getProcessButton() {
            return im_ProcessButton;
        }

        public void clearScanPanel() {
            im_ScanPanel.clearPatron();
        }

        /**
         * Only the source choice is reset; the review list keeps its entries.
         */
        public void resetPanel() {
            im_SourceList.setSelectedIndex(REVIEW_INDEX);
        }
    }

    /**
     * Shows results in one table that switches between two models: AsrsTableModel collects
     * single-item replies in memory, while AsrsPagingTableModel holds review-file results fetched
     * from the server page by page. The popup menu offers copy, view and print for the row under
     * the pointer.
     */
    private class ResultsPanel
            extends JPanel
            implements milprintable, PopupMenuListener, popuplistener {

        private JScrollPane     im_ScrollPane;
        private AsrsTable im_Table;
        private AsrsPagingTableModel im_PagingTableModel;
        private AsrsTableModel im_AppendTableModel;

        private iiipopupmenu     im_PopupMenu;
        private iiimenuitem     im_ViewItem;
        private iiimenuitem     im_CopyTableCell;
        private iiimenuitem     im_PrintTable;
        private iiipanel        im_Parent;


        public ResultsPanel(iiipanel parent) {
            im_PagingTableModel = new AsrsPagingTableModel();
            im_AppendTableModel = new AsrsTableModel();
            im_Table            = new AsrsTable(im_PagingTableModel);
            im_ScrollPane       = new JScrollPane(im_Table);
            im_Parent           = parent;
            im_PopupMenu        = new iiipopupmenu();

            im_PopupMenu.addPopupComponent(im_Table);
            im_PopupMenu.addPopupListener(this);
            im_PopupMenu.addPopupMenuListener(this);

            // The number given to each menu item is the event ID handled in popupAction: 0 copy, 1
            // view, 2 print.
            im_ViewItem = new iiimenuitem(m_String.getString("View This Item"), 0x01);
            im_CopyTableCell = new iiimenuitem(m_String.getString("Copy"), 0x00);
            im_PrintTable   = new iiimenuitem(m_String.getString("Print Table"), 0x02);

            im_PopupMenu.addMenuItem(im_CopyTableCell);
            im_PopupMenu.addSeparator();
            im_PopupMenu.addMenuItem(im_ViewItem);
            im_PopupMenu.addMenuItem(im_PrintTable);
        }

        public void pack() {
            setLayout(new BorderLayout());
            add(im_ScrollPane, BorderLayout.CENTER);
        }

        public void appendRow(Hashtable ht) {
            // Switching to the in-memory model first means any paging result set on screen is
            // hidden in favour of the single-item list; the structure change makes the table
            // rebuild its columns and rows.
            im_Table.setModel(im_AppendTableModel);
            im_AppendTableModel.appendRow(ht);
            im_AppendTableModel.fireTableStructureChanged();
        }

        public void refreshPageSize(int nTotal) {
            // Switches to the paging model, drops any cached pages and declares nTotal rows; their
            // contents are then loaded through fillPage.
            im_Table.setModel(im_PagingTableModel);
            im_PagingTableModel.clear();
            im_PagingTableModel.setSize(nTotal);
            im_PagingTableModel.fireTableStructureChanged();
        }

        /**
         * Clears both models, whichever is showing, so the next run starts empty.
         */
        public void resetPanel() {
            im_AppendTableModel.clear();
            im_AppendTableModel.fireTableStructureChanged();
            im_PagingTableModel.clear();
            im_PagingTableModel.fireTableStructureChanged();
        }

        //
        //  milprintable Interface
        public void addPrintData(List prtData) {
            Date today = new Date();
            prtData.add(m_String.getString("ASRS Maintenance"));
            prtData.add(today.toString());

            if (im_Table.getModel() instanceof AsrsTableModel) {
                int nColumnCount = im_AppendTableModel.getColumnCount();

                if (nColumnCount == 0) {
                    return;
                }

                Vector columnNames = new Vector(4);
                columnNames.add(im_AppendTableModel.getColumnName(0));
                columnNames.add(im_AppendTableModel.getColumnName(1));
                columnNames.add(im_AppendTableModel.getColumnName(2));
                columnNames.add(im_AppendTableModel.getColumnName(3));
                prtData.add(columnNames);

                Vector rowData = null;

                for (int i = 0; i < im_AppendTableModel.getRowCount(); i ++) {
                    rowData = new Vector();

                    for (int j = 0; j < nColumnCount; j ++) {
                        // Each cell is converted with toString, so the Integer index prints as
                        // plain digits.
                        rowData.addElement(im_AppendTableModel.getValueAt(i, j).toString());
                    }

                    prtData.add(rowData);
                }
            } else {
                int nColumnCount = im_PagingTableModel.getColumnCount();

                if (nColumnCount == 0) {
                    return;
                }

                Vector columnNames = new Vector(4);
                columnNames.add(im_PagingTableModel.getColumnName(0));
                columnNames.add(im_PagingTableModel.getColumnName(1));
                columnNames.add(im_PagingTableModel.getColumnName(2));
                columnNames.add(im_PagingTableModel.getColumnName(3));
                prtData.add(columnNames);

                Vector rowData = null;

                for (int i = 0; i < im_PagingTableModel.getRowCount(); i ++) {
                    rowData = new Vector();

                    for (int j = 0; j < nColumnCount; j ++) {
                        rowData.addElement(im_PagingTableModel.getValueAt(i, j).toString());
                    }

                    prtData.add(rowData);
                }
            }
        }

        /**
         * Reads the record-number column (1) of the row under the point; AsrsTableModel uses the
         * same column number.
         */
        public String getRecIDAtPoint(Point p) {
            return getDataAtPoint(p, AsrsPagingTableModel.RECORD_NUM);
        }

        /**
         * Reads from the table's current model and casts the value to String; a null cell gives an
         * empty string. A point outside the rows gives row -1, so callers check validRow first.
         */
        public String getDataAtPoint(Point p, int column) {
            int row = im_Table.rowAtPoint(p);

            Object value;

            if ((value = im_Table.getModel().getValueAt(row, column)) != null) {
                return (String)value;
            }
            return "";
        }

        /**
         * A row is valid when rowAtPoint found one (not -1) and it lies below the row count.
         */
        public boolean validRow(Point p) {
            int row = im_Table.rowAtPoint(p);

            return ((row > -1) && (row < im_Table.getRowCount()));
        }

        /**
         * Opens a view-only record dialog for the given record number on the requested tab. The
         * record is loaded first; on a load error its message is shown and no dialog opens. The
         * record is closed on both paths, and a null or empty number does nothing.
         */
        private void doViewItem(String sRecnum, tabpanel.Name initialTab) {
            if (sRecnum == null || sRecnum.equals("")) {
                return;
            }
            ShowRecord showRecord = new ShowRecord();

            showRecord.setSelectMode(false);
            showRecord.setAllowBrowse(false);
            showRecord.setViewOnly(true, true);
            showRecord.setViewOnlyHolds(true);
            showRecord.setViewOnlyBookings(true);
            showRecord.setSummaryHideButtons(true);
            showRecord.setPrimaryLinkType(com.taltalix.record.RecordType.HOLD);
            showRecord.getILSModel().setAllowCreateRectype(com.taltalix.record.RecordType.COURSE, false);
            showRecord.getILSModel().enableAutoFire(true);

            RecordID recID = RecordID.getRecordID(sRecnum);
            WorkRec  rec = WorkRec.getRecord(this, recID, RecordOp.READ);
            RecordStatus status = rec.load();
            if (status.isError()) {
                milmsgbox errorDlg = new milmsgbox("Error");

                errorDlg.addMessage(status.getMessage());
                errorDlg.showDialog(this);
                rec.close();
                return;
            }

            showRecord.getILSModel().setDefaultTab(com.taltalix.record.RecordType.ITEM, initialTab);
            showRecord.showDialog(im_Parent, rec, m_String.getString("View Item") );
            rec.close();
        }

        //
        //  popuplistener interface
        public void popupAction(popupevent ev) {
            // Copy copies the cell where the menu was opened. View is wrapped in an
            // authorizedaction requiring the two listed function codes and is fired directly with
            // no event; its doAction reads the record number at the popup point and opens the item
            // on the edit tab. Print uses the enclosing panel's printTable.
            switch(ev.getID()) {
            case 0:
                {
                    Point p = im_PopupMenu.getPointInvokedAt();

                    im_Table.copyValueAt(im_Table.rowAtPoint(p), im_Table.columnAtPoint(p));
                }
                break;
            case 1:
                {
                    authorizedaction action = new authorizedaction() {
                        private Set functions;

                        @Override
                        protected java.util.Set getAuthorizedFunctions() {
                            // The function set is built on first use and kept for later checks.
                            if (functions == null) {
                                functions = new HashSet(2);
                                functions.add(authfunc.getFunction(101));
                                functions.add(authfunc.getFunction(121));
                            }
                            return functions;
                        }
                        @Override
                        public void doAction(ActionEvent e) {
                            String sRecId = getRecIDAtPoint(im_PopupMenu.getPointInvokedAt());
                            doViewItem(sRecId, tabpanel.EDIT_RECORD);
                        }
                    };

                    action.actionPerformed(null);
                }
                break;

            case 2:
                printTable();
                break;
            }
        }

        //
        //  PopupMenuListener Interface
        @Override
        public void popupMenuCanceled(PopupMenuEvent ev) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
        }

        /**
         * Every item is enabled only when the menu was opened over a real row. Over a row with no
         * record number, View, Copy and Print are disabled again; with one, under the web skin,
         * Copy is also given a clipboard copier holding the cell value.
         */
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
            Point p = im_PopupMenu.getPointInvokedAt();
            Component[] ca = im_PopupMenu.getComponents();

            boolean bEnable = validRow(p);

            // disable all menu items when it is
            // an invalid entry
            for (int i = 0; i < ca.length; i ++)
            {
                if (ca[i] instanceof iiimenuitem)
                {
                    ((iiimenuitem)ca[i]).setEnabled(bEnable);
                }
            }

            if ( ! bEnable) {
                return;
            }

            if (im_ViewItem != null) {
                String sRecId = getRecIDAtPoint(p);

                if ((sRecId != null) && (sRecId.length() > 0)) {
                    im_ViewItem.setEnabled(true);
                    im_CopyTableCell.setEnabled(true);

                    if (AppContext.isWebSkin())
                    {
                        Object value = im_Table.getValueAt(im_Table.rowAtPoint(p), im_Table.columnAtPoint(p));
                        AppContext.makeClipboardCopier(im_CopyTableCell, value);
                    }

                    im_PrintTable.setEnabled(true);
                } else {
                    im_ViewItem.setEnabled(false);
                    im_CopyTableCell.setEnabled(false);
                    im_PrintTable.setEnabled(false);
                }
            }
        }

        /**
         * Uses NumberRenderer for the index column; both models keep the index in column 0.
         */
        private class AsrsTable
                extends BasicTable {
            NumberRenderer m_NumberRenderer;

            public AsrsTable(TableModel newModel) {
                super(newModel);

                m_NumberRenderer = new NumberRenderer();
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (column == AsrsPagingTableModel.INDEX) {
                    return m_NumberRenderer;
                } else {
                    return super.getCellRenderer(row, column);
                }
            }
        }

        /**
         * Keeps single-item results as a list of row vectors from the server, each holding record
         * number, barcode and status in positions 0 to 2; the index column is computed rather than
         * stored.
         */
        private class AsrsTableModel
                extends BasicTableModel {
            public static final int INDEX        = 0;
            public static final int RECORD_NUM   = 1;
            public static final int BARCODE      = 2;
            public static final int STATUS       = 3;
            public static final int MAX_COLUMN   = 4;

            private Vector          im_DataVector;

            public AsrsTableModel() {
                super();

                im_DataVector = new Vector();
            }

            public int getColumnCount() {
                return MAX_COLUMN;
            }

            public int getActualRowCount() {
                return im_DataVector.size();
            }

            public Object getActualValueAt(int row, int col) {
                Vector rowVector = (Vector)im_DataVector.elementAt(row);

                switch(col) {
                case INDEX:
                    // The index is one-based: row 0 shows 1.
                    return new Integer(row + 1);
                case RECORD_NUM:
                    return rowVector.elementAt(0);
                case BARCODE:
                    return rowVector.elementAt(1);
                case STATUS:
                    return rowVector.elementAt(2);
                }

                return " ";
            }

            public String getColumnName(int col) {
                switch(col) {
                case AsrsPagingTableModel.INDEX:
                    return m_String.getString("#");
                case AsrsPagingTableModel.RECORD_NUM:
                    return m_String.getString("Record #");
                case AsrsPagingTableModel.BARCODE:
                    return m_String.getString("Barcode");
                case AsrsPagingTableModel.STATUS:
                    return m_String.getString("Status");
                }

                return " ";
            }

            public Class getColumnClass(int col) {
                if (col == AsrsPagingTableModel.INDEX) {
                    return Integer.class;
                } else {
                    return String.class;
                }
            }

            /**
             * The four weights add up to 1.0; any other column gets 0.3.
             */
            public float getColumnWeight(int col) {
                switch(col) {
                case AsrsPagingTableModel.INDEX:
                    return 0.1f;
                case AsrsPagingTableModel.RECORD_NUM:
                    return 0.3f;
                case AsrsPagingTableModel.BARCODE:
                    return 0.4f;
                case AsrsPagingTableModel.STATUS:
                    return 0.2f;
                default:
                    return 0.3f;
                }
            }

            /**
             * Takes the row from the reply's "row0" entry; a reply without it adds nothing, though
             * ResultsPanel.appendRow still switches models and fires a structure change.
             */
            public void appendRow(Hashtable ht) {
                Vector data = (Vector)ht.get("row0");

                if (data != null) {
                    im_DataVector.add(data);
                }
            }

            public void clear() {
                im_DataVector.clear();
            }
        }

        /**
         * Backs review-file results: refreshPageSize sets the row count, and each page is filled
         * from the server with doQuery. The constructor passes 30 to the paging base class.
         */
        private class AsrsPagingTableModel
                extends iiipagingtablemodel {
            public static final int INDEX        = 0;
            public static final int RECORD_NUM   = 1;
            public static final int BARCODE      = 2;
            public static final int STATUS       = 3;
            public static final int MAX_COLUMN   = 4;

            public AsrsPagingTableModel() {
                super(30);

                setColumnNames();
            }

            private void setColumnNames() {
                addColumnName(m_String.getString("#"));
                addColumnName(m_String.getString("Record #"));
                addColumnName(m_String.getString("Barcode"));
                addColumnName(m_String.getString("Status"));
            }

            public float getColumnWeight(int col) {
                switch(col) {
                case AsrsPagingTableModel.INDEX:
                    return 0.1f;
                case AsrsPagingTableModel.RECORD_NUM:
                    return 0.3f;
                case AsrsPagingTableModel.BARCODE:
                    return 0.4f;
                case AsrsPagingTableModel.STATUS:
                    return 0.2f;
                default:
                    return 0.3f;
                }
            }

            /**
             * Asks the server for one page of rows, clipped to the row count, and stores each
             * reply row at its absolute row number. Example: with m_nPageSize 30 and 75 rows, the
             * page starting at 60 gives stop 75, a query for 15 rows, and keys "row60" to "row74";
             * the loop stops at the first missing key.
             */
            public void fillPage(int pageNbr, int startRow) {
                int stop = startRow+m_nPageSize;

                if (stop > getRowCount()) {
                    stop = getRowCount();
                }

                Hashtable ht = milasrsprotocol.doQuery(startRow, stop-startRow);
                Page page = (Page)getPage(pageNbr);

                for (int row = startRow;row < startRow + m_nPageSize;row ++) {
                    Vector data = (Vector)ht.get("row"+row);

                    if (data == null) {
                        break;
                    }

                    page.setDataElementAt(data, row);
                }
            }

            /**
             * Rows not yet loaded and null cells both show "(null)"; other cells show their
             * toString text.
             */
            public Object getDisplayElementAt(int row, int col, Object data) {
                Vector rowData = (Vector)data;

                if (rowData == null) {
                    return "(null)";
                }

                Object element = rowData.get(col);

                if (element == null) {
                    return "(null)";
                }

                return element.toString();
            }

            public Class getColumnClass(int columnIndex) {
                if (columnIndex == INDEX) {
                    return Number.class;
                }

                return String.class;
            }

            public void clearPage(int pageNum, int startRow) {
            }
        }
    }

    /**
     * Polls the server while the ProgressDialog shows progress: getMaximumValue supplies the bar's
     * range, and doTask keeps polling until the job reports "ok" or "error". Errors go back
     * through the outer m_ErrorMessage, and the last total through getTotal.
     */
    private class ProcessTask extends ProgressDialog.Task {
        private Hashtable im_Hash;
        private int      im_nCount;
        private int      im_nTotal;

        private static final int DEFAULT_MAX_ENTRIES = 1000;

        public ProcessTask() {
            super();
        }

        public java.awt.Component  getComponent() {
            return computil.getJLabel(m_String.getString("Processing items"));
        }

        /**
         * Polls once without sleeping if no total is known yet; if it is still 0, including after
         * an error, the range falls back to 1000, so getTotal also reports 1000 until a later poll
         * replaces it.
         */
        public int getMaximumValue() {
            if (im_nTotal == 0) {
                callServer(false);
            }

            if (im_nTotal == 0) {
                im_nTotal = DEFAULT_MAX_ENTRIES;
            }

            return im_nTotal;
        }

        public int getTotal() {
            return im_nTotal;
        }

        /**
         * Takes one doPoll reply per call. An "error" status stores the message, or a generic
         * text, in m_ErrorMessage and sets complete; otherwise "count" and "total" are parsed as
         * integers. When bSleep is set it waits 500 ms unless the status is already "ok", then
         * sets the progress value to the count.
         */
        public String callServer(boolean bSleep) {
            im_Hash = milasrsprotocol.doPoll();
            String sStatus = (String)im_Hash.get("status");
            if (sStatus.compareTo("error") == 0) {
                m_ErrorMessage = (String)im_Hash.get("message");
                if (m_ErrorMessage == null) {
                    m_ErrorMessage = "The ASRS protocol failed for some reason.";
                }
                complete = true;
                return sStatus;
            }
            // Every non-error reply must carry "count" and "total" as decimal strings, or
            // Integer.parseInt throws.
            im_nCount = Integer.parseInt((String)im_Hash.get("count"));
            im_nTotal = Integer.parseInt((String)im_Hash.get("total"));

            if (bSleep) {
                // wait a tiny bit, to be less aggressive, UNLESS we're done
                if (sStatus.compareTo("ok") != 0) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {}
                }

                incrementValue(im_nCount);
            }
            return sStatus;
        }

        /**
         * Sets the value to inc rather than adding to it; callServer passes the server's running
         * count, so 40 of 250 shows 40.
         */
        public void incrementValue(int inc) {
            setValue(inc);
        }

        public void doTask() {
            // Starting from an empty status guarantees at least one poll.
            String sStatus = "";

            // poll until the server reports "ok" or "error", or the task is interrupted
            while ((sStatus == null)
                    || ((sStatus.compareTo("ok") != 0) && (sStatus.compareTo("error") != 0))) {
                // Checked before every poll, so cancelling stops polling after at most one more
                // 500 ms wait.
                if (isInterrupted()) {
                    break;
                }
                sStatus = callServer(true);
            }
        }
    }
}
