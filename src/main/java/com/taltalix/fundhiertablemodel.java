/*
 * Table model for a fund hierarchy in which each data row is a Vector. Element 0 holds a hiernode
 * and elements 1 to 5 hold money amounts for the columns named in getColumnName. When totals are
 * on, an extra row after the data sums each money column over all rows. Rows can be sorted in
 * place through hiercomparator. Cells report as not editable, though setValueAtActualCell can
 * still overwrite the first three money columns.
 */
package com.taltalix;

import com.taltalix.connect.money;

import java.util.Collections;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

public class fundhiertablemodel extends hiertablemodel {
	/**
	 * Adds the totals row; the constructor sets it to true.
	 */
	private	boolean		m_bUseTotals;
	public	Vector		m_vAppro;
	public	Vector		m_vExpend;
	public	Vector		m_vEncum;
	public	Vector		m_vLabel;

	public	Vector		m_vData;

	private Vector	listenerList = new Vector();

    /**
     * These indexes are both table columns and positions inside each row Vector; position 0 is the
     * node label.
     */
    public final static int APPROCOL      = 1;
    public final static int EXPENDCOL     = 2;
    public final static int ENCUMCOL      = 3;
    public final static int FREEBALCOL    = 4;
    public final static int CASHBALCOL    = 5;

	public fundhiertablemodel() {
		super();
		m_vData = new Vector();
		m_bUseTotals = true;
	}
	public void clearData() {
		m_vData.removeAllElements();
	}
	public int getColumnCount() {
		return 6;
	}
	/**
	 * The class comes from whatever row 0 holds at call time. With no data, getActualValueAt
	 * returns "", so the class would be String.
	 */
	public Class getColumnClass(int columnIndex) {
		return getValueAt(0,columnIndex).getClass();
	}
	/**
	 * Passes events received from another model on to this model's own listeners.
	 */
	public void tableChanged(TableModelEvent e) {
		fireTableChanged(e);
	}
	public String getColumnName(int columnIndex) {
		switch ( columnIndex) {
			case 1:
				return milstring.getInstance().getString("Appropriation");
			case 2:
				return milstring.getInstance().getString("Expenditure");
			case 3:
				return milstring.getInstance().getString("Encumbrance");
			case 4:
				return milstring.getInstance().getString("Free Balance");
			case 5:
				return milstring.getInstance().getString("Cash Balance");
			case 0:
			default:
				return " ";
		}
	}
	/**
	 * For example, 4 data rows with totals on give 5 rows.
	 */
	public int getActualRowCount() {
		if (m_bUseTotals) {
			return m_vData.size() + 1;
		} else {
			return m_vData.size();
		}
	}


	public Object getRowAt(int rowIndex){
		Vector rowData=null;
		if ( m_vData.size()==0) {
			return "";
		}
		// The bound is the base class row count rather than m_vData.size(). Empty data gives ""
		// and an index past that bound gives null.
		if (rowIndex < getRowCount()) {
			rowData = (Vector)m_vData.elementAt(rowIndex);
		}
		else {
				return null;
		}
		return rowData;
	}
	
	public Object getRowData(int nRowIndex) {

		// Any index from m_vData.size() upward, including the totals row, gives null.
		if (nRowIndex >= m_vData.size()) {
			System.out.println("fundhiertablemodel::getRowData value out of range. " + nRowIndex);
			return null;
		}

		return m_vData.elementAt(nRowIndex);
	}

	public void setValueAtActualCell(Object value, int rowIndex, int columnIndex) {
		Vector v = null;
		if ( m_vData.size()==0) {
			return;
		}
		money mon = null;
		// A value that is not a String leaves mon null, so the cell is cleared. Only columns 1 to
		// 3 are written; empty data and the totals row are ignored.
		if (value instanceof String) {
			mon = new money((String)value);
		}
		if (rowIndex < m_vData.size()) {
			switch (columnIndex) {
				case APPROCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					v.setElementAt(mon, columnIndex);
					return;
				case EXPENDCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					v.setElementAt(mon, columnIndex);
					return;
				case ENCUMCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					v.setElementAt(mon, columnIndex);
					return;
				default:
					return;
			}
		} else {
			return;
		}
	}
	public Object getActualValueAt( int rowIndex, int columnIndex) {
		Vector v = null;
		// With no data, every cell, including the totals row, reads as "".
		if ( m_vData.size()== 0) {
			return "";
		}
		money mon = new money();
		if (rowIndex < m_vData.size()) {
			// A row shorter than the requested column reads "" for that cell.
			if (columnIndex >= ((Vector)m_vData.elementAt(rowIndex)).size()) {
				return "";
			}
			switch (columnIndex) {
				case 0:
					v = (Vector)m_vData.elementAt(rowIndex);
					return ((hiernode)v.elementAt(columnIndex)).toString();
				case APPROCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					mon = (money)v.elementAt(columnIndex);
					return mon;
				case EXPENDCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					mon = (money)v.elementAt(columnIndex);
					return mon;
				case ENCUMCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					mon = (money)v.elementAt(columnIndex);
					return mon;
				case FREEBALCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					mon = (money)v.elementAt(columnIndex);
					return mon;
				case CASHBALCOL:
					v = (Vector)m_vData.elementAt(rowIndex);
					mon = (money)v.elementAt(columnIndex);
					return mon;
				default:
					return "";
			}
		} else {
			// Any index from the data size upward is treated as the totals row.
			if (!m_bUseTotals) {
				return "";
			}
			switch (columnIndex) {
				case 0:
					return "Totals";
				case APPROCOL:
					// Only rows with more than one element are added, so rows holding just a node
					// are skipped. For example, appropriations of 100 and 250 total 350.
					for (int i=0;i<m_vData.size();i++) {
						v = (Vector)m_vData.elementAt(i);
						if (v.size()>1)
						   mon.add((money)v.elementAt(APPROCOL));
					}
					return mon;
				case EXPENDCOL:
					for (int i=0;i<m_vData.size();i++) {
						v = (Vector)m_vData.elementAt(i);
						if (v.size()>1)
							mon.add((money)v.elementAt(EXPENDCOL));
					}
					return mon;
				case ENCUMCOL:
					for (int i=0;i<m_vData.size();i++) {
						v = (Vector)m_vData.elementAt(i);
						if (v.size()>1)
							mon.add((money)v.elementAt(ENCUMCOL));
					}
					return mon;
				case FREEBALCOL:
					// The free and cash balance totals are set to zero explicitly before summing.
					mon.setValue(0L);
					for (int i=0;i<m_vData.size();i++) {
						v = (Vector)m_vData.elementAt(i);
						if (v.size()>1)
							mon.add((money)v.elementAt(FREEBALCOL));
					}
					return mon;
				case CASHBALCOL:
					mon.setValue(0L);
					for (int i=0;i<m_vData.size();i++) {
						v = (Vector)m_vData.elementAt(i);
						if (v.size()>1)
							mon.add((money)v.elementAt(CASHBALCOL));
					}
					return mon;
				default:
					return "";
			}
		}
	}
	public boolean isCellEditable( int rowIndex, int columnIndex ) {
		return false;
	}
	protected boolean sortModel( int column, boolean ascending)
	{
		// This sorts the backing Vector itself, so row indexes refer to new rows after the call.
		Collections.sort(m_vData,new hiercomparator(column,ascending));
		return true;
	}
	/**
	 * No table event is fired here, so the view does not learn that the row count changed.
	 */
	public void useTotals() {
		m_bUseTotals = true;
	}
	public void noTotals() {
		m_bUseTotals = false;
	}
	public boolean getUseTotals() {
		return m_bUseTotals;
	}
}
