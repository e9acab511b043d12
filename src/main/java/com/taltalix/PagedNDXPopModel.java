/*
 * Serves one remote index file as a popup list model and as a two-column Swing table model,
 * fetching entries in chunks through milproto requests and caching them locally. getInstance hands
 * out one shared instance for each file number and search mode. Fetched entries go into the
 * inherited map and into a circular doubly linked list headed by a sentinel, while m_ListBlocks
 * holds the first entry of each fetched block so findEntry can jump to the right block. Searches
 * refill m_TableCodes, the rows the table shows, and mark where the searched value would fall with
 * YOUR_SELECTION. When the remote entry count changes, every cached entry is dropped.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopSearchTableModel;
import com.taltalix.simple.VendorEntry;
import com.taltalix.util.OrderedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class PagedNDXPopModel extends DefaultPopModel implements PopSearchTableModel {
	/**
	 * One channel shared by every instance; all count and search requests go through it.
	 */
	public static final milproto m_Milproto = new milproto(1);
	/**
	 * Entries asked for per search request; the 61-slot row array below holds two chunks plus one.
	 */
	public static final int CHUNK_SIZE = 30;
    /**
     * Localized marker row showing where the searched value would sit; it has no cached entry, so
     * the table and lookup methods treat it specially.
     */
    public static final String YOUR_SELECTION = milstring.getInstance().getString("Your selection");
    public static final int BY_CODE = 1;
    public static final int BY_DESC = 2;
    private static NdxEntry ENTRY_NONE = new NdxEntry("none ", "none");
    
    /**
     * One slot per file number and search mode, filled lazily by getInstance.
     */
    protected static PagedNDXPopModel[] m_PopModels = new PagedNDXPopModel[22];
    
    protected EventListenerList listenerList = new EventListenerList();
    
	private static int BY_DESC_OFFSET = 11; // offset that keeps description-search models apart in the cache
	/**
	 * Remote entry count last seen; checkCount compares against it to decide whether the cache is
	 * stale.
	 */
	private int m_nCount;
	private int m_nNDXFileNum;
	private int m_nTableRowStart;
	private int m_nTableRowEnd;
	/**
	 * Sentinel of the circular entry list: im_Next is the first entry and im_Previous the last,
	 * and its code is null.
	 */
	private NdxEntry m_Header = new NdxEntry(null, null);
	/**
	 * First entry of each block linked in, ordered by code ignoring case.
	 */
	private Vector m_ListBlocks = new Vector(50);
	/**
	 * Rows shown by the table, filled from index 0; the first null slot ends the rows.
	 */
	private String m_TableCodes[] = new String[61];
	/**
	 * Entries linked into the list, kept by insertBefore and used by get for its range check and
	 * walking direction.
	 */
	private int m_nListSize;
	private int m_nSearchBy;

	public synchronized static PagedNDXPopModel getInstance(int filenum)
	{
		return getInstance(filenum, BY_CODE);
	}

	public synchronized static PagedNDXPopModel getInstance(int filenum, int nSearchBy)
	{
		// Description-search models are cached 11 slots after code-search models for the same
		// file, so file 3 by description uses slot 14; with 22 slots, file numbers 0 to 10 fit.
		int index = filenum + (nSearchBy == BY_DESC ? BY_DESC_OFFSET : 0);
		if (m_PopModels[index] == null) {
			m_PopModels[index] = new PagedNDXPopModel(filenum, nSearchBy);
		}
		return m_PopModels [ index ];
	}

	protected PagedNDXPopModel(int filenum, int nSearchBy)
	{
		m_nNDXFileNum = filenum;
		m_nSearchBy = nSearchBy;
		// Self-linking the sentinel makes an empty list, so iteration, get and insertBefore need
		// no null checks at the ends.
		m_Header.im_Next = m_Header.im_Previous = m_Header;
		int cnt = getCount(m_nNDXFileNum);
		checkCount(cnt);
	}

	public int getNDXFileNum()
	{
		return m_nNDXFileNum;
	}
	
	public int getSearchBy()
	{
		return m_nSearchBy;
	}
	
	public int size()
	{
		return m_nCount;
	}
	
	public String getDescription(Object code)
	{
		NdxEntry entry;
		
		if ((entry = (NdxEntry) getEntry(code)) != null) {
			return entry.im_Desc;
		} else if (m_nNDXFileNum == 3 && "none ".startsWith((String) code)) {
			return ENTRY_NONE.im_Desc;
		} else {
			return null;
		}
	}
	
	public Iterator iterator()
	{
		return new ListIterator();
	}

	public PopModel.Entry getEntry(int index)
	{
		return (PopModel.Entry) get(index);
	}

	public int getIndexOf(Object code)
	{
		NdxEntry entry = (NdxEntry) getEntry(code);
		return indexOf(entry);
	}
	
	/**
	 * On a cache hit the table is reduced to that single row. On a miss a remote search refills
	 * the cache and the table, and its result is kept only if its code equals the argument
	 * exactly, so a prefix match gives null. Listeners are told of the change either way.
	 */
	public PopModel.Entry getEntry(Object code)
	{
		NdxEntry entry;
		if ((entry = (NdxEntry) findEntry(code)) != null) {
			clearTableCodes();
			m_TableCodes[0] = (String) code;
			fireTableChanged(new TableModelEvent(this));
			return entry;
			
		} else {
			if (m_nSearchBy == BY_CODE) {
				entry = searchNdxCode((String) code);
				// searchNdxCode lowercases the key, so an entry fetched as "Abc" for the argument
				// "ABC" is still dropped by this case-sensitive equals.
				if (entry != null && !entry.getCode().equals(code)) {
					entry = null;
				}
			} else {
				entry = searchNdxDesc((String) code);
				if (entry != null && !entry.getCode().equals(code)) {
					entry = null;
				}
			}

			fireTableChanged(new TableModelEvent(this));
			return entry;
		}
	}
	
	public Object put(Object key, Object value)
	{
		return super.put(key, value);
	}

	public String toString()
	{
		return ""+getClass();
	}

	/**
	 * A value that is already an entry under the same key is reused; otherwise a new entry is
	 * linked into the list as its own one-entry block.
	 */
	protected OrderedMap.Entry createEntry(Object key, Object value)
	{
		if (value instanceof OrderedMap.Entry && key.equals(((OrderedMap.Entry)value).getKey())) {
			return (OrderedMap.Entry)value;
		} else {
			NdxEntry entry = new NdxEntry(key, value);
			ArrayList list = new ArrayList();
			list.add(entry);
			appendToPageList(list);
			return entry;
		}
	}
	
	/**
	 * Picks the block whose first code is at or before key and whose next block starts after it,
	 * then walks forward until an equal code, a larger code, or the sentinel with its null code.
	 * Example: with block heads "B" and "M", key "D" walks the "B" block. All comparisons ignore
	 * case.
	 */
	public synchronized Map.Entry findEntry(Object key)
	{
		NdxEntry nearestEntry;
		for (int i = 0; i < m_ListBlocks.size(); i++) {
			nearestEntry = (NdxEntry) m_ListBlocks.get(i);

			NdxEntry nextNearestEntry;
			if (i + 1 < m_ListBlocks.size()) {
				nextNearestEntry = (NdxEntry) m_ListBlocks.get(i + 1);
			} else {
				nextNearestEntry = null;
			}
			if (nearestEntry.getCode().compareToIgnoreCase((String) key) <= 0
				&& (nextNearestEntry == null || nextNearestEntry.getCode().compareToIgnoreCase((String) key) > 0)) {
				for (;;) { 
                    String code = nearestEntry.getCode();
                    if (code == null) return null;
					if (nearestEntry.getCode().equalsIgnoreCase((String) key)) {
						return nearestEntry;
					} else if (nearestEntry.getCode().compareToIgnoreCase((String) key) > 0) {
						return null;
					} else {
    					if ((nearestEntry = nearestEntry.im_Next) == null) {
    					    return null;
    					}
					}
				}
			}
		}
		return null;
	}

    
    /**
     * Find the first table row whose code is at or after sCode,
     * or the selection marker row.
     * 
     * This currently compares each element -- linear search.
     */
    public int findNearestCodeRow(String sCode) {
		// Unlike findEntry this comparison is case-sensitive. Trace: rows "A","C" then null; "B"
		// gives 1, "D" reaches the null at 2 and gives 1, the last row, and an empty table gives
		// -1.
		if (sCode != null && sCode.length() != 0) {
			for (int i = 0; i < m_TableCodes.length; i++) {
				if (m_TableCodes[i] == null) {
					return i-1;
				} else if (m_TableCodes[i].compareTo(sCode) >= 0 || m_TableCodes[i].equals(YOUR_SELECTION)) {
					return i;
				}
			}
            return m_TableCodes.length-1;
		} else {
			return -1;
		}
    }
    
	/**
	 * The response's "count" must be a decimal string, otherwise parseInt throws.
	 */
	protected static synchronized int getCount(int filenum)
	{
		milproto.Request req = new milproto.Request("get_ndx_count");
		req.put("ndx_type", String.valueOf(filenum));
		Map response = m_Milproto.sendGet(req);
		return Integer.parseInt((String) response.get("count"));
	}
	
	/**
	 * Returns true when the count is unchanged. Otherwise it empties the inherited map, the linked
	 * list and the block heads so that stale entries never mix with new ones; table rows are left
	 * as they are.
	 */
	protected synchronized boolean checkCount(int count)
	{
		if (m_nCount != count) {
			m_nCount = count;
			clear();
			m_Header.im_Previous = m_Header.im_Next = m_Header;
			m_nListSize = 0;
			m_ListBlocks.clear();
			return false;
		} else {
			return true;
		}
	}

	private synchronized void clearTableCodes()
	{
		for (int i = 0; i < m_TableCodes.length; i++) {
			m_TableCodes[i] = null;
		}
	}
	
	/**
	 * Fetches a chunk near the lowered code, caches the new entries as one block and rebuilds the
	 * table rows. The response carries count, match_addr and code_list, and each code_list item
	 * reads "code|desc|recnum".
	 */
	protected synchronized NdxEntry searchNdxCode(String ndxCode)
	{
		int codeIndex = 0;
		ndxCode = ndxCode.toLowerCase();
		NdxEntry match_entry = null;
		milproto.Request req = new milproto.Request("search_ndx_code");
		req.put("ndx_type", String.valueOf(m_nNDXFileNum));
		req.put("ndx_code", ndxCode);
		req.put("chunk_size", String.valueOf(CHUNK_SIZE));
		Map response = m_Milproto.sendPost(req);
		int cnt = Integer.parseInt((String) response.get("count"));
		checkCount(cnt);
		int match_addr = Integer.parseInt((String) response.get("match_addr"));
		Vector list = (Vector) response.get("code_list");
		clearTableCodes();
		int compared = -1;
		ArrayList codeList = new ArrayList(CHUNK_SIZE);
		for (int i = 0; i < list.size(); i++) {
			String str = (String) list.elementAt(i);
			iiitok tok = new iiitok(str,"|");
			String code = tok.nextToken();
			String desc = tok.nextToken();
			int recnum = Integer.parseInt(tok.nextToken());
			NdxEntry entry = new NdxEntry(code, desc, recnum);
			// put returns the old value for codes already cached; only new codes join codeList, so
			// a block never relinks an entry already in the list.
			Object old = put(code, entry);
			if (old == null) {
				codeList.add(entry);
			}
			// compared stays negative until the first code at or past the search text. After that
			// it is 0 for an equal or prefix match, or positive otherwise, and it is never
			// recomputed.
			if (compared < 0
				&& (compared = code.compareToIgnoreCase(ndxCode)) >= 0) {
				if (compared == 0 || code.toLowerCase().startsWith(ndxCode)) {
					match_entry = entry;
					compared = 0;
				} else {
					// No match: the marker takes the row before the first later code.
					m_TableCodes[codeIndex++] = YOUR_SELECTION;
				}
			}
			// With a positive match_addr only the matching row is kept, or only the marker when
			// nothing matches. Rows before the match are skipped while compared is negative, and
			// once a row is written codeIndex is non-zero. Example: chunk "aa","ab","ac" searching
			// "ab" gives just "ab"; with match_addr 0 all three rows appear.
			if (match_addr > 0 && (compared != 0 || codeIndex != 0)) {
				continue;
			}
			m_TableCodes[codeIndex] = code;
			codeIndex++;
		}
		// Every fetched code sorts before the text, so the marker goes after them.
		if (compared < 0 && codeIndex <= m_TableCodes.length) {
			m_TableCodes[codeIndex++] = YOUR_SELECTION;
		}
		appendToPageList(codeList);
		return match_entry;
	}

	
	/**
	 * Same flow as searchNdxCode over descriptions, but each NdxEntry gets the description as its
	 * code and the code as its description, so findEntry, the rows and getCode all work on
	 * descriptions here. An "error" status returns null before anything is cleared, and no
	 * trailing marker is added.
	 */
	protected synchronized NdxEntry searchNdxDesc(String ndxDesc)
	{
		int j = 0;
		ndxDesc = ndxDesc.toLowerCase();
		NdxEntry match_entry = null;
		milproto.Request req = new milproto.Request("search_ndx_desc");
		req.put("ndx_type", String.valueOf(m_nNDXFileNum));
		req.put("ndx_desc", ndxDesc);
		req.put("chunk_size", String.valueOf(CHUNK_SIZE));
		Map response = m_Milproto.sendPost(req);
		String status = (String)response.get("status");
		if (status.equals("error")) return null;
		int cnt = Integer.parseInt((String) response.get("count"));
		checkCount(cnt);
		int match_addr = Integer.parseInt((String) response.get("match_addr"));
		Vector list = (Vector) response.get("desc_list");
		clearTableCodes();
		int compared = -1;
		ArrayList descList = new ArrayList(CHUNK_SIZE);
		for (int i = 0; i < list.size(); i++) {
			String str = (String) list.elementAt(i);
			iiitok tok = new iiitok(str,"|");
			String code = tok.nextToken();
			String desc = tok.nextToken();
			int recnum = Integer.parseInt(tok.nextToken());
			NdxEntry entry = new NdxEntry(desc, code, recnum);
			Object old = put(desc, entry);
			if (old == null) {
				descList.add(entry);
			}
			if (compared < 0
				&& (compared = desc.compareToIgnoreCase(ndxDesc)) >= 0) {
				if (compared == 0 || desc.toLowerCase().startsWith(ndxDesc)) {
					match_entry = entry;
					compared = 0;
				} else {
					m_TableCodes[j++] = YOUR_SELECTION;
				}
			}
			if (match_addr > 0 && (compared != 0 || j != 0)) {
				continue;
			}
			m_TableCodes[j] = desc;
			j++;
		}
		appendToPageList(descList);
		return match_entry;
	}


	/**
	 * Searches the index for str, by code or by description as this model searches, and caches
	 * what comes back. Returns the entry whose code (description) equals or starts with str, or
	 * null.
	 */
	public PopModel.Entry searchNdx(String str)
	{
		if (str == null || str.length() == 0)
			return null;
		return (m_nSearchBy == BY_DESC) ? searchNdxDesc(str) : searchNdxCode(str);
	}

	/**
	 * Every index entry whose code starts with prefix (ignoring case), in code order.
	 */
	public List<VendorEntry> searchNdxCodeWithPrefix(String prefix)
	{
		return searchNdxWithPrefix(prefix, true);
	}

	/**
	 * Every index entry whose description starts with prefix (ignoring case), in description
	 * order.
	 */
	public List<VendorEntry> searchNdxDescWithPrefix(String prefix)
	{
		return searchNdxWithPrefix(prefix, false);
	}

	/**
	 * Reads the index chunk by chunk from the first entry at or after prefix until an entry no
	 * longer starts with it. Leaves the cache and the table rows of this model alone.
	 */
	private List<VendorEntry> searchNdxWithPrefix(String prefix, boolean byCode)
	{
		List<VendorEntry> result = new ArrayList<VendorEntry>();
		if (prefix == null)
			return result;
		// Both the skip and the stop test compare against the lowered prefix, so case is ignored.
		String lowerPrefix = prefix.toLowerCase();
		String from = lowerPrefix;
		String last = null;
		for (;;) {
			milproto.Request req = new milproto.Request(byCode ? "search_ndx_code" : "search_ndx_desc");
			req.put("ndx_type", String.valueOf(m_nNDXFileNum));
			req.put(byCode ? "ndx_code" : "ndx_desc", from);
			req.put("chunk_size", String.valueOf(CHUNK_SIZE));
			Map response = m_Milproto.sendPost(req);
			if (response == null || "error".equals(response.get("status")))
				return result;
			Vector list = (Vector) response.get(byCode ? "code_list" : "desc_list");
			if (list == null)
				return result;
			boolean passed = false;
			String lastInChunk = null;
			for (int i = 0; i < list.size(); i++) {
				iiitok tok = new iiitok((String) list.elementAt(i), "|");
				String code = tok.nextToken();
				String desc = tok.nextToken();
				int recnum = Integer.parseInt(tok.nextToken());
				String key = byCode ? code : desc;
				lastInChunk = key;
				// Entries before the prefix, and those already taken from an earlier chunk, are
				// skipped.
				if (key.toLowerCase().compareTo(lowerPrefix) < 0
					|| (last != null && key.compareToIgnoreCase(last) <= 0))
					continue;
				if (!key.toLowerCase().startsWith(lowerPrefix)) {
					passed = true;
					break;
				}
				result.add(new VendorEntry(code, desc, recnum));
				last = key;
			}
			// Done when the index went past the prefix, ran out, or gave nothing new.
			if (passed || list.size() < CHUNK_SIZE || lastInChunk == null || lastInChunk.equalsIgnoreCase(from))
				return result;
			// The next request starts at this chunk's last key; if that key comes back again, the
			// last check above skips it. Example: with prefix "ab" and a full chunk ending at
			// "abz", the next request asks from "abz".
			from = lastInChunk.toLowerCase();
		}
	}


	/**
	 * Add a ListBlock.  If the new list contains a lower code than
	 * an existing block, the new block is inserted before, otherwise
	 * the new block is added to the end
	 */
	private void appendToPageList(List list)
	{
		NdxEntry listEntry = null;
		NdxEntry addedListEntry = null;
		int i = 0;
		if (list.size() == 0) {
			return;
		}
		// Only the first entry's code decides placement. Example: with heads "B" and "M", a new
		// block starting with "D" is linked before "M" and its head is recorded at index 1.
		String code = ((NdxEntry) list.get(0)).getCode();
		for (i = 0; i < m_ListBlocks.size(); i++) {
			listEntry = (NdxEntry) m_ListBlocks.get(i);
			String code2 = listEntry.getCode();
			if (code.compareToIgnoreCase(code2) < 0) {
				addedListEntry = insertBefore(listEntry, list);
				m_ListBlocks.add(i, addedListEntry);
				break;
			}
		}
		if (addedListEntry == null) {
			// No head sorts after the block, so it is linked before the sentinel, at the end of
			// the list.
			addedListEntry = addAll(list);
			m_ListBlocks.add(addedListEntry);
		}
	}


    public void addTableModelListener(TableModelListener l) {
        listenerList.add(TableModelListener.class, l);
    }
    public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(TableModelListener.class, l);
    }

    public void fireTableChanged(TableModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TableModelListener.class) {
                ((TableModelListener)listeners[i+1]).tableChanged(e);
            }
        }
    }

	public Class getColumnClass(int col)
	{
		return String.class;
	}

	public int getColumnCount()
	{
		return 2;
	}
	
	public String getColumnName(int col)
	{ return col == 0 
				? milstring.getInstance().getString("code") 
				: milstring.getInstance().getString("description"); }

	/**
	 * Counts rows up to the first null slot; a full array gives 61.
	 */
	public int getRowCount()
	{
		for (int i = 0; i < m_TableCodes.length; i++) {
			if (m_TableCodes[i] == null) {
				return i;
			}
		}
		return m_TableCodes.length;
	}

	public Object getValueAt(int row, int col)
	{
		String code = m_TableCodes[row];
		if (col == 0) {
			return code;
		} else {
			if (code.equals(YOUR_SELECTION)) {
				return "";
			}
			// The description comes from the cache, so a row whose entry was dropped by checkCount
			// shows null.
			NdxEntry entry = (NdxEntry) findEntry(code);
			if (entry != null) {
				return entry.getDescription();
			} else {
				return null;
			}
		}
	}
	
	public boolean isCellEditable(int row, int col) 
	{ 
		return false; 
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{ ;}
	
	public void clearTableModel()
	{
		clearTableCodes();
	}
	
	/**
	 * Gives null for empty and marker rows, otherwise the cached entry for the row's code.
	 */
	public PopModel.Entry tableRowToEntry(int row)
	{
		String code = m_TableCodes[row];
		if (code != null && !code.equals(YOUR_SELECTION)) {
			NdxEntry entry = (NdxEntry) findEntry(code);
			return entry;
		} else {
			return null;
		}
	}
	
	/**
	 * Walks the list from the first entry until it returns to the sentinel, in list order.
	 */
	private class ListIterator implements Iterator {
		NdxEntry currentEntry;
		
		public ListIterator()
		{
			currentEntry = m_Header.im_Next;
		}
		
		public boolean hasNext() { return (currentEntry != m_Header); }
		public synchronized Object next()
		{
			Object o = currentEntry;
			currentEntry = currentEntry.im_Next;
			return o;
		}
		public void remove() { ; }
	}
	
	/**
	 * Links the elements of c, in iteration order, between entry's predecessor and entry, and
	 * returns the first new one, the old predecessor's new successor. An empty c returns null and
	 * changes nothing.
	 */
	private NdxEntry insertBefore(NdxEntry entry, Collection c)
	{
		int numNew = c.size();
		if (numNew == 0) {
			return null;
		}
		Iterator it = c.iterator();
		
		NdxEntry prev = entry.im_Previous;
		NdxEntry saved = prev;
		for (int i = 0; i < numNew; i++) {
			NdxEntry e = (NdxEntry) it.next();
			e.im_Previous = prev;
			e.im_Next = entry;
			prev.im_Next = e;
			prev = e;
		}
		entry.im_Previous = prev;
		m_nListSize += numNew;
		return saved.im_Next;
	}
	
	/** Append c to the end of the list */
	private NdxEntry addAll(Collection c)
	{
		return insertBefore(m_Header, c);
	}

	/**
	 * Walks from the nearer end. Example: with 10 entries, index 7 is past the midpoint 5, so
	 * three steps back from the sentinel reach it; an out-of-range index gives null.
	 */
	public Map.Entry get(int index) {
        NdxEntry e=m_Header;

        if (index < 0 || index >= m_nListSize)
            return null;
        if (index < (m_nListSize >> 1)) {
            for (int i=0; i<=index; i++)
                e = e.im_Next;
                
        } else {
            for (int i=m_nListSize; i>index; i--)
                e = e.im_Previous;
        }
        return e;
    }

	/**
	 * Positions count from the first entry after the sentinel, and matching goes through
	 * NdxEntry.equals, which compares record numbers.
	 */
	public int indexOf(Object o) {
        int index = 0;
        if (o==null) {
            return -1;
        }
        for (NdxEntry entry = m_Header.im_Next; entry != m_Header; entry = entry.im_Next) {
            if (entry.equals(o)) {
                return index;
            }
            index++;
        }
        return -1;
    }

	/**
	 * Resolves str through getEntry(Object), which may query the service and rewrites the table
	 * rows.
	 */
	public int indexOf(String str) {
		return getIndexOf(str);
	}

	protected static class NdxEntry extends DefaultPopModel.Entry {
		String im_Code;
		String im_Desc;
		int im_RecNum;
		NdxEntry im_Previous;
		NdxEntry im_Next;

		/**
		 * Entries built this way carry record number -1.
		 */
		public NdxEntry(Object key, Object value)
		{
			this((String) key, (String) value, -1);
		}
		
		protected NdxEntry(String code, String desc, int recnum)
		{
			super(code, desc);
			im_Code = code;
			im_Desc = desc;
			im_RecNum = recnum;
		}

		public String getCode()
		{
			return im_Code;
		}
		
		public String getDescription()
		{
			return im_Desc;
		}
		
		public String getViewCode()
		{
			return im_Code;
		}
		public String getSelectorCode()
		{
			return getCode();
		}
		public int getRecnum()
		{
			return im_RecNum;
		}
		
		/**
		 * Only record numbers are compared; o must be an NdxEntry, and codes and descriptions play
		 * no part.
		 */
		public boolean equals(Object o)
		{
			return  this.im_RecNum == ((NdxEntry)o).getRecnum();
		}
	}
}
