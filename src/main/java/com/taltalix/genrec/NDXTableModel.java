/*
 * Wraps each genrec row in an NDXEntry that remembers the row's position in the data's row list
 * and its trimmed code. Live rows are kept in m_entries sorted by code, so duplicate checks and
 * inserts can use binary search. Deleted rows are kept in m_deletedEntries in order of position.
 * Adding a row first reuses the lowest-positioned deleted entry and only otherwise appends to the
 * data's row list. Removing a row marks it deleted and files it back into the deleted list.
 */
package com.taltalix.genrec;

import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;
import com.taltalix.milstring;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 *  Table model for dealing with NDX records.
 */

public class NDXTableModel extends GenrecTableModel {

	/**
	 * Orders entries by trimmed code with String.compareTo, so the comparison is case-sensitive
	 * and an empty code sorts first.
	 */
	protected static final Comparator CODE_COMPARATOR = new CodeComparator();

	protected List m_entries;

	protected List m_deletedEntries;

	protected static class CodeComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof NDXEntry && o2 instanceof NDXEntry)
			{
				NDXEntry ndxEntry1 = (NDXEntry) o1;
				NDXEntry ndxEntry2 = (NDXEntry) o2;

				return ndxEntry1.im_sCode.compareTo(ndxEntry2.im_sCode);
			}

			return -1;
		}
	}

	/**
	 * Orders entries by their position in the data's row list, which keeps the lowest position at
	 * the head of m_deletedEntries.
	 */
	private static final Comparator INDEX_COMPARATOR = new IndexComparator();

	private static class IndexComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof NDXEntry && o2 instanceof NDXEntry)
			{
				NDXEntry ndxEntry1 = (NDXEntry) o1;
				NDXEntry ndxEntry2 = (NDXEntry) o2;

				return (ndxEntry1.im_nIndex - ndxEntry2.im_nIndex);
			}

			return -1;
		}
	}

	/**
	 * im_nIndex is the row's position in the data's row list. New rows that are only probed for
	 * their code use -1.
	 */
	protected static class NDXEntry
	{
		protected int im_nIndex;
		protected String im_sCode;
		protected genrecrow im_row;

		protected NDXEntry(int nIndex, genrecrow row)
		{
			im_nIndex = nIndex;
			im_row = row;

			String sCode = null;
			genrecnode code = row.getGenrecnode(0);

			if (code != null && code.getLeaf())
				sCode = code.getLeafString();

			// A first node that is missing or is not a leaf gives the empty code, so all such rows
			// compare equal to one another.
			im_sCode = (sCode != null) ? sCode.trim() : "";
		}

		/**
		 * The entry keeps its old position but refreshes its code from im_row after the resurrect,
		 * since the new row may carry a different code.
		 */
		protected void resurrectRow(genrecrow row)
		{
			im_row.resurrect(row);

			String sCode = null;
			genrecnode code = im_row.getGenrecnode(0);

			if (code != null && code.getLeaf())
				sCode = code.getLeafString();

			im_sCode = (sCode != null) ? sCode.trim() : "";
		}
	}

	public NDXTableModel(genrecdata data)
	{
		super(data);

		// We need to make a copy of the original list of rows, and sorts the list
		// by the code before viewing the table.

		genrecnode root = getData().getRootNode();
		List actualRows = root.getGenrecRows();

		// Builds both lists from the root node's rows; every other method relies on them existing.
		updateEntries(actualRows);
	}

	protected void updateEntries (List actualRows)
	{
		// Make a copy of the rows, sorted by the code, in a Vector.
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

			// Rows come in position order, so m_deletedEntries starts out sorted by position, as
			// removeRow and addRow expect.
			if (row.isDeleted())
				m_deletedEntries.add(entry);
			else
				m_entries.add(entry);
		}

		// The Collections.sort() function applies a modified MergeSort to the list.
		// It is N log(N) efficient.
		Collections.sort(m_entries, CODE_COMPARATOR);
	}

	public boolean canDelete()
	{
		return true;
	}

	public int getActualRowCount()
	{
		return m_entries.size();
	}

	public genrecrow getActualEntry(int nActualRow)
	{
		NDXEntry entry = (NDXEntry) m_entries.get(nActualRow);
		return entry.im_row;
	}

	public genrecrow getEntry(int row)
	{
		// Maps the view row through getActualRow before indexing the code-sorted list.
		return getActualEntry(getActualRow(row));
	}

	public boolean isValidEntry(genrecrow entry, String []aMsg)
	{
		NDXEntry ndxEntry = new NDXEntry(-1, entry);

		// A non-negative result means some live entry already has the same trimmed code. aMsg must
		// have at least one slot.
		if (Collections.binarySearch(m_entries, ndxEntry, CODE_COMPARATOR) >= 0)
		{
			milstring msgTool = milstring.getInstance();
			aMsg[0] = msgTool.format(
				"An entry already exists with code '%0'",
				ndxEntry.im_sCode);

			return false;
		}
		else
		{
			return true;
		}
	}

	public int addRow(genrecrow add)
	{
		NDXEntry ndxEntry = new NDXEntry(-1, add);

		int nIndex =
			Collections.binarySearch(m_entries, ndxEntry, CODE_COMPARATOR);
		// Returns -1 when the code is taken and adds nothing.
		if (nIndex >= 0)
		{
			System.err.println("NDXTableModel.addRow() found duplicate code");
			return -1;
		}
		else
		{
			if (m_deletedEntries.size() > 0)
			{
				// Taking element 0 reuses the deleted slot with the lowest position.
				ndxEntry = (NDXEntry)m_deletedEntries.remove(0);
				ndxEntry.resurrectRow(add);
			}
			else
			{
				genrecnode root = getData().getRootNode();
				List actualRows = root.getGenrecRows();

				// The new row's position is the current size of the row list, because the row is
				// appended right after.
				int nActualIndex = actualRows.size();

				ndxEntry = new NDXEntry( nActualIndex, add );

				actualRows.add(add);
		  }

			// binarySearch returned -(insertionPoint+1); for example, -3 gives insertion point 2,
			// which keeps m_entries sorted by code.
			nIndex = -(nIndex+1);

			m_entries.add(nIndex, ndxEntry);

			// The returned value is the row's place in the sorted list, not its position in the
			// data's row list.
			return nIndex;
	  }
	}

	public int addRow(int row, genrecrow add)
	{
		return addRow(add);
	}

	public int removeRow(int row)
	{
		NDXEntry ndxEntry = (NDXEntry)m_entries.remove(row);
		// The row stays in the data's row list and is only marked deleted, so its position can be
		// reused by a later addRow.
		ndxEntry.im_row.delete();

		if (m_deletedEntries.isEmpty())
		{
			m_deletedEntries.add(ndxEntry);
		}
		else
		{
			// Inserting at the position-sorted slot keeps the lowest position at index 0 for
			// reuse.
			int nIndex =
				Collections.binarySearch(m_deletedEntries, ndxEntry, INDEX_COMPARATOR);

			if (nIndex < 0)
			{
				nIndex = -(nIndex+1);

				m_deletedEntries.add(nIndex, ndxEntry);
			}
			else
			{
				System.err.println(
					"NDXTableModel.removeRow() found duplicate index");
				m_deletedEntries.add(nIndex, ndxEntry);
		  }
		}


		// Returns the view row it was given.
		return row;
	}

	public void clearData()
{
	}

}
