/*
 * Shows vendor message codes and texts in an editable table inside a non-modal dialog, loading
 * them once from milpayprotocol when constructed. User edits reach VendMesgTableModel through the
 * cell editors, and the model reports insertions, deletions and errors back as iiievents. Those
 * events set a dirty flag that enables Save in write mode. Save, Delete, Print and Close are
 * actions registered with the dialog's action manager in showDialog and removed in quit. quit also
 * offers to save unsaved changes and tells the protocol the session is closed. m_Dialog and
 * m_StatusBar are only set in showDialog.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.table.MultilineTableCellEditor;
import com.taltalix.table.MultilineTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class VendMesgPanel extends iiipanel implements iiieventlistener, milprintable, ListSelectionListener {

    /**
     * Mode string from the server response; only an exact match of this value selects write mode
     * in setMode(String), and anything else, including null, gives read mode.
     */
    public static final String WRITE_STR = "write";
    public static final String READ_SRT = "read";

    private editable m_Table;
    private VendMesgTableModel m_TableModel;
    private JScrollPane m_Scrollpane;
    private VendMesgTableManager m_TableManager;
    /**
     * Current mode, either VendMesgTableModel.WRITE_MODE or READ_MODE; it gates Save and Delete
     * and the model's editability.
     */
    private int m_nMode = VendMesgTableModel.READ_MODE;

    /**
     * Maximum characters accepted in a message cell, applied to both the web-skin text field and
     * the multiline editor.
     */
    private int nMaxTextLength = 128;
    private iiidialog m_Dialog;
    /**
     * Set by reportDataChanged on a successful insert or delete and cleared only by a successful
     * save; quit asks whether to save while it is true.
     */
    private boolean m_bDataChanged = false;

    private iiiaction m_PrintActn, m_CloseActn, m_DeleteActn, m_SaveActn;
    /**
     * Stays null until showDialog, so every action and the selection listener check it before
     * clearing the message tray.
     */
    private statusbar m_StatusBar = null;

    public VendMesgPanel() {
        initialize();
    }

    private void initialize() {
        // Each action clears the status bar's message tray first, so a stale notice does not
        // remain after the user acts.
        m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png") {
            public void actionPerformed(ActionEvent e) {
                if (m_StatusBar != null) {
                    m_StatusBar.setMessageTray("");
                }
                print();
            }
        };

        m_CloseActn = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png") {
            public void actionPerformed(ActionEvent e) {
                MultiWindowAdapter.closeDialog(m_Dialog);

            }
        };

        m_DeleteActn = new iiiaction("DeleteRecord", "&Delete", "Delete", "Delete", "delete.png") {
            public void actionPerformed(ActionEvent e) {
                if (m_StatusBar != null) {
                    m_StatusBar.setMessageTray("");
                }
                deleteSelected();
            }
        };

        m_SaveActn = new iiiaction("Save", "&Save", "Save", "Save", "save_changes.png") {
            public void actionPerformed(ActionEvent e) {
                if (m_StatusBar != null) {
                    m_StatusBar.setMessageTray("");
                }
                save();
            }
        };

        // The actions must exist before setMode below, because setMode enables or disables
        // m_SaveActn and m_DeleteActn; the model must exist too, since setMode forwards the mode
        // to it.
        Map response = milpayprotocol.getInstance().getVendMesgData();
        String status = (String) response.get("status");

        // Any status other than "ok" gives an empty, read-only table; otherwise codes and messages
        // are paired by position and the server's mode string decides editability.
        if (!status.equals("ok")) {
            m_TableModel = new VendMesgTableModel();
            setMode(VendMesgTableModel.READ_MODE);
        } else {
            String mode = (String) response.get("mode");
            Vector vCodes = (Vector) response.get("codes");
            Vector vMessages = (Vector) response.get("messages");
            m_TableModel = new VendMesgTableModel(vCodes, vMessages);
            setMode(mode);
        }
        // The panel listens to the model so that INSERTION_OK and DELETION_OK mark the data as
        // changed and INSERTION_ERROR shows a message box.
        m_TableModel.addiiieventlistener(this);
        m_Table = new editable(m_TableModel);
        m_Table.enableThisTooltips(false);
        m_Table.getSelectionModel().addListSelectionListener(this);

        if (!AppContext.isWebSkin()) {
            m_Table.setDefaultRenderer(String.class, new MultilineTableCellRenderer());
        }
        // Column 0 holds the row number the model derives from row position.
        TableColumn col = m_Table.getColumnModel().getColumn(0);
        col.setCellRenderer(new NumberRenderer());

        col = m_Table.getColumnModel().getColumn(1);
        // Codes are limited to three characters at the editor; the model then rejects empty and
        // duplicate codes.
        iiitextfield textfield = new iiitextfield();
        textfield.setMaxLength(3);
        iiifldcelleditor celleditor = new iiifldcelleditor(textfield);
        // Under the web skin, editing starts on one click and messages use a single-line field;
        // otherwise messages use a multiline editor with the same length limit.
        if (AppContext.isWebSkin()) {
            celleditor.setClickCountToStart(1);
        }
        col.setCellEditor(celleditor);

        col = m_Table.getColumnModel().getColumn(2);
        if (AppContext.isWebSkin()) {
            textfield = new iiitextfield();
            textfield.setMaxLength(nMaxTextLength);
            celleditor = new iiifldcelleditor(textfield);
            celleditor.setClickCountToStart(1);
            col.setCellEditor(celleditor);
        } else {
            col.setCellEditor(new MultilineTableCellEditor(nMaxTextLength));
        }
        m_Scrollpane = new JScrollPane(m_Table);
        m_TableManager = new VendMesgTableManager(m_Table, m_Scrollpane);
        m_TableManager.addiiieventlistener(this);
        // The initial order is by code, column 1.
        m_Table.sortTable(1);
    }

    /**
     * Clears the message tray once a row is selected, for example removing "Blank row cannot be
     * deleted" when the user picks another row.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (m_Table.getSelectedRow() >= 0 && m_StatusBar != null) {
            m_StatusBar.setMessageTray("");
        }
    }

    public void showDialog(Frame parentFrame) {
        showDialog(parentFrame, null, null);
    }

    /**
     * The tableMap and id are handed to the MultiWindowAdapter, and the map's size, or 0 when it
     * is null, is passed to the dialog's show.
     */
    public void showDialog(Frame parentFrame, Map<String, Dialog> tableMap,
            String id) {
        startPanel();

        m_Dialog = new iiidialog(this, parentFrame, milstring.getInstance().getString("Vendor Messages"), false);
        m_Dialog.setSize(650, 600);
        m_StatusBar = statusbar.getStatusBar(this);

        // In read mode the state tray shows "View Only Mode", and setupActions below leaves Save
        // and Delete disabled.
        if (m_nMode != VendMesgTableModel.WRITE_MODE) {
            statusbar statusBar = statusbar.getStatusBar(this);
            statusBar.setStateTray("View Only Mode");
        }

        setupActions(iiiactionmanager.getManager(this));
        // Closing the window runs quit(true), so the unsaved-change prompt and the listener
        // cleanup happen on every window close.
        m_Dialog.addWindowListener(new MultiWindowAdapter(id, tableMap) {
            public void windowClosing(WindowEvent e) {
                quit(true);
            }
        });
        m_Dialog.show(tableMap != null ? tableMap.size() : 0);
    }

    public void show() {
        m_Dialog.show(LimitedAmountAction.dialogMap.size());
    }

    /**
     * Save is enabled only in write mode; in read mode the flag is still set but Save stays
     * disabled.
     */
    private void reportDataChanged() {
        m_bDataChanged = true;
        m_SaveActn.setEnabled(m_nMode == VendMesgTableModel.WRITE_MODE);
    }

    /**
     * Order matters here: the save prompt runs while listeners and actions are still registered.
     * Then the panel detaches from the model, the table manager and the action manager before the
     * protocol session is closed. With bValue false the dialog is not closed here, but m_Dialog is
     * cleared either way.
     */
    private void quit(boolean bValue) {
        if (m_bDataChanged && confirmSave() == true) {
            save();
        }
        removeActions(iiiactionmanager.getManager(this));
        m_TableModel.removeiiieventlistener(this);
        m_TableManager.removeiiieventlistener(this);
        milpayprotocol.getInstance().closeVendMesg();
        if (bValue) {
            MultiWindowAdapter.closeDialog(m_Dialog);
        }
        m_Dialog = null;
    }

    public boolean print() {

        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);
        // The panel itself is passed as the printable document source, with a one-character
        // margin.
        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);

        return printer.print(doc);
    }

    /**
     * Builds the printed rows: a centered title, today's date and a blank line, then four rows of
     * one empty cell, a header row and one row per table row. Column 0, the derived row number, is
     * skipped in both header and body, so with three model columns each row has two cells, code
     * and message. Null cell values print as empty strings.
     */
    public void addPrintData(List prtData) {
        milprinter.addCenteredLine("Vendor Message List", prtData);
        milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
        milprinter.addCenteredLine(" ", prtData);

        Vector v = new Vector(1);
        // The same one-cell vector is added four times as spacer rows.
        v.addElement("");
        prtData.add(v);
        prtData.add(v);
        prtData.add(v);
        prtData.add(v);

        int rows = m_TableModel.getRowCount();
        int cols = m_TableModel.getColumnCount();
        v = new Vector(cols);
        for (int col = 1; col < cols; col++) {
            v.addElement(m_TableModel.getColumnName(col));
        }
        prtData.add(v);


        for (int row = 0; row < rows; row++) {
            v = new Vector(cols);

            for (int col = 1; col < cols; col++) {
                Object value = m_TableModel.getValueAt(row, col);

                v.addElement(value != null ? value.toString() : "");
            }
            prtData.add(v);
        }

    }

    private void deleteSelected() {

        // Nothing happens without a selection.
        int[] selectedRows = m_Table.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }
        // A cell still being edited is committed first, so its value is in the model before rows
        // are removed.
        if (m_Table.isEditing()) {
            m_Table.editingStopped(new ChangeEvent(this));
        }
        // The entry at the highest selected index is read before removal. Selected indices come in
        // ascending order, so if the blank entry row past the data is selected it is the last one,
        // getDataAt returns null for it and the notice below is shown. Data rows in the same
        // selection are still removed.
        VendMesg mesg = m_TableModel.getDataAt(selectedRows[selectedRows.length - 1]);
        m_TableModel.removeRows(selectedRows);
        if (mesg == null && m_StatusBar != null) {
            m_StatusBar.setMessageTray(milstring.getInstance().getString("Blank row cannot be deleted"));
        }

    }

    private void save() {

        String errMesg = null;
        // Commits an in-progress cell edit so that its value is included in the save.
        if (m_Table.isEditing()) {
            m_Table.editingStopped(new ChangeEvent(this));
        }
        // saveToServer returns null on success, or else a message, including the read-only
        // refusal. That message is shown to the user, and the dirty flag and Save stay as they
        // were.
        errMesg = m_TableModel.saveToServer();

        if (errMesg == null) {
            m_bDataChanged = false;
            m_SaveActn.setEnabled(false);
        } else {
            showError(errMesg);
        }
    }

    /**
     * Replaces any existing children with the scroll pane filling the panel.
     */
    public void pack() {
        removeAll();
        setLayout(new BorderLayout());
        add(m_Scrollpane, BorderLayout.CENTER);
    }

    /**
     * Set the mode as read/write or view only.
     */
    public void setMode(String sMode) {
        if (sMode == null) {
            setMode(VendMesgTableModel.READ_MODE);
            return;
        }

        // For example, "write" selects WRITE_MODE, while "Write" or "read" selects READ_MODE,
        // since the comparison is case-sensitive.
        setMode(sMode.equals(WRITE_STR) ? VendMesgTableModel.WRITE_MODE : VendMesgTableModel.READ_MODE);
    }

    /**
     * Set the mode as read/write or view only.
     */
    public void setMode(int nMode) {
        // Requires m_TableModel, m_SaveActn and m_DeleteActn to be set. Save needs both write mode
        // and unsaved changes; Delete needs only write mode.
        m_nMode = nMode;
        m_TableModel.setMode(m_nMode);

        boolean enable = (m_nMode == VendMesgTableModel.WRITE_MODE);
        m_SaveActn.setEnabled(enable && m_bDataChanged);
        m_DeleteActn.setEnabled(enable);
    }

    /**
     * Save, Print and Close go into the file menu and Delete into a Tools menu. Close and Print
     * are always enabled, while Save and Delete follow the same rule as setMode.
     */
    public void setupActions(iiiactionmanager actionMgr) {
        actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveActn, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);
        actionMgr.add("&Tools", m_DeleteActn, true);
        m_CloseActn.setEnabled(true);
        m_PrintActn.setEnabled(true);

        boolean enable = (m_nMode == VendMesgTableModel.WRITE_MODE);
        m_SaveActn.setEnabled(enable && m_bDataChanged);
        m_DeleteActn.setEnabled(enable);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        actionMgr.remove(m_CloseActn);
        actionMgr.remove(m_PrintActn);
        actionMgr.remove(m_DeleteActn);
        actionMgr.remove(m_SaveActn);
    }

    private void showError(String sMessage) {
        // The message text is passed through milstring.getString before display, as are the title
        // and the confirm prompt.
        milmsgbox msgbox = new milmsgbox(milstring.getInstance().getString("Editing failure"),
                0);
        msgbox.addMessage(milstring.getInstance().getString(sMessage));
        msgbox.setInitFocusButton(0);
        msgbox.showDialog(this);
    }

    /**
     * Returns true only when the dialog result is 0, the button given initial focus.
     */
    private boolean confirmSave() {
        milmsgbox msgbox = new milmsgbox(milstring.getInstance().getString("Save Confirmation"),
                1);
        msgbox.addMessage(milstring.getInstance().getString("Data has changed. Would you like to save?"));
        msgbox.setInitFocusButton(0);
        Integer value = (Integer) msgbox.showDialog(this);

        return (value.intValue() == 0);

    }

    /**
     * Events are routed by their source: either the model, or the table manager, which is a
     * tablemanager subclass.
     */
    public void processiiievent(iiievent e) {
        if (e.getSource() instanceof VendMesgTableModel) {
            processTableModelEvent(e);
        } else if (e.getSource() instanceof tablemanager) {
            processTableManagerEvent(e);
        }
    }

    /**
     * Only these three ids are handled; any other id from the model is ignored.
     */
    private void processTableModelEvent(iiievent e) {
        switch (e.getId()) {
            case VendMesgTableModel.INSERTION_ERROR:
                showError((String) e.getData());
                break;
            case VendMesgTableModel.INSERTION_OK:
            case VendMesgTableModel.DELETION_OK:
                reportDataChanged();
                break;
        }
    }

    /**
     * Selection events from the table manager, ids 1 and 2, reach here and are ignored.
     */
    private void processTableManagerEvent(iiievent e) {
    }

    /**
     * Table manager that sorts through the model and reports row selection as iiievents carrying
     * the row's VendMesg, or null for the blank row.
     */
    protected class VendMesgTableManager extends tablemanager {

        public VendMesgTableManager(JTable Table, JScrollPane ScrollPane) {
            super(Table, ScrollPane);
            // Under the web skin the manager ignores mouse clicks.
            if (AppContext.isWebSkin()) {
                setIgnoreMouseClicked(true);
            }
        }

        /**
         * The model list is always sorted ascending on the chosen column.
         */
        protected void doSort(int nColumn) {
            ((VendMesgTableModel) m_TableModel).sortModel(nColumn, true);
        }

        /**
         * Fires id 2 with the row's data; setSelection below fires id 1.
         */
        public void submitSelection(int nRow) {
            Object Data = ((VendMesgTableModel) m_TableModel).getDataAt(nRow);
            fireiiievent(Data, 2);
        }

        public void setSelection(int nRow) {
            Object Data = ((VendMesgTableModel) m_TableModel).getDataAt(nRow);
            fireiiievent(Data, 1);
        }

        /**
         * Left empty, so no column widths are set here.
         */
        public void setColumnWidths(int width) {
        }
    }


    /**
     * Returns null before showDialog and after quit.
     */
    public iiidialog getDialog() {
        return this.m_Dialog;
    }
}
