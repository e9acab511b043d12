/*
 * Shows the saved lists in a one-row-at-a-time selectable table above a read-only detail panel,
 * and lets the user create, edit or delete lists through a dialog and confirmation prompts. The
 * constructor loads the list summaries and a name-to-details table from boolbuildlistinfo, but the
 * widgets exist only after pack(), so pack() must run before any selection, edit or delete call.
 * Selection changes flow through valueChanged into showSelectedListInfo, which looks the selected
 * name up in hListHashtable and pushes the details into the info panel. Saving in the editor
 * dialog routes back through updateTables, which keeps the table model and hListHashtable in step.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.emptyqueryexception;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;

import java.awt.ComponentOrientation;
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

public class boollistselectpanel extends iiipanel
implements ListSelectionListener, WindowListener
{

    private static final String CHECKIN_CARD_CODE = "cc";

    /**
     * Source of the list summaries and of the name-to-details table; rebuilt by each
     * buildTableData call.
     */
    private boolbuildlistinfo mListInfo;
    private boollist selectedList = null;
    private boollistinfo selectedListInfo = null;
    private boollisttable mBoolListTable;
    private boollisttablemodel mBoolListTableModel;
    private iboolenabledbuttoncommand m_EnabledButtonCommand = null;

    /**
     * Rows handed to each new table model; refilled on every buildTableData.
     */
    private Collection mBoolListInfoList;

    /**
     * Maps a list name to its full boollistinfo. The selection, default-selection and save paths
     * all read it; clearHashtable sets it to null, after which updateTables throws.
     */
    private Hashtable hListHashtable = new Hashtable();
    private iiidialog m_UpdateListDialog;
    private milstring m_Milstring;
    private boolupdatelistpanel m_UpdateListPanel;
    private boollistinfopanel m_boolListInfoPanel;


    private JScrollPane m_infoPanelTableScrollPane;
    private JScrollPane boolListTableScrollPane;

    private AbstractButton m_editBtn, m_deleteBtn;

    /**
     * Last authorization level seen; starts at 4, so the first setAuthorization reloads the table
     * only when the real level differs from 4.
     */
    private int m_nAuthLevel = 4;

    /**
     * Handed to each editor dialog: on save the result is merged into the table and the dialog is
     * closed.
     */
    private iboolsavecommand editorSaveCommand = new iboolsavecommand()
    {
        public void saveAction(String chosenName, boollistinfo listInfo)
        {
            updateTables(chosenName, listInfo);
            closeEditListDialog();
        }
    };

    private iboolclosecommand editorCloseCommand = new iboolclosecommand()
    {
        public void closeAction()
        {
            closeEditListDialog();
        }
    };


    public boollistselectpanel()
    {
        this(null);
    }


    public boollistselectpanel(iboolenabledbuttoncommand ebc)
    {
        // Table data is loaded here, before pack() builds any widgets, so pack() can pass
        // mBoolListInfoList straight to the model.
        m_Milstring = milstring.getInstance();

        if (ebc != null)
        {
            m_EnabledButtonCommand = ebc;
        }
        buildTableData();

        if (computil.getDefaultComponentOrientation().isLeftToRight())
        {
            setComponentOrientation(computil.getDefaultComponentOrientation());
        }
        else
        {
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
    }

    /**
     * Builds the widgets and must be called once after construction. The selection listener is
     * attached only after the default selection is set, so that first selection is displayed
     * directly rather than through valueChanged.
     */
    public void pack()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        boollist mList = new boollist();

        // The detail panel starts on an empty placeholder list and stays read-only; real content
        // arrives through setInfo on selection.
        boollistinfo mInfo = new boollistinfo("");
        mInfo.setList(mList);

        m_boolListInfoPanel = new boollistinfopanel(mInfo, false);

        m_infoPanelTableScrollPane = new JScrollPane(m_boolListInfoPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        m_infoPanelTableScrollPane.setPreferredSize(new Dimension(800, 300));
        m_infoPanelTableScrollPane.getViewport().setViewSize(new Dimension(800, 300));

        m_boolListInfoPanel.startPanel();
        m_boolListInfoPanel.setEditable(false);
        add(m_infoPanelTableScrollPane);

        add(Box.createHorizontalStrut(12));

        mBoolListTableModel = new boollisttablemodel(mBoolListInfoList);
        mBoolListTable = new boollisttable(mBoolListTableModel);
        boolListTableScrollPane = new JScrollPane(mBoolListTable);
        boolListTableScrollPane.setPreferredSize(new Dimension(800, 100));
        add(boolListTableScrollPane);

        ListSelectionModel selectionModel =
                mBoolListTable.getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDefaultSelection();
        selectionModel.addListSelectionListener(this);
    }

    /**
     * Buttons whose enabled state updateButtons may narrow for template lists; either may be null.
     */
    public void setAuthorizedButtons(AbstractButton edit, AbstractButton del)
    {
        m_editBtn = edit;
        m_deleteBtn = del;
    }





    /**
     * Filled lazily from the current row, so it can still return null when no row is selected or
     * the name cannot be resolved.
     */
    public boollistinfo getSelectedListInfo()
    {
        if (selectedListInfo == null)
        {
            showSelectedListInfo();
        }
        return selectedListInfo;
    }

    /**
     * Returns "" rather than null when nothing is selected, so callers can compare or concatenate
     * without a null check.
     */
    public String getSelectedListName()
    {
        int selectedListIndex = mBoolListTable.getSelectedRow();
        if (selectedListIndex == -1)
        {
            return "";
        }
        boollistinfo _listInfo = mBoolListTableModel.getRowAt(selectedListIndex);
        String listName = _listInfo.getName();
        return listName;
    }

    public void editAList()
    {
        String listName = getSelectedListName();
        String title = m_Milstring.getString("Editing List: ") + listName;
        boollistinfo listInfo = getSelectedListInfo();
        editorDialog(title, listInfo, listName);
    }

    /**
     * Passes a null name so the editor starts with no existing list to overwrite.
     */
    public void newAList()
    {
        String title = milstring.getInstance().getString("New List");
        boollist l = new boollist();
        editorDialog(title, new boollistinfo("", l), null);
    }

    /**
     * Pairs a record type with a pop-up entry; only the three-argument constructor marks the entry
     * as allowing card search.
     */
    private static class RectypeEntry extends DefaultPopModel.Entry
    {
        private RecordType im_rectype;
        private boolean im_bAllowsCardSearch;

        private RectypeEntry(RecordType rectype)
        {
            super(rectype.getIdentifier(), rectype.getDisplay());
            im_rectype = rectype;
        }

        private RectypeEntry(RecordType rectype, String code, String desc)
        {
            super(code, desc);
            im_rectype = rectype;
            im_bAllowsCardSearch = true;
        }
    }


    /**
     * The confirmation strings are looked up before the early return, so they are fetched even
     * when no row is selected.
     */
    public void deleteAList()
    {
        int index = mBoolListTable.getSelectedRow();

        String areYouSure = m_Milstring.getString("Are you sure you want to delete list");
        String errorDeletingList = m_Milstring.getString("Error Deleting List");
        String errorRetrievingListName = m_Milstring.getString("Error getting the list name to delete.");

        if (index == -1)
        {
            return;
        }
        boollistinfo _listInfo = mBoolListTableModel.getRowAt(index);
        String listName = _listInfo.getName();
        if (listName == null || listName.equals(""))
        {
            showErrorMessage(errorRetrievingListName);
            return;
        }
        int result =
                JOptionPane.showConfirmDialog(
                        this,
                        areYouSure + " '" + listName + "'?",
                        m_Milstring.getString("Deleting List"),
                        JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION)
        {
            return;
        }
        // The list is removed from storage first; the row is dropped from the table only if that
        // succeeds.
        boolean deleted = mListInfo.deleteListInFile(listName);
        if (!deleted)
        {
            showErrorMessage(errorDeletingList + " '" + listName + "'.");
            return;
        }
        // Picks the row to select after removal: for 5 rows, deleting index 4 (the last) moves the
        // selection to 3, while deleting index 2 keeps index 2, which now holds the next list.
        // Deleting the only row gives -1, which disables the dependent buttons instead of
        // selecting.
        int tableSize = mBoolListTableModel.getRowCount();
        int selectedIndex = index;
        if (selectedIndex == (tableSize - 1))
        {
            selectedIndex--;
        }
        mBoolListTableModel.removeRowAt(index);
        if (selectedIndex == -1)
        {
            if (m_EnabledButtonCommand != null)
            {
                m_EnabledButtonCommand.enabled(false);
            }
            return;
        }
        else
        {
            setListTableSelectionInterval(selectedIndex, selectedIndex);
            showSelectedListInfo();
        }
    }

    public void firstRowGainFocus()
    {
        mBoolListTable.requestFocus();
    }

    /**
     * Releases both the local name table and the one held by mListInfo; afterwards noListInPanel
     * and setDefaultSelection would dereference a null table.
     */
    public void clearHashtable()
    {
        if (hListHashtable != null)
        {
            hListHashtable.clear();
            hListHashtable = null;
        }
        if (mListInfo != null)
        {
            mListInfo.clearHashtable();
            mListInfo = null;
        }
    }

    public boolean noListInPanel()
    {
        return hListHashtable.isEmpty();
    }

    public void refreshTable(String name, boollistinfo newListInfo)
    {
        updateTables(name, newListInfo);
    }

    /**
     * Reloads only when the level changed, because the table model decides which rows to show from
     * the authorization at construction time.
     */
    public void setAuthorization()
    {
        int nAuthLevel = getAuthLevel();
        if (m_nAuthLevel != nAuthLevel)
        {
            m_nAuthLevel = nAuthLevel;
            reloadTable();
        }
        updateButtons();
    }

    /**
     * Returns the first level whose check passes, from 4 down to 0 when none does.
     */
    public int getAuthLevel()
    {
        if (boolmanagerPanel.hasFullTemplateAuthorization())
        {
            return 4;
        }
        if (boolmanagerPanel.hasFullAuthorization())
        {
            return 3;
        }
        if (boolmanagerPanel.hasFullAuthorization())
        {
            return 2;
        }
        if (boolmanagerPanel.hasLimitedAuthorization())
        {
            return 1;
        }

        return 0;
    }

    /**
     * Replaces the model rather than updating it so the authorization-based row filter in the
     * model constructor runs again.
     */
    public void reloadTable()
    {
        buildTableData();
        mBoolListTableModel = new boollisttablemodel(mBoolListInfoList);
        mBoolListTable.setModel(mBoolListTableModel);
        setDefaultSelection();
    }


    /**
     * On a null result from the server it reports the error and leaves the row list empty; on an
     * empty list or a failed getTenList, hListHashtable keeps whatever it held before.
     */
    private void buildTableData()
    {
        mBoolListInfoList = new Vector();

        mListInfo = new boolbuildlistinfo(true);
        List lInfos = mListInfo.getListInfos();
        if (lInfos == null)
        {
            String errorList = m_Milstring.getString("Error getting list names from server, in boolbuildlistinfo");
            showErrorMessage(errorList);
            return;
        }
        if (lInfos.isEmpty())
        {
            return;
        }
        for (Iterator iter = lInfos.iterator(); iter.hasNext();)
        {
            mBoolListInfoList.add(iter.next());
        }

        try
        {
            hListHashtable = mListInfo.getTenList();
        }
        catch (emptyqueryexception exc)
        {
            System.out.println(exc.toString());
        }
    }

    /**
     * Resolves the selected row to full details; with no row or no match it leaves the panel
     * unchanged and the buttons untouched.
     */
    private void showSelectedListInfo()
    {

        int index = mBoolListTable.getSelectedRow();
        selectedListInfo = getListInfoAt(index);
        if (selectedListInfo == null)
        {
            return;
        }
        m_boolListInfoPanel.setInfo(selectedListInfo, true);

        if (m_EnabledButtonCommand != null)
        {
            m_EnabledButtonCommand.enabled(true);
        }
    }

    /**
     * Looks the row's name up in hListHashtable and, while it is missing, refetches the whole
     * table from mListInfo. The loop ends when the name is found, when the fetch returns null, or
     * when it throws, so a fresh list saved elsewhere can still be shown.
     */
    private boollistinfo getListInfoAt(int index)
    {
        boollistinfo listInfo = null;
        if (index < 0 || index >= mBoolListTableModel.getRowCount())
        {
            return null;
        }

        boollistinfo _listInfo = mBoolListTableModel.getRowAt(index);
        String name = _listInfo.getName();
        if (name == null || hListHashtable == null)
        {
            return null;
        }
        listInfo = (boollistinfo) hListHashtable.get(name);
        while (listInfo == null)
        {
            try
            {
                hListHashtable = mListInfo.getTenList();
                if (hListHashtable != null)
                {
                    listInfo = (boollistinfo) hListHashtable.get(name);
                }
                else
                {
                    return null;
                }
            }
            catch (emptyqueryexception e)
            {
                System.out.println(e.toString());
                return listInfo;
            }
        }
        return listInfo;
    }

    /**
     * Selects and shows the first row only when any list details were loaded.
     */
    private void setDefaultSelection()
    {
        if (hListHashtable.isEmpty())
        {
            return;
        }
        setListTableSelectionInterval(0, 0);
        showSelectedListInfo();
    }

    /**
     * The editor gets the result of boollistinfo.newInstance(listInfo), not listInfo itself, and
     * reports back through the save and close commands. This panel listens to the dialog so that
     * closing the window also runs closeEditListDialog.
     */
    private void editorDialog(String title, boollistinfo listInfo, String name)
    {

        BoolListEditorPanel editor =
                new BoolListEditorPanel(
                        boollistinfo.newInstance(listInfo),
                        name,
                        editorSaveCommand,
                        editorCloseCommand);
        editor.startPanel();
        m_UpdateListDialog = new iiidialog(editor, getTopLevelFrame(), title, true);
        m_UpdateListDialog.addWindowListener(this);
        m_UpdateListDialog.setSize(680, 500);
        m_UpdateListDialog.setResizable(true);
        m_UpdateListDialog.show();
    }





    /**
     * A new name is added as a row and an existing one has its row updated; in both cases the full
     * details replace the entry in hListHashtable. The detail panel is refreshed only when the
     * saved list is the one selected.
     */
    private void updateTables(String chosenName, boollistinfo listInfo)
    {
        if (!mBoolListTableModel.hasBoolListInfo(chosenName))
        {
            boolean added =
                    mBoolListTableModel.addListInfo(chosenName, listInfo);
            if (!added)
            {
                String cannotAddList = m_Milstring.getString("Can not put list");
                String inTable = m_Milstring.getString("in table");
                showErrorMessage(cannotAddList + " " + chosenName + " " + inTable);
                return;
            }
        }
        else
        {
            mBoolListTableModel.updateListInfo(chosenName, listInfo);
        }
        if (hListHashtable == null)
        {
            throw new RuntimeException("Should not ocuur, hashtable is null");
        }
        hListHashtable.put(chosenName, listInfo);
        if (chosenName.equals(getSelectedListName()))
        {
            showSelectedListInfo();
        }
    }

    private void setListTableSelectionInterval(int startIndex, int endIndex)
    {
        ListSelectionModel selectionModel =
                mBoolListTable.getSelectionModel();
        selectionModel.setSelectionInterval(startIndex, endIndex);
    }

    /**
     * Detaches this listener before disposing and clears the field, so a later windowClosing from
     * another window no longer matches the dialog.
     */
    private void closeEditListDialog()
    {

        if (m_UpdateListDialog != null)
        {
            m_UpdateListDialog.removeWindowListener(this);
            m_UpdateListDialog.dispose();
            m_UpdateListDialog = null;
        }
        if (m_UpdateListPanel != null)
        {
            m_UpdateListPanel.exit();
            m_UpdateListPanel = null;
        }
    }

    private void showErrorMessage(String mesg)
    {
        JOptionPane.showMessageDialog(
                this,
                mesg,
                m_Milstring.getString("Error Message"),
                JOptionPane.ERROR_MESSAGE);
    }



    /**
     * Can only disable: a button that is already disabled stays so, and with full template
     * authorization nothing changes. With less authority, template lists get edit and delete
     * turned off.
     */
    public void updateButtons()
    {
        if (mBoolListTable.getSelectedRow() < 0 || getSelectedListInfo() == null)
        {
            return;
        }

        if (m_deleteBtn != null && m_deleteBtn.isEnabled()
            && !boolmanagerPanel.hasFullTemplateAuthorization())
        {
            m_deleteBtn.setEnabled(!getSelectedListInfo().isTemplate());
        }
        if (m_editBtn != null && m_editBtn.isEnabled()
            && !boolmanagerPanel.hasFullTemplateAuthorization())
        {
            m_editBtn.setEnabled(!getSelectedListInfo().isTemplate());
        }
    }

    /**
     * Skips intermediate events while a selection is being dragged, so the detail panel and
     * buttons update once per settled selection.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (!e.getValueIsAdjusting())
        {
            showSelectedListInfo();
            updateButtons();
        }
    }

    public void windowActivated(WindowEvent e)
    {
        ;
    }

    public void windowClosed(WindowEvent e)
    {
        ;
    }

    /**
     * Treats closing the edit dialog from the window frame like pressing its close command.
     */
    public void windowClosing(WindowEvent e)
    {
        if (e.getSource() == m_UpdateListDialog)
        {
            closeEditListDialog();
        }
    }

    public void windowDeactivated(WindowEvent e)
    {
        ;
    }

    public void windowDeiconified(WindowEvent e)
    {
        ;
    }

    public void windowIconified(WindowEvent e)
    {
        ;
    }

    public void windowOpened(WindowEvent e)
    {
        ;
    }

    /**
     * Must be called after pack(), since it reads the table's selection model.
     */
    public boolean exit()
    {
        mListInfo = null;
        clearHashtable();
        m_infoPanelTableScrollPane = null;
        boolListTableScrollPane = null;
        ListSelectionModel LModel =
                mBoolListTable.getSelectionModel();
        LModel.removeListSelectionListener(this);
        mBoolListTable = null;
        m_EnabledButtonCommand = null;
        hListHashtable = null;
        editorSaveCommand = null;

        return super.exit();
    }
}
