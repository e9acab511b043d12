/*
 * Adds a leading checkbox column to a sumtablemodel. Column 0 reads and writes a per-row boolean
 * array, and every other column shifts down by one into the parent. The array is rebuilt with
 * every row ticked at construction and on each setVector, so checks reset whenever the rows
 * change.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Vector;

public class checkeditemmodel extends sumtablemodel
{

    boolean[] m_aChecked;

    public checkeditemmodel(RecordType rectype)
    {
        super(rectype);
        selectAll(true);
    }

    public void selectAll(boolean bSelect) {
        // Sized from the parent's current row count, so it has to be rebuilt whenever the row set
        // changes, as setVector does.
        m_aChecked = new boolean[super.getRowCount()];
        for (int i=0;i<super.getRowCount();i++) {
            m_aChecked[i] = bSelect;
        }
    }
    
    public void setVector(Vector links) {
        super.setVector(links);
        selectAll(true);
        tableChanged();
    }

    public Object getActualValueAt(int row, int column)
    {
        if(row >= getRowCount())
        {
            return null;
        }
        if(column == 0)
        {
            return new Boolean(m_aChecked[row]);
        }  else
        {
            // Display column 3 maps to parent column 2, because column 0 is taken by the checkbox.
            return super.getActualValueAt(row, column - 1);
        }
    }

    public void setValueAtActualCell(Object Value, int row, int column)
    {
        // Writes to other columns, or with non-Boolean values, are ignored, so only the checkbox
        // is editable here.
        if(column == 0 && (row < getRowCount()) && (Value instanceof Boolean))
        {
            m_aChecked[row] = ((Boolean) Value).booleanValue();
        }
    }

    public int getColumnCount()
    {
        return 1 + super.getColumnCount();
    }

    public Object getTableColumnLabel(int column)
    {
        if(column == 0)
        {
            return "Please Check";
        } else
        {
            return super.getColumnName(column - 1);
        }
    }
    
    public boolean getChecked(int row){
        if(row >= getRowCount())
            return false;
        else 
            return m_aChecked[row];
    }
}
