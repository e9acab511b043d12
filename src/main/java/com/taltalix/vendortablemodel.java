/*
 * Holds rows for a one-column vendor table as a Vector of row Vectors whose cells are hiernode
 * objects, under a localized column title. Callers add and clear rows, read them back through
 * getRowAt and getActualValueAt, and sortModel reorders them in place.
 */
package com.taltalix;

import java.util.Collections;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

public class vendortablemodel extends hiertablemodel {

	private Vector m_vData;
	private Vector m_vColumnNames;
	private Vector listenerList = new Vector();

	public vendortablemodel() {
		m_vData = new Vector();
		Vector v = new Vector();
		v.add(milstring.getInstance().getString("Vendors"));
		setColumnNames(v);
	}

	public void addData(Vector v) {
		m_vData.add(v);
	}

	public void clearData() {
		m_vData.removeAllElements();
	}

	public void setColumnNames(Vector vColumnNames) {
		m_vColumnNames = vColumnNames;
	}

	public int getColumnCount() {
		if (m_vColumnNames == null) {
			return 0;
		}

		return m_vColumnNames.size();
	}

	public void tableChanged(TableModelEvent e) {
		fireTableChanged(e);
	}

	public String getColumnName(int columnIndex) {
		if (m_vColumnNames == null) {
			return "";
		}

		if (columnIndex >= m_vColumnNames.size()) {
			return "";
		}

		return (String)m_vColumnNames.elementAt(columnIndex);
	}

	public int getActualRowCount() {
		return m_vData.size();
	}

	public Object getRowAt(int rowIndex) {
		// Bounds are checked against the inherited getRowCount(), not against m_vData's size. With
		// no rows an empty string stands in for the row, and an index past the end gives null.
		if (getRowCount() <= 0) {
			return "";
		} else if (rowIndex < getRowCount()) {
			return (Vector)m_vData.elementAt(rowIndex);
		} else {
			return (Vector)null;
		}
	}

	public Object getActualValueAt(int rowIndex, int columnIndex) {
		Vector v = null;
		if (getRowCount() <= 0) {
			return "";
		} else if (rowIndex < getRowCount()) {
			v = (Vector)m_vData.elementAt(rowIndex);
			// The cell is cast to hiernode and shown through its toString().
			String sData = ((hiernode)v.elementAt(columnIndex)).toString();
			return sData;
		}

		return "";
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell is read-only, whatever the row or column.
		return false;
	}

	protected boolean sortModel(int column, boolean ascending) {
		// Sorts m_vData itself with a hiercomparator for the given column and direction, so row
		// indexes refer to the sorted order afterward.
		java.util.Collections.sort(m_vData, new hiercomparator(column, ascending));
		return true;
	}

}
