package com.taltalix;

import com.taltalix.acq.FundLocData;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

/**
 * Table manager for fund/location data, shown one item per row in mode 0 and as selectable boxes
 * in other modes.
 */
public class MultiLocFundTableManager extends tablemanager
{
	/*************************************************************
	 Public static final data members
	*************************************************************/
	public static final int DEFAULT_BOX_PER_ROW = 6;

	/*************************************************************
	 Constructor
	*************************************************************/
	public MultiLocFundTableManager(JTable Table, JScrollPane ScrollPane)
	{
		super(Table, ScrollPane);

		// Add to column selection model of table
		Table.getColumnModel().getSelectionModel().addListSelectionListener(this);
	}

	/*************************************************************
	 * Sort table model
	 * @param nColumn column to sort on
	*************************************************************/
	protected void doSort(int nColumn)
	{
		((FundLocTableModel) m_TableModel).sortModel(nColumn, true);
	}

	/************************************************************
	 * method : "submitSelection"
	 *
	 * PARAMETERS
	 *	int nRow
	 *
	 * RETURN
	 *	void
	 *
	 * COMMENT
	 * User has definitively selected this item.
	************************************************************/
	public void submitSelection(int nRow)
	{
		int nColumn = m_Table.getSelectedColumn();
		Object	Data = ((FundLocTableModel)	m_TableModel).getShownDataAt(nRow, nColumn);
		// Code 2 marks a final choice, and setSelection sends code 1 for navigation. The data is
		// read at the selected column as well as the row.
		fireiiievent(Data, 2);
	}


	/************************************************************
	 * method : "setSelection"
	 *
	 * PARAMETERS
	 *	int nRow
	 *
	 * RETURN
	 *	void
	 *
	 * COMMENT
	 *
	 * This is called when user navigates the table
	************************************************************/
	public void setSelection(int nRow)
	{
		int nColumn = m_Table.getSelectedColumn();
		Object	Data = ((FundLocTableModel) m_TableModel).getShownDataAt(nRow, nColumn);
		fireiiievent(Data, 1);
	}

	/****************************************************************
	 method : "setColumnWidths"

	 PARAMETERS
		int WidthLessDots
	 RETURN
		void

	 COMMENT
		Over rides superclass implementation.
		WidthLessDots is ignored...
	*****************************************************************/
	public void setColumnWidths(int WidthLessDots)
	{
		// Does nothing in this tablemanager
	}


	/************************************************************
	 * method: valueChanged
	 *
	 * PARAMETERS
	 *	ListSelectionEvent e
	 *
	 * RETURN
	 *	none
	 *
	 * COMMENT
	 *
	 * Called whenever the column selection changes.
	************************************************************/
	public void valueChanged(ListSelectionEvent e)
	{
		// While the selection is still adjusting, listeners first get a code-1 event for row -1.
		if (e.getValueIsAdjusting())
			setSelection(-1);
		super.valueChanged(e);
	}

	public void setDisplayMode(int nMode)
	{
		setDisplayMode(nMode, DEFAULT_BOX_PER_ROW);
	}

	public void setDisplayMode(int nMode, int nColumns)
	{
		FundLocTableModel TableModel;
		int nRow, nColumn;
		FundLocData oldData;
		Component comp;

		TableModel = (FundLocTableModel) m_TableModel;
		nRow = m_Table.getSelectedRow();
		nColumn = m_Table.getSelectedColumn();
		// Read before the mode changes, so the same item can be reselected once the model has been
		// reshaped.
		oldData = TableModel.getShownDataAt(nRow, nColumn);

		if (nMode == TableModel.getDisplayMode())
			return;

		// Ends any edit before the model layout changes under it.
		if (m_Table.isEditing())
			m_Table.editingStopped(new ChangeEvent(this));

		m_Table.setRowSelectionAllowed(true);

		if (nMode == 0)
		{
			m_Table.setColumnSelectionAllowed(false);
			m_Table.setRowHeight(10);
		}
		else
		{
			m_Table.setColumnSelectionAllowed(true);
			m_Table.setRowHeight(50);
		}

		// Set the new mode in the renderer and model
		FundLocCellRenderer renderer = (FundLocCellRenderer) m_Table.getDefaultRenderer(FundLocData.class);
		renderer.setDisplayMode(nMode);
		TableModel.setDisplayMode(nMode, nColumns);

		// The final row height comes from the renderer's preferred size. That is why the renderer
		// and model modes are set first; the 10 and 50 above are only interim.
		comp = m_Table.getCellRenderer(0,0).getTableCellRendererComponent(m_Table, null, false, false, 0, 0);
		m_Table.setRowHeight(comp.getPreferredSize().height);

		nRow = TableModel.getRowForData(oldData);
		// Grid mode finds the item's box, while row mode always uses column 2. A negative index
		// makes selectDefaultCell pick a default instead.
		if (TableModel.getDisplayMode() == 1)
			nColumn = TableModel.getColumnForData(oldData);
		else
			nColumn = 2;
		
		selectDefaultCell(nRow, nColumn);
	}

	public void selectDefaultCell(int row, int column)
	{

		// A requested cell wins. Otherwise an existing row selection is kept and only focus is
		// taken.
		if ((row >= 0) && (column >= 0))
		{
			selectCell(row, column);
			return; // Requesting a specific cell be selected
		}
			
		row = m_Table.getSelectedRow();
		column = 0;
		if (row >= 0)
		{
			// something is selected already.
			m_Table.requestFocus();
			return;
		}

		FundLocData currentData;
		FundLocTableModel TableModel = (FundLocTableModel) m_TableModel;

		if (TableModel.getDisplayMode() == 0)
		{
			// Row mode picks the first row whose item is not completed, or the last row if all
			// are. With no rows this gives -1.
			column = 2;
			for (row = 0; row < TableModel.getRowCount(); row++)
			{
				currentData = TableModel.getShownDataAt(row, 0);
				if (!currentData.isCompleted())
					break;
			}
			if (row >= TableModel.getRowCount())
				row--;
		}
		else
		{
			// Grid mode stops at the first empty box or uncompleted item. If the whole grid is
			// completed, it picks the last box.
			for (row = 0; row < TableModel.getRowCount(); row++)
			{
				for (column = 0; column < TableModel.getColumnCount(); column++)
				{
					currentData = TableModel.getShownDataAt(row, column);
					if (currentData == null)
						break;

					if (!currentData.isCompleted())
						break;
				} // for column
				if (column < TableModel.getColumnCount())
					break;
			} // for row
			if (row >= TableModel.getRowCount())
			{
				row--;
				column = TableModel.getColumnCount() - 1;
			}
		} // grids

		selectCell(row, column);
	}
}
