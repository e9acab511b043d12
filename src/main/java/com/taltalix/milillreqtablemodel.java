package com.taltalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A table model for ILL requests represented by milillreq objects.
 * This class stores the result set returned from a query and is able
 * to fill the table model as needed.
 *
 * @see iiipagingtablemodel
 * @see milillquery
 * @see milillreq
 */
class milillreqtablemodel extends iiipagingtablemodel
{
	/** The row number */
	public static final int ROW_NUM = 0;
	/** The icon representing there are notes or messages */
	public static final int NEEDS_ATTENTION = 1;
	/** The icon representing if a request has been processed */
	public static final int ROW_PROCESSED = 2;
	/** The number of static status icons */
	public static final int STATUS_COLUMN_COUNT = 3;
	/** The empty icon */
	private ImageIcon m_EmptyImage = null;


	/** The query result set */
	private milillresultset m_ResultSet;
	/** The query that holds the criteria for what to display */
	private milillquery m_Query;
	/** The table column model which handles some table stuff */
	private milillreqtablecolumnmodel m_TableColumnModel = new milillreqtablecolumnmodel();

	/**
	 * Creates a milillreq table model for holding the specified
	 * amount of data elements. This class makes data requests when it
	 * needs to using the query specified in this contructor.
	 *
	 * @param nPageSize The size of each page
	 * @param query The query used to populate this model
	 */
	public milillreqtablemodel(int nPageSize, milillquery query)
	{
		// The page size must be set before setQuery, because setQuery reads m_nPageSize and page 0
		// while loading the first results.
		super(nPageSize);
		setQuery(query);
		m_EmptyImage = new ImageIcon();
	}


	/**
	 * Get the table column model
	 *
	 * @return the table column model
	 */
    public TableColumnModel getTableColumnModel()
    {
        return m_TableColumnModel;
    }


	/**
	 * Sets the table header listener which watches for a mouse click
	 * on the table header. When the mouse is clicked on the header, a
	 * sort is performed.
	 *
	 * @param header The table header
	 */
	public void setTableHeaderListener(JTableHeader header)
	{
		header.addMouseListener(new HeaderListener(header));
	}


	/**
	 * Cleans up any data and table columns. This should be called
	 * before adding data and columns and just before a result GET
	 * will be performed.
	 */
    public void clearForLoad()
    {
        // Clears the rows first, then the columns, then the sort marker, so nothing from the old
        // load remains when the next result arrives.
        setSize(0);
        clearColumns();
        m_TableColumnModel.resetSortColumn();
    }


	/**
	 * Runs the specified query and sets up the table to populate the
	 * columns and header. Here is where the table will determine what
	 * columns it should add.
	 *
	 * @param query The query used to generate a result set
	 */
	public void setQuery(milillquery query)
	{
		setQuery(query, false);
	}


	/**
	 * Runs the specified query and sets up the table to populate the
	 * columns and header. Here is where the table will determine what
	 * columns it should add.
	 *
	 * @param query The query used to generate a result set
	 * @param bUseVisibleCols If true, tells this method to use the
	 * visible columns instead of determining the columns from the
	 * results returned from the query. The default behavior is to
	 * determine the new columns from the results returned.
	 */
	private void setQuery(milillquery query, boolean bUseVisibleCols)
	{
		// A null query leaves the previous query, result set and columns as they were.
		if (query == null)
		{
			return;
		}

		m_Query = query;

		// On the first call the result set runs the query in its constructor. Later calls reuse
		// the same result set and run the query again.
		if (m_ResultSet == null)
		{
			m_ResultSet = new milillresultset(m_Query);
		}
		else
		{
			m_ResultSet.runQuery(m_Query);
		}

		// The column model receives the query before any columns are built or read from it.
		m_TableColumnModel.setQuery(m_Query);


		// The sort path passes true, so the current columns, including user toggles, are kept
		// across a re-sort.
		if (!bUseVisibleCols)
		{
			/**
			  * Rebuild the columns from the returned fields so the view
			  * is refreshed when this method is called more than once.
			  */
			m_TableColumnModel.createColumns(m_ResultSet.getFieldNames(m_Query));
		}

		setColumns(m_TableColumnModel.getTableColumns());


		// The row count is the server's total hit count, not the number of rows fetched. Pages
		// after the first are loaded through fillPage.
		super.setSize(m_ResultSet.getHitTotal());

		/**
		 * Need to fire this in order to tell the table that columns
		 * have changed. Data changed may not get sent.
		 */
        fireTableStructureChanged();


		// Page 0 is filled from the rows just fetched, so no second request is needed. Indexes
		// past the fetched rows get null from getRequest. For example, with 12 hits and a page
		// size of 30, rows 12 to 29 of page 0 hold null.
		if (m_ResultSet.getHitTotal() > 0)
        {
			Page page = (Page) getPage(0);
			int nStartRow = 0;

			for (int i = 0; i < m_nPageSize; i++)
			{
				page.setDataElementAt(m_ResultSet.getRequest(i), nStartRow++);
			}
		}

		tableChanged();
	}


	/**
	 * Toggles the column passed to this method and re runs this query
	 * without defining new columns.
	 *
	 * @param nIndex The column index
	 * @param sFieldId The field ID associated with the column below
	 * the index passed to this method
	 */
	public void toggleColumn(int nIndex, String sFieldId)
	{
		m_TableColumnModel.toggleColumn(nIndex, sFieldId);
		setColumns(m_TableColumnModel.getTableColumns());


		/**
		 * Need to fire this in order to tell the table that columns
		 * have changed. Data changed may not get sent.
		 */
		fireTableStructureChanged();

		tableChanged();
	}


	/**
	 * Fills a page that starts with the specified row
	 *
	 * @param nPageNum The page number to fill
	 * @param nStartRow The starting row for the page
	 */
	synchronized public void fillPage(int nPageNum, int nStartRow)
	{
		// Each call replaces the contents of m_ResultSet with only this page's rows.
		Page page = (Page) getPage(nPageNum);

		if (m_Query != null)
		{
			// Page fetches use op "2" and a page-size range starting at nStartRow. The sort path uses
			// "1" and mode setup uses "0".
			m_Query.setQueryNameOp("2");
			m_Query.getRange(nStartRow, m_nPageSize);
		}

		m_ResultSet.runQuery(m_Query);

		for (int i = 0; i < m_nPageSize; i++)
		{
			// getRequest is indexed from 0 within the fetched rows, while nStartRow is the table
			// row. With nStartRow 60, request 0 lands in row 60.
			page.setDataElementAt(m_ResultSet.getRequest(i), nStartRow);
			nStartRow++;
		}

		tableChanged();
	}


	/**
	 * We clear a page by doing nothing
	 *
	 * @param pageNum The page number
	 * @param startRow The starting row for the page
	 */
	public void clearPage(int pageNum, int startRow)
	{
	}


	/**
	 * Tells this class that the table changed. Does nothing here.
	 */
	public void tableChanged()
	{
	}


	/**
	 * Gets the value for the specified row and column
	 *
	 * @param row The row number
	 * @param col The column number
	 * @param data The data for this row
	 * @return The value for this cell
	 */
	public Object getDisplayElementAt(int row, int col, Object data)
	{
		// Columns 0 to 2 are the status columns. They line up with the three blank field ids that
		// milillresultset puts at the front.
		if (col < STATUS_COLUMN_COUNT)
		{
			if (col == ROW_NUM)
			{
				// The displayed row number is 1-based, so row 0 shows "1".
				return "" + (row + 1);
			}
			else
			{
				milillreq request = (milillreq)data;

				if (request != null)
				{
					if (col == NEEDS_ATTENTION)
					{
						// A flag takes precedence over a note, so a request with both shows "!".
						if (request.isFlagged())
						{
							return "!";
						}
						else if (request.hasNote())
						{
							return "N";
						}
					}
					else if (col == ROW_PROCESSED)
					{
						if (request.isStale())
						{
							return "X";
						}
					}
				}

				// A null request, or a status that does not apply, shows an empty cell.
				return "";
			}
		}

		String sFieldId = m_TableColumnModel.getColumnFieldId(col);

		if (sFieldId != null)
		{
			milillreq request = (milillreq)data;
            // For req_msg, the value "0" shows nothing. Any other value shows the blank icon.
            if (sFieldId.equals("req_msg"))
            {
                if (request.getFieldValue(sFieldId).equals("0"))
                {
                    return "";
                }
                else
                {
                    return m_EmptyImage;
                }
            }
            else
            {
				return milillreqfield.getFieldDisplay(request, sFieldId);
			}
		}

		return "";
	}


	/**
	 * Performs a sort on the result set by the specified column and
	 * criteria and loads a new set up requests into the table
	 *
	 * @param nCol The column used to sort
	 * @param bIsAscending The sort criteria specifying the sort order
	 */
	private void sortColumn(int nCol, boolean bIsAscending)
	{
		if (m_Query != null)
		{
			String sFieldId = m_TableColumnModel.getColumnFieldId(nCol);

			if (sFieldId != null)
			{
				milillquery query = m_Query;

				// The old sort rules are cleared, so only the clicked column orders the results.
				query.clearSort();

				if (bIsAscending)
				{
					query.addSortRule(sFieldId, "a");
				}
				else
				{
					query.addSortRule(sFieldId, "d");
				}

				// Cached pages are dropped before the re-run, so rows from the old order are not
				// shown under the new one.
				resetPages();

				// The fetch restarts at the first row, with the same page-size range used elsewhere.
				query.clearRows();
				query.getRange(0, m_nPageSize);
				query.setQueryNameOp("1");

				/**
				  * We pass true telling it not to add table columns based
				  * on the fields returned
				  */
				setQuery(query, true);
			}
		}
	}


	/**
	 * A mouse listener used to listen on column clicks thrown from the
	 * table header.
	 */
	class HeaderListener extends MouseAdapter
	{
		/** The table header */
		private JTableHeader im_Header;


		/**
		 * Creates a header listener for the specified table model with
		 * the associated header
		 *
		 * @param header The table header
		 */
		public HeaderListener(JTableHeader header)
		{
			im_Header = header;
		}


		/**
		 * Performs a sort on the table when a column header has been
		 * clicked upon
		 *
		 * @param e The mouse event caused by a user click
		 */
		public void mouseClicked(MouseEvent e)
		{
            // The view index is converted to a model index, because columns may have been moved in
            // the view.
            int col = im_Header.columnAtPoint(e.getPoint());
            int sortCol = im_Header.getTable().convertColumnIndexToModel(col);

            switch (sortCol)
            {
                // The status columns have no field id, so clicks on them never sort.
                case ROW_NUM:
                case NEEDS_ATTENTION:
                case ROW_PROCESSED:
                    return;
                default:
                    break;
            }

			/**
			 * First determine what the current sort direction is based
			 * on the column clicked. It should be a converse order. So
			 * if we need to sort by ascending, the current ordering is
			 * descending.
			 */
			boolean bIsAscending = m_TableColumnModel.isAscendingSortAt(sortCol);

			/**
			 * Sort the table
			 */
			sortColumn(sortCol, bIsAscending);

			// The header is repainted so its sort display follows the new order.
			im_Header.repaint();
        }
    }
}
