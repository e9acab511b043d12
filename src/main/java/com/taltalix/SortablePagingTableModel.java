/*
 * Adds sort state to a paging table model and fills its pages from data supplied by a subclass.
 * Subclasses return rows in blocks through getData, store each row in a page with setData, say
 * which columns can be sorted, and report how many rows to expect. sortModel stores the new column
 * and direction, then calls reload, which resizes the model or refills its pages and notifies
 * listeners. The sort fields are protected, so subclasses can read them when fetching data.
 */
package com.taltalix;

import java.util.List;

public abstract class SortablePagingTableModel
	extends iiipagingtablemodel
{
	protected int m_SortByColumn;
	protected boolean m_SortByAscending;

	// -------------------------------------------------------------------------

	public SortablePagingTableModel(int nPageSize)
	{
		this(nPageSize, 0);
	}

	public SortablePagingTableModel(int nPageSize, int nSize)
	{
		super(nPageSize, nSize);

		// The sort state starts with column -1 and descending order.
		resetSortParams();
	}

	// -------------------------------------------------------------------------
	// iiipagingtablemodel overrides

	/**
	Get the data for the given block of the model and assign it to the given Page.
	<p>Rows for which no data is returned are set to null.</p>
	*/
	public void fillPage(int nPageNum, int nStartRow)
	{
		// The page is cut short at the real row count: with a page size of 50, 120 rows and a
		// start row of 100, nStop becomes 120 and only 20 rows are requested.
		int nStop = nStartRow + m_nPageSize;
		int nSize;
		if (nStop > getActualRowCount())
		{
			nStop  = getActualRowCount();
			nSize = nStop - nStartRow;
		}
		else
		{
			nSize = m_nPageSize;
		}
		iiipagingtablemodel.Page pgWork = (iiipagingtablemodel.Page)getPage(nPageNum);
		List listData = getData(nStartRow, nSize);

		for (int nRow=nStartRow; nRow < nStop; nRow++)
		{
			int nIndex = nRow - nStartRow;
			// Rows that getData did not return are stored as null, so a short result never leaves
			// stale data in the page.
			if (listData.size() <= nIndex)
				setData(null, pgWork, nRow);
			else
			{
				Object rowData = listData.get(nIndex);

				setData(rowData, pgWork, nRow);
			}
		}
		// The list returned by getData is emptied once its rows have been copied into the page.
		listData.clear();
	}

	public void clearPage(int nPageNum, int nStartRow)
	{
		int nStop = nStartRow + m_nPageSize;
		if (nStop > getActualRowCount()) nStop  = getActualRowCount();

		iiipagingtablemodel.Page pgWork = (iiipagingtablemodel.Page)getPage(nPageNum);

		for (int nRow=nStartRow; nRow < nStop; nRow++)
		{
			setData(null, pgWork, nRow);
		}
	}

	protected boolean sortModel(int nColumn, boolean bAscending)
	{
		// For a column that cannot be sorted, nothing changes and nothing is reloaded.
		if (!canSortColumn(nColumn))
			return false;

		setSortByColumn(nColumn);
		setSortByAscending(bAscending);

		reload();

		return true;
	}

	// -------------------------------------------------------------------------
	// Abstract methods

	protected abstract List getData(int nStartRow, int nSize);
	protected abstract void setData(Object rowData, iiipagingtablemodel.Page pgWork, int nRow);

	protected abstract boolean canSortColumn(int nColumn);

	protected abstract int getExpectedSize();

	// -------------------------------------------------------------------------

	/**
	Reloads the current model by pulling current size of what should be displayed and resetting the model. Required by sorting.
	*/
	public void reload()
	{
		int nSize = getExpectedSize();
		// When the expected size has changed, setSize rebuilds the model; otherwise every page is
		// marked unfilled and the pages are recreated, so rows are fetched again in the new sort
		// order.
		if (nSize != getRealSize())
		{
			setSize(nSize);
			fireTableDataChanged();
		}
		else
		{
			markAllPagesUnfilled();
			createPages();
			fireTableDataChanged();
		}
	}

	protected void resetSortParams()
	{
		// No column index is -1.
		setSortByColumn(-1);
		setSortByAscending(false);
	}

	public void setSortByAscending(boolean bSortByAscending)
	{ m_SortByAscending = bSortByAscending; }

	public boolean isSortByAscending()
	{ return m_SortByAscending; }

	public void setSortByColumn(int nSortByColumn)
	{ m_SortByColumn = nSortByColumn; }

	public int getSortByColumn()
	{ return m_SortByColumn; }
}
