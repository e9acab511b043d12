/*
 * Holds a table's cells as a two-dimensional array and its column headers as a one-dimensional
 * array, built either from given arrays or by copying a Vector of row Vectors into fixed-width
 * arrays. A JTable reads it through getRowCount, getColumnCount, getValueAt and getColumnName.
 * Indices outside the grid read as an empty string instead of throwing. Changes reach listeners
 * kept in this class's own Vector, and setModel sends a header-row event only when the column
 * headers changed.
 */
package com.taltalix;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class simpletablemodel extends AbstractTableModel
{
	Object[][] m_Rows = null;
	Object[] m_Cols = null;
	int[] m_EditableCols = null;
	boolean m_bIsCellEditable = false;
	Vector m_Listeners = new Vector();
	
	public simpletablemodel()
	{
	}

	/**
	 * Keeps the caller's arrays themselves, so later changes made to them by the caller show in
	 * the table.
	 */
	public simpletablemodel(Object[][] rows, Object[] cols)
	{
		m_Rows = rows;
		m_Cols = cols;
	}
	
	public simpletablemodel(Vector rows, Vector cols)
	{
		if (rows == null || cols == null)
			throw new IllegalArgumentException("simpletablemodel: Cannot pass in null rows or columns");
			
		// The column count fixes every row's width: longer row Vectors are cut and shorter ones
		// leave null in the remaining cells.
		m_Rows = fillRowData(rows,cols.size());
		m_Cols = fillColData(cols);
	}
	
	/** Set a new model by calling this method.  The previous model
	 * is dropped and completely replaced by the new one.
	 */
	public void setModel(Vector rows, Vector cols)
	{
		// Saved before replacement so the new headers can be compared with the old ones below.
		Object[] oldCols = m_Cols;
		if (rows == null || cols == null)
		{
			m_Rows = null;
			m_Cols = null;
		}
		else
		{
			m_Rows = fillRowData(rows,cols.size());
			m_Cols = fillColData(cols);
		}	
		// Same columns keep the table's columns and their renderers; other columns rebuild them.
		if (Arrays.equals(oldCols, m_Cols))
			fireTableModelEvent(new TableModelEvent(this));
		else
			fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}
	
	/**
	 * For example, rows [a,b,c] and [d] with nColSize 2 give {{a,b},{d,null}}.
	 */
	public Object[][] fillRowData(Vector rowData, int nColSize)
	{
		Object[][] data = new Object[rowData.size()][nColSize];
		Vector tmpVec = null;

		for (int i = 0, nrowDataSize = rowData.size(); i < nrowDataSize; i++)
		{
			tmpVec = ((Vector)rowData.elementAt(i));
			for (int j = 0, ntmpVecSize = tmpVec.size(); j < ntmpVecSize && j < nColSize; j++)
				data[i][j] = tmpVec.elementAt(j);
		}

		return data;
	}
	
	public Object[] fillColData(Vector colData)
	{
		Object[] data = new Object[colData.size()];
		Object[] row = null;

		for (int i = 0; i < colData.size(); i++)
			data[i] = (colData.elementAt(i));
		
		return data;
	}
	
	public int getRowCount()
	{
		if (m_Rows == null)
			return 0;
		return m_Rows.length;
	}
	
	public int getColumnCount()
	{
		if (m_Cols == null)
			return 0;
		return m_Cols.length;
	}
	
	public Object getValueAt(int row, int col)
	{
		if (row < 0 || row >= m_Rows.length
				|| col < 0 || col >= m_Cols.length)
			return "";
		else
			return m_Rows[row][col];
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		if (row >= 0 && row < m_Rows.length
				&& col >= 0 && col < m_Cols.length)
			m_Rows[row][col] = value;
		// The event names row and col even when they were out of range and nothing was stored.
		fireTableModelEvent(new TableModelEvent(this,row,row,col));
	}

	// This version does not send out TableModelEvents
	public void setValueAtNoEvent(Object value, int row, int col)
	{
		if (row >= 0 && row < m_Rows.length
				&& col >= 0 && col < m_Cols.length)
			m_Rows[row][col] = value;
		System.out.println ("No TableModelEvent being fired");
	}

	public String getColumnName(int col)
	{
		if (col < 0 || col >= m_Cols.length)
			return "";
		else
			return (String) m_Cols[col];
	}
	
	public Class getColumnClass(int c)
	{
		// The class comes from row 0: a null there gives the inherited default, and with zero rows
		// getValueAt returns "", so the column reports String.
		Object value = getValueAt(0, c);
		return value == null ? super.getColumnClass(c) : value.getClass();
	}
	
	public boolean isCellEditable(int row, int col)
	{
		// Editability is per column only, so a listed column is editable in every row and null
		// means none is.
		if (m_EditableCols == null)
			return false;
		for (int i = 0; i < m_EditableCols.length; i++)
		{
			if (col == m_EditableCols[i])
				return true;
		}
		return false;
	}
	
	/** Assign an int[] specifically representing which columns should be editable.
	 * Otherwise, we assume that none are editable so that rows can be selected for
	 * batch operations.
	 */
	public void setEditableCols(int[] cols)
	{
		m_EditableCols = cols;
	}
	
	public void addTableModelListener(TableModelListener l)
	{
		// Adding the same listener twice makes it get each event twice; removeElement drops one
		// occurrence.
		m_Listeners.addElement(l);
	}
	
	public void removeTableModelListener(TableModelListener l)
	{
		m_Listeners.removeElement(l);
	}

	private void fireTableModelEvent(TableModelEvent e)
	{
		TableModelListener listener = null;
		// Listeners are told in the order they were added, on the calling thread.
		for (int i = 0; i < m_Listeners.size(); i++)
		{
			listener = (TableModelListener) m_Listeners.elementAt(i);
			listener.tableChanged(e);
		}
	}
	
	public void prepareForGc()
	{
	}
	
}
