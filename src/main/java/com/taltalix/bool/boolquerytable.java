/*
 * A JTable for the query list that fixes column widths and turns off column reordering. setTable
 * is called after construction and again after every setModel, because installing a model rebuilds
 * the columns and their settings.
 */
package com.taltalix.bool;

import com.taltalix.ToggleButtonCellRenderer;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *  Table used to display boolquery information.
 *
 */
public class boolquerytable extends JTable {

    public boolquerytable(boolquerytablemodel bqModel) {

        super(bqModel);
        setTable();
    } // boolquerytable

    /**
     * An overload for boolquerytablemodel, so callers passing that type get the column setup
     * applied again.
     */
    public void setModel(boolquerytablemodel bqModel) {

        super.setModel(bqModel);
        setTable();
    } // setModel

    public void setTable() {

        JTableHeader tableHeader = getTableHeader();
        tableHeader.setReorderingAllowed(false);

        TableColumnModel columnModel = getColumnModel();
        // Column 0 is fixed at 40 pixels and drawn as a toggle button.
        TableColumn mcolumn = columnModel.getColumn(0);
        mcolumn.setMaxWidth(40);
        mcolumn.setMinWidth(40);
        mcolumn.setCellRenderer(new ToggleButtonCellRenderer());

        // Column 2 is only narrowed when the model has at least three columns.
        if (getColumnCount() > 2) {
            mcolumn = columnModel.getColumn(2);
            mcolumn.setMaxWidth(60);
            mcolumn.setMinWidth(60);
        }
        
        sizeColumnsToFit(3);
    } // setTable
    
    
} // boolquerytable
