/*
 * Table header for the term table that allows resizing columns but not reordering them, and stays
 * out of focus traversal.
 */
package com.taltalix.bool;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class booltermtableheader extends JTableHeader {

	/* Constructor */
	public booltermtableheader(TableColumnModel tcm) {
		super(tcm);
		setResizingAllowed(true);
		setReorderingAllowed(false);
	}
	
	public boolean isFocusTraversable()
	{
		return false;
	}
}
