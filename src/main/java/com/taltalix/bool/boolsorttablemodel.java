/*
 * Serves a list of sort records to a Swing table as up to three columns: displayed position, name
 * and template flag. The constructor wraps each visible record in an entry that carries a row
 * number, and it indexes every record by name in a map, so name checks also see records that were
 * filtered out. The add and remove methods keep the list and the map in step and fire matching
 * table events. sortModel reorders the list in place by a chosen column.
 */
package com.taltalix.bool;

import com.taltalix.BasicTableModel;
import com.taltalix.milstring;
import com.taltalix.miltablemodel;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class boolsorttablemodel extends BasicTableModel {

	/**
	 * Name-to-record index used for duplicate checks; it can hold names that have no visible row.
	 */
	private HashMap mHashMap;
	/**
	 * Rows in display order, each a SortInfoWithRowNumber; sortModel reorders this list in place.
	 */
	private LinkedList mTableData;
	/**
	 * Column indexes shared by getActualValueAt and getColumnClass; Template must stay last
	 * because getColumnCount hides the last column.
	 */
	private static final int SORT_INDEX = 0;
	private static final int SORT_NAME_COL = 1;
	private static final int TEMPLATE_COL = 2;

	private static final milstring m_MilString = milstring.getInstance();
	private String m_i8nSort = m_MilString.getString("Sort");
	private String m_i8nSortName = m_MilString.getString("Sort Name");
	private String m_i8nTemplate = m_MilString.getString("Template");

	private final String[] columnNames = new String[] { m_i8nSort, m_i8nSortName, m_i8nTemplate };

	/**
	 * Scratch holder that most methods overwrite; each method assigns it before reading it, so no
	 * value carries over between calls.
	 */
	private SortInfoWithRowNumber entry;

	public boolsorttablemodel(Collection collection) {
		mHashMap = new HashMap();
		mTableData = new LinkedList();

		Iterator iter = collection.iterator();

		while (iter.hasNext()) {
			boolsortinfo sortInfo = (boolsortinfo) iter.next();

			// The row number is the list size before adding, so visible entries get 0, 1, 2 in
			// arrival order even when some records are skipped.
			entry = new SortInfoWithRowNumber(mTableData.size(), sortInfo);

			// Limited users see only templates, fully authorized users see every record, and a
			// user with neither right sees none.
			if ((boolmanagerPanel.isLimitedUser() && sortInfo.isTemplate()) || boolmanagerPanel.hasFullAuthorization())
				mTableData.add(entry);
		}

		// A second pass puts every record into the map whatever the visibility check decided; a
		// later record with the same name replaces an earlier one.
		Iterator iter2 = collection.iterator();

		while (iter2.hasNext()) {
			boolsortinfo qi = (boolsortinfo) iter2.next();
			mHashMap.put(qi.getName(), qi);
		}
	}

	@Override
	public int getColumnCount() {
		// With templates enabled all three columns show; otherwise the count is 2, so the Template
		// column at index 2 is never requested.
		if (boolmanagerPanel.USE_TEMPLATES) {
			return columnNames.length;
		}
		// Don't show the template column if not using Templates!
		return columnNames.length - 1;
	}

	@Override
	public int getActualRowCount() {
		return mTableData.size();
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getActualValueAt(int row, int col) {
		Object value = null;
		entry = (SortInfoWithRowNumber) mTableData.get(row);

		switch (col) {
		case SORT_INDEX:
			// Shows the current position, not the stored row number, so after a descending sort
			// the first row still reads 1.
			value = new Integer(row + 1);
			break;
		case SORT_NAME_COL:
			value = entry.getSort().getName();
			break;
		case TEMPLATE_COL:
			value = new Boolean(entry.getSort().isTemplate());
			break;
		}
		return value;
	}

	@Override
	public Class getColumnClass(int c) {
		Class value = null;
		switch (c) {
		case SORT_INDEX:
			value = Integer.class;
			break;
		case SORT_NAME_COL:
			value = String.class;
			break;
		case TEMPLATE_COL:
			value = Boolean.class;
			break;
		}
		return value;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public boolsortinfo getRowAt(int index) {
		entry = (SortInfoWithRowNumber) mTableData.get(index);
		return entry.getSort();
	}

	/**
	 * Searches only the visible rows by exact name and copies just the template flag onto the
	 * first match; returns false when no row has that name.
	 */
	public boolean updateSortInfo(String name, boolsortinfo sortInfo) {
		java.util.Iterator iter = mTableData.iterator();
		while (iter.hasNext()) {
			entry = (SortInfoWithRowNumber) iter.next();
			boolsortinfo qInfo = entry.getSort();
			if (qInfo.getName().equals(name)) {
				qInfo.setTemplate(sortInfo.isTemplate());
				fireTableDataChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores a fresh record built from the name plus the argument's template flag, not the
	 * argument itself; any name already in the map is refused.
	 */
	public boolean addSortInfo(String name, boolsortinfo sortInfo) {
		if (hasBoolSortInfo(name))
			return false;

		boolsortinfo qi = new boolsortinfo(name);
		qi.setTemplate(sortInfo.isTemplate());

		mHashMap.put(name, qi);

		// With three rows present, the new entry gets row number 4 and lands at the end, at index
		// 3.
		entry = new SortInfoWithRowNumber(mTableData.size() + 1, qi);
		mTableData.add(entry);
		fireTableRowsInserted(mTableData.size() - 1, mTableData.size() - 1);

		return true;
	}

	/**
	 * Inserts at index and shifts later rows down; index must lie in 0..size or the list throws.
	 * The new record keeps its default template flag.
	 */
	public boolean addSortInfoAt(int index, String name) {
		if (hasBoolSortInfo(name))
			return false;

		boolsortinfo qi = new boolsortinfo(name);
		mHashMap.put(name, qi);

		entry = new SortInfoWithRowNumber(mTableData.size() + 1, qi);
		mTableData.add(index, entry);
		fireTableRowsInserted(index, index);

		return true;
	}

	public boolsortinfo removeRowAt(int index) {
		// Removing the name from both the list and the map keeps hasBoolSortInfo from reporting a
		// deleted name, so that name can be added again.
		entry = (SortInfoWithRowNumber) mTableData.remove(index);
		boolsortinfo sort = entry.getSort();
		if (sort != null) {
			mHashMap.remove(sort.getName());
		}
		fireTableRowsDeleted(index, index);
		return sort;
	}

	public boolean hasBoolSortInfo(String name) {
		return mHashMap.containsKey(name);
	}

	/**
	 * Returns false and leaves an empty list untouched; otherwise it sorts and returns true
	 * without firing a table event.
	 */
	public boolean sortModel(int column, boolean ascending) {
		if (mTableData.size() <= 0) {
			return false;
		}

		Comparator c = null;

		// Column 0 orders by stored row number, column 1 by name ignoring case, and column 2 by
		// template flag; each comparator receives the column minus one.
		if (column == 0) {
			c = new RowNumberComparator(column - 1);
		}

		if (column == 1) {
			c = new SortNameComparator(column - 1);
		}

		if (column == 2) {
			c = new TemplateComparator(column - 1);
		}

		// For descending order the chosen comparator is wrapped so that its results are reversed.
		if (!ascending) {
			c = new miltablemodel.ReverseComparator(c);
		}

		Collections.sort(mTableData, c);

		return true;
	}

	/**
	 * Pairs a record with the row number it got when it was added; RowNumberComparator sorts on
	 * that number to return rows to their numbered order.
	 */
	private static class SortInfoWithRowNumber {
		private int row;
		private boolsortinfo info;

		private SortInfoWithRowNumber(int row, boolsortinfo sort) {
			this.row = row;
			info = sort;
		}

		private int getRow() {
			return row;
		}

		private boolsortinfo getSort() {
			return info;
		}
	}

	static class RowNumberComparator implements Comparator {
		public int sortColumn;

		public RowNumberComparator(int col) {
			sortColumn = col;
		}

		public int compare(Object o1, Object o2) {
			int num1, num2;

			SortInfoWithRowNumber v1 = (SortInfoWithRowNumber) o1;
			SortInfoWithRowNumber v2 = (SortInfoWithRowNumber) o2;

			num1 = v1.getRow();
			num2 = v2.getRow();

			// Row numbers come from list sizes and are never negative, so this subtraction cannot
			// overflow.
			return num1 - num2;
		}
	}

	static class SortNameComparator implements Comparator {
		public int sortColumn;

		public SortNameComparator(int col) {
			sortColumn = col;
		}

		public int compare(Object o1, Object o2) {
			int i;
			SortInfoWithRowNumber list1 = (SortInfoWithRowNumber) o1;
			SortInfoWithRowNumber list2 = (SortInfoWithRowNumber) o2;

			i = list1.getSort().getName().compareToIgnoreCase(list2.getSort().getName());

			return i;
		}
	}

	static class TemplateComparator implements Comparator {
		public int sortColumn;

		public TemplateComparator(int col) {
			sortColumn = col;
		}

		public int compare(Object o1, Object o2) {

			int i; // compare value
			SortInfoWithRowNumber list1 = (SortInfoWithRowNumber) o1;
			SortInfoWithRowNumber list2 = (SortInfoWithRowNumber) o2;

			boolean list1IsTemplate = list1.getSort().isTemplate();
			boolean list2IsTemplate = list2.getSort().isTemplate();

			// Non-template entries sort before templates in ascending order; equal flags compare
			// as 0, and because the sort is stable those entries keep their current order.
			if (list1IsTemplate == true && list2IsTemplate == false) {
				i = 1;
			} else if (list1IsTemplate == false && list2IsTemplate == true) {
				i = -1;
			} else {
				i = 0;
			}

			return i;
		}
	}
}
