package com.taltalix;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** <code>CoverageDeleteTableModel</code> implements the model component of an
* MVC architecture.  It contains the data in row-major order, rather than
* column-major (as in Excel), consisting of each row.  This is what is
* actually shown on the screen.
*/
public class CoverageDeleteTableModel extends AbstractTableModel {
	public static final String VERSION = "320@(#) CoverageDeleteTableModel.java 320.1@(#) 12/2/05 17:39:54";
	/**
	 * Each row is a Vector in column order: number, select (Boolean, or String on title rows),
	 * resource, last update. It must be set through setData before any row access.
	 */
	private Vector m_vData; //a vector of vectors, row major
	private Vector m_vColumns;
	private Vector m_vTypes;
	static milstring m_Milstring = milstring.getInstance();
	public static final String NUMBER_COLUMN_HEADER = "#";
	public static final String SELECT_COLUMN_HEADER = m_Milstring.getString("SELECT");
	public static final String RESOURCE_COLUMN_HEADER = m_Milstring.getString("RESOURCE");
	public static final String LAST_UPDATED_COLUMN_HEADER = m_Milstring.getString("LAST UPDATED");
	public static final String DELETE_SUCCESS = m_Milstring.getString("Delete Success");

	public CoverageDeleteTableModel() {
		super();
		m_vColumns  = buildColumns();
		m_vTypes = buildTypes();
	}

	private Vector buildColumns() {
		Vector vColumns = new Vector(4);
		vColumns.add(NUMBER_COLUMN_HEADER);
		vColumns.add(SELECT_COLUMN_HEADER);
		vColumns.add(RESOURCE_COLUMN_HEADER);
		vColumns.add(LAST_UPDATED_COLUMN_HEADER);
		return vColumns;
	}

	/**
	 * Types follow the buildColumns order by index.
	 */
	private Vector buildTypes() {
		Vector vTypes = new Vector(4);
		vTypes.add("count");
		vTypes.add("checkbox");
		vTypes.add("string");
		vTypes.add("string");
		return vTypes;
	}

	/** Returns the value at <i>(row, col)</i> coordinate.
	*/
	public Object getValueAt(int row, int col) {
		Vector v = (Vector)m_vData.get(row);
		return v.get(col);
	}

	/**
	 * Returns the stored row itself, so changes to it show in the table.
	 */
	public Vector getRowAt(int row) {
		return (Vector)m_vData.get(row);
	}

	public void setValueAt(Object o, int row, int col) {
		Vector v = (Vector)m_vData.get(row);
		v.set(col, o);
	}

	/** Returns a column label.
	*/
	public String getColumnName(int col) {
		return (String)m_vColumns.get(col);
	}

	public int getColumnCount() {
		return m_vColumns.size();
	}

	public int getRowCount() {
		return m_vData.size();
	}

	/**
	 * Keeps the caller's Vector, so addRow and deleteRows change it too.
	 */
	public void setData(Vector vData) {
		m_vData = vData;
	}

	/**
	 * Later rows shift down. No event is fired here, so the caller must fire one.
	 */
	public void addRow(int row, Vector vRow) {
		m_vData.add(row, vRow);
	}

	public void deleteRow(int iRow) {
		m_vData.remove(iRow);
	}

	/**
	 * The end index is exclusive. Removing at iStartRow repeatedly works because later rows shift
	 * up. Example: (6, 9) removes the original rows 6, 7 and 8.
	 */
	public void deleteRows(int iStartRow, int iEndRow) {
		for (int i = iStartRow; i < iEndRow; i++) {
			m_vData.remove(iStartRow);
		}
	}
}
