/*
 * Table model contract adding paging, access to all rows by actual index, and an array of
 * rows-per-page choices.
 */
package com.taltalix.paging;

import javax.swing.table.TableModel;

public interface PaginatedTableModel extends TableModel, PaginatedModel {
    public int getActualRowCount();

    public Object getActualValueAt(int rowIndex, int columnIndex);

    public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex);

    public Integer[] getRowsPerPageArray();
}
