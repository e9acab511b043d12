/*
 * Swing panel that lists export-list definitions in a single-selection table and shows the
 * selected one, read-only, in an info panel above the table, with actions to create, edit and
 * delete lists. The constructor runs buildTableData, which loads the table rows and a name-keyed
 * cache of full list infos; pack must be called afterwards to build the components from that data.
 * Row selection flows through valueChanged into showSelectedListExpInfo, which reads the cache and
 * refetches it when the name is missing. Editing happens in a modal dialog on a copy, and the save
 * callback pushes the result into both table and cache through updateTables. The authorization
 * level decides when the table is reloaded and whether edit and delete stay enabled for template
 * lists.
 */
package com.taltalix.bool;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.emptyqueryexception;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class boollistExpSelectPanel extends iiipanel
        implements ListSelectionListener, WindowListener {
    private final static String CHECKIN_CARD_CODE = "cc";

    /**
     * Hold the listExp info attributes, contains getListInfos()
     */
    private boolbuildlistexpinfo mListInfo;

    private boollistexp selectedList = null;
    /**
     * Result of the last showSelectedListExpInfo call; it is set to null when no row is selected
     * or the lookup fails, and getSelectedListExpInfo then retries the lookup.
     */
    private boollistexpinfo selectedListInfo = null;
    private boollistexptable mBoolListExpTable;

    private boollistexptablemodel mBoolListExpTableModel;

    /**
     * Command to disabled/enable display export button
     */
    private iboolenabledbuttoncommand m_EnabledButtonCommand = null;

    /**
     * Contain all listExp info retrieve from server
     */
    private Collection mBoolListExpInfoList;
    /**
     * Hashtable holding the loaded listExp infos, keyed by list name
     */
    private Hashtable hListHashtable = new Hashtable();
    private iiidialog m_UpdateListExpDialog;
    private milstring m_Milstring = milstring.getInstance();

    private boollistexpinfopanel m_boolListExpInfoPanel;

    private JScrollPane m_infoPanelTableScrollPane;
    private JScrollPane boolListExpTableScrollPane;

    private AbstractButton m_editBtn;
    private AbstractButton m_deleteBtn;

    /**
     * Starts at 4, the highest value getAuthLevel returns, so the first setAuthorization call
     * reloads the table only when the computed level is lower.
     */
    private int m_nAuthLevel = 4;

    /**
     * Call back to update the listInfo in this panel
     */
    private iboolsavecommand editorSaveCommand = new iboolsavecommand() {
        // Table model and cache are updated before the dialog is disposed, so the refreshed info
        // is in place when control returns to the panel.
        public void saveAction(String name, boollistexpinfo listInfo) {
            updateTables(name, listInfo);
            closeEditListDialog();
        }
    };

    /**
     * Call back to close the edit list exp dialog
     */
    private iboolclosecommand editorCloseCommand = new iboolclosecommand() {
        public void closeAction() {
            closeEditListDialog();
        }
    };

    /**
     * Constructor for listExp panel
     */
    public boollistExpSelectPanel() {
        this(null);
    }

    /**
     * Table data is loaded here, before pack, because pack builds the table model from
     * mBoolListExpInfoList; no components exist until pack is called.
     */
    public boollistExpSelectPanel(iboolenabledbuttoncommand bcom) {
        if (bcom != null) {
            m_EnabledButtonCommand = bcom;
        }
        buildTableData();
    }

    /**
     * The info panel starts on an empty placeholder info until a row is selected. The selection
     * listener is attached only after setDefaultSelection, so that initial selection does not fire
     * valueChanged; setDefaultSelection updates the info panel itself.
     */
    public void pack() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        boollistexp listExp = new boollistexp();

        boollistexpinfo boolListExpInfo = new boollistexpinfo("");
        boolListExpInfo.setListExp(listExp);

        m_boolListExpInfoPanel = new boollistexpinfopanel(boolListExpInfo, false);
        m_infoPanelTableScrollPane = new JScrollPane(m_boolListExpInfoPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        m_infoPanelTableScrollPane.setPreferredSize(new Dimension(800, 300));
        m_infoPanelTableScrollPane.getViewport().setViewSize(new Dimension(800, 300));
        m_boolListExpInfoPanel.startPanel();
        // Make the export list info panel not editable
        m_boolListExpInfoPanel.setEditable(false);

        add(m_infoPanelTableScrollPane);
        add(Box.createVerticalStrut(12));
        // Listexp table section
        mBoolListExpTableModel = new boollistexptablemodel(mBoolListExpInfoList);
        mBoolListExpTable = new boollistexptable(mBoolListExpTableModel);
        boolListExpTableScrollPane = new JScrollPane(mBoolListExpTable);
        boolListExpTableScrollPane.setPreferredSize(new Dimension(800, 100));
        add(boolListExpTableScrollPane);
        ListSelectionModel selectionModel = mBoolListExpTable.getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDefaultSelection();
        selectionModel.addListSelectionListener(this);
    }

    public void setAuthorizedButtons(AbstractButton editBtn, AbstractButton deleteBtn) {
        m_editBtn = editBtn;
        m_deleteBtn = deleteBtn;
    }

    /**
     * When nothing is cached, it resolves the currently selected row again, which can still return
     * null if no row is selected or the lookup fails.
     */
    public boollistexpinfo getSelectedListExpInfo() {
        if (selectedListInfo == null) {
            showSelectedListExpInfo();
        }

        return selectedListInfo;
    }

    /**
     * Get selected listExp name from List table
     */
    public String getSelectedListName() {
        int selectedListIndex = mBoolListExpTable.getSelectedRow();
        // JTable reports -1 when no row is selected; callers then get an empty string rather than
        // null.
        if (selectedListIndex == -1) {
            return "";
        }

        boollistexpinfo rowInfo = 
                mBoolListExpTableModel.getRowAt(selectedListIndex);
        String listName = rowInfo.getName();

        return listName;
    }

    /**
     * Get selected listExp and edit it
     */
    public void editAListExp() {
        // Fetch selected listExp name
        String listName = getSelectedListName();
        // Get selected listExpinfo from hashtable
        String title = m_Milstring.getString("Editing List: ") + listName;
        // Comes from the selection cache rather than from the table row, so the editor receives
        // the full info that was loaded through mListInfo.
        boollistexpinfo listInfo = getSelectedListExpInfo();
        // Show the update dialog
        editorDialog(title, listInfo, listName);

    }

    /**
     * create a new listExp and put it to the selected listExp
     */
    public void newAListExp() {
        String title = milstring.getInstance().getString("New Export");
        boollistexp list = new boollistexp();
        // Default delimiters and qualifier as defined by ListExportPanel
        ListExportPanel temp = new ListExportPanel(new boollistexpinfo());
        list.setFieldDelimiter(temp.new FieldDelimiter());
        list.setTextQualifier(temp.new TextQualifier());
        list.setRepeatDelimiter(temp.new RepeatDelimiter());

        boollistexpinfo newInfo = new boollistexpinfo("", list);
        newInfo.clearRecordType();
        // The name is passed as null because a new list has no name until it is saved.
        editorDialog(title, newInfo, null);
    }

    /**
     * Popup-model entry that wraps a record type: the first constructor uses the type's identifier
     * and display text, and the second uses a supplied code and description and marks the entry as
     * allowing card search.
     */
    private static class RectypeEntry extends DefaultPopModel.Entry {
        private RecordType im_rectype;
        private boolean im_bAllowsCardSearch;

        /**
         * Construct an entry representing this record type
         */
        private RectypeEntry(RecordType rectype) {
            super(rectype.getIdentifier(), rectype.getDisplay());
            im_rectype = rectype;
        }

        /**
         * Construct an entry representing this registered card search
         */
        private RectypeEntry(
                RecordType rectype, String code, String desc) {
            super(code, desc);
            im_rectype = rectype;
            im_bAllowsCardSearch = true;
        }
    }

    /**
     * Get selected listExp in the table and delete it from storage also.
     */
    public void deleteAListExp() {

        int index = mBoolListExpTable.getSelectedRow();
        String areYouSure = m_Milstring.getString("Are you sure you want to delete list");
        String errorDeletingList = m_Milstring.getString("Error Deleting List");
        String errorRetrievingListName = m_Milstring.getString("Error getting the list name to delete.");
        // Without a selected row there is nothing to delete, so the method returns without a
        // message.
        if (index == -1) {
            return;
        }
        boollistexpinfo rowInfo = 
                mBoolListExpTableModel.getRowAt(index);
        String listName = rowInfo.getName();
        if (listName == null || listName.equals("")) {
            showErrorMessage(errorRetrievingListName);

            return;
        }
        int result = JOptionPane.showConfirmDialog(this,
                areYouSure + " '" + listName + "'?",
                m_Milstring.getString("Deleting List"),
                JOptionPane.YES_NO_OPTION);

        if (result != JOptionPane.YES_OPTION) {
            return;
        }
            // The list is removed from storage first, so a failed delete leaves the table and
            // cache unchanged.
            boolean deleted = mListInfo.deleteListExpInFile(listName);
            if (!deleted) {
                showErrorMessage(errorDeletingList + " '" + listName + "'.");
                return;
            }
            if (hListHashtable != null) {
                hListHashtable.remove(listName);
            }

        // The row count is read before the row is removed. Example with 3 rows: deleting index 2
        // (the last row) moves the selection to 1; deleting index 1 keeps index 1, which then
        // holds the row that followed. Deleting the only row gives -1, and the export button is
        // disabled.
        int tableSize = mBoolListExpTableModel.getRowCount();
        int selectedIndex = index;
        if (selectedIndex == tableSize - 1) {
            selectedIndex--;
        }
        // Remove the deleted list from the table
        mBoolListExpTableModel.removeRowAt(index);
        if (selectedIndex == -1) {
            if (m_EnabledButtonCommand != null) {
                m_EnabledButtonCommand.enabled(false);
            }
        } else {
            setListTableSelectionInterval(selectedIndex, selectedIndex);
            showSelectedListExpInfo();
        }
    }

    public void firstRowGainFocus() {
        mBoolListExpTable.requestFocus();
    }

    /**
     * After this, both caches are null, so getListInfoAt returns null for any row until
     * buildTableData installs a new cache.
     */
    public void clearHashtable() {
        if (hListHashtable != null) {
            hListHashtable.clear();
            hListHashtable = null;
        }

        if (mListInfo != null) {
            mListInfo.clearHashtable();
            mListInfo = null;
        }
    }

    /**
     * An empty cache is taken to mean no list was loaded from the server.
     */
    public boolean noListExpInPanel() {
        return hListHashtable.isEmpty();
    }

    public void refreshTable(String name, boollistexpinfo newListInfo) {
        updateTables(name, newListInfo);
    }

    /**
     * The table is reloaded only when the level changes, but the buttons are re-evaluated on every
     * call.
     */
    public void setAuthorization() {
        int nAuthLevel = getAuthLevel();
        if (m_nAuthLevel != nAuthLevel) {
            m_nAuthLevel = nAuthLevel;
            reloadTable();
        }

        updateButtons();
    }

    public int getAuthLevel() {
        // Checks run from the highest level down and the first one that matches wins, so a user
        // with full template authorization gets 4 even when the lower checks would also pass.
        if (boolmanagerPanel.hasFullTemplateAuthorization()) {
            return 4;
        } else if (boolmanagerPanel.hasFullAuthorization()) {
            return 3;
        } else if (boolmanagerPanel.hasFullAuthorization()) {
            return 2;
        } else if (boolmanagerPanel.hasLimitedAuthorization()) {
            return 1;
        } else {
            return 0;
        }
    }

    public void reloadTable() {
        buildTableData();
        // JTable.setModel keeps the existing selection model, so the listener added in pack stays
        // attached; it clears the selection, which setDefaultSelection then restores to row 0.
        mBoolListExpTableModel = new boollistexptablemodel(mBoolListExpInfoList);
        mBoolListExpTable.setModel(mBoolListExpTableModel);
        setDefaultSelection();
    }

    /**
     * Initialize table data, hashtable. Called from the constructor and reloadTable
     */
    private void buildTableData() {
        // A fresh Vector is created on each call. On a null or empty result it stays empty and the
        // early return leaves hListHashtable with its previous contents.
        mBoolListExpInfoList = new Vector();
        // Get general list exp information
        mListInfo = new boolbuildlistexpinfo(true);
        // Put list info from mListInfo into Vector mBoolListExpInfoList
        List lInfos = mListInfo.getListInfos();
        if (lInfos == null) {
            String errorList = m_Milstring.getString("Error getting list names from server, in boolbuildlistinfo");
            showErrorMessage(errorList);
            return;
        }
        // check if the list is empty
        if (lInfos.isEmpty()) {
            return;
        }
        Iterator iter = lInfos.iterator();
        while (iter.hasNext()) {
            mBoolListExpInfoList.add(iter.next());
        }
        // Get hashtable containing 10 latest listExp info
        try {
            // Per its comment the cache holds only the ten latest infos, so getListInfoAt
            // refetches when a selected name is missing. A failed query is only printed and the
            // previous cache stays in place.
            hListHashtable = mListInfo.getTenListExp();
        }
        catch (emptyqueryexception exc) {
            System.out.println(exc.toString());
        }
    }

    private void showSelectedListExpInfo() {
        int index = mBoolListExpTable.getSelectedRow();
        // Assigned even when the result is null, so a stale selection is not returned by
        // getSelectedListExpInfo; the info panel and export button change only on success.
        selectedListInfo = getListInfoAt(index);
        if (selectedListInfo == null) {
            return;
        }
        m_boolListExpInfoPanel.setInfo(selectedListInfo, true);

        if (m_EnabledButtonCommand != null) {
            m_EnabledButtonCommand.enabled(true);
        }
    }

    private boollistexpinfo getListInfoAt(int index) {
        boollistexpinfo listInfo = null;
        // Also covers the -1 that getSelectedRow returns when no row is selected.
        if (index < 0 || index >= mBoolListExpTableModel.getRowCount()) {
            return null;
        }
        boollistexpinfo rowInfo = 
                mBoolListExpTableModel.getRowAt(index);
        String name = rowInfo.getName();
        if (name == null || hListHashtable == null) {
            return null;
        }
        // Get listInfo from hashtable within Panel, if not found
        // Get from server
        listInfo = (boollistexpinfo) hListHashtable.get(name);
        // Refetches the cache until it contains the name; it leaves the loop early with null when
        // the fetch returns no table or throws emptyqueryexception.
        while (listInfo == null) {
            try {
                hListHashtable =
                        mListInfo.getTenListExp();
                if (hListHashtable != null) {
                    listInfo = (boollistexpinfo) hListHashtable.get(name);
                } else {
                    return null;
                }
            }
            catch (emptyqueryexception e) {
                System.out.println(e.toString());
                return listInfo;
            }
        }
        return listInfo;
    }

    private void setDefaultSelection() {
        // With an empty cache no row is preselected and the info panel keeps the placeholder from
        // pack.
        if (hListHashtable.isEmpty()) {
            return;
        }
        setListTableSelectionInterval(0, 0);
        showSelectedListExpInfo();
    }

    private void editorDialog(String title, boollistexpinfo listInfo, String name) {
        // The editor works on a copy, so closing without saving leaves the cached info untouched;
        // changes reach the panel only through editorSaveCommand.
        boollistexpinfo infoCopy = boollistexpinfo.newInstance(listInfo);
        if (listInfo.getRecordType() == null) {
            infoCopy.clearRecordType();
        }
        BoolListExpEditorPanel editor = new BoolListExpEditorPanel(infoCopy, name,
                editorSaveCommand, editorCloseCommand);
        editor.startPanel();
        // The dialog is modal, so show() blocks until the save callback, the close callback or
        // windowClosing disposes it.
        m_UpdateListExpDialog = new iiidialog(editor, getTopLevelFrame(), title, true);
        m_UpdateListExpDialog.addWindowListener(this);
        m_UpdateListExpDialog.setSize(680, 500);
        m_UpdateListExpDialog.setResizable(true);
        m_UpdateListExpDialog.show();
    }

    private void updateTables(String chosenName, boollistexpinfo listInfo) {
        // A name not yet in the model is added; a known name is updated in place. In both cases
        // the cache entry is replaced afterwards.
        if (!mBoolListExpTableModel.hasBoolListInfo(chosenName)) {
            boolean added = mBoolListExpTableModel.addListInfo(chosenName, listInfo);
            if (!added) {
                String cannotAddList = m_Milstring.getString("Can not put list");
                String inTable = m_Milstring.getString("in table");
                showErrorMessage(cannotAddList + " " + chosenName + " " + inTable);

                return;
            }
        } else {
            mBoolListExpTableModel.updateListInfo(chosenName, listInfo);
        }
        if (hListHashtable == null) {
            // If hashtable is null, other tables must be null too, something wrong
            throw new RuntimeException("Should not ocuur, hashtable is null");
        }
        hListHashtable.put(chosenName, listInfo);
        // Refresh the table and the selection
        if (chosenName.equals(getSelectedListName())) {
            showSelectedListExpInfo();
        }
    }

    /**
     * Select the given row interval in the listExp table
     */
    private void setListTableSelectionInterval(int startIndex, int endIndex) {
        ListSelectionModel selectionModel = mBoolListExpTable.getSelectionModel();
        selectionModel.setSelectionInterval(startIndex, endIndex);
    }

    /**
     * Close the edit list exp dialog
     */
    private void closeEditListDialog() {
        if (m_UpdateListExpDialog != null) {
            // The listener is removed before disposal and the field is cleared, so later window
            // events from this dialog no longer match in windowClosing.
            m_UpdateListExpDialog.removeWindowListener(this);
            m_UpdateListExpDialog.dispose();
            m_UpdateListExpDialog = null;
        }
    }

    /**
     * Show error message to user
     */
    private void showErrorMessage(String mesg) {
        JOptionPane.showMessageDialog(this, mesg,
                m_Milstring.getString("Error Message"),
                JOptionPane.ERROR_MESSAGE);
    }

    public void updateButtons() {
        // With no selected row there is no info to test, so the buttons keep their current state.
        if (mBoolListExpTable.getSelectedRow() < 0) {
            return;
        }
        // This can only turn a button off: an enabled button stays enabled for a non-template list
        // and is disabled for a template list when the user lacks full template authorization. It
        // never re-enables a disabled button.
        if (m_deleteBtn != null && m_deleteBtn.isEnabled()) {
            if (!boolmanagerPanel.hasFullTemplateAuthorization()) {
                m_deleteBtn.setEnabled(!getSelectedListExpInfo().isTemplate());
            }
        }
        if (m_editBtn != null && m_editBtn.isEnabled()) {
            if (!boolmanagerPanel.hasFullTemplateAuthorization()) {
                m_editBtn.setEnabled(!getSelectedListExpInfo().isTemplate());
            }
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are skipped, so the info panel and buttons update once
        // per final selection.
        if (!e.getValueIsAdjusting()) {
            showSelectedListExpInfo();
            updateButtons();
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Only the edit dialog's close request is handled; other windows this panel might listen
        // to are ignored.
        if (e.getSource() == m_UpdateListExpDialog) {
            closeEditListDialog();
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public boolean exit() {
        mListInfo = null;
        clearHashtable();
        m_infoPanelTableScrollPane = null;
        boolListExpTableScrollPane = null;

        // The listener is detached before the table reference is dropped, so the selection model
        // no longer calls back into this panel.
        ListSelectionModel selectionModel = mBoolListExpTable.getSelectionModel();
        selectionModel.removeListSelectionListener(this);
        mBoolListExpTable = null;
        m_EnabledButtonCommand = null;
        hListHashtable = null;
        editorSaveCommand = null;

        // The superclass exit decides the return value once this panel's references are released.
        return super.exit();
    }
}
