/*
 * A JTable that also serves as a SierraTable. Editability comes either from a fixed set of column
 * indices or, when that set is empty, from the table model. scrollToCell scrolls to a cell and can
 * select it, and it ignores positions outside the table.
 */
package com.taltalix.sierraweb.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SWTable extends JTable implements SierraTable {

    private Set<Integer> editableColumns = new HashSet<Integer>();

    /**
     * The given indices are matched against the column argument of isCellEditable. This
     * constructor also sets both the row height and the header height to 30 pixels.
     */
    public SWTable(int[] editableCols) {
        for (int col : editableCols) {
            editableColumns.add(col);
        }
        setRowHeight(30);
        Dimension headerSize = getTableHeader().getPreferredSize();
        headerSize.height = 30;
        getTableHeader().setPreferredSize(headerSize);
    }

    /**
     * This constructor leaves editableColumns empty, so the model alone decides editability, and
     * the 30-pixel sizing is not applied.
     */
    public SWTable(TableModel dataModel) {
        super(dataModel, null, null);
    }

    @Override
    public JTable asJTable() {
        return this;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // A non-empty set overrides the model: with {2}, only column 2 is editable, in every row.
        // An empty array or the model constructor falls back to the model.
        if (editableColumns.size() > 0) {
            return editableColumns.contains(col);
        } else {
            return getModel().isCellEditable(row, col);
        }
    }

    @Override
    public void scrollToCell(int row, int col, boolean select) {
        // A row or column outside the table does nothing. Setting a one-column and a one-row
        // interval selects exactly that cell.
        if (row >= 0 && row < getRowCount()
                && col >= 0 && col < getColumnCount()) {
            Rectangle r = getCellRect(row, col, true);
            scrollRectToVisible(r);
            if (select) {
                setColumnSelectionInterval(col, col);
                setRowSelectionInterval(row, row);
            }
        }
    }
}
