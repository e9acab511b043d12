/*
 * Table for the sort list. It fixes column order, limits the first column, and the third when
 * present, to 60–80 pixels with a toggle-button renderer on the first, and reapplies that setup
 * whenever a boolsorttable model is set. Sorting reorders the model and then restores the
 * selection.
 */
package com.taltalix.bool;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.computil;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class boolsorttable extends BasicTable {

	public boolsorttable(boolsorttablemodel bqModel)
	{

		super(bqModel);
		setTable();

		if(computil.getDefaultComponentOrientation().isLeftToRight() == true)
			setComponentOrientation( computil.getDefaultComponentOrientation() );
		else
			setComponentOrientation( java.awt.ComponentOrientation.RIGHT_TO_LEFT);
	}

	/**
	 * This is an overload, so a call through a plain TableModel reference reaches the inherited
	 * setModel and skips setTable.
	 */
	public void setModel( boolsorttablemodel bqModel)
	{
		super.setModel(bqModel);
		setTable();
	}

	public void setTable()
	{

		JTableHeader header = getTableHeader();
		header.setReorderingAllowed(false);
		header.setResizingAllowed(true);


		TableColumnModel cmodel = getColumnModel();
		TableColumn column = null;
		column = cmodel.getColumn(0);
		column.setMaxWidth(80);
		column.setMinWidth(60);
		column.setCellRenderer(new com.taltalix.ToggleButtonCellRenderer());

		// The third column is sized only when the model has more than two columns.
		if (getColumnCount() > 2)
		{
			column = cmodel.getColumn(2);
			column.setMaxWidth(80);
			column.setMinWidth(60);
		}
		sizeColumnsToFit(3);
	}

	/**
	 * Sorts the model by the given column, then rebuilds the selection either from the checkbox
	 * column or by restoring the previous row index.
	 */
	public void sortTable(int column)
	{
		BasicTableModel m = (BasicTableModel)getModel();
		int selectedRow = this.getSelectedRow();
		int result = m.sortModel(column);
		// A zero result from sortModel, or an empty table, leaves the selection untouched.
		if (result == 0 || this.getRowCount() <= 0)
			return;
		int cboxCol = this.getCheckboxColumn();
		if (cboxCol > -1)
		{
			// Rows whose checkbox value is true are reselected, so checked records stay selected
			// at their new positions.
			boolean[] rows = new boolean[getRowCount()];
			for (int j=0; j<rows.length; j++)
				rows[j] = ((Boolean)m.getValueAt(j, cboxCol)).booleanValue();
			clearSelection();
			for (int j=0; j<rows.length; j++)
				if (rows[j])
					addRowSelectionInterval(j,j);
		}
		else if (selectedRow > -1)
		{
			clearSelection();
			addRowSelectionInterval(selectedRow,selectedRow);
		}
	}
}
