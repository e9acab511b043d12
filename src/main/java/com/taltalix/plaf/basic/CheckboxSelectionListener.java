package com.taltalix.plaf.basic;

import com.taltalix.BasicTable;
import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PaginatedTableModel;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Keeps the Boolean checkbox column of a table in step with its row selection, writing each
 * changed row's selected state into the model.
 */
public class CheckboxSelectionListener implements ListSelectionListener {
	private JTable table;
	
	public CheckboxSelectionListener(JTable table) {
		this.table = table;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		ListSelectionModel lsm = table.getSelectionModel();
		// Tables that are not a BasicTable always sync.
		if(syncCheckBoxSelection()) {
			int cboxCol = getCheckboxColumn();
			if(cboxCol < 0 || cboxCol >= table.getColumnCount())
				return;
			TableModel model = table.getModel();
			int first = e.getFirstIndex();
			if(first < 0)
				return;
			PaginatedTableModel pagingModel = null;
			int rowCount;
			if(model instanceof PaginatedTableModel)
				pagingModel = (PaginatedTableModel)model;
			if(pagingModel != null && pagingModel.isPagingEnabled() &&
			   lsm instanceof PaginatedListSelectionModel)
				rowCount = pagingModel.getActualRowCount();
			else
				rowCount = model.getRowCount();
			// The event range can run past the data, so clamping to the last row stops writes
			// beyond the model. With paging on and a paginated selection model, the count covers
			// every page, not just the current one.
			int last = Math.min(e.getLastIndex(), rowCount - 1);
			// Mirror the list selection state into the checkbox column.
			// If this is a paginated list selection model and paging is
			// enabled, use the 'unadjusted' index to change the item at the
			// correct location rather than the current page location.
			if(pagingModel == null || 
			   !(lsm instanceof PaginatedListSelectionModel) || 
			   !pagingModel.isPagingEnabled()) {
				// not paging, hence row is correct...
				for(int row = first; row <= last; row++)
					model.setValueAt(lsm.isSelectedIndex(row), row, cboxCol);
			} else {
				// paging - row is valued based on first to last on current
				// page, may not be the row in the model
				for(int row = first; row <= last; row++)
					pagingModel.setValueAtActualCell(((PaginatedListSelectionModel)lsm).isSelectedIndexWithoutOffset(row), row, cboxCol);
			}	
		}
	}
	private boolean syncCheckBoxSelection() {
		if(table instanceof BasicTable)
			return ((BasicTable)table).syncCheckBoxSelection();
		return true;
	}
	/**
	 * Returns the first column whose model class is Boolean, or -1 when there is none, which makes
	 * valueChanged do nothing.
	 */
	private int getCheckboxColumn() {
		TableModel m = table.getModel();
		int cboxCol = -1;
		int nColumnCount = table.getColumnCount();
		for(int i = 0; i < nColumnCount; i++) {
			if(m.getColumnClass(i) == Boolean.class) {
				cboxCol = i;
				break;
			}
		}
		return cboxCol;
	}

}
