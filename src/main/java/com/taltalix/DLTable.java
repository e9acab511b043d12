package com.taltalix;

import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

//This class represents a table of DL lists
class DLTable extends BasicTable
{
    
    //This creates the table with the passed in model
    // and set all the common features.
    public DLTable(TableModel newModel)
    {
		super(newModel);
		
		// The row number column is found by the enum ordinal of the model type; any other model is
		// taken to use DLTableModel columns.
		if (newModel instanceof DLStatTableModel) {
			setUpNumberColumn(getColumnModel().getColumn(DLStatTableModel.DLSTATCOLUMN.NUMBER.ordinal()));
		} else {
        	setUpNumberColumn(getColumnModel().getColumn(DLTableModel.DLCOLUMN.NUMBER.ordinal()));
		}

        // With reordering off, view column indexes stay equal to model indexes, which the models
        // resolve as enum ordinals.
        getTableHeader().setReorderingAllowed(false);
        setAutoCreateColumnsFromModel(true);
    }
	
    //Overide this function to return a sorted table header
    protected JTableHeader createDefaultTableHeader() 
    {
        JTableHeader header = new JTableHeader(columnModel) {
                //links the visual representation to the data
                public void setUI(TableHeaderUI thui) {
                    // Whatever UI is passed in is replaced, so the sortable header also survives a
                    // look-and-feel update.
                    super.setUI(new DLSortableTableHeaderUI()); 
                }
            };
        return header;
    }
	
    //Overrides to table method to drop selected rows outside the table
    public int[] getSelectedRows() 
    {
        int[] selectedRows = super.getSelectedRows();
        if (selectedRows == null) return null;
        int j = 0;
        int totalRows = getRowCount();
        int[] tmp = new int[selectedRows.length];
        for (int row : selectedRows) {
            if (row >= 0 && row < totalRows) {
                tmp[j++] = row;
            }
        }
        if (j > 0) {
            int[] rows = new int[j];
            System.arraycopy(tmp, 0, rows, 0, j);
            return rows;
        }
        return null;
    }

    private void setUpNumberColumn(TableColumn numCol)
    {
        final NumberRenderer numRenderer = new NumberRenderer();
        numCol.setCellRenderer(numRenderer);
    }

}
