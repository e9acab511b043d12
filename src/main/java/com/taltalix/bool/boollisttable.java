/*
 * Table for the list rows that fixes the width and toggle renderer of the number column and
 * narrows the template column when the model shows it. The same settings are applied again after
 * each model swap, and sorting goes through the model's sortModel while trying to keep the
 * selection.
 */
package com.taltalix.bool;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.ToggleButtonCellRenderer;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class boollisttable extends BasicTable
{
    public boollisttable(boollisttablemodel bqModel)
    {
        super(bqModel);
        setTable();
    }

    /**
     * Re-applies the column settings so widths and the renderer hold for the new model's columns.
     */
    public void setModel(boollisttablemodel bqModel)
    {
        super.setModel(bqModel);
        setTable();
    }

    public void setTable()
    {
        JTableHeader tableHeader = getTableHeader();

        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(true);

        TableColumnModel columnModel =
                getColumnModel();
        TableColumn mcolumn = columnModel.getColumn(0);
        mcolumn.setMaxWidth(80);
        mcolumn.setMinWidth(60);
        mcolumn.setCellRenderer(new ToggleButtonCellRenderer());
        // The template column exists only when the model reports more than two columns.
        if (getColumnCount() > 2)
        {
            mcolumn = columnModel.getColumn(2);
            mcolumn.setMaxWidth(80);
            mcolumn.setMinWidth(60);
        }

        sizeColumnsToFit(3);
    }

    /**
     * Does nothing when sortModel returns 0. With a checkbox column, rows whose checkbox is true
     * are reselected after the sort; otherwise the same row index is reselected, so selecting row
     * 2 before sorting leaves row 2 selected, whatever list now sits there.
     */
    public void sortTable(int column)
    {
        BasicTableModel m =
                (BasicTableModel) getModel();
        int selectedRow = getSelectedRow();
        int result = m.sortModel(column);
        if (result == 0)
        {
            return;
        }
        if (getRowCount() > 0)
        {
            int cboxCol = getCheckboxColumn();
            if (cboxCol > -1)
            {
                boolean[] rows = new boolean[getRowCount()];
                for (int row = 0; row < rows.length; row++)
                {
                    rows[row] = ((Boolean) m.getValueAt(row, cboxCol)).booleanValue();
                }
                clearSelection();
                for (int row = 0; row < rows.length; row++)
                {
                    if (rows[row])
                        addRowSelectionInterval(row, row);
                }
            }
            else if (selectedRow > -1)
            {
                clearSelection();
                addRowSelectionInterval(selectedRow, selectedRow);
            }
        }
    }
}
