package com.taltalix.circ.batchordercancel;

import com.taltalix.BasicTableModel;
import com.taltalix.milprintable;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The wrapping model for the table displaying details about each item to be
 * cancelled.
 */
@SuppressWarnings("serial")
public class BatchOrderCancelTableModel extends BasicTableModel implements milprintable {

	private static final milstring m_String = milstring.getInstance();

	/**
	 * Localized status texts for orders whose cancellation did not complete or
	 * failed
	 */
	static final String ALMOST_CANCELLED = m_String.getMessage(new MessageKey("Cancellation not completed")).value();
	/**
	 * These texts are resolved once, in the locale active when the class loads. The renderer
	 * compares the status value against ALMOST_CANCELLED.
	 */
	static final String CANCELLATION_FAILED = m_String.getMessage(new MessageKey("Failure")).value();

	/**
	 * The table data.
	 */
	private List<Order> tableData = Collections.emptyList();

	/**
	 * Package visible as the model is owned by the encapsulating panel
	 */
	BatchOrderCancelTableModel() {
	}

	/**
	 * Return the default weight of a column.
	 *
	 * @param nColumn
	 *            column index
	 * @return column weight
	 */
	@Override
	public float getColumnWeight(int nColumn) {
		return ColumnDescriptor.columnDescriptions2[nColumn].weight;
	}

	/**
	 * @return the count of columns in this model
	 */
	@Override
	public int getColumnCount() {
		return ColumnDescriptor.columnDescriptions2.length;
	}

	/**
	 * Returns the name of a column in this model.
	 *
	 * @param i
	 *            column index
	 * @return the localized column name
	 */
	@Override
	public String getColumnName(int i) {
		return ColumnDescriptor.columnDescriptions2[i].columnName;
	}

	/**
	 * Return the class of the column of this model
	 *
	 * @param columnIndex
	 *            index of the column
	 * @return the class of all this model's columns
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	/**
	 * Returns the value of a specific record and column
	 *
	 * @param row
	 *            row index
	 * @param column
	 *            column
	 * @return the value of this cell in the model
	 */
	@Override
	public Object getActualValueAt(int row, int column) {
		switch (column) {
			case ColumnDescriptor.NUMBER:
				// The number is the display position and is not stored. After a sort, rows still
				// read 1..n in the new order, e.g. row 0 shows "1".
				return Integer.toString(row + 1);
			case ColumnDescriptor.RECID:
				return tableData.get(row).orderRecId;
			case ColumnDescriptor.TITLE:
				return tableData.get(row).title;
			case ColumnDescriptor.ORDERDATE:
				Date date = tableData.get(row).date;
				String result = ""; //$NON-NLS-1$
				// A date at or before the epoch (time <= 0) is treated as absent and shown blank.
				if (date.getTime() > 0) {
					result = DateUtil.dateToFmtString(date);
				}
				return result;
			case ColumnDescriptor.ORDERTYPE:
				return tableData.get(row).orderType;
			case ColumnDescriptor.VENDOR:
				return tableData.get(row).vendorCode;
			case ColumnDescriptor.FUND:
				return tableData.get(row).fund;
			case ColumnDescriptor.PRICE:
				return tableData.get(row).estimatedPrice;
			case ColumnDescriptor.COPIES:
				return tableData.get(row).copies;
			case ColumnDescriptor.VOLUMES:
				return tableData.get(row).volumes;
			case ColumnDescriptor.STATUS:
				Order ord = tableData.get(row);
				if (ord.isAlmostCancelled) {
					// The almost-cancelled flag overrides the stored status code.
					return ALMOST_CANCELLED;
				} else {
					return ord.statusCode;
				}
		}
		// Any column index outside the descriptors falls through to "???".
		return "???"; //$NON-NLS-1$
	}

	/**
	 * @return the row count for this model
	 */
	@Override
	public int getActualRowCount() {
		return tableData.size();
	}

	/**
	 * Sets the data for the table
	 *
	 * @param data
	 *            all the data to display
	 */
	public void setData(List<Order> data) {
		// The list is kept by reference and sortModel sorts it in place. The list must therefore
		// be modifiable, and the caller sees the new order.
		tableData = data;
		fireTableStructureChanged();
	}

	/**
	 * Clears the table data and resets sorting
	 */
	void closeTableAndReset() {
		tableData = Collections.emptyList();
		// -1 clears the sorted column, so a fresh load starts unsorted.
		setSortedColumn(-1);
		fireTableStructureChanged();
	}

	/**
	 * @param col
	 *            The column whose method is to be determined.
	 * @return true if the specified column is sortable, false otherwise.
	 */
	@Override
	public boolean isColumnSortable(int col) {
		// Only columns after RECID are sortable, which excludes NUMBER and RECID. This relies on
		// the index order in ColumnDescriptor.
		return col > ColumnDescriptor.RECID;
	}

	/**
	 * @return true because this table only sorts the tableData
	 */
	@Override
	public boolean isSortable() {
		return true;
	}

	/**
	 * Sorts the data in this table by the specified column.
	 *
	 * @param column
	 *            Index of the column on which to sort.
	 * @param ascending
	 *            true to sort ascending, false otherwise.
	 * @return true on success, false otherwise.
	 */
	@Override
	protected boolean sortModel(int column, boolean ascending) {
		tableData.sort(new OrderComparator(column, ascending));
		return true;
	}

	/**
	 *
	 * Class used for sorting by the table.
	 *
	 */
	private class OrderComparator implements Comparator<Order> {

		private final int sortColumnIndex;
		private final boolean isAscending;

		OrderComparator(int sortColumnIndex, boolean isAscending) {
			this.sortColumnIndex = sortColumnIndex;
			this.isAscending = isAscending;
		}

		@Override
		public int compare(Order o1, Order o2) {
			int result = 0;

			switch (sortColumnIndex) {
				case ColumnDescriptor.TITLE:
					result = o1.title.compareTo(o2.title);
					break;
				case ColumnDescriptor.ORDERDATE:
					result = o1.date.compareTo(o2.date);
					break;
				case ColumnDescriptor.ORDERTYPE:
					result = o1.orderType.compareTo(o2.orderType);
					break;
				case ColumnDescriptor.VENDOR:
					result = o1.vendorCode.compareTo(o2.vendorCode);
					break;
				case ColumnDescriptor.FUND:
					result = o1.fund.compareTo(o2.fund);
					break;
				case ColumnDescriptor.PRICE:
					// This sorts on estimatedMoneyPrice rather than the displayed estimatedPrice.
					result = o1.estimatedMoneyPrice.compareTo(o2.estimatedMoneyPrice);
					break;
				case ColumnDescriptor.COPIES:
					result = o1.copiesCount - o2.copiesCount;
					break;
				case ColumnDescriptor.VOLUMES:
					result = o1.volumes.compareTo(o2.volumes);
					break;
				case ColumnDescriptor.STATUS:
					// Status sorts on the raw code and ignores isAlmostCancelled, even though the
					// cell shows ALMOST_CANCELLED.
					result = o1.statusCode.compareTo(o2.statusCode);
					break;
				// Columns without a case compare equal. List.sort is stable, so their order is
				// left unchanged.
				default:
					break;
			}
			// Descending order negates the result; ties stay 0.
			return isAscending ? result : -result;
		}

	}

	/**
	 * Set the value at a specified cell. As this model only allows one column, the
	 * status column, to be edited, it is the only column that takes action on a
	 * call to this method.
	 *
	 * @param value
	 *            the new value
	 * @param row
	 *            cell's row for set
	 * @param col
	 *            cell's column for set
	 */
	@Override
	public void setValueAtActualCell(Object value, int row, int col) {
		if (col == ColumnDescriptor.STATUS) {
			// Writes to any other column are silently ignored. The value must be a String.
			tableData.get(row).statusCode = (String) value;
		}
	}

	/**
	 * Set the flag indicating that the order for the specified row was attempted to
	 * be cancelled, but the cancellation did not complete.
	 *
	 * @param row
	 *            row of the order to set
	 */
	void setAlmostCancelled(int row) {
		// Nothing here clears the flag. It lasts until new data is set.
		tableData.get(row).isAlmostCancelled = true;
	}

	/**
	 * Adds this model's data to the specified list as a header row followed by
	 * one row per order. This pattern of addition is required for printing.
	 *
	 * @param prtData
	 *            the list receiving the rows
	 */
	@Override
	public void addPrintData(List prtData) {
		// Add each column, in order
		int columnCount = this.getColumnCount();
		int rowCount = this.getActualRowCount();
		// The header row goes first, followed by one list per data row, in column order.
		List<String> data = new ArrayList<String>();
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
			String columnName = getColumnName(columnIndex);
			data.add(columnName);
		}
		prtData.add(data);

		// Row by row, add each column
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			data = new ArrayList<String>();
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				// The cast requires every column value to be a String, as getColumnClass declares.
				String value = (String) getActualValueAt(rowIndex, columnIndex);
				data.add(value);
			}
			prtData.add(data);
		}
	}
}
