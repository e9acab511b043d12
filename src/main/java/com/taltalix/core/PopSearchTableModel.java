package com.taltalix.core;

import javax.swing.table.TableModel;

/**
 * The PopSearchTableModel interface extends TableModel and adds a couple of useful
 * methods to help translate table data into entry data.
 */
public interface PopSearchTableModel
	extends TableModel
{
	/**
	 * Gets the entry in the specified row.
	 * 
	 * @param iRow the row
	 * 
	 * @return an entry representing the table row
	 */
	PopModel.Entry tableRowToEntry(int iRow);
	
	/**
	 * Resets the table model
	 */
	void clearTableModel();
}
