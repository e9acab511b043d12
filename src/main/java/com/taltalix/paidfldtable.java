/*
 * Swing table that shows a list of paid-field rows backed by paidfldtablemodel, where a checkbox
 * column marks at most one row. Two listeners keep the table's single-selection model and the
 * model's selectedRow in step. A click on a row pushes its index into the model, and any model
 * event that touches the checkbox column pushes the model's row back into the view. The owning
 * panel and the current user decide whether editing is allowed before the model's per-column rule
 * applies. Each cell is drawn by one of three renderers, chosen by column.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class paidfldtable
		extends BasicTable {
	
	private final CheckBoxTableCellRenderer selectionCheckboxRenderer;
	private final TableCellRenderer rowHeaderRenderer;
	private final TableCellRenderer myCellRenderer;
	/**
	 * Owning panel, asked on every isCellEditable call for its pay-edit flag and its record lock.
	 */
	private final paidfldpanel panel;
	
	paidfldtable(paidfldpanel pnl) {
		this(pnl, new paidfldtablemodel());
	}
	
	paidfldtable(paidfldpanel pnl, paidfldtablemodel model) {
		super(model);
		this.panel = pnl;
		ListSelectionModel selectionModel = getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionModel.addListSelectionListener(new SelectedColumnUpdater());
		// With listeners in both directions, a click reaches the model and a model change reaches
		// the view. The round trip stops because updateRowSelection fires nothing when the row is
		// unchanged.
		getModel().addTableModelListener(new SelectionModelUpdater());
		selectionCheckboxRenderer = new CheckBoxTableCellRenderer(false);
		rowHeaderRenderer = new RowNumberSelectionToggleRenderer();
		myCellRenderer = new DataCellRenderer();
	}
	
	/**
	 * Both base-class hooks are switched off. Checkbox state lives in the model's selectedRow and
	 * is synced by the two listeners below.
	 */
	@Override
	public boolean syncCheckBoxSelection() { return false; }
	@Override
	public int getCheckboxColumn() { return -1; }
	
	@Override
	public boolean isCellEditable(int row, int column) {
		// All three conditions must hold: the panel allows pay edits, its record reports locked,
		// and the current user holds authorization 134. Only then does the model's column rule
		// decide, so the amount column stays read-only even for an authorized user.
		if (panel.canEditPay() &&
			panel.getRecord().isLocked() &&
			user.getCurrentUser().hasAuthorization(134)) {
			TableModel model = getModel();
			return model.isCellEditable(row, column);
		}
		return false;
	}
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (column == paidfldtablemodel.SELECTED_COL) {
			return selectionCheckboxRenderer;
		}
		if (column == paidfldtablemodel.NUMBER_COL) {
			return rowHeaderRenderer;
		}
		return myCellRenderer;
	}
	
	private class SelectionModelUpdater implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			int column = e.getColumn();
			// ALL_COLUMNS covers whole-table events such as the fireTableDataChanged from
			// setPaidFields. Other events are ignored unless they touch the checkbox column.
			if (column == TableModelEvent.ALL_COLUMNS ||
				column == paidfldtablemodel.SELECTED_COL) {
				TableModel tableModel = getModel();
				if (tableModel instanceof paidfldtablemodel) {
					paidfldtablemodel model = (paidfldtablemodel)tableModel;
					int selectedRow = model.getSelectedRow();
					ListSelectionModel selectionModel = getSelectionModel();
					if (selectedRow == -1) {
						selectionModel.clearSelection();
					} else {
						// Update our selection model to be consistent with our model
						selectionModel.setSelectionInterval(selectedRow, selectedRow);
					}
				}
			}
		}
	}
	
	private class SelectedColumnUpdater implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			TableModel tableModel = getModel();
			if (tableModel instanceof paidfldtablemodel) {
				ListSelectionModel selectionModel = getSelectionModel();
				// Under single selection the minimum index is the one selected row, or -1 when
				// nothing is selected.
				int selectedRow = selectionModel.getMinSelectionIndex();
				paidfldtablemodel model = (paidfldtablemodel)tableModel;
				if (selectedRow == -1) {
					model.clearSelectedRow();
				} else {
					// setSelected throws IndexOutOfBoundsException for an index outside the
					// model's row count.
					model.setSelected(selectedRow, true);
				}
			}
		}
	}

	private class DataCellRenderer
			extends SierraDefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			// The value is cast to String, so every column drawn here must supply Strings, as the
			// model's PaidFieldColumn types do.
			setText(milstring.getInstance().getString((String)value));
			if (column == paidfldtablemodel.NOTE_COL) {
				setHorizontalAlignment(LEFT);
			} else {
				setHorizontalAlignment(RIGHT);
			}
			// The shaded columns are exactly those whose model columns never report editable:
			// AMOUNT, PAID_DATE, VOUCHER, COPIES and FORCUR.
			if ((column == paidfldtablemodel.AMOUNT_COL) ||
				(column == paidfldtablemodel.PAID_DATE_COL) ||
				(column == paidfldtablemodel.VOUCHER_COL) ||
				(column == paidfldtablemodel.COPIES_COL) ||
				(column == paidfldtablemodel.FORCUR_COL)) {
				setOpaque(true);
				setBackground(Color.lightGray);
			} else {
				setOpaque(false);
				setBackground(Color.white);
			}
			return (this);
		}
	}
	
	private class RowNumberSelectionToggleRenderer
			extends ToggleButtonCellRenderer {
		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// Keeps the row-number column at least 30 pixels wide, since the model gives that
			// column a weight of 0.
			d.width = Math.max(d.width, 30);
			return d;
		}
	}
}
