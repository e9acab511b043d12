/*
 * Supplies five read-only columns of record counts for a Swing table, one row per primary record
 * type plus a final total row. The figures come from a Hashtable keyed by record type name, whose
 * values are Hashtables keyed created, modified, deleted and total. setModel() swaps in new data
 * and fires a change event so the table redraws.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Hashtable;
import java.util.List;

import javax.swing.event.TableModelEvent;

public class SessStatsTableModel extends BasicTableModel {
	static final int RECTYPE_COL = 0;
	static final int CREATED_COL = 1;
	static final int MODIFIED_COL = 2;
	static final int DELETED_COL = 3;
	static final int TOTAL_COL = 4;

	/**
	 * Row order comes from this list.
	 */
	List m_sRectypes;
    private Hashtable m_hTable;

    //----------------------------------------------------
	public SessStatsTableModel(Hashtable hTable) {
		// Appends to the list returned by getPrimaryRecsList, so total is the last row and the
		// only one not looked up as a RecordType.
		m_sRectypes = editoptions.sharedInstance().getPrimaryRecsList(true);
        m_hTable = hTable;

    	// A null table is replaced by an empty one, so every count then shows zero.
    	if( m_hTable == null ) {
    		m_hTable = new Hashtable();
    	}
  		m_sRectypes.add("total");
	}

    //----------------------------------------------------
	public void setModel(Hashtable hTable) {
		m_hTable = hTable;
		// A null table is replaced by an empty one, so every count then shows zero.
		if( m_hTable == null ) {
			m_hTable = new Hashtable();
		}
		tableChanged();
	}

    //----------------------------------------------------
    public boolean isCellEditable(int row, int column) {
		return false;
	}

    //----------------------------------------------------------------------
	public void setValueAtActualCell(Object value, int row, int column) {
	}

    //----------------------------------------------------------------------
	public Object getActualValueAt(int row, int column) {
		// Looks up the counts for this row's record type. A type absent from the data gives 0 in
		// every count column, while a type that is present but lacks a key gives null.
		String sRectype = m_sRectypes.get(row).toString();
		Hashtable h = (Hashtable)m_hTable.get(sRectype);
		switch (column) {
			case RECTYPE_COL:
				// The total row gets a localized label instead of a RecordType lookup.
				if (sRectype.equals("total"))
					return milstring.getInstance().getString("Total");
				else
					return RecordType.getRecordType(sRectype).getDisplay();

			case CREATED_COL:
				if (h == null)
					return new Integer(0);
				else {
				    return (Integer)h.get("created");
				}

			case MODIFIED_COL:
				if (h == null)
					return new Integer(0);
				else {
					return (Integer)h.get("modified");
				}

			case DELETED_COL:
				if (h == null)
					return new Integer(0);
				else {
				    return (Integer)h.get("deleted");
				}

			case TOTAL_COL:
				if (h == null)
					return new Integer(0);
				else {
					return (Integer)h.get("total");
				}

			default:
				return ""; // should not get here
		}
	}

    //----------------------------------------------------
	public int getActualRowCount() {
		return m_sRectypes.size();
	}

    //----------------------------------------------------
	public int getColumnCount() {
		// Fixed at five, matching the column constants 0 to 4.
		return 5;
	}

    //----------------------------------------------------
	public Object getTableRowLabel(int row) {
		return null;
	}

    //----------------------------------------------------
	public String getColumnName(int column) {
		switch (column) {
			case RECTYPE_COL: return milstring.getInstance().getString("Record Type");
			case CREATED_COL: return milstring.getInstance().getString("Created");
			case MODIFIED_COL: return milstring.getInstance().getString("Modified");
			case DELETED_COL: return milstring.getInstance().getString("Deleted");
			case TOTAL_COL: return milstring.getInstance().getString("Total");
			default: return "";
		}
	}

    //----------------------------------------------------
	public Class getColumnClass(int column) {
		// The type name column is text and every count column is Integer.
		switch (column) {
			case RECTYPE_COL:
				return String.class;

			default:
				return Integer.class;
		}
	}

    //----------------------------------------------------
	public void tableChanged() {
		// Reports rows 0 through the last row as changed after the data is swapped.
		fireTableChanged(new TableModelEvent(this, 0, getRowCount()-1, TableModelEvent.HEADER_ROW));
	}

    //----------------------------------------------------------------------
	public float getColumnWeight(int column) {
		return (float)1;
	}
}
