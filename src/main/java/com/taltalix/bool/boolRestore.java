/*
 * Shows the entries removed from a review file in a paginated table and puts a multi-row selection
 * back into the file. The constructor builds the model and table, pack lays them out, and
 * setupActions adds the restore and close menu actions. Both actions end by notifying listeners
 * through fireActionEvent, which walks the Swing listenerList inherited from the panel. Restoring
 * is enabled only when the window was opened in write mode, and exit drops the table and model
 * references.
 */
package com.taltalix.bool;

import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.paging.PaginatedJTable;
import com.taltalix.table.StringTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * Restore window of a review file: lists the records removed from the file, and puts the selected
 * ones back into it. The review panel that opened it listens for its action event: "Restore"
 * after records were put back (boolreview.restoreAttempted is then set, so the review list is
 * reloaded), "Close" when the window is closed without restoring.
 */
public class boolRestore extends iiipanel {

    public static final String RESTORE_ACTION = "Restore";
    public static final String CLOSE_ACTION = "Close";

    /**
     * The file and mode are fixed at construction; setupActions reads the mode to decide whether
     * restoring is allowed.
     */
    private final boolfile m_BoolFile;
    private final int m_nMode;
    private boolblocktablemodel m_RestoreTableModel;
    private PaginatedJTable m_RestoreTable;

    public boolRestore(boolfile file, int mode) {
        m_BoolFile = file;
        m_nMode = mode;
        // the model of the removed (deleted) entries of the file
        m_RestoreTableModel = new boolblocktablemodel(file, false, true);
        // Column 0 is drawn as a toggle-button row header and every other column as plain text;
        // each renderer is made once per table and reused for all rows.
        m_RestoreTable = new PaginatedJTable(m_RestoreTableModel) {
            private final TableCellRenderer rowHeaderRenderer = new ToggleButtonCellRenderer();
            private final TableCellRenderer stringCellRenderer = new StringTableCellRenderer();

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                return column == 0 ? rowHeaderRenderer : stringCellRenderer;
            }
        };
        // Separate row ranges may be selected together, because restoreSelected hands every
        // selected row index to the model in one call; column selection is off so a click selects
        // whole rows.
        m_RestoreTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_RestoreTable.setRowSelectionAllowed(true);
        m_RestoreTable.setColumnSelectionAllowed(false);
    }

    @Override
    public void pack() {
        setLayout(new BorderLayout());
        add(new JScrollPane(m_RestoreTable), BorderLayout.CENTER);
    }

    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        iiiaction restore = new iiiaction("RestoreSelected", "&Restore Records", "Restore",
                                          "Restore Selected Records", "add_record.png")
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                restoreSelected();
            }
        };
        // Only boolreview.VIEW_WRITE enables restoring; in any other mode the action is still
        // added to the menu but stays disabled.
        restore.setEnabled(m_nMode == boolreview.VIEW_WRITE);
        actionMgr.add(iiiactionmanager.TOOLS_MENU, restore, true);

        // Closing does no work of its own beyond firing CLOSE_ACTION; the listeners decide what
        // happens to the window.
        actionMgr.add(iiiactionmanager.FILE_MENU, new iiiaction("CloseRestore", "&Close", "Close",
                                                                "Close", "close_file.png")
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireActionEvent(CLOSE_ACTION);
            }
        }, true);
    }

    /** Puts the selected removed records back into the review file. */
    private void restoreSelected() {
        int[] rows = m_RestoreTable.getSelectedRows();
        // An empty selection does nothing: no restore, no flag change and no event.
        if (rows.length == 0) {
            return;
        }
        m_RestoreTableModel.restoreRow(rows, this);
        // The flag is set before the event fires, so a listener handling RESTORE_ACTION already
        // sees it as true.
        boolreview.restoreAttempted = true;
        fireActionEvent(RESTORE_ACTION);
    }

    public boolfile getBoolFile() {
        return m_BoolFile;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionEvent(String sAction) {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners = listenerList.getListenerList();
        // listenerList holds (class, listener) pairs, so the loop steps by two from the end,
        // calling the most recently added ActionListener first and skipping entries registered for
        // other types.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    @Override
    public boolean exit() {
        // The references are dropped before returning true, which lets the window close.
        m_RestoreTable = null;
        m_RestoreTableModel = null;
        return true;
    }
}
