package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only, single-selection table listing a macro's field operations, printable through
 * milprinter.
 */
public class recopcommandtable extends JTable implements milprintable {
    
    //
    //    Variables
    //
    
    SierraDefaultTableCellRenderer rowHeaderRenderer;
    
    ////////////////////////////////////////////////////////////////////////
    //
    //    Construction & Destruction
    //
    ////////////////////////////////////////////////////////////////////////

    public recopcommandtable(recopcommandtablemodel roctModel) {
        super(roctModel);

        // Keep the columns in their fixed order.
        JTableHeader tableHeader = getTableHeader();
        tableHeader.setReorderingAllowed(false);

        // Adjust the size of the columns to fit appropriately
        TableColumnModel columnModel = getColumnModel();
        // The row number and command columns have fixed widths of 40 and 80 pixels, leaving the
        // action column the remaining space.
        TableColumn mcolumn = columnModel.getColumn(0);
        mcolumn.setMaxWidth(40);
        mcolumn.setMinWidth(40);
    
        mcolumn = columnModel.getColumn(1);
        mcolumn.setMaxWidth(80);
        mcolumn.setMinWidth(80);
        sizeColumnsToFit(2);
        
        // Force single selection
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Set the row header renderer to the default
        rowHeaderRenderer = new SierraDefaultTableCellRenderer();
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //    Overridden Public Abstract Methods from JTable
    //
    ////////////////////////////////////////////////////////////////////////

    /**
     * Override isCellEditable to insure that no cells are by default
     * editable.  Required to assist in making sure the default 
     * cell editor is not here.
     *
     * @param row row of the cell to test.
     * @param column column of the cell to test.
     * @return always false
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }
    

    /**
     * Overriden getCellRenderer method.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Every cell uses the same renderer, whatever its row or column.
        return rowHeaderRenderer;
    }
    
   ////////////////////////////////////////////////////////////////////////
    //
    //    milprintable Implementation
    //
    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Print the recop command listing
     *
     * @return boolean true if the print operation succeeded, otherwise false
     */ 
    public boolean print() {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);
        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);

        return printer.print(doc);
    }
    
    /**
     * Add the column names and the row data of this table to the print list.
     *
     * @param prtData list to add the data to.
     */
    public void addPrintData (List prtData) {
        // A table with no columns adds nothing, not even a header row.
        int columns = getColumnCount();
        if (columns == 0)
            return;
        Vector columnNames = new Vector(columns);

        for (int i=0; i < columns; i++) {
            columnNames.addElement(getColumnName(i));
        }
        // The header row goes first, then one Vector of strings per row. This includes the model's
        // trailing blank row, whose cells are "".
        prtData.add(columnNames);

        int rows = getRowCount();
        for (int row = 0; row < rows; row++) {
            Vector rowData = new Vector(columns);
            for (int col = 0; col < columns; col++) {
                rowData.addElement(getValueAt(row, col).toString());
            }
            prtData.add(rowData);
        }
    }
}
