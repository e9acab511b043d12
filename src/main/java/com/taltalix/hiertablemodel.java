package com.taltalix;

/**
* This class is the model that outlines the interface needed for the
* hiertable interface.
*/
public abstract class hiertablemodel extends BasicTableModel
{
	/**
	 * Column index reserved for the row label.
	 */
	public static final int LABELCOL = 0; 

	/**
	 * Package-private, so only classes in com.taltalix can subclass this model.
	 */
	hiertablemodel()
	{
	}

	public abstract String getColumnName(int nCol);

	public abstract int getActualRowCount();

	public abstract Object getRowAt(int nRow);

	public abstract Object getActualValueAt(int nRow, int nCol);

	public abstract boolean isCellEditable(int nRow, int nCol);
}
