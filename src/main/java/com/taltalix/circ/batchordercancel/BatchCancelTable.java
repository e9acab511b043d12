package com.taltalix.circ.batchordercancel;

import com.taltalix.BasicTable;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.record.RecordID;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * A customized table to display a list of records to be cancelled
 */
@SuppressWarnings("serial")
class BatchCancelTable extends BasicTable {
	/**
	 * Need more contrast than provided by standard red and green
	 */
	private static final Color DARK_RED = Color.RED.darker().darker();
	private static final Color DARK_GREEN = Color.GREEN.darker().darker();

	/**
	 * Creates the table over the given model.
	 *
	 * @param newModel
	 *            the model holding the table data
	 */
	BatchCancelTable(PaginatedTableModel newModel) {
		super(newModel);
		setDefaultRenderer(Object.class, new CustomCellRenderer());
		getTableHeader().setReorderingAllowed(false);
		// getSelectedOrderRecID relies on single selection, so the selected row count is only ever
		// 0 or 1.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setColumnSelectionAllowed(false);
		setRowHeightResizable(false);
		setDragEnabled(false);
	}

	/**
	 * Renders table cells, overriding colors based on status and justifying
	 * horizontally based on type.
	 */
	private class CustomCellRenderer extends ToolTipCellRenderer {

		/**
		 * Overrides super to apply some custom coloring and alignment
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// One renderer component is reused for every cell. Resetting the foreground here stops
			// a status color from carrying over into the cells rendered after it.
			cell.setForeground(table.getForeground());

			if (column == ColumnDescriptor.STATUS) {
				// Set cell colors based on the status code.
				String sValue = value.toString();
				setHorizontalAlignment(SwingConstants.CENTER);

				// These tests use the raw status code. ALMOST_CANCELLED is the localized text that
				// the model returns in place of the code.
				if (("z").equals(sValue)) {
					setHorizontalAlignment(SwingConstants.CENTER);
					cell.setForeground(DARK_GREEN);
					Font defaultCellFont = cell.getFont();
					// The status text is bold and 5 points larger than the default, e.g. a
					// 12-point font becomes 17.
					cell.setFont(new Font(defaultCellFont.getName(), Font.BOLD, defaultCellFont.getSize() + 5));
				} else if ("1".equals(sValue) || "2".equals(sValue)) { //$NON-NLS-1$ //$NON-NLS-2$
					setHorizontalAlignment(SwingConstants.CENTER);
					cell.setForeground(DARK_RED);
					Font defaultCellFont = cell.getFont();
					cell.setFont(new Font(defaultCellFont.getName(), Font.BOLD, defaultCellFont.getSize() + 5));
				} else if (BatchOrderCancelTableModel.ALMOST_CANCELLED.equals(sValue)) {
					cell.setForeground(DARK_GREEN);
				}
				// The displayed text is replaced by Order.getStatus, but only after the raw value
				// has picked the color.
				setValue(Order.getStatus(sValue));
			} else if ((column == ColumnDescriptor.PRICE) || (column == ColumnDescriptor.NUMBER)) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (column == ColumnDescriptor.TITLE) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else {
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			return cell;
		}
	}

	/**
	 * Return this table's model.
	 *
	 * @return the model cast to its actual type
	 */
	@Override
	public BatchOrderCancelTableModel getModel() {
		return (BatchOrderCancelTableModel) super.getModel();
	}

	/**
	 * Returns the RecordID for the selected row, which must be a single row (this
	 * table allows only single row selection mode).
	 *
	 * @return The record id, if a row is selected; otherwise, null.
	 */
	RecordID getSelectedOrderRecID() {
		RecordID result = null;
		if (getSelectedRowCount() == 1) {
			int selectedRowIndex = getSelectedRow();
			String sRecID = (String) getModel().getActualValueAt(selectedRowIndex, ColumnDescriptor.RECID);
			try {
				// Any parse failure yields null, the same result as having no selection.
				result = RecordID.Utils.createID(null, sRecID, true, false);
			} catch (Exception e) {
				// Bad data not worth mentioning
			}
		}
		return result;
	}

	/**
	 * Returns the title of the order in the specified row.
	 *
	 * @param rowIndex
	 *            row of the order
	 * @return the order title
	 */
	String getOrderTitle(int rowIndex) {
		return (String) getModel().getActualValueAt(rowIndex, ColumnDescriptor.TITLE);
	}
}
