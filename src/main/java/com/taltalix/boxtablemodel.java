/*
 * Presents a shared vector of boxmodel objects as a Swing table, without copying it. In mode 'C'
 * the boxes fill a grid row by row across a set number of columns. In any other mode, which is
 * read from the first box's card display format, each box takes its own row in a single column.
 * Cells map back to vector indexes, and a cell past the end yields null and cannot be edited.
 * After the vector changes, tableChanged recomputes the rows and the mode and notifies listeners.
 */
package com.taltalix;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * A table data model for boxes
 * 
 */
class boxtablemodel extends AbstractTableModel {
	
	// data members ==========================================================
	//
	private Vector m_vBoxes;
	private int	m_nBoxCount;
	private int	m_nBoxesPerRow;
	private int m_nColumns;
	private int m_nRows = 0;
	private boolean	m_bIsEditable;
	private char m_cMode;
	
	// constructors ==========================================================
	//
	boxtablemodel(Vector	vBoxes) {
		setBoxVector(vBoxes);
		m_bIsEditable = true;
	}
	
	// public helper methods =================================================
	//
	public void setBoxVector(Vector vBoxes) {
		m_vBoxes = vBoxes;
		determineMode();
		// On the first call m_nColumns is still 0, so the grid defaults to 7 columns, unless
		// determineMode has just forced it to 1.
		setColumnCount(m_nColumns <= 0 ? 7 : m_nColumns);
	}
	
	public void setColumnCount(int nColumns) {
		System.out.println("setting column count == "  + nColumns);
		m_nColumns = nColumns;
		// Row count is the box count divided by the columns, rounded up: 10 boxes in 7 columns
		// give 1 row, then 2.
		m_nRows = m_vBoxes.size() / m_nColumns;
		if(m_vBoxes.size() % m_nColumns != 0) m_nRows++;
	}
	
	public void setEditable(boolean	bIsEditable) {
		m_bIsEditable = bIsEditable;
	}
	
	// public override methods(AbstractTableModel) ===========================
	//
	public void setValueAt(Object	aValue,
						   int		row,
						   int		column) {
		boxmodel box = getBoxModelAt(row, column);
		if(box == null) return;
		
		if(aValue instanceof boxmodel) {
			// Only a boxmodel value is copied into the existing box; any other value leaves it
			// unchanged, but the change event still fires.
			box.copy((boxmodel)aValue);
		}
		
		fireTableChanged(new TableModelEvent(this, row, row, column));
	}
	
	public boxmodel getBox(int i) {
		
		return (boxmodel)m_vBoxes.elementAt(i);
	}
	
	public int getBoxCount() {
		if(m_vBoxes == null) return 0;
		
		return m_vBoxes.size();
	}
	
	public int getColumnCount() {
		
		if(m_cMode == 'C')
			return m_nColumns;
		else
			return 1;
	}
	
	public int getRowCount() {
		
		if(m_cMode == 'C')
			return m_nRows;
		else
			return m_vBoxes.size();
	}
	
	public Object getValueAt(int	row,
							 int	column) {
		boxmodel box = getBoxModelAt(row, column);
		return box;
	}
	
	public String getColumnName(int	column) {
		
		return "Column " + column;
	}
	
	public boolean isCellEditable(int	row,
								  int	column) {
		if(!m_bIsEditable) return false;
		
		boxmodel box = getBoxModelAt(row, column);
		if(box == null) return false;
		if(!box.isEditable()) {
			return false;
		}
		
		return true;
	}
	
	public void prepareForGc() {
		m_vBoxes.removeAllElements();
		m_vBoxes = null;
	}
	
	// public methods ========================================================
	//
	public void	tableChanged() {
		System.out.println("tablemodel :: tablechanged()");
		// Uses the same rounding as setColumnCount, since the vector may have grown or shrunk.
		m_nRows = m_vBoxes.size() / m_nColumns;
		if(m_vBoxes.size() % m_nColumns != 0) m_nRows++;
		determineMode();
		// A HEADER_ROW event tells listeners that the structure may have changed, because a mode
		// switch changes the column count.
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}
	
	// private methods =======================================================
	//
	/**
	 * This method sets the display mode.
	 * 
	 */
	private void determineMode() {
		// Starts at 'C', so a null or empty vector or a null first box keeps the grid layout.
		m_cMode = 'C';
		
		if (m_vBoxes == null) {
			System.out.println("m_vBoxes == null");
			return;
		}
		else if(m_vBoxes.size() < 1) {
			System.out.println("empty boxes at boxtablemodel.java");
			return;
		}
		
		boxmodel box = (boxmodel)m_vBoxes.get(0);
		if(box == null) {
			System.out.println(" determineMode() :: boxmodel == null");
			return;
		}
		
		// The first box alone decides the mode for every box.
		m_cMode = box.getLinkModel().getCardletModel().getCardModel().getDispFmt();
		System.out.println("determine mode == " + m_cMode);
		// One column makes the row-major index equal to the row.
		if(m_cMode != 'C')
			setColumnCount(1);
	}
	
	/**
	 * Get a boxmodel from m_vBoxes
	 * @param	row
	 * @param	column
	 * @return	boxmodel
	 * 			Returns null if rows and col number are invalid.
	 */
	private boxmodel getBoxModelAt(int	row,
									int	column) {
		int		nModelIndex = rowColumnToVectorIndex(row, column);
		if(nModelIndex < 0) return null;
		// Trailing cells in a partly filled last row fall past the vector's size and get null.
		if(nModelIndex < m_vBoxes.size()) {
			boxmodel	box = (boxmodel)m_vBoxes.elementAt(nModelIndex);
			return box;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Maps a table cell to its index in the box vector (row-major).
	 * @param	row
	 * @param	col
	 * @return	int	the new model index
	 */ 
	private int rowColumnToVectorIndex(int	row,
									   int	col) {
		// With 7 columns, row 2 column 3 gives index 17.
		return (getColumnCount() * row) + col;
	}
}
