/*
 * Tracks whether a table's row heights may be resized. The flag is seeded from a BasicTable when
 * constructed, then updated from "rowHeightResizable" property events and read through
 * getCanResizeRowHeight.
 */
package com.taltalix.plaf.basic;

import com.taltalix.BasicTable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

public class PropertyChangeHandler implements PropertyChangeListener {
	private boolean canResizeRowHeight;
	
	public PropertyChangeHandler(JTable table) {
		if(table instanceof BasicTable) {
			canResizeRowHeight = ((BasicTable)table).isRowHeightResizable();
		}
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();
		if(propertyName.equals("rowHeightResizable")) {
			Boolean b = (Boolean)e.getNewValue();
			// A null new value counts as false.
			canResizeRowHeight = (b != null && b);
		}
	}
	
	public boolean getCanResizeRowHeight() {
		return canResizeRowHeight;
	}

}
