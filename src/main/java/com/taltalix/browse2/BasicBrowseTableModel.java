/*
 * Serves browse-list rows from an EntryList of index entries and holds the browse request state
 * behind BasicBrowseTableModelFunctions: search term, loader, record types, phrase and facet
 * limits, totals and paging flags. Changes to the list are posted to the Swing event thread
 * through ThreadUtils.invokeInEDT. When an entry reports that it has loaded, EntryList fires a row
 * update and, outside CompactBrowseTableModel, queues a book-jacket load whose icon is cached per
 * entry and announced as a cell update in the jacket column. clear drops the loader, the entries
 * and the facet limits, while clearData drops only the entries.
 */
package com.taltalix.browse2;

import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.indexentryPro;
import com.taltalix.milstring;
import com.taltalix.paging.PaginatedAbstractTableModel;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.record.RecordType;
import com.taltalix.simple.BookJacketService;
import com.taltalix.util.concurrent.ThreadUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * <code>BasicBrowseTableModel</code> implements the data source for phrase
 * index browsing.
 */
public class BasicBrowseTableModel extends PaginatedAbstractTableModel
		implements BasicBrowseTableModelFunctions {
	/**
	 * Column indices; within this class only BOOK_JACKET_COLUMN is read, by EntryList.setIcon.
	 */
	static final int MATERIAL_TYPE_COLUMN = 0;
	static final int FIELDS_COLUMN = 1;
	static final int AVAILABILITY_COLUMN = 2;
	static final int BOOK_JACKET_COLUMN = 3;
	static final int AWS_CUSTOM_COLUMN = 4;
	protected static milstring m_milstring = milstring.getInstance();

	/** Used to asynchronously load book jackets */
	protected final BookJacketService bookJacketService;
	/**
	 * The loader feeding this data set; clear cancels and drops it so a superseded load stops.
	 */
	protected DataLoader m_oLoader;
	protected String m_sText;

	/**
	 * Default page size of 100 rows, changed through setPageSize.
	 */
	protected int m_nPageSize = 100;
	protected int m_nGroups;
	protected int m_nEntries;

	protected int m_nInitialSelection = 0;
	protected boolean m_bVerifyHeading = false;
	protected boolean m_bForceNoHit = false;
	protected RecordType[] m_recordTypes;
	/**
	 * When true, getRecordTypes reports authority records only, without altering m_recordTypes.
	 */
	protected boolean m_bIncludeAuthOnly = false;
	protected boolean m_bHasMore;
	protected boolean m_bUseExtendedBrowse = false;

	protected Collection<FacetList> m_lFacetList = null;
	/**
	 * Both start as empty, non-null lists; setPhraseLimits may swap in the caller's collection,
	 * and the facet limits are emptied by clear but not by clearData.
	 */
	protected Collection<PhraseLimit> m_lPhraseLimit = new ArrayList<PhraseLimit>();
	protected Collection<FacetLimit> m_lFacetLimits = new ArrayList<FacetLimit>();

	// To know if the facets are customized or not
	private boolean isFacetsCustomized;

	public boolean isFacetsCustomized() {
		return isFacetsCustomized;
	}

	public void setFacetsCustomized(boolean isFacetsCustomized) {
		this.isFacetsCustomized = isFacetsCustomized;
	}

	protected int m_initSize = 0;

	protected BrowseMode m_browseMode;

	/** A thin wrapper around a list of index entries */
	protected final EntryList m_lEntry;

	public BasicBrowseTableModel() {
		// EntryList keeps this model so it can fire row and cell events and reach
		// bookJacketService.
		m_lEntry = new EntryList(this);
		bookJacketService = new BookJacketService();
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public String getColumnName(int column) {
		return ""; //$NON-NLS-1$
	}

	@Override
	public Object getActualValueAt(int row, int col) {
		indexentryPro entry = getEntry(row);

		// Returns null both for out-of-range rows and for entries that have not finished loading.
		if (entry != null && entry.isLoaded()) {
			return entry;
		} else {
			return null;
		}
	}

	@Override
	public void setColumnNames(String[] colNames) {
		// no-op implementation here
	}

	@Override
	public String getSearchTerm() {
		return m_sText;
	}

	@Override
	public void setSearchTerm(String sText) {
		m_sText = sText;
	}

	@Override
	public String getPhraseTypeCode() {
		// Takes the first character only when the term has at least two characters, for example
		// "tsmith" gives "t"; a one-character or null term gives null.
		if (null != m_sText && m_sText.length() > 1)
			return m_sText.substring(0, 1);
		else
			return null;
	}

	@Override
	public DataLoader getLoader() {
		return m_oLoader;
	}

	@Override
	public void setLoader(DataLoader oLoader) {
		m_oLoader = oLoader;
	}

	@Override
	public Collection<PhraseLimit> getPhraseLimits() {
		return m_lPhraseLimit;
	}

	@Override
	public void setPhraseLimits(Collection<PhraseLimit> lPhraseLimit) {
		m_lPhraseLimit = lPhraseLimit;
	}

	@Override
	public void setFacetLists(Collection<FacetList> lFacetList) {
		m_lFacetList = lFacetList;
	}

	@Override
	public Collection<FacetList> getFacetLists() {
		return m_lFacetList;
	}

	@Override
	public void setTotalGroups(int nGroups) {
		m_nGroups = nGroups;
	}

	@Override
	public int getTotalGroups() {
		return m_nGroups;
	}

	@Override
	public int getTotalEntries() {
		return m_nEntries;
	}

	@Override
	public void setTotalEntries(int nEntries) {
		m_nEntries = nEntries;
	}

	@Override
	public void setUseExtendedBrowse(boolean b) {
		m_bUseExtendedBrowse = b;
	}

	@Override
	public RecordType[] getRecordTypes() {
		if (m_bIncludeAuthOnly) {
			// Builds a new one-element array on each call while the auth-only flag is set.
			return new RecordType[] { RecordType.AUTHORITY };
		} else {
			return m_recordTypes;
		}
	}

	@Override
	public void setRecordTypes(RecordType[] recordTypes) {
		m_recordTypes = recordTypes;
	}

	@Override
	public void add(indexentryPro entry) {
		m_lEntry.add(entry);
	}

	@Override
	public void addToFront(indexentryPro entry) {
		// need to put the new entry in the front
		m_lEntry.add(0, entry);
	}

	@Override
	public void add(indexentryPro entry, int index) {
		m_lEntry.add(index, entry);
	}

	@Override
	public indexentryPro getEntry(int i) {
		// Rows passed to add are counted here only after their event-thread task has run.
		if (i < m_lEntry.size() && i >= 0) {
			return m_lEntry.get(i);
		} else {
			return null;
		}
	}

	@Override
	public int getActualRowCount() {
		return m_lEntry.size();
	}

	@Override
	public void setVerifyHeading(boolean verifyHeading) {
		m_bVerifyHeading = verifyHeading;
	}

	@Override
	public boolean isVeryifyHeading() {
		return m_bVerifyHeading;
	}

	@Override
	public void setForceNoHit(boolean forceNoHit) {
		m_bForceNoHit = forceNoHit;
	}

	@Override
	public boolean isForceNoHit() {
		return m_bForceNoHit;
	}

	@Override
	public int getInitialSelection() {
		return m_nInitialSelection;
	}

	@Override
	public void setInitialSelection(int nSelection) {
		m_nInitialSelection = nSelection;
	}

	@Override
	public void setAuthorityRecordOnly(boolean useAuthOnly) {
		m_bIncludeAuthOnly = useAuthOnly;
	}

	@Override
	public void setHasMore(boolean bHasMore) {
		m_bHasMore = bHasMore;
	}

	@Override
	public boolean hasMore() {
		return m_bHasMore;
	}

	@Override
	public void addFacetLimit(FacetLimit facetLimit) {
		m_lFacetLimits.add(facetLimit);
	}

	@Override
	public void removeFacetLimit(FacetLimit facetLimit) {
		m_lFacetLimits.remove(facetLimit);
	}

	@Override
	public Collection<FacetLimit> getFacetLimits() {
		return m_lFacetLimits;
	}

	public int getInitSize() {
		return m_initSize;
	}

	public void setInitSize(int m_initSize) {
		this.m_initSize = m_initSize;
	}

	@Override
	public void clear() {
		// can no longer page this data set
		m_bHasMore = false;

		// release any clients currently loading entries
		if (m_oLoader != null) {
			// The loader is cancelled before the entries are cleared, so it stops supplying
			// entries to this data set.
			m_oLoader.cancel();
			setLoader(null);
		}
		setInitialSelection(0);

		m_lEntry.clear(); // clears entries
		m_lFacetLimits.clear(); // clear selected facet limits

		tableChanged();
	}

	@Override
	public void clearData() {
		// can no longer page this data set
		m_bHasMore = false;
		// Unlike clear, the loader, the initial selection and the facet limits are kept.
		m_lEntry.clear();

		tableChanged();
	}

	@Override
	public void cancelBookJacketThreads() {
		bookJacketService.cancelAllTasks();
	}

	/** Retrieve a book jacket from the cache */
	@Override
	public Icon getIcon(indexentryPro entry) {
		return m_lEntry.getIcon(entry);
	}

	/**
	 * Given a row and column, compute (and format) the value at that location
	 * 
	 * @param row
	 *               The row requested.
	 * @param column
	 *               The column requested.
	 * @return String - Value for that object, or empty string if not connected
	 *         to anything yet
	 */
	@Override
	public String getPrintingValueAt(int row, int column,
			List<String> entryDisplay) {
		// For column 1 the row must be a valid entry index, since getEntry returns null otherwise.
		switch (column) {
		case 0:
			return String.valueOf(row + 1);
		case 1:
			return getEntry(row).getDescription(entryDisplay);
		default:
			return "";
		}
	}

	@Override
	public String getPrintingValueAt(int row, int column,
			indexentryPro iEntryPro) {
		// The entry formats its own columns, as AuthorityEntryPro.getBrowsePrintData does.
		return iEntryPro.getBrowsePrintData(row, column);
	}

	// Convert a row number into an (x, y) coordinate
	@Override
	public Point rowToPoint(int nRow) {
		/*
		 * The x coordinate is always 0; the row is not validated here.
		 */

		return new Point(0, nRow);
	}

	@Override
	public void tableChanged() {
		// A first row of -1 equals TableModelEvent.HEADER_ROW, which JTable handles as a structure
		// change, and the last row comes from getRowCount.
		fireTableChanged(new TableModelEvent(this, -1, getRowCount() - 1));
	}

	@Override
	public void fireTableChanged(TableModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners first to last, notifying
		// those that are interested in this event
		for (int i = 0; i <= listeners.length - 2; i += 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Events received as a listener are rebroadcast unchanged to this model's own listeners.
		fireTableChanged(e);
	}

	public void setPageSize(int pageSize) {
		m_nPageSize = pageSize;
	}

	/**
	 * Stores all indexentry items and deals with getting the book jacket icons
	 * asynchronously.
	 */
	protected static class EntryList
			implements indexentryPro.EntryLoadedListener {
		private final BasicBrowseTableModel model;
		private final List<indexentryPro> entries = new ArrayList<indexentryPro>();
		/**
		 * Book-jacket cache keyed by entry; remove and clear drop an entry's icon together with
		 * its listener.
		 */
		private final Map<indexentryPro, Icon> icons = new HashMap<indexentryPro, Icon>();

		EntryList(BasicBrowseTableModel model) {
			this.model = model;
		}

		@Override
		public final void entryLoaded(indexentryPro entry) {
			// The listener is detached first, so each entry triggers this only once. When called
			// from add the entry is not yet in the list, indexOf returns -1 and only the jacket
			// load is queued.
			entry.removeEntryLoadedListener(this);
			int row = indexOf(entry);
			if (row >= 0) {
				model.fireTableRowsUpdated(row, row);
			}

			// Book jackets are not shown in Compact Browse
			if (!(model instanceof CompactBrowseTableModel)) {
				model.bookJacketService.submit(new BookJacketLoader(entry));
			}
		}

		public final Icon getIcon(indexentryPro entry) {
			return icons.get(entry);
		}

		public final indexentryPro get(int index) {
			return entries.get(index);
		}

		public final void add(final indexentryPro entry) {
			ThreadUtils.invokeInEDT(new Runnable() {
				@Override
				public void run() {
					// entries must be added and removed from the EDT
					if (entry.isLoaded()) {
						// An already loaded entry is handled at once; otherwise handling waits for
						// its load callback. Both happen before the entry is inserted.
						entryLoaded(entry);
					} else {
						entry.addEntryLoadedListener(EntryList.this);
					}
					entries.add(entry);
				}
			});
		}

		public final void add(final int newIndex, final indexentryPro entry) {
			ThreadUtils.invokeInEDT(new Runnable() {
				@Override
				public void run() {
					// entries must be added and removed from the EDT
					if (entry.isLoaded()) {
						entryLoaded(entry);
					} else {
						entry.addEntryLoadedListener(EntryList.this);
					}
					// newIndex must lie between 0 and the list size when the task runs, or
					// ArrayList throws IndexOutOfBoundsException.
					entries.add(newIndex, entry);
				}
			});
		}

		public final void remove(final int index) {
			ThreadUtils.invokeInEDT(new Runnable() {
				@Override
				public void run() {
					// NOTE: see comment in add() above
					indexentryPro entry = entries.remove(index);
					if (entry != null) {
						// Dropping the icon and the listener stops the removed entry from
						// reporting into this list.
						icons.remove(entry);
						entry.removeEntryLoadedListener(EntryList.this);
					}
				}
			});
		}

		public final int indexOf(indexentryPro entry) {
			return entries.indexOf(entry);
		}

		public final int size() {
			return entries.size();
		}

		public final void clear() {
			ThreadUtils.invokeInEDT(new Runnable() {
				@Override
				public void run() {
					// Every entry is detached and its icon dropped before the list is emptied.
					for (indexentryPro entry : entries) {
						icons.remove(entry);
						entry.removeEntryLoadedListener(EntryList.this);
					}
					entries.clear();
				}
			});
		}

		private void setIcon(indexentryPro entry, Icon icon) {
			// The row is looked up when the result arrives, because positions may have shifted;
			// results for entries no longer listed are discarded.
			int row = indexOf(entry);
			if (row < 0) {
				return;
			}
			icons.put(entry, icon);
			model.fireTableCellUpdated(row, BOOK_JACKET_COLUMN);
		}

		private class BookJacketLoader implements BookJacketService.IconLoader {
			private final indexentryPro entry;

			BookJacketLoader(indexentryPro entry) {
				this.entry = entry;
			}

			@Override
			public Icon loadIcon() throws Exception {
				// Runs inside BookJacketService; AuthorityEntryPro returns null here.
				return entry.loadBookJacketIcon();
			}

			@Override
			public void handleResult(BookJacketService.IconResult result) {
				// Failed loads are ignored, leaving the cell without an icon.
				if (result.wasSuccessful()) {
					setIcon(entry, result.getIcon());
				}
			}
		}
	}

	@Override
	public BrowseMode getBrowseMode() {
		return m_browseMode;
	}

	@Override
	public void setBrowseMode(BrowseMode mode) {
		m_browseMode = mode;
	}

	/**
	 * A TableModelEvent built from its source alone; being an inner class, it needs an enclosing
	 * model instance.
	 */
	public class STableModelEvent extends TableModelEvent {
		public STableModelEvent(TableModel source) {
			super(source);
		}
	}

}
