package com.taltalix;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

public abstract class iiipagingtablemodel extends BasicTableModel
{
	protected int m_nPageSize = 0;
	protected int m_nTotalRows = 0;
	protected java.util.List m_Columns;
	
	private Vector m_vPages;
	
	private LinkedList<Page> pageList = new LinkedList<Page>();
	private int pageListSize = 10;
	private boolean usePageList = false;
	
	private static final LockObject m_Lock = new LockObject();
	
	static class LockObject
	{
		public boolean busy = false;
	}
	
	/**
	*	set the page size at creation and make the actual number of rows
	* zero until a specific number of rows are added
	*/
	public iiipagingtablemodel(int nPageSize)
	{
		this(nPageSize, 0);
	}
	
	/**
	*	set the page size and row count at creation
	*/
	public iiipagingtablemodel(int nPageSize, int nSize)
	{
		m_nPageSize = nPageSize;
		m_vPages = new Vector();
		m_Columns = new ArrayList();
		setSize(nSize);
	}
	
	/**
	* override in subclass to change the way data is filled
	*/
	abstract public void fillPage(int pageNum, int pageStart);
	
	abstract public void clearPage(int pageNum, int pageStart);
	
	/**
	* override in subclass to re-create the object for display
	*/
	abstract public Object getDisplayElementAt(int row, int col, Object data);
	
	/**
	* pagelistsize property
	*/
	public void setPageListSize(int nSize)
	{
		pageListSize = nSize;
	}
	
	public int getPageListSize()
	{
		return pageListSize;
	}
	
	public void setUsePageList(boolean use)
	{
		usePageList = use;
	}
	
	public boolean usePageList()
	{
		return usePageList;
	}
	
	/**
	*	set the size of this table.  this is useful if you are using a
	* paged table and you are going to fill the pages yourself
	*
	*	@param	int		number of rows in table
	*/
	public void setSize(int nSize)
	{
		// clear() resets the row count to 0, so it must run before the new count is stored.
		clear();
		m_nTotalRows = nSize;
		createPages();
	}
	
	/**
	*	gets the total number of rows of this table
	*/
	public int getRealSize()
	{
		return m_nTotalRows;
	}
	
	/**
	*	create pages and add them to the page list
	*/
	public void createPages()
	{
		for (int i=0; i<getPageCount(); i++)
		{
			Page p = new Page(m_nPageSize, i);
			m_vPages.addElement(p);
		}	
		// remainder
		int nRemainder = m_nTotalRows % m_nPageSize;
		// The last page is shrunk to hold only the leftover rows, so 25 rows at size 10 leaves 5
		// slots on page 2. With zero rows no pages exist and the remainder is 0, so lastElement is
		// never reached.
		if ( nRemainder != 0)
			((Vector)m_vPages.lastElement()).setSize(nRemainder);
	}
	
	/**
	*	clears all the pages in the model and re-creates them
	*/
	public void resetPages()
	{
		clear();
		createPages();
	}
	
	private int getPageCount()
	{
		// Integer division already truncates, so the ceil has no effect and the remainder check
		// adds the partial page. For example, 25 rows at page size 10 gives 2 + 1 = 3 pages. A
		// page size of zero throws ArithmeticException here.
		int nPageCount = (int)Math.ceil(m_nTotalRows / m_nPageSize);
		if (m_nTotalRows % m_nPageSize !=0)
			nPageCount++;
		return nPageCount;	
	}
	
	/**
	*	sets a column name
	*/
	public void setColumnNameAt(String name, int column)
	{
		// Out-of-range columns are ignored rather than growing the list.
		if (column >= 0 && column < m_Columns.size())
			m_Columns.set(column, name);
		else
			return;
	}
	
	/**
	*	adds a column name
	*/
	public void addColumnName(String sName)
	{
		m_Columns.add(sName);
	}
	
	/**
	*	clears the column list
	*/
	public void clearColumns()
	{
		m_Columns.clear();
	}
	
	/**
	*	set the column name list
	*/
	public void setColumns(java.util.List columns)
	{
		// The given list is stored as it is, so later addColumnName and setColumnNameAt calls
		// change the caller's list.
		m_Columns = columns;
	}
	
	/**
	*	gets a page
	*
	*	@param	int		nPage INDEX of the page to get
	*/
	public Vector getPage(int nPage)
	{
		if (nPage >= 0 && nPage < m_vPages.size())
			return (Vector)m_vPages.elementAt(nPage);
		else
			return null;
	}
	
	/**
	* gets the page where the row is
	*/
	public synchronized Page getPageForRow(int nRow)
	{
		Page p = null;
		for (int i = 0; i < m_vPages.size(); i++)
		{
			p = (Page)m_vPages.elementAt(i);
			if (p.isRowOnPage(nRow))
				return p;
		}
		return null;
	}
	
	/**
	* add a row
	*/
	public void addRow(Object data, int nRow)
	{
		// Every page is marked stale so the next read calls fillPage again.
		markAllPagesUnfilled();
		
		m_nTotalRows++;
		// A page is appended only when the new count crosses a page boundary. For example, going
		// from 20 to 21 rows at size 10 needs a third page.
		if (m_vPages.size() < getPageCount())
		{
			Page p = new Page(m_nPageSize, m_vPages.size());
			m_vPages.addElement(p);
		}
		else if (((Vector)m_vPages.lastElement()).size() < m_nPageSize)
			((Vector)m_vPages.lastElement()).setSize(m_nPageSize);
		fireTableDataChanged();
	}
	
	/**
	* set a row
	*/
	public void setRow(Object data, int nPageNum, int nRow)
	{
		Page page = (Page)getPage(nPageNum);
		page.setDataElementAt(data, nRow);
		tableChanged();
	}
	
	/**
	* get a row
	*/
	public Object getRowObject(int nRow)
	{
		return viewToModel(nRow);
	}
	
	public void removeRow(int nRow)
	{
		markAllPagesUnfilled();
		m_nTotalRows--;
		fireTableDataChanged();
	}
	
	public void removeRows(java.util.List rowsList)
	{
		markAllPagesUnfilled();
		m_nTotalRows = m_nTotalRows - rowsList.size();
		fireTableDataChanged();
	}
	
	/**
	*	mark all pages unfilled
	*/
	public void markAllPagesUnfilled()
	{
		for (int i=0; i< m_vPages.size(); i++)
		{
			Page page = (Page)m_vPages.elementAt(i);
			page.markUnfilled();
		}
	}
	
	/**
	*	reconcile the view index with the page index, then fetch
	* the desired value
	*/
	private Object viewToModel(int nRow)
	{
		Object data;
		Page p = getPageForRow(nRow);
		if (p == null)
			return null;
		// The fill-and-read runs under the page's own lock. Callers via getActualValueAt or
		// getRowAt already hold m_vPages and then this model, so the lock order is m_vPages,
		// model, page.
		synchronized(p)
		{
			if (p.isFilled() == false)
			{
				// fill the page
				fillPage(p.getPageNum(), p.getPageStart());
				
				// Only filled pages enter the list. Once it grows past getPageListSize(), the
				// oldest page is dropped from the list.
				if (usePageList)
				{
					// add to list
					if (pageList.contains(p) == false)
						pageList.add(p);
				
					// check list size and if needed, remove earliest 
					if (pageList.size() > getPageListSize())
					{
						Page oldp = pageList.removeFirst();
						if (oldp != null)
							if (oldp.isRowOnPage(nRow) == false)
							{
								clearPage(oldp.getPageNum(), oldp.getPageStart());
								Page page = getPageForRow(oldp.getPageStart());
								if (page != null)
									page.im_bIsFilled = false;
								oldp.im_bIsFilled = false;
							}
						}
					
				}
			}
			data = p.getDataElement(nRow);
		}
		return data;
	}
	
	/**
	*	clear all the pages
	*/
	public void clear()
	{
		for (int i=0; i<m_vPages.size(); i++)
		{
			Page page = (Page)m_vPages.elementAt(i);
			page.clear();
		}
		m_vPages.clear();
		m_nTotalRows = 0;
	}
	
	/**
	*	fire off a table changed event
	*/
	public void tableChanged()
	{
		fireTableChanged(new TableModelEvent(this));
	}
	
	/**
	*	gets the row count
	*/
	public int getActualRowCount()
	{	
		return m_nTotalRows;
	}
	
	/**
	*	gets the column count
	*/
	public int getColumnCount()
	{
		return m_Columns.size();
	}
	
	/**
	*	gets the column name
	*/
	public String getColumnName(int column)
	{
		if (column >= 0 && column < m_Columns.size())
			return (String)m_Columns.get(column);
		else
			return "";
	}
	
	/**
	*	gets a cell value from the model
	*/
	public Object getActualValueAt(int row, int col)
	{
		synchronized (m_vPages)
		{
			Object data = null;
			data = viewToModel(row);	// refresh data for all columns at once
			return getDisplayElementAt(row, col, data);
		}
	}
	
	public Object getRowAt(int row)
	{
		synchronized (m_vPages)
		{
			return viewToModel(row);
		}
	}
	
	//-- inner class!
	public class Page extends Vector
	{
		private int 	im_nPageSize = 0;
		private int 	im_nPageNum = 0;		
		private boolean im_bIsFilled = false;
		
		public Page(int nPageSize, int nPageNum)
		{
			// The capacity alone would leave the page empty. setSize pads it with nulls so
			// setElementAt works at any slot before the page is filled.
			super(nPageSize);
			super.setSize(nPageSize);
			im_nPageSize = nPageSize;
			im_nPageNum = nPageNum;
		}

		public void setDataElementAt(Object data, int nRow)
		{
			int nModelIndex = 0;
			if (im_nPageNum == 0)
				nModelIndex = nRow;
			else
				nModelIndex = getModelIndex(nRow);
					
			// Slots past the page's current size are ignored without marking the page filled.
			if (nModelIndex >= size())
				return;
			setElementAt(data, nModelIndex);
			im_bIsFilled = true;
		}
		
		public Object getDataElement(int nRow)
		{
			if (im_nPageNum == 0)
				return elementAt(nRow);
				
			int index = getModelIndex(nRow);
			return elementAt(index);
		}
		
		public void removeDataElementAt(int nRow)
		{
			int nModelIndex = 0;
			if (im_nPageNum == 0)
				nModelIndex = nRow;
			else
				nModelIndex = getModelIndex(nRow);
				
			if (nModelIndex >= size())
				return;	
			removeElementAt(nModelIndex);
		}
		
		/**
		*	figure index on the page
		*/
		private int getModelIndex(int nRow)
		{
			int nModelIndex = 0;
			if (im_nPageNum == 0)
				nModelIndex = nRow;
			else
				nModelIndex = nRow - (im_nPageNum * im_nPageSize);	
			return nModelIndex;
		}
		
		/**
		*	verifies that the row param is on this page - otherwise
		* we could be filling and clearing pages needlessly.
		*/
		public boolean isRowOnPage(int nRow)
		{
			// Both bounds are inclusive, so page 2 at size 10 covers rows 20 through 29.
			if (nRow >= getPageStart() && nRow <= getPageEnd())
				return true;
			else
				return false;
		}
		
		public void clear()
		{
			super.clear();
			im_bIsFilled = false;
		}
		
		/**
		* class is delegate of pages
		* class knows when data is on page
		* class knows which rows are on page
		* class knows page bounds
		*/
		public boolean isFilled()
		{
			return im_bIsFilled;
		}
		
		public int getPageStart()
		{
			// special case for first page
			if (im_nPageNum == 0)
				return im_nPageNum;
				
			return (im_nPageNum * im_nPageSize);
		}
		
		public int getPageEnd()
		{
			return (getPageStart() + (im_nPageSize - 1));	
		}
		
		public int getPageNum()
		{
			return im_nPageNum;
		}

		public void markUnfilled()
		{
			im_bIsFilled = false;
		}
		
	}
}
