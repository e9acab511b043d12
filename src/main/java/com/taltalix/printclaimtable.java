package com.taltalix;

import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PaginatedTableModel;

import javax.swing.table.TableColumn;

/**
 *   Table for displaying print claim lists.
 *   In this case it is just a dressed down basic table with a custom table
 *    model in it.
 */
class printclaimtable extends BasicTable {


    /**
     *   Create a basic table
     *   @param   newModel   model to use as a table
     */
    public printclaimtable(PaginatedTableModel newModel) {
        super(newModel);
        setupTable();
    }

    /**
     *   Create a basic table
     *   @param   newModel   model to use as a table
     *   @param   selectionModel   list selection model to use
     */
    public printclaimtable(PaginatedTableModel newModel,
            PaginatedListSelectionModel selectionModel) {
        super(newModel, selectionModel);
        setupTable();
    }

    public void sortTable(int column) {
        // Only non-negative columns are added to the model's sort list, but super.sortTable still
        // gets every value. The cast assumes the model is a printclaimtablemodel.
        if (column>=0)
            ((printclaimtablemodel) getModel()).addSortColumnFromTableHeader(column);
        super.sortTable(column);
    }

    /**
     *   Sets basic properties for the table.
     */
    private void setupTable() {
        // Runs after the super constructor, so the model's columns exist. The model needs at least
        // two columns, or getColumn(1) throws.
        setUpNumberColumn(getColumnModel().getColumn(1));
        // Headers can't be dragged, so position 1 stays the column that got the number renderer.
        getTableHeader().setReorderingAllowed(false);
        setAutoCreateColumnsFromModel(true);
    }
    /**
     *   Sets up the custom cell renderer for the number column.
     * @param   numCol   the number column
     */
    private void setUpNumberColumn(TableColumn numCol) {
        NumberRenderer numRenderer = new NumberRenderer();
        numCol.setCellRenderer(numRenderer);

    }

}
