package com.taltalix;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a Vector of fldopmodel entries. It holds the caller's Vector itself, so later
 * changes to it show through.
 */
public class recopcommandtablemodel extends AbstractTableModel {
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Static Member Variables
    //
    //////////////////////////////////////////////////////////////////////////////
    public static final int ROW_NUMBER    = 0;
    /**
     * These indices must match the order of m_sColumnNames.
     */
    public static final int FLDOP_COMMAND = 1;
    public static final int FLDOP_ACTION  = 2;
    public static final int NUM_COLUMNS   = 3;
    
    //////////////////////////////////////////////////////////////////////////////
    // 
    // Instance Variables
    //
    //////////////////////////////////////////////////////////////////////////////
    private Vector m_vFldopmodel;
    private static milstring m_String = milstring.getInstance ();
    
    private static final String[] m_sColumnNames = { m_String.getString("#"), 
                                                     m_String.getString("Command"), 
                                                     m_String.getString("Action") };
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTION / DESTRUCTION
    //
    //////////////////////////////////////////////////////////////////////////////
    
    public recopcommandtablemodel(Vector value) {
       m_vFldopmodel = value;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Overridden AbstractTableModel Methods
    //
    //////////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the number of rows in the model.  The row count is
     * boosted to handle the allocation of an extra "catch-all" for new entry
     *
     * @return an int representing the number of rows.
     */
    public int getRowCount() {
        // One extra trailing row is reserved for a new entry.
        return m_vFldopmodel.size() + 1;
    }
    
    public Object getRowName(int row) {
        // This is the 0-based index, unlike the 1-based ROW_NUMBER column.
        return String.valueOf(row);
    }
    
    /** 
     * Return the number for columns present in this model.
     *
     * @return count of columns present in this model.
     */
    public int getColumnCount() {
        return NUM_COLUMNS;
    }
    
    /**
     * Retrieve the name for the column specified by the column number
     *
     * @return string name of the column indicated
     */
    public String getColumnName(int col) {
        System.out.println("column name " + col + m_sColumnNames[col]);
        return m_sColumnNames[col];
    }
    
    /**
     * Retrieve the data value at the indicated row and columnm
     *
     * @param row index of the row to return
     * @param column index of the coumn to return data from
     * @return value of the indicated row, column pair
     */
    public Object getValueAt(int row, int column) {

        // The trailing blank row shows "" in every column.
        if (row == m_vFldopmodel.size()) {
            return "";
        }
        
        fldopmodel Fldopmodel = (fldopmodel) m_vFldopmodel.elementAt(row);
        switch ( column ) {
            case ROW_NUMBER:
                // Displayed row numbers are 1-based.
                return "" + (row + 1);
            case FLDOP_COMMAND:
                return Fldopmodel.getType().getShortName();
            case FLDOP_ACTION:
                return Fldopmodel.toString();
            default:
                return null;
        }
    }
}
