package com.taltalix;

import com.taltalix.paging.PagingPanel;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Table manager for tables backed by a PageSumTableModel, optionally paged through a PagingPanel.
 */
public class pagesumtablemanager extends tablemanager {

	private PageSumTableModel pageModel;

	public pagesumtablemanager(JTable Table, JScrollPane ScrollPane) {
		super(Table, ScrollPane);
		// The table's model must be a PageSumTableModel, or construction fails with a
		// ClassCastException.
		this.pageModel = (PageSumTableModel) m_Table.getModel();
	}

	public pagesumtablemanager(JTable Table, JScrollPane ScrollPane, PagingPanel pagingPanel) {
		super(Table, ScrollPane);
		this.pageModel = (PageSumTableModel) m_Table.getModel();
		super.setPagingPanel(pagingPanel);
	}

	protected void doSort(int nColumn) {
		pageModel.sortModel(nColumn, true);
	}

	public void submitSelection(int nRow) {
		Object Data = pageModel.getRecordID(nRow);
		fireiiievent(Data, 2);
	}

	public void setSelection(int nRow) {
		Object Data = pageModel.getRecordID(nRow);
		fireiiievent(Data, 1);
	}

	public void setColumnWidths(int m_nListType) {
	}

	public void selectNextRow() {
		if (pagingPanel == null) {
			super.selectNextRow();
		} else {
			int selectedRow = m_Table.getSelectedRow();
			selectedRow++;
			// Stops at the last row of the whole model, not of the current page.
			if (selectedRow >= pageModel.getActualRowCount()) {
				return;
			}
			// The page is switched before selecting, because selectCell maps the model row into
			// the page now shown.
			pagingPanel.setPage(pageModel.getPageNumberForActualRow(selectedRow));
			selectCell(selectedRow, 0);
		}
	}

	/**
	 * Select the previous row.
	 */
	public void selectPrevRow() {
		if (pagingPanel == null) {
			super.selectPrevRow();
		} else {
			int selectedRow = m_Table.getSelectedRow();
			if (--selectedRow < 0) {
				return;
			}
			pagingPanel.setPage(pageModel.getPageNumberForActualRow(selectedRow));
			selectCell(selectedRow, 0);
		}
	}

	/**
	 * Does the table allow the next row to be selected?
	 * 
	 * @return true if the next row can be selected.
	 */
	public boolean allowNext() {
		if (pagingPanel == null) {
			return super.allowNext();
		}
		boolean bRetVal = false;
		// With 10 actual rows, a selection at 8 allows next and one at 9 does not. No selection
		// (-1) allows it when any row exists.
		int nRow = m_Table.getSelectedRow() + 1;
		int nNumRow = pageModel.getActualRowCount();
		if ((nRow >= 0) && (nRow < nNumRow)) {
			bRetVal = true;
		}
		return bRetVal;
	}

	/**
	 * Does the table allow the previous row to be selected?
	 * 
	 * @return true if the previous row can be selected
	 */
	public boolean allowPrevious() {
		if (pagingPanel == null) {
			return super.allowPrevious();
		}
		boolean bRetVal = false;
		int nRow = m_Table.getSelectedRow();
		// No selection (-1) and the first row both give false.
		if (nRow > 0) {
			bRetVal = true;
		}
		return bRetVal;
	}

	/**
	 * Select the specified cell.
	 * 
	 * @param rowInModel
	 *            is the model row to select
	 * @param nColumn
	 *            is the column to select
	 */
	public void selectCell(int rowInModel, int nColumn) {

		int tableRow = m_TableModel.getRelativeRow(rowInModel);

		// Skipped on an empty table, where setting a selection interval would throw.
		if (m_Table.getRowCount() != 0) {
			m_Table.setRowSelectionInterval(tableRow, tableRow);
			m_Table.setColumnSelectionInterval(nColumn, nColumn);
			makeRowVisible(rowInModel);
		}
	}

}
