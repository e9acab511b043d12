package com.taltalix.genrec;

import com.taltalix.defxparser;
import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * NDXTableModel that loads its rows page by page.
 */
public class PagingTableModel extends NDXTableModel {

	/**
	 * Kept only when the parser reports a negative page size. Otherwise it is a quarter of the
	 * page, e.g. a page of 400 gives 100.
	 */
	private int m_nBackLoadValue = 200;
	private defxparser m_defxParser;
	
	public PagingTableModel(genrecdata data, defxparser defxParser) {
		super(data);
		m_defxParser = defxParser;
		if (m_defxParser.getPageSize() < 0)
			System.out.println("ERROR: page size initialization error in PagingTableModel");
		else
			m_nBackLoadValue = m_defxParser.getPageSize() / 4;
	}

	public genrecrow getEntry(int row)
	{
		int actualRow = getActualRow (row);
		
		if ( ! getData().isIndexAvailable(actualRow) ) {
			// need to retrieve more data -- must request it 
			try {
				// Starts the page m_nBackLoadValue rows before the missing row so the rows above
				// it load too. For example, row 500 with a back load of 100 starts at 400.
				m_defxParser.parseData(m_defxParser.isReadOnly(), null, actualRow - m_nBackLoadValue);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			// The parser produces fresh data, so the entries are rebuilt from it before the row is
			// looked up.
			setData(m_defxParser.getGenrecdata());
			
			genrecnode root = getData().getRootNode();
			updateEntries (root.getGenrecRows());
			
			// just to make sure, fireTableDataChanged()
			fireTableDataChanged();
		}
		
		// here we are confident that the data is fetched already
		NDXEntry entry = (NDXEntry) m_entries.get(actualRow);
		return entry.im_row;
	}
	
	// Overridden so the entries keep the order in which the page was
	// loaded instead of being sorted by code.
	protected void updateEntries (List actualRows)
	{
		// This also runs from the superclass constructor, when both lists are still null.
		if(m_entries != null)
			m_entries.clear();
		if(m_deletedEntries != null)
			m_deletedEntries.clear();
		
		// Make a copy of the rows in a Vector.
		// This list will be a variable size list.
		// Note that Vector is synchronized, use ArrayList if you don't
		// need synchronization.
		m_entries = new Vector(actualRows.size());

		m_deletedEntries = new Vector();

		int cnt = actualRows.size();
		for (int i = 0; i < cnt; i++)
		{
			genrecrow row = (genrecrow)actualRows.get(i);

			NDXEntry entry = new NDXEntry(i, row);

			if (row.isDeleted())
				m_deletedEntries.add(entry);
			else
				m_entries.add(entry);
		}
	}
	
	public int addRow(genrecrow add)
	{
		NDXEntry ndxEntry = new NDXEntry(-1, add);
		
		// get the range of available data
		genrecdata data = getData();
		int nRangeStart = data.getAvailableRangeStart();
		int nRangeEnd = data.getAvailableRangeEnd();

		
		// sanity check: the range should be within 0 to list size
		if ((nRangeStart < 0) || (nRangeEnd < 0) || (nRangeStart >= nRangeEnd)) {
			nRangeStart = 0;
			nRangeEnd = m_entries.size();
		}
		
		// Clamps the end so that subList cannot run past the list.
		if (nRangeEnd > m_entries.size())
			nRangeEnd = m_entries.size();
		
		// search only within the loaded range
		List listCache = m_entries.subList(nRangeStart, nRangeEnd);
		
		int nIndex = Collections.binarySearch(listCache, ndxEntry, CODE_COMPARATOR);
		
		
		if (nIndex >= 0)
		{
			System.err.println("NDXTableModel.addRow() found duplicate code");
			return -1;
		}
		else
		{
			if (m_deletedEntries.size() > 0)
			{
				ndxEntry = (NDXEntry)m_deletedEntries.remove(0);
				ndxEntry.resurrectRow(add);
			}
			else
			{
				genrecnode root = getData().getRootNode();
				List actualRows = root.getGenrecRows();

				int nActualIndex = actualRows.size();

				ndxEntry = new NDXEntry( nActualIndex, add );

				actualRows.add(add);
		  }

			nIndex = -(nIndex+1);
			// The search result is relative to the sublist, so it is shifted by the range start.
			// For example, point 3 with start 200 gives 203.
			nIndex += nRangeStart;
			m_entries.add(nIndex, ndxEntry);
			
			System.out.println("----PagingModel add entry to: " + nIndex);
			
			return nIndex;
	  }
	}

	public int addRow(int row, genrecrow add)
	{
		return addRow(add);
	}

}
