/*
 * Shows the reserve items and bibs of one course record in a table, and lets the user add, remove,
 * reorder, change the status of and print them. An ILSModel listener follows the parent record;
 * when it becomes a course, setData stores the course ID and loadTable fills the table from
 * milresvprotocol. Each action gathers record IDs from the selected rows, sends them with values
 * from a CourseReservesSettingsPanel to the protocol, then reads the returned map's "status",
 * "okcount" and message entries, reloads the table and reselects the rows involved. Records to add
 * come from a ShowRecord search dialog, which calls back through recordAction. Several boolean
 * fields carry a prompt's outcome into later iterations of a loop, so where they are reset
 * matters.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CourseRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;

/**
 * Table panel for one course's reserves. It listens to its own table selection and, through
 * recordAction, to the ShowRecord dialog opened for adding records.
 */
class milresvisumpanel extends milresvtablepanel implements ListSelectionListener, recordlistener {
    public static final iiiimageloader m_ImageLoader;
    public static final String ACTIVATE = "a"; // string for activate
    public static final String INACTIVATE = "i"; // string for inactivate
    public static final String PRESCRIBED = "p"; // string for prescribed
    public static final String RECOMMENDED = "r"; // string for recommended
    /**
     * Popup command IDs 101 to 104, assigned in order. They differ from the IDs 1 and 2 given to
     * the view and print menu items, so popupAction can tell all of them apart in one switch.
     */
    protected static final int ADD_ITEM = 101;
    protected static final int REMOVE_ITEM = ADD_ITEM + 1;
    protected static final int REMOVE_BIBITEMS = REMOVE_ITEM + 1;
    protected static final int CHANGE_STATUS = REMOVE_BIBITEMS + 1;
    
    
    static {
    	m_ImageLoader = new iiiimageloader();
    
    }
    private JButton m_AddItems;
    private JButton m_RmvItems;
    private JButton m_ChangeStatus;
    private JButton m_MoveButton;
    private JCheckBox m_PromptSettingsCheckBox;
    private iiimenuitem m_RmvItemMenuOpt;
    private iiimenuitem m_RvItemsMenuOpt;
    private iiimenuitem m_ChStatusMenuOpt;
    private RecordID m_CourseID;
    /**
     * Cursor used only by viewNextItem and viewPreviousItem. It starts at 0, so the first
     * viewNextItem shows row 1. viewItem does not update it.
     */
    private int n_SelRow;
    /**
     * Per-panel settings used after a prompt by doAddItem, doPutBibOnReserve and doChangeStatus.
     * doModifySetting rebuilds it whenever the course shown differs from m_PrevCourseID.
     */
    private CourseReservesSettingsPanel m_SettingPanel;
    /**
     * Shared by every instance of the panel and created lazily by setCourseReserveSettings.
     * doAddItem and doPutBibOnReserve read it instead of m_SettingPanel when the prompt checkbox
     * is unchecked.
     */
    private static CourseReservesSettingsPanel m_DefaultSettingPanel;
    private ILSModel m_ILSModel;
    private ILSListener m_ILSListener;
    /**
     * Course for which m_SettingPanel was built. A change of course forces a fresh panel, so one
     * course's values do not carry over to another.
     */
    private RecordID m_PrevCourseID = null;
    private RecordID m_PrevRecID = null;
    /**
     * When true, a removal that leaves the table empty asks whether to delete the course.
     */
    private boolean m_bDisplayAutoDeleteDlg = true;
    /**
     * Set from the "newitemsort" option. It only affects the load that follows an add, through
     * loadTable(true).
     */
    private boolean m_bSortNewItems = false;
    /**
     * Guards pack so the table selection listener is registered a single time.
     */
    private boolean m_bPacked = false;
    /**
     * Set when the user ticks "Use for all selected items" in the settings dialog. While it is
     * true, doAddItem and doPutBibOnReserve skip the prompt and reuse m_SettingPanel. It is reset
     * after a multi-add loop, after a bib is put on reserve, on a cancelled prompt and when a
     * record type that cannot be added is rejected.
     */
    private boolean m_bModifySettingDialogAlreadyDisplayed = false;
    /**
     * Set when the prompt for the first record of a status change is cancelled. The later records
     * of the same doChangeStatus loop then return without calling the protocol.
     */
    private boolean m_bCancel_Change_Status = false;
    /**
     * Static, so one choice in setCourseReserveSettings applies to every panel. It decides the
     * state of each panel's prompt checkbox the next time that panel calls setData.
     */
    private static boolean m_bUseGlobalSettings = false;
    private static milstring mString;
    /**
     * Hands the list and the reply between doRemoveItems and the anonymous progress task, which
     * reads and writes these fields instead of taking arguments.
     */
    private String m_sDelList = null;
    private Hashtable m_delListHt = null;
    /**
     * Selections of this many rows or more are removed behind a progress dialog. The count
     * compared is the table's selected row count, not the length of the ID list.
     */
    private static final int ROW_THRESHOLD_DELETE_PROGRESS = 100;
    
    static {
    	mString = milstring.getInstance();
    }

    /**
     * Installs the reserves table model, attaches to the ILS model (which may load a course at
     * once), then creates the buttons. Each button's action carries its own set of authorization
     * functions.
     */
    public milresvisumpanel(ILSModel model) {
        super();
        m_Table.setModel(new milresvisummodel());
        m_sPanelName = "ResvItemsPanel";
        setILSModel(model);

        // With bib reserves enabled the labels mention bibs, because bibs can then be added and
        // removed as well as items.
        if (reservemode.bibResvEOActive()) {
            m_AddItems = computil.getJButton("Add &Items or Bib");
        } else {
            m_AddItems = computil.getJButton("Add &Items");
        }

        m_AddItems.setMargin(new Insets(1, 1, 1, 1));

        // The function set is built on the first call and cached in the anonymous instance's
        // field. Later calls return the same set.
        authorizedaction action = new authorizedaction() {
            private Set functions;

            protected Set getAuthorizedFunctions() {
                if (functions == null) {
                    functions = new HashSet(4);
                    functions.add(authfunc.getFunction(121));
                    functions.add(authfunc.getFunction(124));
                    functions.add(authfunc.getFunction(171));
                    functions.add(authfunc.getFunction(174));
                }
                return functions;
            }

            public void doAction(final ActionEvent e) {
                doAddItems();
            }
        };

        m_AddItems.addActionListener(action);

        if (reservemode.bibResvEOActive()) {
            m_RmvItems = computil.getJButton("&Remove Items or Bibs");
        } else {
            m_RmvItems = computil.getJButton("&Remove Items");
        }

        m_RmvItems.setMargin(new Insets(1, 1, 1, 1));

        action = new authorizedaction() {
            private Set functions;

            protected Set getAuthorizedFunctions() {
                if (functions == null) {
                    functions = new HashSet(2);
                    functions.add(authfunc.getFunction(124));
                    functions.add(authfunc.getFunction(174));
                }
                return functions;
            }

            public void doAction(final ActionEvent e) {
                // The Remove button asks for a yes/no confirmation before any check or deletion
                // takes place.
                if (confirmRemoveReserveMaterials()) {
                    doRemoveItems();
                }
            }
        };

        m_RmvItems.addActionListener(action);

        m_ChangeStatus = computil.getJButton("&Change Status");
        m_ChangeStatus.setMargin(new Insets(1, 1, 1, 1));

        action = new authorizedaction() {
            private Set functions;

            protected Set getAuthorizedFunctions() {
                if (functions == null) {
                    functions = new HashSet(4);
                    functions.add(authfunc.getFunction(121));
                    functions.add(authfunc.getFunction(124));
                    functions.add(authfunc.getFunction(171));
                    functions.add(authfunc.getFunction(174));
                }
                return functions;
            }

            public void doAction(final ActionEvent e) {
                doChangeStatus();
            }
        };

        m_ChangeStatus.addActionListener(action);
        // The Move action is created before its button exists and is attached to it just below.
        action = new authorizedaction() {
            private Set functions;

            protected Set getAuthorizedFunctions() {
                if (functions == null) {
                    functions = new HashSet(4);
                    functions.add(authfunc.getFunction(171));
                    functions.add(authfunc.getFunction(174));
                }
                return functions;
            }

            public void doAction(final ActionEvent e) {
                doMove();
            }
        };
        m_MoveButton = computil.getJButton("&Move");
        m_MoveButton.addActionListener(action);
        m_MoveButton.setMargin(new Insets(1, 1, 1, 1));
        m_PromptSettingsCheckBox = computil.getJCheckbox("&Prompt for settings");

        // Only the exact string "true" turns on sorting of newly added items. The default "false",
        // null or any other value leaves it off.
        final String newitemsort = EOFactory.getEO("newitemsort", "b", "false");

        if (newitemsort != null && newitemsort.equals("true")) {
            m_bSortNewItems = true;
        }
    }

    /**
     * Moves the selected rows to a position the user types. It needs at least one selected row and
     * at least two rows, the same conditions enableButtons uses for the Move button. The protocol
     * first checks that the row order the client shows still matches; any status other than "ok"
     * aborts. The message parent is set so protocol dialogs center on this panel, and it is
     * cleared again on every exit after being set.
     */
    private void doMove() {
        int[] selRows = m_Table.getSelectedRows();

        if (selRows.length < 1) {
            return;
        }

        int rowcnt = m_Table.getRowCount();

        if (rowcnt <= 1) {
            return;
        }

        getResvProtocol().setMessageParentComponent(this);

        // Sends the current row order so the server can compare it with its own before anything
        // moves.
        Map map = getResvProtocol().verifyClientCourseView(m_CourseID, getRecordIDList());

        if (!((String) map.get("status")).equals("ok")) {
            getResvProtocol().setMessageParentComponent(null);

            return;
        }

        // The prompt is 1-based and bounded by the row count. A result below 1 is taken as cancel.
        int destinationIndex = new PromptEntryNum().showDialog(rowcnt, this);

        if (destinationIndex < 1) {
            getResvProtocol().setMessageParentComponent(null);

            return;
        }

        milresvprotocol resvProtocol = getResvProtocol();
        RecordID m_CourseID = this.m_CourseID;
        // Converts to the 0-based index the protocol expects. For example, entering 3 sends index
        // 2.
        destinationIndex--;
        map = resvProtocol.moveCourseItems(m_CourseID, selRows, destinationIndex, getRecordIDList());

        getResvProtocol().setMessageParentComponent(null);

        if (((String) map.get("status")).equals("ok")) {
            // Reloads without new-item sorting so the table shows the order the server now holds.
            loadTable(false);
        }

        return;
    }

    /**
     * Record ID strings of every row, in the table's current display order. The list always has
     * one entry per row; an empty table gives an empty list.
     */
    private Vector getRecordIDList() {
        Vector recordsList = null;
        recordsList = new Vector(m_Table.getRowCount());

        for (int i = 0; i < m_Table.getRowCount(); i++) {
            String sRecId = getRecordIDStringAtRow(i);
            recordsList.add(sRecId);
        }

        return recordsList;
    }

    /**
     * Switches to a new model. The existing listener is removed from the old model only when the
     * new model is non-null. The listener is created once and reused across models. If the new
     * model's parent differs from the course shown, that parent is loaded at once. On the first
     * call getCourseID is null, so any non-null parent loads.
     */
    public void setILSModel(ILSModel ilsModel) {
        if (ilsModel != null) {
            if (m_ILSListener != null) {
                m_ILSModel.removeILSListener(m_ILSListener);
            }
        }

        m_ILSModel = ilsModel;

        if (m_ILSListener == null) {
            m_ILSListener = new ILSListener() {
                public void ILSAction(final ILSEvent e) {
                    switch (e.getId()) {
                        // Only parent-record changes are handled. Other events are ignored.
                        case ILSEvent.PARENT_RECORD_CHANGED:
                            doParentRecordChanged();

                            break;
                    }
                }
            };
        }

        m_ILSModel.addILSListener(m_ILSListener);

        WorkRec rec = m_ILSModel.getParentRecord();

        if ((rec != null) &&!rec.getRecordID().equals(getCourseID())) {
            doParentRecordChanged();
        }
    }

    /**
     * A null parent leaves the panel as it is. A parent that is not a course clears the panel
     * through setData(null). A course parent is shown.
     */
    private void doParentRecordChanged() {
        WorkRec rec = m_ILSModel.getParentRecord();

        if (rec == null) {
            return;
        }

        if (rec.getRecordID().getRecordType() != RecordType.COURSE) {
            setData(null);

            return;
        }

        setData(rec.getRecordID());
    }

    /**
     * Stores the course ID and redraws. Only after a successful draw does it sync the prompt
     * checkbox with the shared global flag.
     */
    private boolean setData(RecordID recID) {
        m_CourseID = recID;

        if (!drawPanel()) {
            return false;
        }

        // The prompt is on exactly when global settings are off, and the user can change it only
        // while they are on. For example, with m_bUseGlobalSettings false the box is checked and
        // disabled, so every add prompts.
        m_PromptSettingsCheckBox.setSelected(!m_bUseGlobalSettings);
        m_PromptSettingsCheckBox.setEnabled(m_bUseGlobalSettings);

        return true;
    }

    public RecordID getCourseID() {
        return m_CourseID;
    }

    /**
     * Reads the hidden "_status" column of the first selected row.
     */
    private String getStatusAtRow() {
        int row = m_Table.getSelectedRow();
        miltablemodel tm = m_Table.getTableModel();

        return (String) tm.getValueAt(row, "_status");
    }

    public boolean loadTable() {
        return loadTable(false);
    }

    /**
     * Clears the table first, so it is empty whenever loading fails. Loading fails when there is
     * no course or its record no longer exists. Server-side sorting of new items is requested only
     * when items were just added and the "newitemsort" option is on. A null reply ends the panel
     * through doQuit.
     */
    public boolean loadTable(boolean itemsAdded) {
        clearTable();

        if ((m_CourseID == null) ||!RecordUtils.recordExists(m_CourseID)) {
            return false;
        }

        milresvprotocol p = getResvProtocol();
        Hashtable ht = p.getCourseItems(m_CourseID,
                itemsAdded && m_bSortNewItems);


        if (ht == null) {
            doQuit();

            return false;
        }

        m_Table.updateModel(ht);
        // Runs after the model update because the button states depend on the new row count and
        // selection.
        enableButtons();

        return true;
    }

    public void requestFocus() {
        m_AddItems.requestFocus();
    }

    /**
     * The Move button is placed only in reserve-sort mode. enableButtons still updates it in
     * either mode.
     */
    protected JPanel buildButtonPanel() {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(m_AddItems);
        buttonsPanel.add(m_RmvItems);
        buttonsPanel.add(m_ChangeStatus);
        if (isReserveSortMode()) buttonsPanel.add(m_MoveButton);
        buttonsPanel.add(m_PromptSettingsCheckBox);

        return buttonsPanel;
    }

    /**
     * Remove and Change Status need a selected row in a non-empty table. Move needs at least two
     * rows and one or more selected.
     */
    protected void enableButtons() {
        boolean b = m_Table.getRowCount() > 0 && m_Table.getSelectedRow() >= 0;
        m_RmvItems.setEnabled(b);
        m_ChangeStatus.setEnabled(b);
        m_MoveButton.setEnabled(m_Table.getRowCount() > 1 && m_Table.getSelectedRowCount() >= 1);

    }

    /**
     * Builds the row popup: copy, then remove, remove bib's items and change status, then view and
     * print, with separators between the groups. popupMenuWillBecomeVisible relabels and enables
     * these items per row.
     */
    protected void initPopupMenuItems() {
        super.initPopupMenuItems();
        m_RmvItemMenuOpt = new iiimenuitem(m_String.getString("Remove this item"), REMOVE_ITEM);
        m_RvItemsMenuOpt = new iiimenuitem(m_String.getString("Remove this bib's items"), REMOVE_BIBITEMS);

        m_ChStatusMenuOpt = new iiimenuitem(m_String.getString("Change this item's status"), CHANGE_STATUS);
        m_ViewItemMenuOpt = new iiimenuitem(m_String.getString("View bib and item(s)"), 1);
        m_PrintTableMenuOpt = new iiimenuitem(m_String.getString("Print Table (Standard Printer)"), 2);

        m_PopupMenu.addMenuItem(m_CopyTableCellMenuOpt);

        m_PopupMenu.addSeparator();

        m_PopupMenu.addMenuItem(m_RmvItemMenuOpt);
        m_PopupMenu.addMenuItem(m_RvItemsMenuOpt);
        m_PopupMenu.addMenuItem(m_ChStatusMenuOpt);
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_ViewItemMenuOpt);
        m_PopupMenu.addMenuItem(m_PrintTableMenuOpt);
    }

    /**
     * Repeated calls do nothing, so the selection listener is added once and only after the
     * superclass has packed.
     */
    public void pack() {
        if (m_bPacked) {
            return;
        }

        m_bPacked = true;

        super.pack();

        m_Table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Selects exactly the given row, then tells record listeners to show that row's record. The
     * mode is 1 for next and 2 for previous.
     */
    protected void viewItem(int row, int mode) {
        ListSelectionModel lsm = m_Table.getSelectionModel();
        lsm.clearSelection();
        lsm.setSelectionInterval(row, row);

        RecordID recID = getRecordIDAtRow(row);
        fireRecordEvent(new recordevent(this, mode, recID));
    }

    /**
     * Wraps from the last row to the first. For example, with 5 rows and n_SelRow at 4, the next
     * row is 0.
     */
    public void viewNextItem() {
        if (++n_SelRow >= m_Table.getRowCount()) {
            n_SelRow = 0;
        }

        viewItem(n_SelRow, 1);
    }

    /**
     * Wraps from the first row to the last. For example, with 5 rows and n_SelRow at 0, the
     * previous row is 4.
     */
    public void viewPreviousItem() {
        if (--n_SelRow < 0) {
            n_SelRow = m_Table.getRowCount() - 1;
        }

        viewItem(n_SelRow, 2);
    }

    /**
     * Converts the ID string and delegates to the RecordID overload.
     */
    public boolean doModifySetting(String itemRecId, boolean offerUseForAllSelectedItems) {
        return doModifySetting(RecordID.getRecordID(itemRecId), offerUseForAllSelectedItems);
    }

    /**
     * Tells whether an item or bib is an active reserve on any course other than curCourseRecId. A
     * null record counts as active. A record of another type, or one with a reserve count below 1,
     * counts as inactive. Each other course is opened read-only, loaded if needed and queried, and
     * the method returns true at the first course where the record is active.
     */
    public static boolean isRecordActive(WorkRec rec, RecordID curCourseRecId) {
        if (rec == null) {
            return true;
        }

        List courseIds = null;

        if (rec.getRecordType() == RecordType.ITEM) {
            if (((ItemRecord) rec).getReserveCount() >= 1) {
                courseIds = ((ItemRecord) rec).getCourseIDs();
            }
        } else if (rec.getRecordType() == RecordType.BIB) {
            if (((BibRecord) rec).getReserveCount() >= 1) {
                courseIds = ((BibRecord) rec).getCourseIDs();
            }
        }

        boolean returnValue = false;

        if (courseIds != null) {

            CourseRecord tmpCourse = null;
            Iterator it = courseIds.iterator();

            RecordID thisCourse;

            while (it.hasNext()) {
                thisCourse = (RecordID) it.next();
                // Every course opened here is closed before moving on, including the skipped
                // current course.
                tmpCourse = (CourseRecord) RecordManager.Utils.openRecord(milresvisummodel.class, thisCourse,
                        RecordOp.READ);

                if (tmpCourse != null) {
                    if (tmpCourse.getRecordID().equals(curCourseRecId)) {
                        tmpCourse.close();

                        continue;
                    }

                    if (!tmpCourse.isLoaded()) {
                        tmpCourse.load(true);
                    }

                    if (tmpCourse.isActiveReserve(rec.getRecordID())) {
                        returnValue = true;
                    }

                    tmpCourse.close();
                }

                if (returnValue) {
                    return returnValue;
                }
            }

            return returnValue;
        } else {
            return returnValue;
        }
    }

    /**
     * Shows the reserve settings dialog for one record and returns true only when OK is pressed.
     * When the panel is new, or the record is among the selected rows, the panel is filled from
     * the record's item location and type; for a bib these come from its first linked item. The
     * record's current status comes from its selected row, and it defaults to active when the
     * record is not selected. When the record is active on another course, or is currently
     * inactive, the location, item type and call number controls are disabled.
     */
    public boolean doModifySetting(RecordID itemID, boolean offerUseForAllSelectedItems) {
        boolean useItemInfo = false;

        if ((m_SettingPanel == null) || (m_PrevCourseID == null) ||!m_PrevCourseID.equals(m_CourseID)) {
            m_SettingPanel = new CourseReservesSettingsPanel(getEndDate(), itemID);
            m_PrevCourseID = m_CourseID;
            m_PrevRecID = itemID;
            useItemInfo = true;
        }

        WorkRec rec = (WorkRec) RecordManager.Utils.openRecord(this, itemID, RecordOp.READ);

        rec.load(true);

        // Defaults to active for records that are not among the selected rows, for example a
        // record being added from the search dialog.
        Boolean curStatus = true;

        int[] rows = m_Table.getSelectedRows();

        if ((rows != null) && (rows.length > 0)) {
            for (int r : rows) {
                if (getRecordIDAtRow(r).equals(itemID)) {
                    // Column 6 holds the status text, and any case of "Active" counts as active.
                    curStatus = ((String) m_Table.getValueAt(r, 6)).equalsIgnoreCase("Active");
                    useItemInfo = true;

                    break;
                }
            }
        }

        if (useItemInfo) {
            String iType;

            if (rec.getRecordType() == RecordType.ITEM) {
                ItemRecord iRec = (ItemRecord) rec;
                m_SettingPanel.setItemLoc(iRec.getLocation().getCode());
                iType = iRec.getItemType();

                if (iType != null) {
                    m_SettingPanel.setIType(iType);
                }
            } else if (rec.getRecordType() == RecordType.BIB) {
                BibRecord bRec = (BibRecord) rec;

                // Index 0 picks the bib's first linked item. A bib with no items leaves the
                // panel's location and type unchanged.
                RecordID firstRecord = LinkUtils.getLink(bRec, 0, RecordType.ITEM);

                if (firstRecord != null) {
                    WorkRec iRec = (WorkRec) RecordManager.Utils.openRecord(this, firstRecord, RecordOp.READ);

                    if (iRec.getRecordType() == RecordType.ITEM) {
                        iRec.load(true);
                        m_SettingPanel.setItemLoc(((ItemRecord) iRec).getLocation().getCode());
                        iType = ((ItemRecord) iRec).getItemType();

                        if (iType != null) {
                            m_SettingPanel.setIType(iType);
                        }

                        iRec.close();
                    } else {
                        System.err.println("ERROR: Expected an item record but got " + rec.getRecordID());
                    }
                }
            }
        }

        // Looks across the other courses this record is on. The answer drives the enabled state of
        // the controls below.
        boolean isMultiActive = isRecordActive(rec, m_CourseID);

        m_SettingPanel.setStatus(curStatus);
        m_SettingPanel.setNeverEnable(isMultiActive);
        m_SettingPanel.setLocEnabled(!isMultiActive && curStatus);
        m_SettingPanel.setITypeComboEnabled(!isMultiActive && curStatus);
        m_SettingPanel.enableCallNumberCheckBox(!isMultiActive && curStatus);
        rec.close();

        milmsgbox mb = new milmsgbox("Course Reserve Setting", milmsgbox.PLAIN_DIALOG);
        mb.addObjElement(m_SettingPanel);

        // The box writes the shared flag directly. Ticking it makes the following adds of the same
        // batch reuse these settings without prompting again.
        if (offerUseForAllSelectedItems) {
            final JCheckBox useForAllSelectedItemsCheckBox = computil.getJCheckbox(
                    "Use for all selected items");

            useForAllSelectedItemsCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    milresvisumpanel.this.m_bModifySettingDialogAlreadyDisplayed = useForAllSelectedItemsCheckBox.isSelected();
                }
            });

            mb.addObjElement(useForAllSelectedItemsCheckBox);
        }

        mb.addOptButton("&OK");
        mb.addOptButton("&Cancel");

        // The returned value is the index of the button pressed, so 0 is OK.
        Integer value = (Integer) mb.showDialog(getTopLevelFrame());

        // On cancel the use-for-all flag is dropped and the status shown in the panel is restored
        // for the next prompt.
        if (value.intValue() != 0) {
            m_bModifySettingDialogAlreadyDisplayed = false;

            m_SettingPanel.setStatus(curStatus);

            return false;
        }

        return true;
    }

    /**
     * Null when the parent is not a course record. That null then passes through to the date
     * conversion in the add and change paths.
     */
    public Calendar getEndDate() {
        CourseRecord crec = getCourseRecord();

        return ((crec != null)
                ? crec.getEndDate()
                : null);
    }

    private CourseRecord getCourseRecord() {
        WorkRec rec = m_ILSModel.getParentRecord();

        return ((rec instanceof CourseRecord)
                ? (CourseRecord) rec
                : null);
    }

    /**
     * True only for an item record that has one or more hold fields. The record is closed in every
     * case.
     */
    private static boolean itemOnHold(RecordID recID) {
        boolean result = false;

        WorkRec rec = WorkRec.getRecord(milresvisumpanel.class, recID, RecordOp.READ);

        if (rec instanceof ItemRecord) {
            rec.load();

            List holdFlds = ((ItemRecord) rec).getHoldFields();

            result = (holdFlds.size() > 0);
        }

        rec.close();

        return result;
    }

    /**
     * Adds one item or bib with settings either prompted for or taken from the shared default
     * panel. When prompting, only bib and item IDs are accepted; any other type resets the
     * use-for-all flag and fails. A cancelled prompt fails and returns focus to the Add button. It
     * succeeds only when the protocol replies with status "ok".
     */
    private boolean doAddItem(RecordID recID, ILSModel ilsModel, boolean addingMultipleItems) {
        RecordType rectype = recID.getRecordType();

        CourseReservesSettingsPanel currentSettingPanel;

        if (m_PromptSettingsCheckBox.isSelected()) {
            if ((rectype != RecordType.BIB) && (rectype != RecordType.ITEM)) {
                m_bModifySettingDialogAlreadyDisplayed = false;

                return false;
            }

            if (!m_bModifySettingDialogAlreadyDisplayed && (!doModifySetting(recID, addingMultipleItems))) {
                requestFocus();

                return false;
            }

            currentSettingPanel = m_SettingPanel;
        } else {
            currentSettingPanel = m_DefaultSettingPanel;
        }

        // use value in panel and if the checkbox was checked.
        String loc = currentSettingPanel.changeLocation()
                ? currentSettingPanel.getItemLoc()
                : "";
        // An empty location tells the protocol to leave the location alone. The call-number flag
        // is sent as "y" or "n".
        String itype = currentSettingPanel.getIType();
        String changeCallNo = (currentSettingPanel.changeCallNum())
                ? "y"
                : "n";
        String status = currentSettingPanel.getStatus();
        Calendar until;

        // "End date" means the course's own end date. Otherwise the date chosen in the panel is
        // used.
        if (currentSettingPanel.isEndDateSelected()) {
            until = getEndDate();
        } else {
            until = currentSettingPanel.getUntilDate();
        }

        milresvprotocol p = getResvProtocol();
        Hashtable ht = p.addItems(m_CourseID, recID, loc, itype, changeCallNo, status,
                datefield.calendarToMilDenseTime(until));

        return ((String) ht.get("status")).equals("ok");
    }

    /**
     * Opens the course for writing, then runs the ShowRecord search dialog in multi-add mode with
     * this panel as its record listener; the records picked there reach onUseRecordEvent through
     * recordAction. A course that is busy produces only a warning. After the dialog, the listener
     * is removed, the write open is closed and the parent course is reloaded so it reflects the
     * new reserves.
     */
    private void doAddItems() {

        CourseRecord crec = (CourseRecord) WorkRec.getRecord(this, getCourseRecord().getRecordID(),
                RecordOp.WRITE);

        // A busy course is closed and reloaded without opening the dialog.
        if (crec.getStatusType() == RecordStatus.BUSY) {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.format("Record %0 is busy.", crec.getRecordID()));
            mb.showDialog(this);
            crec.close();
            crec = null;

            getCourseRecord().load(true);

            return;
        }

        StringBuffer buf = new StringBuffer(m_String.getString("Place item/bib on reserve"));

        List names = crec.getCourseNameFields();

        // The first course name, when present, is appended to the dialog title.
        if (names.size() > 0) {
            buf.append(' ');
            buf.append(((VarField) names.get(0)).getSubfields().getText());
        }

        ShowRecord sr = new ShowRecord();
        ILSModel ilsModel = sr.getILSModel();

        sr.setSearchString("");

        // With bib reserves enabled, bibs as well as items can be selected.
        if (reservemode.bibResvEOActive()) {
            ilsModel.setAllowSelectRectype(RecordType.BIB);
            ilsModel.setDisableUseBibWhenRectypeNotAttachedToBibRecType(RecordType.ITEM);
        }

        // Items can be created but not edited, and no other record type can be created. The holds
        // and bookings tabs are made read-only.
        ilsModel.setCurrentSelectMode(ILSModel.SELECT_MODE_MULTIADD);
        ilsModel.setAllowSelectRectype(RecordType.ITEM);
        ilsModel.setAllowEditAny(false);
        ilsModel.setAllowCreateRectype(RecordType.ITEM, true);
        ilsModel.setAllowCreateRectype(RecordType.CHECKIN, false);
        ilsModel.setAllowCreateRectype(RecordType.AUTHORITY, false);
        ilsModel.setAllowCreateRectype(RecordType.COURSE, false);
        ilsModel.setAllowCreateRectype(RecordType.PATRON, false);
        ilsModel.setAllowCreateRectype(RecordType.CHECKIN, false);
        ilsModel.setAllowCreateRectype(RecordType.HOLD, false);
        ilsModel.setAllowEditTab(tabpanel.RECORD_SUMMARY, true);
        ilsModel.setAllowEditTab(tabpanel.HOLDS_BIB, false);
        ilsModel.setAllowEditTab(tabpanel.HOLDS_ITEM, false);
        ilsModel.setAllowEditTab(tabpanel.BOOKINGS, false);
        ilsModel.getPolicy().setShowAllForNoChildren(RecordType.BIB, false);

        // The "clone_resv_rec" option turns off the cancel-holds-only policy during the dialog.
        // Without it the policy is on.
        if (isGaelicSite()) {
            ilsModel.getPolicy().setAllowCancelHoldsOnly(RecordType.ALL, false);
        } else {
        	ilsModel.getPolicy().setAllowCancelHoldsOnly(RecordType.ALL, true);        	
        };
        
        
        ilsModel.enableAutoFire(false);
        ilsModel.setSelectButtonLabel(RecordType.ITEM, "&Add Item");
        ilsModel.setSelectButtonLabel(RecordType.BIB, "&Add Bib");
        ilsModel.setIsCourseReserves(true);
        sr.setRectypes(new RecordType[] {
                    RecordType.BIB, RecordType.ITEM
                });
        sr.setPrimaryLinkType(RecordType.ITEM);
        sr.addRecordListener(this);
        sr.showDialog(this, null, buf.toString());
        // Turns the policy off again after the dialog so it does not stay set on the model.
        ilsModel.getPolicy().setAllowCancelHoldsOnly(RecordType.ALL, false);        	
        
        sr.removeRecordListener(this);
        sr = null;
        crec.close();
        crec = null;

        getCourseRecord().load(true);
    }

    /**
     * Puts a bib on reserve, with the same choice of settings as doAddItem. It never offers "use
     * for all", always resets that flag afterwards, and also sends the panel's PR status. A null
     * reply counts as failure, as does any status other than "ok".
     */
    private boolean doPutBibOnReserve(RecordID recID) {

        CourseReservesSettingsPanel currentSettingPanel;

        if (m_PromptSettingsCheckBox.isSelected()) {
            if (!m_bModifySettingDialogAlreadyDisplayed && (!doModifySetting(recID, false))) {
                requestFocus();

                return false;
            }

            currentSettingPanel = m_SettingPanel;
        } else {
            currentSettingPanel = m_DefaultSettingPanel;
        }

        // use value in panel and if the checkbox was checked.
        String loc = currentSettingPanel.changeLocation()
                ? currentSettingPanel.getItemLoc()
                : "";
        String itype = currentSettingPanel.getIType();
        String changeCallNo = (currentSettingPanel.changeCallNum())
                ? "y"
                : "n";
        String status = currentSettingPanel.getStatus();
        String ronpr = currentSettingPanel.getPRStatus();

        Calendar until;

        if (currentSettingPanel.isEndDateSelected()) {
            until = getEndDate();
        } else {
            until = currentSettingPanel.getUntilDate();
        }

        m_bModifySettingDialogAlreadyDisplayed = false;

        busyCursor();

        Hashtable ht = getResvProtocol()
                .putBibOnReserve(m_CourseID, recID, loc, itype, changeCallNo, status,
                datefield.calendarToMilDenseTime(until), ronpr);



        unbusyCursor();

        return ((ht != null) && ht.get("status").equals("ok"));
    }

    /**
     * Linear search of the hidden "_recnum" column by string value. It returns the first matching
     * row, or -1.
     */
    private int getRowForRecordID(String recId) {
        miltablemodel tm = m_Table.getTableModel();
        int rowCount = tm.getRowCount();
        int col = tm.findColumn("_recnum");

        for (int i = 0; i < rowCount; i++) {
            String value = tm.getValueAt(i, col).toString();

            if (value.equals(recId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * For each ID in the "|"-separated list that is on more than one course, selects its row and
     * asks whether to go on, listing the other courses. IDs on one course or none pass silently.
     * It returns true when every ID passes or is confirmed. For example, an item on courses A (the
     * current one), B and C gets A removed and a dialog listing B and C.
     */
    private boolean checkForMultipleResvsOnItems(String sItemList) {
        List itemIDs = iiitok.split(sItemList, "|");
        Iterator iter = itemIDs.iterator();

        while (iter.hasNext()) {
            String sItemID = (String) iter.next();
            RecordID itemID = RecordID.getRecordID(sItemID);
            List courseIDs;

            // Any ID that is not an item is looked up as a bib.
            if (itemID.getRecordType() == RecordType.ITEM) {
                courseIDs = ItemRecord.getCourseIDs(itemID);
            } else {
                courseIDs = BibRecord.getCourseIDs(itemID);
            }

            if (courseIDs.size() > 1) {
                int courseCount = courseIDs.size();

                for (int i = 0; i < courseCount; i++) {
                    // Only the first occurrence of the current course is removed, so the dialog
                    // lists only other courses.
                    if (m_CourseID.equals(courseIDs.get(i))) {
                        courseIDs.remove(i);

                        break;
                    }
                }

                int row = getRowForRecordID(sItemID);

                // Selects the record being asked about so the user can see which row the warning
                // is for.
                if (row >= 0) {
                    m_Table.setRowSelectionInterval(row, row);
                }

                List messages = new Vector();
                messages.add(
                        m_String.format("Record %0 is also on reserve for the following courses:", itemID));

                int remainingCount = courseIDs.size();

                for (int i = 0; i < remainingCount; i++) {
                    RecordID crsID = (RecordID) courseIDs.get(i);
                    VarField nameFld = CourseRecord.getCourseNameField(crsID);

                    if (nameFld != null) {
                        messages.add(nameFld.getSubfields().getText() + " (" + crsID + ")");
                    } else {
                        messages.add(crsID.toString());
                    }
                }

                milmsgbox dlg = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);

                int size = messages.size();
                // Up to 11 lines are added directly as dialog messages. Longer lists go into a
                // read-only wrapped text area that scrolls and is 12 lines tall.
                final int max_size = 12;

                if (size < max_size) {
                    int messageCount = size;

                    for (int i = 0; i < messageCount; i++) {
                        dlg.addMessage((String) messages.get(i));
                    }
                } else {
                    JTextArea jt = new JTextArea();
                    jt.setColumns(71);
                    jt.setLineWrap(true);
                    jt.setWrapStyleWord(true);

                    JScrollPane sp = new JScrollPane();
                    Dimension d;

                    for (int i = 0; i < size; i++) {
                        jt.append((String) messages.get(i));

                        // A newline goes between lines but not after the last, which avoids a
                        // blank trailing line.
                        if (((size - 1) - i) != 0) {
                            jt.append("\n");
                        }
                    }

                    jt.setEditable(false);

                    jt.setCaretPosition(0);

                    d = jt.getPreferredSize();

                    FontMetrics metrics = jt.getFontMetrics(jt.getFont());
                    // Height is 12 rows of the font's line height plus 3 pixels each. For example,
                    // a line height of 15 gives (15 + 3) * 12 = 216 pixels.
                    double h = (metrics.getHeight() + 3) * max_size;

                    sp.getViewport().add(jt);
                    // Matches the viewport background so the text area reads as a message rather
                    // than an input field.
                    jt.setBackground(sp.getViewport().getBackground());
                    d = new Dimension((int) d.getWidth(), (int) h);
                    sp.setPreferredSize(d);
                    sp.setMinimumSize(d);

                    dlg.addObjElement(sp);
                }

                dlg.addMessage("");
                dlg.addMessage(m_String.getString("Do you wish to proceed?"));

                Integer result = (Integer) dlg.showDialog(this);

                // Any answer other than Yes (0) stops the whole check and returns false. Yes goes on
                // to the next record, and each record asks separately.
                if (result.intValue() != 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Yes/no confirmation worded for items only, or for items or bibs when bib reserves are
     * enabled. It returns true only for yes.
     */
    private boolean confirmRemoveReserveMaterials() {
        if (!reservemode.bibResvEOActive()) {
            return milmsgbox.doYesNo(this, mString.getString("Remove Selected Items"),
                    mString.getString("Remove selected items?"));
        } else {
            return milmsgbox.doYesNo(this, mString.getString("Remove Selected Items or Bibs"),
                    mString.getString("Remove selected items or bibs?"));
        }
    }

    /**
     * Removes every reserve item of the given bib from the course. It checks authorization itself,
     * runs the multi-course check on the bib ID, then reads the reply. An "error" reply without a
     * "messages" vector shows its single "message" and stops. Otherwise the errors are counted and
     * "okcount" is parsed. A malformed count aborts silently. The table reload and the offer to
     * delete an empty course happen only when something was removed.
     */
    private void doRemoveResverveItemsForBib(String brecid) {
        HashSet functions = new HashSet(2);
        functions.add(authfunc.getFunction(124));
        functions.add(authfunc.getFunction(174));

        user u = user.getCurrentUser();

        // A null authorization means the user was not authorized, so nothing happens.
        if (u.getAuthorization(functions, this) == null) {
            return;
        }

        if (!checkForMultipleResvsOnItems(brecid)) {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("Removal of items from this course has been cancelled."));
            dlg.showDialog(this);

            return;
        }

        milresvprotocol p = getResvProtocol();
        Hashtable ht = p.deleteItemsOnReserveForBib(m_CourseID, brecid);

        Vector errmsg = null;

        String status = (String) ht.get("status");

        int nErrCnt = 0;

        if (status.equals("error")) {
            errmsg = (Vector) ht.get("messages");

            if (errmsg == null) {
                String message = (String) ht.get("message");

                milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
                mb.addMessage(message);
                mb.showDialog(this);

                return;
            } else {
                nErrCnt = errmsg.size();
            }
        }

        int nOkCnt = 0;

        String sOkCnt = (String) ht.get("okcount");

        try {
            if (sOkCnt != null) {
                nOkCnt = Integer.parseInt(sOkCnt);
            }
        } catch (NumberFormatException e) {
            return;
        }

        CourseRecord crec = getCourseRecord();
        // Reloads the course record so it reflects the removals before the result dialog is shown.
        crec.load(true);
        showResultDialog(nOkCnt, nErrCnt, errmsg);

        if (nOkCnt <= 0) {
            return;
        }

        loadTable();

        if (m_bDisplayAutoDeleteDlg) {
            int nbrRows = m_Table.getModel().getRowCount();

            if (nbrRows <= 0) {
                milmsgbox dlg = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
                dlg.addMessage(
                        m_String.getString(
                                "There are no items remaining that are attached to this course.  Do you want to delete it?"));

                // No replaces the second button and is both default and first focused, so the
                // default answer keeps the course.
                JButton noButton = computil.getJButton("&No");

                dlg.changeOptButton(noButton, 1);
                dlg.setDefaultButton(noButton);
                dlg.setInitFocusButton(1);

                Integer value = (Integer) dlg.showDialog(this);

                if (value.intValue() == 0) {
                    doDeleteCourse();
                }
            }
        }
    }

    /**
     * Removes the records in the "|"-separated list from the course, after an authorization check
     * and the multi-course confirmation. Selections of 100 rows or more run behind a progress
     * dialog, and both paths leave the reply in m_delListHt. The reply is handled as in the bib
     * removal. A removal that empties the table may then lead to deleting the course.
     */
    private void doRemoveItems(String sDelList) {
        HashSet functions = new HashSet(2);
        functions.add(authfunc.getFunction(124));
        functions.add(authfunc.getFunction(174));

        user u = user.getCurrentUser();

        if (u.getAuthorization(functions, this) == null) {
            return;
        }

        if (!checkForMultipleResvsOnItems(sDelList)) {
            milmsgbox dlg = new milmsgbox("Warning");

            dlg.addMessage(m_String.getString("Removal of items from this course has been cancelled."));
            dlg.showDialog(this);

            return;
        }

        // large selections are removed behind a progress dialog
        if (m_Table.getSelectedRowCount() < ROW_THRESHOLD_DELETE_PROGRESS) {
            busyCursor();

            milresvprotocol p = getResvProtocol();
            m_delListHt = p.deleteItems(m_CourseID, sDelList);

            unbusyCursor();
        } else {
            // The task reads the list from this field, so it must be set before the dialog runs
            // and is cleared afterwards.
            m_sDelList = sDelList;
            deleteAListWithProgress();
            m_sDelList = null;
        }

        Vector errmsg = null;

        String status = (String) m_delListHt.get("status");

        int nErrCnt = 0;

        if (status.equals("error")) {
            errmsg = (Vector) m_delListHt.get("messages");

            if (errmsg == null) {
                milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
                String message = (String) m_delListHt.get("message");

                // Falls back to a generic message when the error reply carries no text.
                if (message == null) {
                    message = "An unknown error occurred.";
                }

                dlg.addMessage(message);
                dlg.showDialog(this);
                m_delListHt = null;

                return;
            } else {
                nErrCnt = errmsg.size();
            }
        }

        int nOkCnt = 0;

        String sOkCnt = (String) m_delListHt.get("okcount");
        // The reply is released once its last value is read. The parse-failure return below
        // therefore does not leave it set.
        m_delListHt = null;

        try {
            if (sOkCnt != null) {
                nOkCnt = Integer.parseInt(sOkCnt);
            }
        } catch (NumberFormatException e) {
            return;
        }

        CourseRecord crec = getCourseRecord();
        crec.load(true);
        showResultDialog(nOkCnt, nErrCnt, errmsg);

        if (nOkCnt <= 0) {
            return;
        }

        loadTable();

        if (m_bDisplayAutoDeleteDlg) {
            int nbrRows = m_Table.getModel().getRowCount();

            if (nbrRows <= 0) {
                milmsgbox dlg = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);

                dlg.addMessage(
                        m_String.getString(
                                "There are no items remaining that are attached to this course.  Do you want to delete it?"));

                JButton noButton = computil.getJButton("&No");

                dlg.changeOptButton(noButton, 1);
                dlg.setDefaultButton(noButton);
                dlg.setInitFocusButton(1);

                Integer value = (Integer) dlg.showDialog(this);

                if (value.intValue() == 0) {
                    doDeleteCourse();
                }
            }
        }
    }

    /**
     * Runs the delete call inside an indeterminate progress dialog owned by the top-level frame.
     * The task reads m_sDelList and stores the reply in m_delListHt, which doRemoveItems reads
     * right after this returns.
     */
    private void deleteAListWithProgress() {

        ProgressDialog.Task task = new ProgressDialog.Task() {
            public int getMaximumValue() {
                return 10;
            }

            public Component getComponent() {
                return computil.getJLabel("Removing...");
            }

            public void doTask() {
                milresvprotocol p = getResvProtocol();
                m_delListHt = p.deleteItems(m_CourseID, m_sDelList);
            }
        };

        ProgressDialog d = new ProgressDialog(getTopLevelFrame(), "Processing", false);

        d.setIndeterminate(true);
        d.setTask(task);
        d.pack();
        d.getValue();
    }

    /**
     * Joins the selected rows' record IDs with "|" in selection order. For example, rows holding
     * i1, i2 and i3 give "i1|i2|i3". No selection shows an error dialog instead. Authorization is
     * left to doRemoveItems(String).
     */
    private void doRemoveItems() {
        // Before we remove these items from the course, let's check
        // to make sure these items aren't on some other course.
        String sDelList = null;

        int[] selRows = m_Table.getSelectedRows();

        if (selRows != null) {
            for (int i = 0; i < selRows.length; i++) {
                String s = getRecordIDStringAtRow(selRows[i]);

                if (sDelList == null) {
                    sDelList = s;
                } else {
                    sDelList = sDelList + "|" + s;
                }
            }
        }

        if (sDelList == null) {
            showErrorDialog();

            return;
        }

        doRemoveItems(sDelList);
    }

    /**
     * Resolves the record to its bib and removes using the bib's ID as the list.
     */
    private void doRemoveBibItems(String sRecId) {
        RecordID recID = RecordID.getRecordID(sRecId);
        RecordID bibID = RecordUtils.getBibID(recID);
        doRemoveItems(bibID.toString());
    }

    /**
     * Changes one record's reserve settings and returns null on success. On failure it returns a
     * Status holding a message and a reload flag. Only the call with bModifySetting true prompts,
     * and its answers stay in m_SettingPanel for the following records. A cancelled prompt sets
     * the cancel flag, so later calls in the same loop return at once. A cancel gives an empty
     * message rather than an error text.
     */
    private Status doChangeStatus(String sRecId, boolean bModifySetting) {
        if (bModifySetting && (!doModifySetting(sRecId, false))) {
            m_bCancel_Change_Status = true;

            return (new Status(false, ""));    // do not exit with errmsg
        }

        if (!bModifySetting && m_bCancel_Change_Status) {
            return (new Status(false, ""));    // do not exit with errmsg
        }

        String loc = (m_SettingPanel.changeLocation())
                ? m_SettingPanel.getItemLoc()
                : "";
        String itype = m_SettingPanel.getIType();
        String changeCallNo = (m_SettingPanel.changeCallNum())
                ? "y"
                : "n";
        String resvstatus = m_SettingPanel.getStatus();
        Calendar until;

        if (m_SettingPanel.isEndDateSelected()) {
            until = getEndDate();
        } else {
            until = m_SettingPanel.getUntilDate();
        }

        milresvprotocol p = getResvProtocol();

        String temp = datefield.calendarToMilDenseTime(until);

        Hashtable ht = p.changeStatus(m_CourseID, sRecId, loc, itype, changeCallNo,
                resvstatus, temp);

        String status = (String) ht.get("status");

        // An "error" reply gets a fixed message and never asks for a reload.
        if (status.equals("error")) {
            return (new Status(false, mString.getString("Protocol returned an error for an unknown reason.")));
        }

        // Any other status other than "ok" must carry a non-empty "mesglist" vector. The reload
        // flag is true only when "reload" is exactly "yes".
        if (!status.equals("ok")) {
            Vector v = (Vector) ht.get("mesglist");

            if ((v == null) || (v.size() == 0)) {
                return (new Status(false,
                        mString.getString("Protocol returned an error for an unknown reason.")));
            }

            String reload = (String) ht.get("reload");

            return (new Status((reload == null)
                    ? false
                    : reload.equals("yes"), v));
        }

        return null;
    }

    /**
     * Flattens a Status message into a new vector. A Vector of mesglist objects contributes all
     * their messages; any other object is added as one entry.
     */
    private Vector processChangeStatusErrorMessages(Object result) {
        Vector errmsgs = new Vector();

        if (result instanceof Vector) {
            Vector v = (Vector) result;

            for (int j = 0; j < v.size(); j++) {
                errmsgs.addAll(((mesglist) v.get(j)).getMessages());
            }
        } else {
            errmsgs.add(result);
        }

        return errmsgs;
    }

    // This version adds to the given error vector.
    private void processChangeStatusErrorMessages(Vector errVec, Object result) {
        if (errVec == null) {
            return;
        }

        if (result instanceof Vector) {
            Vector v = (Vector) result;

            for (int j = 0; j < v.size(); j++) {
                errVec.addAll(((mesglist) v.get(j)).getMessages());
            }
        } else {
            errVec.add(result);
        }
    }

    /**
     * Reselects the rows whose record IDs appear in the list and scrolls to the lowest of them.
     * Rows are collected in table order, not list order. For example, with a at row 2 and b at row
     * 5, the list [b, a] gives rows [2, 5] and scrolls to row 2. IDs with no row leave -1 entries,
     * which are skipped.
     */
    private void selectItemsInTableByRecId(Vector recIdList) {
        if ((recIdList == null) || (recIdList.size() == 0)) {
            return;
        }

        miltablemodel tm = m_Table.getTableModel();
        int recIdListSize = recIdList.size();
        int[] rowList = new int[recIdListSize];

        for (int i = 0; i < recIdListSize; i++) {
            rowList[i] = -1;
        }

        int nextIndex = 0;

        int rowCount = tm.getRowCount();

        for (int row = 0; row < rowCount; row++) {
            String recId = getRecordIDStringAtRow(row);

            for (int i = 0; i < recIdListSize; i++) {
                if (recIdList.get(i).equals(recId)) {
                    rowList[nextIndex++] = row;
                }
            }
        }

        m_Table.clearSelection();

        for (int i = 0; i < rowList.length; i++) {
            if (rowList[i] >= 0) {
                m_Table.addRowSelectionInterval(rowList[i], rowList[i]);
            }
        }

        // Scrolls only when at least one ID was found, since the first entry is then the lowest
        // matched row.
        if (rowList[0] >= 0) {
            m_Table.scrollToCell(rowList[0], 0, false);
        }
    }

    /**
     * Applies one settings prompt to every selected row, one protocol call per row, and collects
     * the errors. The table reloads unless the prompt was cancelled, and only when some reply
     * asked for it or at least one row succeeded. Afterwards the original records are reselected,
     * because a reload clears the selection.
     */
    private void doChangeStatus() {
        int nErrCnt = 0;
        int nSelCnt = 0;
        Vector errmsgs = null;

        boolean reload = false;

        boolean cancel = false;

        m_bCancel_Change_Status = false;

        int[] selRows = m_Table.getSelectedRows();

        Vector recordsList = null;

        if (selRows != null) {
            String sRecId;

            recordsList = new Vector(selRows.length);

            for (int i = 0; i < selRows.length; i++, nSelCnt++) {
                sRecId = getRecordIDStringAtRow(selRows[i]);
                recordsList.add(sRecId);

                // only the first record prompts for the settings
                Status result = doChangeStatus(sRecId, (nSelCnt == 0));

                if (result != null) {
                    if (errmsgs == null) {
                        errmsgs = new Vector();
                    }

                    processChangeStatusErrorMessages(errmsgs, result.mesg);

                    // Once any reply asks for a reload, later replies cannot turn it off.
                    if (!reload) {
                        reload = result.reload;
                    }
                }
            }
        }

        if (errmsgs != null) {
            nErrCnt = errmsgs.size();
        }

        // For example, with 4 rows selected and 1 error, 4 differs from 1 so the table reloads.
        // With 4 errors out of 4, it reloads only if some reply asked for it.
        if (!m_bCancel_Change_Status && (reload || ((nSelCnt != 0) && (nSelCnt != nErrCnt)))) {
            loadTable();
        }

        // Captured before the reset so the result dialog and the course reload below still know
        // about the cancel.
        cancel = m_bCancel_Change_Status;
        m_bCancel_Change_Status = false;

        showResultDialog(nSelCnt - nErrCnt, nErrCnt, errmsgs, cancel);

        if (recordsList != null) {
            selectItemsInTableByRecId(recordsList);
        }

        if (!cancel) {
            getCourseRecord().load(true);
        }
    }

    /**
     * Deletes the parent course after its own authorization check and a confirmation whose default
     * answer is No. The course is opened for writing and loaded first. On success, record
     * listeners get event 11.
     */
    private void doDeleteCourse() {
        HashSet functions = new HashSet(3);
        functions.add(authfunc.getFunction(175));
        functions.add(authfunc.getFunction(174));
        functions.add(authfunc.getFunction(171));

        user u = user.getCurrentUser();

        if (u.getAuthorization(functions, this) == null) {
            return;
        }

        milmsgbox dlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
        dlg.addMessage(m_String.getString("Are you sure you want to delete this course?"));

        JButton noButton = computil.getJButton("&No");

        dlg.changeOptButton(noButton, 1);
        dlg.setDefaultButton(noButton);
        dlg.setInitFocusButton(1);

        Integer result = (Integer) dlg.showDialog(this);

        if (result.intValue() != 0) {
            return;
        }

        RecordID recID = m_ILSModel.getParentRecord().getRecordID();

        WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.WRITE);
        rec.load();

        if (RecordUtils.deleteRecord(rec, this)) {
            fireRecordEvent(new recordevent(this, 11));
        }
    }

    /**
     * Edits the default settings shared by every panel. The panel is created and cleared on first
     * use, in activate-or-inactivate mode. Its enabled state follows the "use these settings" box
     * while the dialog is open. Only OK stores the box's value as the global flag and updates this
     * panel's prompt checkbox; other panels pick it up on their next setData.
     */
    public void setCourseReserveSettings(Frame parent) {
        if (m_DefaultSettingPanel == null) {
            m_DefaultSettingPanel
                    = new CourseReservesSettingsPanel(CourseReservesSettingsPanel.ACTIVATE_OR_INACTIVATE);
            m_DefaultSettingPanel.clear();
        }

        m_DefaultSettingPanel.setEnabled(m_bUseGlobalSettings);

        milmsgbox mb = new milmsgbox("Course Reserves Settings", milmsgbox.PLAIN_DIALOG);

        final JCheckBox useSettingsCheckBox = computil.getJCheckbox(
                "Use these settings for adding items/bibs");

        useSettingsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_DefaultSettingPanel.setEnabled(useSettingsCheckBox.isSelected());
            }
        });

        useSettingsCheckBox.setSelected(m_bUseGlobalSettings);
        mb.addObjElement(useSettingsCheckBox);

        mb.addObjElement(m_DefaultSettingPanel);

        mb.addOptButton("&OK");
        mb.addOptButton("&Cancel");

        Integer value = (Integer) mb.showDialog(parent);

        if (value.intValue() == 0) {
            m_bUseGlobalSettings = useSettingsCheckBox.isSelected();
            m_PromptSettingsCheckBox.setSelected(!m_bUseGlobalSettings);
            m_PromptSettingsCheckBox.setEnabled(m_bUseGlobalSettings);
        }
    }

    /**
     * Turns global settings off and empties the shared panel. This panel's prompt checkbox is not
     * touched until the next setData.
     */
    public void clearCourseReserveSettings() {
        m_bUseGlobalSettings = false;

        if (m_DefaultSettingPanel != null) {
            m_DefaultSettingPanel.clear();
        }
    }

    /**
     * Builds the print header: today's date and a title, then professor names and then course
     * names. The first of each group has a label prefix and the rest appear bare. With no course
     * parent only the date and title are printed. It returns true in every case.
     */
    public boolean print() {
        Vector vTitle = new Vector();

        vTitle.addElement(getTodaysDate());
        vTitle.addElement(m_String.getString("ITEMS ON RESERVE FOR")); // for course/prof

        String s;

        CourseRecord crec = getCourseRecord();

        if (crec != null) {
            List flds = crec.getProfNameFields();

            int profCount = flds.size();

            for (int i = 0; i < profCount; i++) {
                VarField fld = (VarField) flds.get(i);
                s = fld.getSubfields().getText();

                if (i == 0) {
                    vTitle.add(m_String.getString("PROF/TA") + " : " + s);
                } else {
                    vTitle.add(s);
                }
            }

            flds = crec.getCourseNameFields();

            int courseCount = flds.size();

            for (int i = 0; i < courseCount; i++) {
                VarField fld = (VarField) flds.get(i);
                s = fld.getSubfields().getText();

                if (i == 0) {
                    vTitle.add(m_String.getString("COURSE") + " : " + s);
                } else {
                    vTitle.add(s); // continue to add remain courses
                }
            }
        }

        doPrintTable(vTitle);

        return true;
    }

    /**
     * Prints the table as text to the standard printer. For a local printer the user picks one
     * first; cancelling there prints nothing, and the chosen printer is saved as the preference.
     */
    protected synchronized void doPrintTable(Vector header) {
        milprinter printer = milprinter.getStandardPrinter();

        if (printer.isLocalPrinter()) {
            if (!printer.getPrinter().select(printer, null, true)) {
                return;
            }

            PrinterPrefs.saveCurrentPrinter(
                    printer.getLocalPrinter().getLogicalType(),
                    printer.getLocalPrinter());
        }

        final class CourseReservesPrintJob implements milprintable {

            private Vector im_header;

            public CourseReservesPrintJob(Vector header) {
                im_header = header;
            }

            /**
             * Each row prints column 0 and column 2 as "index. title", then each visible column
             * from 3 on, indented five spaces, as "name: value". For example, row index 1 with
             * title "X" prints "1. X". Column 1 is never printed.
             */
            @SuppressWarnings("unchecked")
            public void addPrintData(final List prtData) {
                if (im_header != null) {
                    for (int i = 0; i < im_header.size(); i++) {
                        milprinter.addCenteredLine(im_header.get(i).toString(), prtData);
                    }
                }

                prtData.add("");

                int columnCount = getTableModel().getColumnCount();

                Vector columnNames = getTableModel().getColumnNames();

                int rowCount = getTableModel().getRowCount();

                for (int row = 0; row < rowCount; row++) {
                    // 1 line for index and title
                    StringBuilder sb = new StringBuilder();
                    sb.append(getTableModel().getValueAt(row, 0));
                    sb.append(". ");
                    sb.append(getTableModel().getValueAt(row, 2));

                    milprinter.addLeftJustifiedLine(sb.toString(), prtData);

                    // other fields
                    for (int col = 3; col < columnCount; col++) {
                        if (getTableModel().isColumnHidden(col)) {
                            continue;
                        }

                        StringBuilder sbSubsequent = new StringBuilder();
                        sbSubsequent.append("     ");
                        sbSubsequent.append(columnNames.get(col));
                        sbSubsequent.append(": ");
                        sbSubsequent.append(getTableModel().getValueAt(row, col));

                        milprinter.addLeftJustifiedLine(sbSubsequent.toString(), prtData);
                    }
                }
            }
        };

        // The job reads the live table model when the printer asks for data.
        PrintDoc doc = new PrintDoc(new CourseReservesPrintJob(header));

        doc.setCharacterMargin(1);
        printer.print(doc, false);
    }

    /**
     * Tells record listeners, through event 4, that the panel is done. loadTable uses this when
     * the server returns no items.
     */
    public void doQuit() {
        fireRecordEvent(new recordevent(this, 4));
    }

    public void quit() {
    }

    /**
     * True for an index inside the table, so -1 from a click outside any row is rejected.
     */
    private boolean validRow(int row) {
        return (row > -1) && (row < m_Table.getRowCount());
    }

    /**
     * Handles records chosen in the add dialog, either a single record ID or a Vector of IDs. A
     * bib succeeds only when bib reserves are enabled and it is placed; other single types count
     * as neither success nor failure. Each listed ID is opened as an item and set as the model's
     * linked record before adding, and "use for all" is offered when there is more than one. On
     * success the table reloads with new-item sorting and the added records are reselected. The
     * dialog closes only when nothing failed.
     */
    private void onUseRecordEvent(final recordevent e) {
        int okcnt = 0;
        int errcnt = 0;
        ILSModel ilsModel = ((ShowRecord) e.getSource()).getILSModel();
        Vector recordsList = new Vector();

        RecordID recID = e.getRecordID();

        // a single record was selected
        if (recID != null) {
            if (recID.getRecordType() == RecordType.BIB) {
                if (reservemode.bibResvEOActive() && doPutBibOnReserve(recID)) {
                    recordsList.add(recID.toString());
                    okcnt = 1;
                } else {
                    errcnt = 1;
                }
            } else if (recID.getRecordType() == RecordType.ITEM) {
                if (doAddItem(recID, ilsModel, false)) {
                    okcnt = 1;
                } else {
                    errcnt = 1;
                }
            }
        }
        // a list of records was selected
        else if (e.getData() != null) {
            Vector vRecIds = (Vector) e.getData();

            int size = vRecIds.size();

            int attempted = size;

            if (attempted <= 0) {
                return;
            }

            // Clears any linked record left over before the loop sets one for each record.
            ilsModel.setLinkedRecord(null);

            RecordID recordID;

            ItemRecord irec;

            for (int i = 0; i < size; i++) {
                recordID = (RecordID) vRecIds.get(i);
                irec = (ItemRecord) WorkRec.getRecord(this, recordID, RecordOp.READ);
                ilsModel.setLinkedRecord(irec);

                if (doAddItem(recordID, ilsModel, (size > 1))) {
                    okcnt++;
                    recordsList.add(recordID.toString());
                } else {
                    errcnt++;
                }
            }

            // Ends the use-for-all choice so the next batch prompts again.
            m_bModifySettingDialogAlreadyDisplayed = false;
        }

        if (okcnt > 0) {
            loadTable(true);

            if (recordsList.size() > 0) {
                selectItemsInTableByRecId(recordsList);
            }
        }

        if (errcnt == 0) {
            ((ShowRecord) e.getSource()).closeDialog();
        }
    }

    /**
     * Event 13 from a ShowRecord dialog carries the chosen records. Event 13 from any other source
     * falls through to default, so every other event just returns focus to the Add button.
     */
    public void recordAction(final recordevent e) {
        int id = e.getID();

        switch (id) {
            case 13:
                if (e.getSource() instanceof ShowRecord) {
                    onUseRecordEvent(e);

                    break;
                }

            default:
                requestFocus();

                break;
        }
    }

    /**
     * Remove and remove-bib act on the selected row's record, while view uses the row under the
     * popup point. The remove paths check authorization inside, with no confirmation question.
     * Change status checks here because doChangeStatus() does not.
     */
    public void popupAction(final popupevent e) {
        String recId = getRecordIDStringAtRow();

        switch (e.getID()) {
            case REMOVE_ITEM:
                doRemoveItems(recId);

                break;
            case REMOVE_BIBITEMS:
                doRemoveResverveItemsForBib(recId);

                break;
            case popupevent.VIEW_ITEM: {
                Point p = m_PopupMenu.getPointInvokedAt();
                int row = m_Table.rowAtPoint(p);
                String recid = getRecordIDStringAtRow(row);
                doViewItem(recid, m_String.getString("View bib"));

                break;
            }

            case CHANGE_STATUS:
                HashSet functions = new HashSet(4);
                functions.add(authfunc.getFunction(121));
                functions.add(authfunc.getFunction(124));
                functions.add(authfunc.getFunction(171));
                functions.add(authfunc.getFunction(174));

                user u = user.getCurrentUser();

                if (u.getAuthorization(functions, this) == null) {
                    return;
                }

                doChangeStatus();

                break;
            case popupevent.PRINT_TABLE:
                print();

                break;

            default:
                super.popupAction(e);

                break;
        }
    }

    /**
     * Enables the row items only when the popup was opened over a row. A record ID starting with
     * 'b' is treated as a bib: removing a bib's items is disabled and the labels switch to bib
     * wording.
     */
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        Point p = m_PopupMenu.getPointInvokedAt();
        int row = m_Table.rowAtPoint(p);
        boolean bEnable = validRow(row);

        String recid = getRecordIDStringAtRow(row);
        boolean bBibRecord = (recid != null) && (recid.charAt(0) == 'b');

        m_RmvItemMenuOpt.setEnabled(bEnable);
        m_RvItemsMenuOpt.setEnabled(bEnable && !bBibRecord);
        m_ChStatusMenuOpt.setEnabled(bEnable);
        m_ViewItemMenuOpt.setEnabled(bEnable);

        if (bBibRecord) {
            m_RmvItemMenuOpt.setText(m_String.getString("Remove this bib"));
            m_ChStatusMenuOpt.setText(m_String.getString("Change this bib's status"));
        } else {
            m_RmvItemMenuOpt.setText(m_String.getString("Remove this item"));
            m_ChStatusMenuOpt.setText(m_String.getString("Change this item's status"));
        }

        // printall items always enabled
    }

    /**
     * Ignores events while the selection is still changing. A negative first index disables remove
     * and change status. Otherwise the buttons are updated and record listeners get event 3 with
     * the record in focus.
     */
    public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        if (e.getFirstIndex() < 0) {
            m_RmvItems.setEnabled(false);
            m_ChangeStatus.setEnabled(false);

            return;
        }

        enableButtons();
        // The selected row is reported. With no selection left, the first row of the changed
        // range is used.
        int selRow = m_Table.getSelectedRow();
        RecordID recID = getRecordIDAtRow((selRow >= 0) ? selRow : e.getFirstIndex());
        fireRecordEvent(new recordevent(this, 3, recID));
    }

    /**
     * Failure result of one status change. The message is either a plain string or a Vector of
     * mesglist objects; processChangeStatusErrorMessages handles both.
     */
    protected class Status {

        boolean reload;
        Object mesg;

        Status(boolean reload, Object mesg) {
            this.reload = reload;
            this.mesg = mesg;
        }
    }

    /**
     * Reserves table model with relative column widths per column type. Sorting on the index
     * column fetches the server's unsorted order again instead of sorting locally, whichever
     * direction was asked for.
     */
    protected class milresvisummodel extends miltablemodel {

        protected void initializeColumnWeightTable() {
            setColumnTypeWeight("checkbox", 0.05f); // Selected
            setColumnTypeWeight("calendar", 0.10f); // Until
            setColumnTypeWeight("amount", 0.10f); // $Fine
            setColumnTypeWeight("barcode", 0.225f); // Barcode
            setColumnTypeWeight("title", 0.425f); // Title
            setColumnTypeWeight("location", 0.10f); // Location
            setColumnTypeWeight("index", 0.05f); // (index)
            setColumnTypeWeight("callno", 0.20f); // Call No.
            setColumnTypeWeight("author", 0.25f); // Author
        }

        public boolean sortModel(int column, boolean ascending) {
            if (getColumnType(column).equals("index")) {

                // Here, when a user clicks on the (index) column,
                // we'll go back to the Unsorted (new) sort order.
                milresvprotocol p = getResvProtocol();
                Hashtable ht = p.getCourseItems(m_CourseID, false);
                updateDataVector(ht);

                return true;
            }

            // Otherwise do regular sort.
            return super.sortModel(column, ascending);
        }
    }

    /**
     * Reads the "reserve_sort" option, default false. It decides whether the Move button is shown.
     */
    private boolean isReserveSortMode() {
    	return EOFactory.getEOBoolean("reserve_sort",false);
    }

    /**
     * Reads the "clone_resv_rec" option, default false. It decides the cancel-holds policy in the
     * add dialog.
     */
    private boolean isGaelicSite() {
    	return EOFactory.getEOBoolean("clone_resv_rec",false);
    }    
}
