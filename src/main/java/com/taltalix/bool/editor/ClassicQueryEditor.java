/*
 * A table-based boolean query editor: a booltermtable shows one term per row, a read-only text
 * area mirrors the model's query string, and a column of buttons groups, ungroups, inserts and
 * deletes rows. Every model change rewrites the text through a table model listener, and every
 * settled selection change recomputes button states through refreshActions. The constructor only
 * builds components; pack places them and selects the first row, so pack must run before the
 * editor is shown. Each button first focuses the table, and the ones that change rows also commit
 * any open cell edit before touching the model.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.taltalix.AppContext;
import com.taltalix.SierraJPanel;
import com.taltalix.SierraJScrollPane;
import com.taltalix.SierraJTextArea;
import com.taltalix.bool.boolmanagerPanel;
import com.taltalix.bool.boolquery;
import com.taltalix.bool.boolterm;
import com.taltalix.bool.booltermtable;
import com.taltalix.bool.booltermtablemodel;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.Queries;
import com.taltalix.bool.domain.Query;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWSelectableText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdesktop.swingx.VerticalLayout;

public class ClassicQueryEditor extends iiipanel implements QueryEditor {

    public static final Color QUERY_TEXT_COLOR = new Color(248, 248, 248);

    /**
     * When false, pack leaves out the button column and refreshActions disables every button.
     */
    private boolean m_bEditable;
    /**
     * Controls whether pack adds the query text area.
     */
    private boolean m_bIncludeText;

    private booltermtablemodel m_BoolTermTableModel;
    private booltermtable m_BoolTermTable;
    private JTextArea m_QueryTextArea;

    /**
     * Shared by the table and every button, so Enter and Escape behave the same wherever the focus
     * is.
     */
    private KeyAdapter m_keyListener;


    private JButton m_groupButton;
    private JButton m_ungroupButton;
    private JButton m_insertBeforeButton;
    private JButton m_insertAfterButton;
    private JButton m_deleteButton;
    private JButton m_deleteAllButton;


    public ClassicQueryEditor(boolean bEditable, boolean bIncludeText) {
        super(new VerticalLayout());

        m_bEditable = bEditable;
        m_bIncludeText = bIncludeText;

        // Display current boolean query as text
        m_QueryTextArea = null;
        if (AppContext.isWebSkin()) {
            m_QueryTextArea = new SWSelectableText("", true);
            m_QueryTextArea.setWrapStyleWord(true);
            m_QueryTextArea.setBackground(QUERY_TEXT_COLOR);
            m_QueryTextArea.setRows(100);
            m_QueryTextArea.setColumns(200);
        }
        else {
            m_QueryTextArea = new SierraJTextArea("", 100, 200); // sized for scroll pane
        }
        // The text is always derived from the model, so it is wrapped and read-only.
        m_QueryTextArea.setLineWrap(true);
        m_QueryTextArea.setEditable(false);

        // Enter clicks a focused button; Escape moves focus to the query text
        m_keyListener = new KeyAdapter() {
            @Override
            public void keyReleased( KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter only acts when a button has focus; pressing it in the table does
                    // nothing here.
                    if (e.getSource() instanceof JButton)
                        ((JButton) e.getSource()).doClick();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    m_QueryTextArea.requestFocus();
                }
            }

        };


        m_BoolTermTableModel = new booltermtablemodel();
        // Cell editing follows the same flag as the buttons.
        m_BoolTermTableModel.setEditable(bEditable);
        m_BoolTermTableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged( TableModelEvent e) {
                boolquery query = m_BoolTermTableModel.getBoolQuery();
                // A null query clears the text rather than showing a stale one.
                if (query != null) {
                    m_QueryTextArea.setText(query.toString());
                } else {
                    m_QueryTextArea.setText("");
                }
            }
        });

        // Create the terms table
        m_BoolTermTable = new booltermtable(m_BoolTermTableModel);
        m_BoolTermTable.addKeyListener(m_keyListener);

        m_BoolTermTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Do nothing while row selection is in transition
                if (!e.getValueIsAdjusting()) {
                    // Enable or disable commands based on selection
                    refreshActions();
                }
            }
        });

        // All six buttons are created whatever the flags, because refreshActions sets the state of
        // each; pack decides which of them are shown.
        m_groupButton = button("&Group", groupAction());
        m_ungroupButton = button("Ungr&oup", ungroupAction());
        m_insertBeforeButton = button("&Insert Line", insertBeforeAction());
        m_insertAfterButton = button("&Append Line", insertAfterAction());
        m_deleteButton = button("&Delete", deleteAction());
        m_deleteAllButton = button("Clear Al&l", deleteAllAction());
    }

    private JButton button(String label, ActionListener action) {
        JButton button = computil.getJButton(label);
        button.addActionListener(action);
        button.addKeyListener(m_keyListener);
        return button;
    }
    

    
    public void pack(){

        // Clearing first lets pack be called again; each call rebuilds the layout with new scroll
        // panes around the same table and text area.
        removeAll();
        // Display the terms table
        JScrollPane boolTermTableScrollPane = new JScrollPane(m_BoolTermTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        boolTermTableScrollPane.setPreferredSize(new Dimension(140, 140));
        add(boolTermTableScrollPane);
        // Selecting row 0 may fire the selection listener, but refreshActions is also called at
        // the end in case the selection did not change.
        setTableSelectionInterval(0, 0);

        SierraJPanel termPanel = new SierraJPanel();
        termPanel.setLayout(new BorderLayout());

        // Display the terms as text if appropriate
        if (m_bIncludeText) {
            SierraJScrollPane jsp = new SierraJScrollPane(m_QueryTextArea);
            jsp.setPreferredSize(new Dimension(140, 140));
            termPanel.add(jsp, BorderLayout.CENTER);
        }
        
        // Display table maintenance buttons, skip if not editable
        if (m_bEditable) {
            JPanel buttonsPanel = new JPanel();
            // The grid has six rows, so with only Delete added for a limited user it still takes
            // one sixth of the height.
            buttonsPanel.setLayout(new GridLayout(6, 1));
            // Limited authorization users cannot edit at this level
            if(boolmanagerPanel.hasFullAuthorization()){
                buttonsPanel.add(m_groupButton);
                buttonsPanel.add(m_ungroupButton);
                buttonsPanel.add(m_insertBeforeButton);
                buttonsPanel.add(m_insertAfterButton);
            }
            buttonsPanel.add(m_deleteButton);
            if(boolmanagerPanel.hasFullAuthorization()){
                buttonsPanel.add(m_deleteAllButton);
            }
            boolean isLeftToRight = computil.getDefaultComponentOrientation().isLeftToRight();
            // The buttons sit on the trailing side: east for left-to-right orientation, west
            // otherwise.
            termPanel.add(buttonsPanel, isLeftToRight ? BorderLayout.EAST : BorderLayout.WEST);
        }
        add(termPanel);

        refreshActions();
    }


    private abstract class ButtonAction implements ActionListener {

        /**
         * Final, so every button runs beforeExecute and then execute, in that order.
         */
        public final void actionPerformed(ActionEvent e) {
            beforeExecute();
            execute();
        }

        protected void beforeExecute() {
            // Ensure that focus is set to where we need it
            m_BoolTermTable.requestFocus();
        }

        protected abstract void execute();

    }

    /**
     * Base for actions that insert or remove rows, so a half-typed cell value is committed into
     * the model before row indices change.
     */
    private abstract class EditingButtonAction extends ButtonAction {

        protected void beforeExecute() {
            super.beforeExecute();
            // Commit any cell edit in progress before the action runs
            m_BoolTermTable.stopCellEditing();
        }

    }

    private ActionListener groupAction() { return new ButtonAction() {
        public void execute() {
            // getSelectedRows is in ascending order, so selecting rows {2, 3, 5} brackets rows 2
            // to 5. At least one row must be selected; refreshActions disables Group when none is.
            int[] indices = m_BoolTermTable.getSelectedRows();
            int firstIndex = indices[0];
            int lastIndex = indices[indices.length - 1];
            m_BoolTermTableModel.addBracket(firstIndex, lastIndex);
            // On web skin, start editing the record type column of the first row
            if (AppContext.isWebSkin()) {
                int firstEditRow = 0;
                int firstEditColumn = 3;
                m_BoolTermTable.editCellAt(firstEditRow, firstEditColumn);
            }
            refreshActions();
        }
    }; }

    private ActionListener ungroupAction() { return new ButtonAction() {
        public void execute() {
            // Removes the bracket spanning the first to the last selected row, under the same
            // selection requirement as grouping.
            int[] indices = m_BoolTermTable.getSelectedRows();
            int firstIndex = indices[0];
            int lastIndex = indices[indices.length - 1];
            m_BoolTermTableModel.removeBracket(firstIndex, lastIndex);
            // On web skin, start editing the record type column of the first row
            if (AppContext.isWebSkin()) {
                int firstEditRow = 0;
                int firstEditColumn = 3;
                m_BoolTermTable.editCellAt(firstEditRow, firstEditColumn);
            }
            refreshActions();
        }
    }; }

    private void setTableSelectionInterval(int startIndex, int endIndex) {
        ListSelectionModel selectionModel = m_BoolTermTable.getSelectionModel();
        // Clear the range first if either end is already selected
        if(selectionModel.isSelectedIndex(startIndex) || selectionModel.isSelectedIndex(endIndex)) {
            selectionModel.removeIndexInterval(startIndex, endIndex);
        }
        // setSelectionInterval replaces any earlier selection, so exactly startIndex..endIndex
        // ends up selected.
        selectionModel.setSelectionInterval(startIndex, endIndex);
    }

    // Edit the recordtype column of specified row
    private boolean editRecordTypeAt(int row) {
        int col = 3; // change this if table columns get re-ordered
        setTableSelectionInterval(row, row);
        m_BoolTermTable.setColumnSelectionInterval(col, col); // select record type column
        // Returns whether editing started; the callers ignore the result.
        return m_BoolTermTable.editCellAt(row, col);
    }

    private void insertTermBefore() {
        // Finds the lowest selected row, e.g. {4, 2} gives 2, and inserts a blank term there,
        // above the selection. At least one row must be selected.
        int[] index = m_BoolTermTable.getSelectedRows();
        int nLow = index[0];
        for (int i = 1; i < index.length; i++) {
            if (nLow > index[i]) {
                nLow = index[i];
            }
        }
        m_BoolTermTableModel.addABoolTermAt(nLow, new boolterm());
        editRecordTypeAt(nLow);
    }

    private ActionListener insertBeforeAction() { return new EditingButtonAction() {
        public void execute() { insertTermBefore(); }
    }; }

    private ActionListener insertAfterAction() {
        return new EditingButtonAction() {
            public void execute() {
                // Appends at the end of the table, not after the selection: with 5 rows the new
                // term goes to index 5. An empty table is passed to insertTermBefore instead.
                int rowCnt = m_BoolTermTable.getRowCount();
                if (rowCnt == 0) {
                    insertTermBefore();
                } else {
                    m_BoolTermTableModel.addABoolTermAt(rowCnt, new boolterm());
                    editRecordTypeAt(rowCnt);
                }
            }
        };
    }

    /**
     * Used after all rows are removed, so the table is not left without a row.
     */
    private void addInitialTerm() {
        m_BoolTermTableModel.addABoolTerm(new boolterm());
        // Select the new term
        setTableSelectionInterval(0, 0);
        // cannot delete last term
        m_deleteAllButton.setEnabled(false);
    }


    private ActionListener deleteAction() {
        return new EditingButtonAction() {
            public void execute() {
                // FIRST DELETE ALL THE SELECTED TERMS
                int[] rowIndices = m_BoolTermTable.getSelectedRows();
                // Delete them bottom up to make sure the indices are not affected
                for (int i = rowIndices.length - 1; i >= 0; i--) {
                    m_BoolTermTableModel.removeRowAt(rowIndices[i]);
                }
                // IF ALL THE TERMS WERE DELETED, ADD A NEW ONE
                if (m_BoolTermTableModel.getRowCount() == 0) {
                    addInitialTerm();
                } else {
                    // Select a row
                    int tableSize = m_BoolTermTableModel.getRowCount();
                    // Reselects at the old first deleted index, moved up when it now falls past
                    // the end. E.g. with 5 rows, deleting {3, 4} leaves 3 rows; index 3 equals the
                    // size, so row 2 is selected.
                    int selectedIndex = rowIndices[0];
                    if (selectedIndex == tableSize) {
                        selectedIndex -= 1;
                    }
                    setTableSelectionInterval(selectedIndex, selectedIndex);
                }
            }
        };
    }

    private ActionListener deleteAllAction() {
        return new EditingButtonAction() {
            public void execute() {
                // The size is read once before the loop; removing row 0 each time works because
                // every removal shifts the remaining rows up.
                int tableSize = m_BoolTermTableModel.getRowCount();
                for (int i = 0; i < tableSize; i++) {
                    m_BoolTermTableModel.removeRowAt(0);
                }
                addInitialTerm();
            }
        };
    }
    
    
    /**
     * Sets every button's enabled state from the current selection and model. It runs when the
     * selection settles, after group and ungroup, and at the end of pack.
     */
    private void refreshActions() {
        if (!m_bEditable) {
            m_groupButton.setEnabled(false);
            m_ungroupButton.setEnabled(false);
            m_insertBeforeButton.setEnabled(false);
            m_insertAfterButton.setEnabled(false);
            m_deleteButton.setEnabled(false);
            m_deleteAllButton.setEnabled(false);
            return;
        }
        boolean anySelected = m_BoolTermTable.getSelectedRowCount() > 0;
        m_deleteAllButton.setEnabled(anySelected);

        boolean enableDelete = anySelected;
        if (enableDelete && boolmanagerPanel.isLimitedUser()) {
            // getSelectedRow is the lowest selected row. A limited user may delete it only if it
            // is not row 0 and rowsAreSimilar reports it matches the row above.
            int nRow = m_BoolTermTable.getSelectedRow();
            enableDelete = (nRow > 0)
                    && ((booltermtablemodel) m_BoolTermTable.getModel()).rowsAreSimilar(nRow, nRow - 1);
        }
        m_deleteButton.setEnabled(enableDelete);

        m_insertBeforeButton.setEnabled(anySelected);
        m_insertAfterButton.setEnabled(anySelected);

        // Grouping and ungrouping are possible if one or more items are selected
        // and the bracketing allows it
        int[] indices = m_BoolTermTable.getSelectedRows();
        // With no selection, Group and Ungroup are disabled.
        if (indices.length > 0) {
            int firstIndex = indices[0];
            int lastIndex = indices[indices.length - 1];
            // The model decides whether the first-to-last span can take a new bracket or lose an
            // existing one.
            m_groupButton.setEnabled(m_BoolTermTableModel.canAddBracket(firstIndex,
                    lastIndex));
            m_ungroupButton.setEnabled(m_BoolTermTableModel.canRemoveBracket(firstIndex,
                    lastIndex));
        } else {
            m_groupButton.setEnabled(false);
            m_ungroupButton.setEnabled(false);
        }
    }

    @Override public QueryEditor.Mode mode() { return QueryEditor.Mode.CLASSIC; }

    @Override public boolean validateQuery(Component dialogOwner) {
        return true;
    }

    @Override public Optional<QueryEditor.InvalidTerm> firstInvalidTerm(boolean ignoreEmpty) {
        return m_BoolTermTableModel.firstInvalidTerm(ignoreEmpty);
    }

    @Override public PartialQuery getPartialQuery() {
        // Commits an open cell edit, so the returned query includes what was typed into the cell.
        m_BoolTermTable.stopCellEditing();
        Query query = m_BoolTermTableModel.getQuery();
        return Queries.asPartial(query);
    }

    @Override public void setPartialQuery(PartialQuery partialQuery) {
        // With no partial query, or no query inside it, an empty boolquery is loaded, which clears
        // the table.
        Query query = partialQuery != null ? partialQuery.asQuery() : null;
        boolquery boolQuery = query != null ? boolquery.buildQuery(query) : new boolquery();
        m_BoolTermTableModel.setBoolQuery(boolQuery);
    }

    @Override public void setTargetType(RecordType rectype) {
        m_BoolTermTable.setTargetTypes(rectype);
    }

    @Override public void setTargetTypes(RecordType[] rectypes, String sKey) {
        m_BoolTermTable.setTargetTypes(rectypes, sKey);
    }

    @Override public iiipanel getComponent() {
        return this;
    }

    @Override public void addChangeListener(QueryEditor.ChangeListener l) {
        // ignored, this editor does not report changes
    }

    @Override public void removeChangeListener(QueryEditor.ChangeListener l) {
        // ignored, this editor does not report changes
    }

}
