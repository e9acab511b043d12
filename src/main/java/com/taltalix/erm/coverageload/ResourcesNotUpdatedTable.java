package com.taltalix.erm.coverageload;

import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.table.DateRenderer;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ResourcesNotUpdatedTable extends miltable
{
    ResourcesNotUpdatedPanel im_ParentPanel;
    
    public ResourcesNotUpdatedTable(miltablemodel model, ResourcesNotUpdatedPanel panel)
    {
    	super(model);
        im_ParentPanel = panel;
    }

    /**
     * Set the properties (e.g. width) of the columns
     */
    public void setColumnParams()
    {
		JTableHeader tableHeader = getTableHeader();
        tableHeader.setReorderingAllowed(false);
        
        TableColumnModel tcm = getColumnModel();
        if (tcm.getColumnCount() > 0)
        {
			// Column 0 holds the row number.
			TableColumn tc = tcm.getColumn(0);
			//Column 1 : Number
			tc.setMaxWidth(50);
			tc.setMinWidth(20);
		
			//Column 3: Number of entries not updated
			tc = tcm.getColumn(2);
			// Min equals max, so the entries column stays at exactly 150 pixels.
			tc.setMaxWidth(150);
			tc.setMinWidth(150);
	        
			// Column 3, last updated, is passed as the resizing column.
			sizeColumnsToFit(3);
        }
        
        // getCellRenderer returns these fields, so this must run before columns 0 and 3 are
        // rendered.
        im_ToggleRenderer = new ToggleButtonCellRenderer();
        im_DateRenderer = new DateRenderer();
    }
    
    /**
     * Use the toggle-button renderer for the number column and the
     * date renderer for the last-updated column
     * 
     * @param row		The table cell's row
     * @param column	The table cell's column
     */
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        String sColumnName = getColumnName(column);
        // Matched by header text rather than index, so the renderer follows the column name.
        if (sColumnName.equals(ResourcesNotUpdatedPanel.NUMBER_COLUMN))
        {
        	return im_ToggleRenderer;
        }
    	else if (sColumnName.equals(ResourcesNotUpdatedPanel.LAST_UPDATED_COLUMN))
        {
        	return im_DateRenderer;
        }
    	else
    	{
	    	return super.getCellRenderer(row, column);
	    }
    }
    
    ToggleButtonCellRenderer im_ToggleRenderer;
    DateRenderer im_DateRenderer;

}
