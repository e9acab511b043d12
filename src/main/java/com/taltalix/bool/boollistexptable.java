package com.taltalix.bool;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.ToggleButtonCellRenderer;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* A table backed by a boollistexptablemodel
*
* @see boollistexptablemodel
*/
public class boollistexptable extends BasicTable
{
	public boollistexptable(boollistexptablemodel bqModel)
	{
		super(bqModel);
		setTable();
	}

	public void setModel(boollistexptablemodel bqModel)
	{
		// Column settings are reapplied after each model change.
		super.setModel(bqModel);
		setTable();
	}

	public void setTable()
	{
		JTableHeader tableHeader = getTableHeader();
		tableHeader.setReorderingAllowed(false);
		tableHeader.setResizingAllowed(true);

		TableColumnModel columnModel = getColumnModel();
		TableColumn mcolumn;

		// set toggle button load column
		mcolumn = columnModel.getColumn(0);
		mcolumn.setMaxWidth(80);
		mcolumn.setMinWidth(60);
		mcolumn.setCellRenderer(new ToggleButtonCellRenderer());

		// force default size column only if exists
		if (getColumnCount() > 2)
		{
			mcolumn = columnModel.getColumn(2);
			mcolumn.setMaxWidth(80);
			mcolumn.setMinWidth(60);

		}

		sizeColumnsToFit(3);
	}

	public void sortTable(int column)
	{
		BasicTableModel m = (BasicTableModel) getModel();

		// selection state will be lost due to change in row order
		int selectedRow = getSelectedRow();

		// Selection is restored only when sortModel returns nonzero and rows exist.
		int result = m.sortModel(column);
		if (result != 0 && getRowCount() > 0)
		{
			// attempt to restore checkbox selection state (if have a checkbox
			// column)
			int cboxCol = getCheckboxColumn();
			// With a checkbox column, the toggle values decide the selection. Rows whose toggle is
			// true are reselected at their new positions.
			if (cboxCol > -1)
			{
				// cache row numbers...
				boolean[] rows = new boolean[getRowCount()];

				// get the value of each toggle button state
				int row = 0;
				for (row = 0; row < rows.length; row++)
					rows[row] = ((Boolean) m.getValueAt(row, cboxCol)).booleanValue();

				clearSelection();

				// restore selection state
				for (row = 0; row < rows.length; row++)
					if (rows[row])
						addRowSelectionInterval(row, row);
			}

			// try checking previously selected row
			else if (selectedRow > -1)
			{
				clearSelection();
				addRowSelectionInterval(selectedRow, selectedRow);
			}
		}
	}
}
