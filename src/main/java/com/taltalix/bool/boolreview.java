/*
 * Shows the record IDs of one boolfile in a table and lets the user open, add, remove, restore and
 * dedupe records and print or edit labels for them. The boolblocktablemodel holds the rows,
 * RowHeaderTable draws them, and under the web skin a PagingPanel splits them into pages, so code
 * that selects a row must convert between absolute rows and page-relative rows. Menu actions are
 * registered on an action manager by setupActions and enabled by the mode. ShowRecord dialogs
 * report next, previous and added records back through recordAction. Restore dialogs are tracked
 * in m_restoreSet until an action or window event closes them. exit() tears everything down and
 * must be the last call.
 */
package com.taltalix.bool;

import com.taltalix.AppContext;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.ILSPolicy;
import com.taltalix.LimitedSizedIIIDialog;
import com.taltalix.MilActions;
import com.taltalix.ProgressDialog;
import com.taltalix.ShowRecord;
import com.taltalix.SierraModes;
import com.taltalix.SummaryType;
import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.delayscrollpane;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiitoolbar;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.monolabel;
import com.taltalix.paging.PaginatedJTable;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.statusbar;
import com.taltalix.table.StringTableCellRenderer;
import com.taltalix.tabpanel;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Provides the list of record ids in a boolfile in the review panel.
 *
 */
public class boolreview extends iiipanel implements recordlistener,
                                                   MouseListener,
                                                   ActionListener,
                                                   KeyListener,
                                                   WindowListener {

    /** The label for the name to be used for the "Tools" menu */
    public static final String TOOLS_MENU = "&Tools";

    /**
     * Static, so it is shared by every instance. showRestoreWindow resets it to false, and when a
     * boolRestore fires an action while it is true, the model reloads its rows from the restore.
     */
    public static boolean restoreAttempted = false;
    /**
     * Mode values. VIEW_WRITE enables the editing tools, allows opening a record by double-click
     * or Enter, and makes exit() unbusy the file.
     */
    public static final int VIEW_ONLY  = 0;
    public static final int VIEW_WRITE = 1;

    // Print types
    private static final String SHEET_PRINT = "sheet";
    private static final String CONT_PRINT = "cont";

    /** The boolfile represented by this {@code boolreview} object. */
    private boolfile m_BoolFile;

    /** This table model contains the IDs of all records in {@code m_BoolFile}. */
    private boolblocktablemodel m_ReviewBlockTableModel;

    /** The table view of this {@code boolreview} object. */
    private RowHeaderTable m_ReviewBlockTable;

    /**
     * Holds the table. After a dedupe it is replaced by a new scroll pane around the same table.
     */
    private delayscrollpane m_ScrollPaneForReviewBlockTable;
    /**
     * Created only under the web skin and null otherwise, so every use of it below is guarded by
     * AppContext.isWebSkin().
     */
    private PagingPanel pagingPanel;

    /**
     * Either VIEW_ONLY or VIEW_WRITE, as set by setMode.
     */
    private int m_nMode;
    /**
     * One entry per open restore dialog. Entries are looked up by file or by window and are
     * removed in closeRestore.
     */
    private Set<RestoreDisplay> m_restoreSet;
    /**
     * The boolfile's name, captured when a restore window opens and used in its titles.
     */
    protected String m_sCurrentName;

    /**
     * The policy associated with the current show record window.
     * This is saved so subsequent show record windows will know what their
     * defaults should be.
     */
    private ILSPolicy m_showPolicy;
    /**
     * The action manager the Tools actions were added to.  It is needed to
     * clean up the Tools menu when we're done with this {@code boolreview}
     * object.  If we didn't do this, there would still be references from the
     * tools menu to the listeners, so the listeners would hold on to
     * {@code this}.
     */
    protected iiiactionmanager m_ActionMgr = null;

    /**
     * Read from the "label_print_format" setting, with CONT_PRINT as the default. CONT_PRINT hides
     * the sheet action, SHEET_PRINT hides the continuous action, and any other value shows both.
     */
    private String m_sLabelPrintFormat;
    /**
     * Command fired to this panel's action listeners on Escape or Close so that the owner can
     * close the panel.
     */
    public static final String QUIT_ACTION = "QUIT_ACTION";
    private transient ActionEvent m_ActionEvent = null;
    /**
     * Kept so that mousePressed and keyReleased can check isEnabled before opening a record.
     */
    private iiiaction m_showAction;
    private iiiaction m_PrintContLabels;
    private iiiaction m_PrintSheetLabels;

    /**
     * Digits typed on the table, collected until the key timer fires and then read as a 1-based
     * row number.
     */
    private String m_KeysForRow = "";
    /**
     * Non-repeating timer whose tick reaches actionPerformed 750 ms after the last digit. Each new
     * digit restarts it.
     */
    private Timer m_KeyTimer;
    private static final int KEY_NUMBER_DELAY_IN_MILLIS = 750;
    private milstring m_Milstring;
    /**
     * Tracks the select-all toggle on the header's first column. Other selection changes do not
     * update it.
     */
    private boolean m_selectedAll = false;

    /**
     * May be null. It is only used to refresh this file's row in the manager's file table during a
     * dedupe.
     */
    private boolmanagerPanel m_managerPanel;

    /** This creates a boolreview panel using this boolfile. */
    public boolreview(boolfile b) {
        // Opens the file read-only with no manager panel.
        this(b, VIEW_ONLY);
    }

    public boolreview(boolfile b, int Mode) {
        this(b, Mode, null);
    }

    /**
     * Order matters here: the model must exist before the table, the table before the scroll pane,
     * and the model before the paging panel. setMode runs while m_ActionMgr is still null, so the
     * tool actions are only enabled once createToolsActions applies the mode again.
     */
    public boolreview(boolfile b, int Mode, boolmanagerPanel managerPanel) {
        m_restoreSet = new HashSet<RestoreDisplay>();
        m_managerPanel = managerPanel;
        m_Milstring = milstring.getInstance();
        m_sLabelPrintFormat = EOFactory.getEO("label_print_format", "s", CONT_PRINT);
        m_BoolFile = b;
        m_nMode = Mode;
        m_selectedAll = false;
        // Builds the model over the file. Rows are read through getDataAtRow as boolblock objects.
        m_ReviewBlockTableModel = new boolblocktablemodel(m_BoolFile, true);
        m_ReviewBlockTable = new RowHeaderTable(m_ReviewBlockTableModel);
        // Under the web skin the status bar's selection count is refreshed on every selection
        // change. Otherwise it is refreshed only through updateStatusBar.
        if (AppContext.isWebSkin()) {
            m_ReviewBlockTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    printSelectedMessage();
                }
            });
        }

        m_ReviewBlockTable.setUI(new BasicTableUI());

        // Only whole rows can be selected, so getSelectedRows maps straight to records.
        m_ReviewBlockTable.setCellSelectionEnabled(false);
        m_ReviewBlockTable.setColumnSelectionAllowed(false);
        m_ReviewBlockTable.setRowSelectionAllowed(true);

        m_ReviewBlockTable.addMouseListener(this);
        m_ReviewBlockTable.addKeyListener(this);

        // Escape anywhere in the focused window reaches actionPerformed with QUIT_ACTION, which
        // re-fires it to listeners only while this panel is visible.
        registerKeyboardAction(this, QUIT_ACTION, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Clicking the header of column 0, the checkbox column, toggles between selecting every
        // row and clearing the selection. Clicks on other headers do nothing.
        m_ReviewBlockTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getSource() == m_ReviewBlockTable.getTableHeader()) {
                    int nViewColumn = m_ReviewBlockTable.columnAtPoint(e.getPoint());

                    // columnAtPoint returns -1 when the click is outside every column.
                    if (nViewColumn < 0) {
                        return;
                    }

                    if (nViewColumn == 0) {
                        if (!m_selectedAll) {
                            m_ReviewBlockTable.selectAll();
                            m_selectedAll = true;
                        }
                        else {
                            m_ReviewBlockTable.clearSelection();
                            m_selectedAll = false;
                        }
                    }
                }
            }
        });
        m_ScrollPaneForReviewBlockTable = new delayscrollpane(m_ReviewBlockTable);


        if (AppContext.isWebSkin()) {
            // Paging must be enabled on the model before the PagingPanel is built over it.
            m_ReviewBlockTableModel.enablePaging();
            pagingPanel = new PagingPanel(m_ReviewBlockTableModel);
        }


        m_KeyTimer = new Timer(KEY_NUMBER_DELAY_IN_MILLIS,this);
        m_KeyTimer.start();
        m_KeyTimer.setRepeats(false);


        setMode(Mode);

        // Both print actions are created here but are only put on the menu by createFileActions,
        // depending on the configured format.
        m_PrintSheetLabels = new iiiaction("printSheetLabels", "Print &Sheet Labels") {
            @Override
            public void actionPerformed(ActionEvent e) {
                doLabelPrint(SHEET_PRINT);
            }
        };
        m_PrintContLabels = new iiiaction("printContLabels", "Print Continuous &Labels") {
            @Override
            public void actionPerformed(ActionEvent e) {
                doLabelPrint(CONT_PRINT);
            }
        };

        refresh();
    }

    @Override
    public void pack() {
        // Layout is deferred to pack, so the table is not added until the owner calls it. The
        // paging bar goes below the table only under the web skin.
        setLayout(new BorderLayout());
        add(m_ScrollPaneForReviewBlockTable, BorderLayout.CENTER);
        if (AppContext.isWebSkin()) {
            add(pagingPanel,BorderLayout.SOUTH);
        }

        refresh();
    }

    public void refresh() {
        // Forces a layout pass and a repaint after rows or components change.
        invalidate();
        validate();
        repaint();
    }

    public void setMode(int Mode) {
        // Only VIEW_WRITE enables editing. Any other value, including VIEW_ONLY, disables it.
        boolean editingAllowed = Mode == VIEW_WRITE;
        m_nMode = Mode;
        setEnabled(editingAllowed);
    }

    @Override
    public void setEnabled(boolean bValue) {
        if (m_ActionMgr != null) {
            m_ActionMgr.setEnabled("RemoveRecord", bValue);
            m_ActionMgr.setEnabled("RestoreRecord", bValue);
            m_ActionMgr.setEnabled("AddRecord", bValue);
            m_ActionMgr.setEnabled("Dedupe", bValue);
        }
    }

    /**
     * Splits the given width among the columns in proportion to the model's caption weights. For
     * example, width 600 with weights 1, 2 and 3 (total 6) gives preferred widths of 100, 200 and
     * 300. Columns beyond the caption list keep their widths.
     */
    public void setColumnWidths(int width) {
        int total_weight = 0;
        int table_width = width;

        String[] vTagList = m_ReviewBlockTableModel.getOrderedCaptions();
        int i;

        // Get the total weight
        for (i = 0; i < vTagList.length; i++) {
            total_weight += m_ReviewBlockTableModel.getWeight(vTagList[i]);
        }

        TableColumnModel m = m_ReviewBlockTable.getColumnModel();
        TableColumn aColumn = m.getColumn(0);

        // Size the columns
        for (i = 0; i < m.getColumnCount() && i < vTagList.length; i++) {
            aColumn = m.getColumn(i);
            // The float arithmetic keeps the fraction until the final cast, which truncates, so
            // rounding can leave a few pixels that sizeColumnsToFit then spreads.
            int nWidth = (int)(((float)table_width) * m_ReviewBlockTableModel.getWeight(vTagList[i]) / (float)total_weight);
            aColumn.setPreferredWidth(nWidth);
            aColumn.setResizable(true);
        }

        // The false argument makes JTable fit all columns proportionally instead of adjusting only
        // the last one.
        m_ReviewBlockTable.sizeColumnsToFit(false);
    }

    /**
     * The last width passed to setBounds, so that column widths are recomputed only when the width
     * actually changes.
     */
    private int m_nOldTableWidth = 0;

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x,y,width,height);
        if (m_nOldTableWidth != width) {
            setColumnWidths(width);
        }
        m_nOldTableWidth = width;
    }

    public void createFileActions(iiiactionmanager actionManager) {
        // The sheet action is added unless the format is continuous-only. Both print actions are
        // enabled only for ITEM files.
        if (!m_sLabelPrintFormat.equals(CONT_PRINT) && m_PrintSheetLabels != null) {
            actionManager.add(iiiactionmanager.FILE_MENU, m_PrintSheetLabels);
            actionManager.setEnabled("printSheetLabels", m_BoolFile.getRecordType() == RecordType.ITEM);
        }
        if (!m_sLabelPrintFormat.equals(SHEET_PRINT) && m_PrintSheetLabels != null) {
            actionManager.add(iiiactionmanager.FILE_MENU, m_PrintContLabels);
            actionManager.setEnabled("printContLabels", m_BoolFile.getRecordType() == RecordType.ITEM);
        }

        // Lets the shared print actions act on this panel.
        MilActions.getInstance().createPrintActions(this);

        // Close does not close anything itself. It fires QUIT_ACTION so that the owner can
        // respond.
        actionManager.add(iiiactionmanager.FILE_MENU,
                new iiiaction("CloseWindow",  "&Close", "Close", "Close", "close_file.png")
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireActionEvent(QUIT_ACTION);
            }
        }, true);
    }

    public void createToolsActions(iiiactionmanager actionMgr) {

        Vector order = new Vector();
        order.addElement("EditRecord");
        order.addElement("AddRecord");
        order.addElement("RemoveRecord");
        order.addElement("RestoreRecord");
        order.addElement("Dedupe");

        // Stored for setEnabled and for removeToolsActions in exit().
        m_ActionMgr = actionMgr;
        actionMgr.createMenu(TOOLS_MENU, order);

        actionMgr.add(TOOLS_MENU, new iiiaction ("AddRecord", "&Add Record To List", "Add", "Add Record To List", "add_record.png")
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Under the web skin the page numbers are recomputed after the dialog, because
                // added rows can create a new last page.
                addRecord();
                if (AppContext.isWebSkin()) {
                    pagingPanel.updatePageNumbers(m_ReviewBlockTableModel.getLastPageNumber());
                    pagingPanel.setPage(m_ReviewBlockTableModel.getCurrentPage());
                }
            }
        }, true);

        actionMgr.add(TOOLS_MENU, new iiiaction ("RemoveRecord", "&Remove Record From List", "Remove", "Remove Record From List", "delete.png")
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Deletes the selected rows through the model, passing this panel as the owner.
                // The selection is then cleared because the old indices no longer match the rows.
                m_ReviewBlockTableModel.deleteRow(m_ReviewBlockTable.getSelectedRows(), boolreview.this);
                if (AppContext.isWebSkin()) {
                    pagingPanel.updatePageNumbers(m_ReviewBlockTableModel.getLastPageNumber());
                    pagingPanel.setPage(m_ReviewBlockTableModel.getCurrentPage());
                }
                m_ReviewBlockTable.clearSelection();
                invalidate();
                revalidate();
                repaint();
            }

        }, true);

        actionMgr.add(TOOLS_MENU, new iiiaction ("RestoreRecord", "Res&tore Records", "Restore", "Restore Records", "add_record.png")
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                showRestoreWindow();
            }
        }, true);

        m_showAction =
        new iiiaction ("EditRecord", "&Edit Record", "Edit", "Edit Record",
                       "edit.png")
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                showRecord();
            }

        	// Editing is hidden whenever the manager is read-only, regardless of this panel's
        	// mode.
        	@Override
                public boolean isEnabled(){
        		if(boolmanagerPanel.read_only){
        			return false;
        		}else{
        			return true;
        		}
                }
        };

        actionMgr.add(TOOLS_MENU,m_showAction, true);

        // Dedupe is its own class because it runs as a progress task and refreshes the table when
        // it finishes.
        actionMgr.add(TOOLS_MENU, new RemoveDuplicatesAction(), true);

        // Now that m_ActionMgr is set, the mode can finally be applied to the tool actions.
        setEnabled(m_nMode == VIEW_WRITE);
    }

    /**
     * Removes the tool actions and the Close action by name. The print actions added in
     * createFileActions are not removed here.
     */
    public void removeToolsActions(iiiactionmanager actionMgr) {
        actionMgr.remove("EditRecord");
        actionMgr.remove("AddRecord");
        actionMgr.remove("RemoveRecord");
        actionMgr.remove("RestoreRecord");
        actionMgr.remove("Dedupe");
        actionMgr.remove("CloseWindow");
    }

    @Override
    public void setupActions(iiiactionmanager actionManager) {
        // File actions are created before tool actions.
        createFileActions(actionManager);
        createToolsActions(actionManager);
    }

    /**
     * Returns the record type of the first selected row, or null when no row is selected or the
     * row has no block.
     */
    private RecordType getSelectedRecordType() {

        int lastSelectedRow = m_ReviewBlockTable.getSelectedRow();
        if (lastSelectedRow < 0)

            return null;

        boolblock block = (boolblock) m_ReviewBlockTableModel.
                getDataAtRow(lastSelectedRow);

        if (block == null)
            return null;

        return block.getRecordID().getRecordType();

    }

    private void addRecord() {
        // Opens a browsing ShowRecord in multi-add mode. Picked records come back to recordAction
        // as event 13.
        ShowRecord sr = new ShowRecord();
        sr.setAllowBrowse(true);
        sr.getILSModel().setAllowSelectRectype(m_BoolFile.getRecordType());
        sr.getILSModel().setCurrentSelectMode(ILSModel.SELECT_MODE_MULTIADD);

        // BIB, ITEM, ORDER and CHECKIN files can take any of those four record types. Any other
        // file accepts only its own type.
        if (m_BoolFile.getRecordType() == RecordType.BIB
            || m_BoolFile.getRecordType() == RecordType.ITEM
            || m_BoolFile.getRecordType() == RecordType.ORDER
            || m_BoolFile.getRecordType() == RecordType.CHECKIN) {
            sr.setRectypes(new RecordType[] {RecordType.BIB, RecordType.ITEM,
                          RecordType.ORDER, RecordType.CHECKIN});
        } else {
            sr.setRectypes(new RecordType[] {m_BoolFile.getRecordType()});
        }

        // This panel listens only while showDialog runs. The listener is removed once it returns.
        sr.addRecordListener(this);
        sr.showDialog(this, "Add A Record to File");
        sr.removeRecordListener(this);
        sr = null;
    }

    /**
     * Opens the record that is currently selected in the review panel for
     * viewing/editing.
     */
    private void showRecord() {
        // Make sure we have a valid row selected
        int row = m_ReviewBlockTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        // Get the block for the selected row from the model
        boolblock block = (boolblock) m_ReviewBlockTableModel.
                           getDataAtRow(row);

        if (block == null) {
            return;
        }

        RecordID id = block.getRecordID();
        if (id == null) {
            return;
        }


        // The program mode is switched while the record is loaded and shown and is put back at the
        // end. Every early return happens before the switch, so those paths never need to restore
        // it.
        String current_program = AppContext.getAppContext().getProgramName();

        AppContext.getAppContext().setProgramMode(SierraModes.Program.MILADMIN.name().toLowerCase());
        WorkRec rec = WorkRec.getRecord(this, id, RecordOp.READ);
        rec.load();

        ShowRecord sr = new ShowRecord();
        sr.setAllowBrowse(false);
        // Next and Previous start enabled only if a neighbouring row with data exists next to the
        // selection.
        sr.getILSModel().enableNextRecord(hasNextRecord());
        sr.getILSModel().enablePrevRecord(hasPrevRecord());

        if( !EOFactory.getEOBoolean("allow_record_modify",true) ){
        	sr.getILSModel().enableAllowEdit(false);
        }

        RecordType rectype = rec.getRecordType();

        // A record counts as a parent if it is a BIB or if its type cannot be linked under a BIB.
        boolean isParent = rectype == RecordType.BIB || !LinkUtils.isValidLink(null, RecordType.BIB, rectype);

        // A policy saved from an earlier window is reused. For a parent record, its preferred
        // summary for this type is also copied into the ALL setting when the two differ.
        if (m_showPolicy != null) {
            sr.getILSModel().setPolicy(m_showPolicy);
            if ( isParent ) {
                SummaryType summ1 = m_showPolicy.getPreferredSummaryType(rectype);
                SummaryType summ2 = m_showPolicy.getPreferredSummaryType(RecordType.ALL);
                if ( summ1 != null && summ1 != summ2 ) {
                    m_showPolicy.setPreferredSummaryType(RecordType.ALL, summ1);
                }
            }
        } else {
            // On the first window, parents open in the edit view and the BIB and ERM summaries are
            // set to ALL.
            if ( isParent ) {
                sr.getILSModel().getPolicy().setPreferredParentView(rectype, ILSModel.EDIT_VIEW);
            }
            sr.getILSModel().setPrimaryLinkType(RecordType.ALL);
            sr.getILSModel().getPolicy().setPreferredSummaryType(RecordType.BIB,
                SummaryType.ALL, false);
            sr.getILSModel().getPolicy().setPreferredSummaryType(RecordType.ERM,
                SummaryType.ALL, false);
        }

        sr.addRecordListener(this);
        // Parent records get no submit tab. Child records moved to by Next or Previous keep
        // theirs, as handled in recordAction.
        if (rec instanceof WorkRec.Parent) {
            sr.getILSModel().setSubmitTab(null);
        }
        sr.showDialog(this, rec);
        sr.removeRecordListener(this);

        // Cloned after the dialog closes, so the next window starts from the user's last settings
        // without sharing the old model's policy object.
        if (sr.getILSModel() != null)
            m_showPolicy = (ILSPolicy) sr.getILSModel().getPolicy().clone();

        // The record is closed only after the dialog has finished with it.
        rec.close();
        AppContext.getAppContext().setProgramMode(current_program);
    }

    private void showRestoreWindow() {
        // Cleared so that a restore event from this window reloads the table only if a restore was
        // attempted inside it.
        restoreAttempted = false;
        m_sCurrentName = m_BoolFile.getName();
        boolRestore m_boolRestore = new boolRestore(getBoolFile() , VIEW_WRITE);



        iiidialog Dia = LimitedSizedIIIDialog.createLimitedSizedDialog(m_boolRestore, this, computil.m_String.
                getString("Restore Records: ") + m_sCurrentName, false);

        // The panel is started before it is tracked and before listeners are attached.
        m_boolRestore.startPanel();


        // Tracked before the window listener is added, so windowClosed can always find this entry.
        m_restoreSet.add(new RestoreDisplay(Dia, m_boolRestore, getBoolFile()));

        if (Dia.getToolbar() == null) {
            Dia.setToolbar(new iiitoolbar());
        }

        Dia.getModeLabel().setText(computil.m_String.getString("Restore Records: ")
                                   + m_sCurrentName);

        Dia.setUseLongerLabel(true);

        // Listen to restore actions
        m_boolRestore.addActionListener(this);
        Dia.addWindowListener(this);

        // Actions are set up on the restore panel's own manager before the dialog is shown.
        m_boolRestore.setupActions(iiiactionmanager.getManager(m_boolRestore));

        Dia.setVisible(true);

    }

    private void doLabelPrint(String format) {
        // The radio buttons and group are built once and reused on every pass of the loop below.
        // bAll is reselected each time.
        ButtonGroup bg = new ButtonGroup();

        JRadioButton bAll = computil.getJRadioButton("&All");
        JRadioButton bSelected = computil.getJRadioButton("&Selected");

        int i = 0;
        // Shows the setup dialog again after each printer alignment. Every other choice ends the
        // method.
        while (true) {
            milmsgbox msgbox = new milmsgbox(m_Milstring.getString("Print setup"), milmsgbox.PLAIN_DIALOG);

            bAll.setSelected(true);
            bg.add(bAll);
            bg.add(bSelected);

            msgbox.addObjElement(bAll);
            msgbox.addObjElement(bSelected);

            msgbox.addOptButton("&Print");
            msgbox.addOptButton("&Test print");
            msgbox.addOptButton("&Cancel");
            // Button results are 0 Print, 1 Test print, 2 Cancel, 3 Edit labels and 4 Align
            // printer, which exists only for continuous labels.
            msgbox.addOptButton("&Edit labels for printing");

            if (format.equals (CONT_PRINT)) {
                msgbox.addOptButton("A&lign printer");
            }
            // showDialog returns the chosen button index as an Integer.
            int result = ((Integer)msgbox.showDialog(this)).intValue();
            switch (result) {
                case 0:
                  if (bAll.isSelected()) {
                      printAllLabels(format);
                  } else {
                      printSelectedLabels(m_ReviewBlockTable.getSelectedRows(),
                                          format);
                  }
                  System.out.println("0");
                  return;
                case 1:
                  monolabel mm = new monolabel();
                  mm.testPrint(this, format);

                  return;
                case 2:
                  System.out.println("Cancel");
                  return;
                case 3:
                  System.out.println("Edit Labels");
                  if (bAll.isSelected()) {
                      editAllLabels(format);
                  } else {
                      editSelectedLabels(m_ReviewBlockTable.getSelectedRows(),
                                         format);
                  }
                  return;
                // Aligning prints an alignment pass and then loops so that the user can choose
                // again.
                case 4:
                  monolabel m = new monolabel();
                  m.alignPrint();
                  System.out.println("3");
                  i++;
                  continue;
                default:
                  return;
            }
        }
    }

    /**
     * The rows are the table's selected rows. Each row's record ID is collected, and nothing is
     * printed when the list is empty.
     */
    private void printSelectedLabels(int[] range, String format) {

        int count = range.length;
        List iRecs = new Vector();

        for (int i = 0; i < count; i++) {
            int j = range[i];
            boolblock b = (boolblock) m_ReviewBlockTableModel.getDataAtRow(j);
            iRecs.add(b.getRecordID());

        }
        System.out.println("IRECS :: ");
        System.out.println(iRecs);
        if (iRecs.size() > 0) {
            monolabel mm = new monolabel();
            mm.print(this, iRecs, format);
        }
        System.out.println("donePrintSelected");
    }

    /**
     * Uses getActualRowCount, so every row in the file is printed, not just the current page.
     */
    private void printAllLabels(String format) {

        int count = m_ReviewBlockTableModel.getActualRowCount();
        List iRecs = new Vector();
        for (int i = 0; i < count; i++) {

            boolblock b = (boolblock) m_ReviewBlockTableModel.getDataAtRow(i);
            iRecs.add(b.getRecordID());

        }

        if (iRecs.size() > 0) {
            monolabel mm = new monolabel();
            mm.print(this, iRecs, format);
        }
    }

    private void editSelectedLabels(int[] range, String format) {

        int count = range.length;
        Vector iRecs = new Vector();

        // LOAD_INCREMENT is set to 1000 only while the rows are read, and the previous value is
        // restored afterwards.
        int nWasIncrement = m_ReviewBlockTableModel.LOAD_INCREMENT;
        m_ReviewBlockTableModel.LOAD_INCREMENT = 1000;
        for (int i = 0; i < count; i++) {
            int j = range[i];
            boolblock b = (boolblock) m_ReviewBlockTableModel.getDataAtRow(j);
            iRecs.add(b.getRecordID());

        }
        m_ReviewBlockTableModel.LOAD_INCREMENT = nWasIncrement;
        System.out.println(iRecs);
        if (iRecs.size() > 0) {
            monolabel mm = new monolabel();
            mm.editRecID(this, iRecs, format);
        }
    }

    /**
     * Same as editSelectedLabels but over every row in the model, with the same temporary
     * LOAD_INCREMENT.
     */
    private void editAllLabels(String format) {

        int count = m_ReviewBlockTableModel.getActualRowCount();
        Vector iRecs = new Vector();

        int nWasIncrement = m_ReviewBlockTableModel.LOAD_INCREMENT;
        m_ReviewBlockTableModel.LOAD_INCREMENT = 1000;
        for (int i = 0; i < count; i++) {

            boolblock b = (boolblock) m_ReviewBlockTableModel.getDataAtRow(i);
            iRecs.add(b.getRecordID());

        }
        m_ReviewBlockTableModel.LOAD_INCREMENT = nWasIncrement;

        System.out.println("devuser -- M_SLABELPRINTFORMAT == " + format);
        if (iRecs.size() > 0) {
            monolabel mm = new monolabel();
            mm.editRecID(this, iRecs, format);
        }

    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        m_ReviewBlockTable.requestFocus();
    }

    @Override
    public boolean exit() {
        closeAllRestoreDisplays();
        m_ReviewBlockTableModel.deleteFromServer();
        if (m_nMode == VIEW_WRITE)
            m_BoolFile.unbusy(this);

        computil.doRemoveAllListeners(pagingPanel);
        computil.doRemoveAllComponents(pagingPanel);
        pagingPanel = null;

        m_ReviewBlockTableModel.cleanUp();
        m_ReviewBlockTableModel = null;

        m_ReviewBlockTable.removeMouseListener(this);
        m_ReviewBlockTable.removeKeyListener(this);
        computil.doRemoveAllListeners(m_ReviewBlockTable);
        computil.doRemoveAllComponents(m_ReviewBlockTable);
        m_ReviewBlockTable = null;

        m_BoolFile = null;

        computil.doRemoveAllListeners(m_ScrollPaneForReviewBlockTable);
        computil.doRemoveAllComponents(m_ScrollPaneForReviewBlockTable);
        m_ScrollPaneForReviewBlockTable = null;


        removeToolsActions(m_ActionMgr);
        m_ActionMgr = null;

        computil.doRemoveAllListeners(this);
        computil.doRemoveAllComponents(this);

        m_KeyTimer = null;

        return true;
    }

    public boolfile getBoolFile() {
        return m_BoolFile;
    }

    /**
     * Asks the bool manager to remove the duplicates from this
     * {@code boolfile}.  If the operation succeeds, this repaints this
     * window to reflect the removal of the duplicate records.
     *
     * @see ProgressDialog
     */
    private class RemoveDuplicatesAction extends iiiaction {
        private RemoveDuplicatesAction() {
            super("Dedupe", "Remove &Duplicates", "Dedupe", "Dedupe", "dedupe.png");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ProgressDialog.Task task = new RemoveDuplicatesTask(getBoolFile());
            ProgressDialog dlg = null;
            String title = milstring.getInstance().getString("Removing Duplicates");
            Window w = SwingUtilities.getWindowAncestor(boolreview.this);
            if (w instanceof Frame)
                dlg = new ProgressDialog((Frame) w, title, false);
            else if (w instanceof Dialog)
                dlg = new ProgressDialog((Dialog) w, title, false);
            if (dlg != null) {
                // The progress is indeterminate because the task reports no real count (the
                // maximum is Integer.MAX_VALUE).
                dlg.setIndeterminate(true);
                dlg.setTask(task);
                dlg.pack();
                dlg.getValue();
            }
            else {
                // No frame or dialog ancestor, so run the task without a progress dialog
                boolmanagerPanel.getBoolManager().updateInformation(getBoolFile().getIndex(),
                        null, user.getCurrentUser().getInitials(), ReviewFile.Status.IN_PROGRESS);
                if (m_managerPanel != null) {
                    boolmanagerPanel panel = m_managerPanel;
                    // The manager's file table row is the file's index minus one. For example,
                    // file index 3 updates row 2.
                    boolmanagerPanel.getboolfiletablemodel().updateInfo(getBoolFile().getIndex() - 1);
                }

                task.doTask();
            }
        }

        /**
         * Dedupe task. doTask calls the manager, and finishTask refreshes this panel only when
         * doTask succeeded.
         */
        private class RemoveDuplicatesTask extends ProgressDialog.Task {
            private boolfile im_file;
            private boolean im_bSuccessful = false;

            private RemoveDuplicatesTask(boolfile bfile) {
                im_file = bfile;
            }

            @Override
            public Component getComponent() {
                return computil.getJLabel("Removing duplicates...");
            }
            @Override
            public int getMaximumValue() {
                return Integer.MAX_VALUE;
            }

            @Override
            public void doTask() {
                // With no file there is nothing to dedupe, and im_bSuccessful stays false, so
                // finishTask does nothing.
                if (im_file == null) {
                    return;
                }

                // Now call removeDuplicates on the file
                boolmanagerPanel.getBoolManager().removeDuplicates(im_file.getIndex());

                // Set only if removeDuplicates returns without throwing.
                im_bSuccessful = true;
            }
            @Override
            public void finishTask() {
                super.finishTask();
                if (im_bSuccessful && im_file != null) {
                    // Update the table to reflect the changes we made to the server
                    int cnt = m_ReviewBlockTableModel.getCountFromServer();
                    System.out.println("count = " + cnt);
                    m_ReviewBlockTableModel.setNumberObjects(cnt);

                    // The scroll pane is rebuilt around the same table so that it picks up the new
                    // row count.
                    remove(m_ScrollPaneForReviewBlockTable);
                    m_ScrollPaneForReviewBlockTable = new delayscrollpane(m_ReviewBlockTable);
                    add(m_ScrollPaneForReviewBlockTable, BorderLayout.CENTER);

                    // Now repaint
                    revalidate();
                    repaint();

                    // Change status to Complete
                    boolmanagerPanel.getBoolManager().updateInformation(im_file.getIndex(),
                            null, user.getCurrentUser().getInitials(), ReviewFile.Status.COMPLETE);
                    if (m_managerPanel != null) {
                        boolmanagerPanel panel = m_managerPanel;
                        boolmanagerPanel.getboolfiletablemodel().updateInfo(getBoolFile().getIndex() - 1);
                    }
                }
            }
        }
    }

    /**
     * Column 0 shows a checkbox, column 1 a toggle-button row header, and every other column plain
     * strings. checkboxRenderer is package-visible so that printSelectedMessage can read its
     * width.
     */
    class RowHeaderTable extends PaginatedJTable {

        TableCellRenderer rowHeaderRenderer =
            new ToggleButtonCellRenderer();
        CheckBoxTableCellRenderer checkboxRenderer =
        new CheckBoxTableCellRenderer(true);
        TableCellRenderer stringCellRenderer =
        new StringTableCellRenderer();

        RowHeaderTable(PaginatedTableModel dm) {
            super(dm);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0) {
                return checkboxRenderer;
            }else if (column == 1) {
                return rowHeaderRenderer;
            } else {
                return stringCellRenderer;
            }
        }
       /**
         * Scrolls the table properly to a cell.
         * This function makes sure the table has the input row and column
         * visible and selected.
         *
         * @param nRow  The row to go to.
         * @param nColumn  The column to go to.
         */
        public void gotoCell(int nRow, int nColumn) {
            // Scrolls first, so the cell is on screen when it becomes selected.
            Rectangle cellRect = getCellRect(nRow, nColumn, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
            ListSelectionModel rsm = getSelectionModel();
            ListSelectionModel csm = getColumnModel().getSelectionModel();
            // Both selections change inside one adjusting batch, so listeners that ignore
            // adjusting events react only once, at the end.
            rsm.setValueIsAdjusting(true);
            csm.setValueIsAdjusting(true);
            rsm.setSelectionInterval(nRow, nRow);
            csm.setSelectionInterval(nColumn, nColumn);
            rsm.setValueIsAdjusting(false);
            csm.setValueIsAdjusting(false);
        }
    }

    /**
     * Moves the selection one row down and returns that row's record ID, or null.
     */
    private RecordID selectNextRecId() {
        return incrementRecId(1);
    }

    private RecordID selectPrevRecId() {
        return incrementRecId(-1);
    }

    /**
     * True when the row after the first selected row exists and has data.
     */
    private boolean hasNextRecord() {
        return incrementRow(1) >= 0;
    }

    private boolean hasPrevRecord() {
        return incrementRow(-1) >= 0;
    }

    /**
     * Selects an absolute row. A row out of range falls back to row 0, and an empty table is left
     * alone. Nothing happens when that row is already the only one selected. Under the web skin
     * the page is switched first and the row is converted to its page-relative index.
     */
    private void highlightRow(int nRow) {
        int nRows = m_ReviewBlockTableModel.getActualRowCount();
        if (nRow < 0 || nRow >= nRows) {
            if (nRows <= 0) {
                return;
            }
            nRow = 0;
        }
        int nSelectedRows[] = m_ReviewBlockTable.getSelectedRows();
        if (nSelectedRows.length != 1 || nSelectedRows[0] != nRow) {
            int tableRow = m_ReviewBlockTableModel.getRelativeRow(nRow);
            if (AppContext.isWebSkin()) {
                pagingPanel.setPage(m_ReviewBlockTableModel.getPageNumberForActualRow(nRow));
            }
            m_ReviewBlockTable.setRowSelectionInterval(tableRow, tableRow);
        }
    }

    /**
     * Finds the neighbouring row, moves the selection there and returns its record ID, or null if
     * nothing ends up selected or the row has no block. The block is read by the absolute row, not
     * the page-relative one.
     */
    private RecordID incrementRecId(int nIncrement) {
        int nRowToIncrement = incrementRow(nIncrement);
        int tableRow = nRowToIncrement;
        if (AppContext.isWebSkin() && nRowToIncrement > 0) {
            pagingPanel.setPage(m_ReviewBlockTableModel.getPageNumberForActualRow(nRowToIncrement));
            tableRow = m_ReviewBlockTableModel.getRelativeRow(nRowToIncrement);
        }
        m_ReviewBlockTable.gotoCell(tableRow, 0);
        int nLastSelectedRow = m_ReviewBlockTable.getSelectedRow();
        if (nLastSelectedRow < 0) {
            return null;
        }
        boolblock block = (boolblock) m_ReviewBlockTableModel.
                           getDataAtRow(nRowToIncrement);
        if (block == null) {
            return null;
        }

        return block.getRecordID();
    }

    /**
     * Returns the selected row plus the increment, or -1 if nothing is selected, the result falls
     * outside 0 to the row count, or that row has no block. For example, with row 4 selected in 10
     * rows, +1 gives 5, while with row 0 selected, -1 gives -1.
     */
    private int incrementRow(int nIncrement) {
        int nLastSelectedRow = m_ReviewBlockTable.getSelectedRow();
        int nRowToSelect = nLastSelectedRow + nIncrement;
        if (    nLastSelectedRow < 0) {
            return -1;
        }
        if (    nLastSelectedRow + nIncrement < 0) {
            return -1;
        }
        if (    nLastSelectedRow + nIncrement >= m_ReviewBlockTableModel.getActualRowCount()) {
            return -1;
        }
        boolblock block = (boolblock) m_ReviewBlockTableModel.
                           getDataAtRow(nRowToSelect);
        if (block == null) {
            return -1;
        }

        return nRowToSelect;
    }

    @Override
    public void recordAction(recordevent e) {
        if (    e.getSource() instanceof ShowRecord) {
            ILSPanel bibPanel = ((ShowRecord)e.getSource()).getBibPanel();
            RecordID id = null;

            // The current tab is captured before the record changes, so a child record can stay on
            // the same tab.
            tabpanel.Name lastTab = bibPanel.getILSModel().getCurrentTab();
            switch ( e.getID() ) {
                case 1:
                    // Honor the user's choice to save the dirty record
                    // (or not) before we trash the data.
                    if (bibPanel.quit(true, true, true)) {
                        id = selectNextRecId();
                    }
                    break;
                case 2:
                    if (bibPanel.quit(true, true, true)) {
                        id = selectPrevRecId();
                    }
                    break;
                case 13:
                    // Records were added from the show record window
                    Object data = e.getData();
                    if (data instanceof List) {
                        List recIDs = (List)data;
                        int cnt = recIDs.size();
                        for (int i = 0; i < cnt; i++) {
                            RecordID recID = (RecordID)recIDs.get(i);
                            m_ReviewBlockTableModel.addRow(recID, this);
                        }
                    }
                    else if (e.getRecordID() != null) {
                        m_ReviewBlockTableModel.addRow(e.getRecordID(), this);
                    }
                    ((ShowRecord)e.getSource()).closeDialog();
                    invalidate();
                    revalidate();
                    repaint();
                    break;
                default:
                    break;
            }
            // Loads the new record into the open window and then re-enables Next and Previous for
            // its position.
            if (id != null) {
                System.out.println("ID=" + id);
                WorkRec record = WorkRec.getRecord(this, id, WorkRec.Op.READ);
                if (record instanceof WorkRec.Child) {
                    bibPanel.getILSModel().setSubmitTab(lastTab);
                }

                bibPanel.setRecord(record);

                bibPanel.tabManagerStateChanged();

                // Set the title a little later, once setRecord has finished.
                if (record instanceof WorkRec.Child) {
                    // The title is set later on the event thread, once setRecord has finished.
                    SwingUtilities.invokeLater(new TitleHack(bibPanel, record));
                }

                bibPanel.getILSModel().enableNextRecord(hasNextRecord());
                bibPanel.getILSModel().enablePrevRecord(hasPrevRecord());
            }
        }
    }

    /**
     * Ties together an open restore dialog, its panel and the file it restores, so that any of
     * them can be found again.
     */
    protected static class RestoreDisplay {
        private iiidialog im_dialog;
        private boolRestore im_restore;
        private boolfile im_file;

        private RestoreDisplay(iiidialog dialog, boolRestore restore, boolfile file) {
            im_dialog = dialog;
            im_restore = restore;
            im_file = file;
        }

        private iiidialog getWindow() {
            return im_dialog;
        }

        private boolRestore getRestore() {
            return im_restore;
        }

        private boolfile getFile() {
            return im_file;
        }
    }

    /**
     * Returns the first entry whose file equals the given one, or null.
     */
    private RestoreDisplay findDisplayByFile(boolfile file) {
        Iterator<RestoreDisplay> i = m_restoreSet.iterator();
        while (i.hasNext()) {
            RestoreDisplay display = i.next();
            if (display.getFile().equals(file)) {
                return display;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose dialog equals the given window, or null.
     */
    private RestoreDisplay findDisplayByWindow(Window win) {
        Iterator<RestoreDisplay> i = m_restoreSet.iterator();
        while (i.hasNext()) {
            RestoreDisplay display = i.next();
            if (display.getWindow().equals(win)) {
                return display;
            }
        }
        return null;
    }

    private void closeRestore(RestoreDisplay display) {
        // An entry with no dialog is left in the set untouched.
        iiidialog dlg = display.getWindow();
        if (dlg == null) {
            return;
        }

        boolRestore restore = display.getRestore();
        if (restore != null) {
            // The listener is detached before exit, so events the restore panel fires while
            // exiting do not come back into actionPerformed.
            restore.removeActionListener(this);
            restore.exit();
        }

        // Removed from the set, and this panel removed as window listener, before dispose. The
        // windowClosed that dispose fires therefore does not find the entry again.
        m_restoreSet.remove(display);

        dlg.removeWindowListener(this);
        dlg.setVisible(false);
        dlg.dispose();
    }

    private void closeAllRestoreDisplays() {
        // A fresh iterator is taken after each close because closeRestore removes the entry from
        // the set, which would invalidate the old iterator.
        for (Iterator<RestoreDisplay> i = m_restoreSet.iterator(); i.hasNext();) {
            closeRestore(i.next());
            i = m_restoreSet.iterator();
        }
    }

    /**
     * Sets the window's second title to the record's name, but only if the window still shows the
     * same linked record when it runs.
     */
    private static class TitleHack implements Runnable {
        private ILSPanel im_ilsPanel;
        private WorkRec im_linkRec;

        private TitleHack(ILSPanel ilsPanel, WorkRec linkRec) {
            im_ilsPanel = ilsPanel;
            im_linkRec = linkRec;
        }

        @Override
        public void run() {
            // If the record has not changed, set the title
            WorkRec linkRec = im_ilsPanel.getILSModel().getLinkedRecord();
            if (im_linkRec.equals(linkRec)) {
                im_ilsPanel.setTitle2(im_linkRec.getRecordID().getName());
            }
        }
    }

    protected void fireActionEvent(String sAction) {
        // EventListenerList stores class and listener pairs, so the loop steps back by 2 and calls
        // the most recently added listener first.
        m_ActionEvent = new ActionEvent(boolreview.this,
                                        ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(m_ActionEvent);
            }
        }
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A double-click opens the selected record only in write mode and only when editing is
        // allowed.
        if (e.getClickCount() == 2) {
            if (m_nMode == VIEW_WRITE && m_showAction.isEnabled()) {
                showRecord();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent e) {
        Object source = e.getSource();
        int nKeyCode = e.getKeyCode();

        // When exit() has nulled the timer, a key press just recreates it and the key is ignored.
        if(m_KeyTimer == null){
            m_KeyTimer = new Timer(KEY_NUMBER_DELAY_IN_MILLIS,this);
            m_KeyTimer.start();
            m_KeyTimer.setRepeats(false);
        }else if (source == m_ReviewBlockTable && nKeyCode == KeyEvent.VK_ENTER) {
            // Consuming Enter on press stops the table's own Enter binding from moving the
            // selection. The record is opened on release instead.
            e.consume();
        }else if (source == m_ReviewBlockTable) {
            char c = e.getKeyChar();
            try {
                // Digits are appended and the timer restarted, so quickly typed digits form one
                // number. For example, 1 then 2 becomes row 12.
                if (Character.isDigit(c)) {
                    m_KeysForRow = m_KeysForRow + "" + c;
                    m_KeyTimer.restart();
                }
            }catch (ArrayIndexOutOfBoundsException f){
                e.consume();
                return;
            }
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {
        Object source = e.getSource();
        int nKeyCode = e.getKeyCode();

        if (e.isConsumed())
            return;

        if( source == m_ReviewBlockTable) {
            switch( nKeyCode ) {
                case KeyEvent.VK_ENTER:
                    // The record is opened on a later event-thread turn, after this key event has
                    // finished.
                    e.consume();

                    if( m_nMode == VIEW_WRITE && m_showAction.isEnabled()) {
                        SwingUtilities.invokeLater(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showRecord();
                                }
                            }
                            );
                    }

                    break;
                // Escape on the table is passed on directly, without the visibility check made in
                // actionPerformed.
                case KeyEvent.VK_ESCAPE:
                    fireActionEvent(QUIT_ACTION);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent e) {
        if (e.isConsumed())
            return;

        Object source = e.getSource();
        int nKeyCode = e.getKeyCode();

        // Every typed key on the table is consumed, so the table's own key handling does not act
        // on typed characters.
        if (nKeyCode == KeyEvent.VK_ENTER || (source == m_ReviewBlockTable)) {
            e.consume();
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
        Object source = e.getSource();
        if (source instanceof Window) {
            RestoreDisplay display = findDisplayByWindow((Window) source);
            if (display != null) {
                closeRestore(display);
            }
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String action = e.getActionCommand();
        if (source == m_KeyTimer) {
            if (m_KeysForRow.length() > 0) {
                int nKeysForRow;
                try {
                    // A number too large for an int gives 0, which becomes row -1 and is ignored.
                    nKeysForRow = Integer.parseInt(m_KeysForRow);
                } catch (NumberFormatException nfe) {
                    nKeysForRow = 0;
                }
                // Typed numbers are 1-based. For example, 12 selects absolute row 11 if the file
                // has at least 12 rows. The buffer is cleared before the range check, so a bad
                // number is dropped.
                int row = nKeysForRow - 1;
                m_KeysForRow  = "";
                if (row < 0 || row >= m_ReviewBlockTableModel.getActualRowCount()) {
                    return;
                }
                int tableRow = row;
                if (AppContext.isWebSkin()) {
                    pagingPanel.setPage(m_ReviewBlockTableModel.getPageNumberForActualRow(row));
                    tableRow = m_ReviewBlockTableModel.getRelativeRow(row);
                }
                m_ReviewBlockTable.gotoCell(tableRow, 0);
            }
            return;
        }
        if (source instanceof boolRestore) {
            boolRestore b = (boolRestore)e.getSource();
            // Any action from a restore panel closes its dialog.
            RestoreDisplay display = findDisplayByFile(b.getBoolFile());
            if (display != null) {
                closeRestore(display);
            }
            if (restoreAttempted) {
                // The rows are reloaded only when a restore was attempted, and the model's own
                // flag is reset either way.
                m_ReviewBlockTableModel.restoreReviewPanel();
                invalidate();
                revalidate();
                repaint();
            }
            m_ReviewBlockTableModel.setRestoreAttempted(false);
            return;
        }
        if (action != null) {
            // QUIT_ACTION coming through the keyboard binding is passed on only while the panel is
            // visible.
            if (action.equals(QUIT_ACTION) && isVisible()) {
                fireActionEvent(QUIT_ACTION);
                return;
            }
        }
    }

    @Override
    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        // The selection message is added only when the base class actually updated the status bar.
        if (!super.updateStatusBar(bForce, bClear)) {
            return false;
        }
        printSelectedMessage();
        return true;
    }

    /**
     * Set the status bar text to "Selected 6 rows of 9".
     */
    private void printSelectedMessage() {
        // Writes, for example, "Selected 2 rows of 9", counting all rows and not just the page.
        statusbar statusBar = statusbar.getStatusBar(this);
        String msg = m_Milstring.format("Selected %0 rows of %1",
                                        m_ReviewBlockTable.getSelectedRows().length,
                                        m_ReviewBlockTableModel.getActualRowCount());
        statusBar.setStateTray(msg);

        int tableXPosition = m_ReviewBlockTable.getX();
        int checkboxWidth = m_ReviewBlockTable.checkboxRenderer.getPreferredSize().width;
        // The left inset is the table's x position plus the checkbox column's width, which lines
        // the message up with the first data column.
        int leftInset = tableXPosition + checkboxWidth;
        statusBar.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createEmptyBorder(0,leftInset,0,0),
                                statusBar.getDefaultBorder()
                                ));
    }
}
