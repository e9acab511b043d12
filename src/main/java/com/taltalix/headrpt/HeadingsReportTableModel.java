/*
 * A Swing table model for a headings report whose row count comes from a list of ids, while row
 * data is cached in a vector and filled a page at a time. Reading a cell that still holds the
 * blank placeholder asks the Updater to load that row's page, and updatePage writes the fetched
 * entries into the cache. Pages are remembered in the order they were loaded, and the oldest one
 * is blanked again once more than the limit are held. Visible columns come from ColumnData,
 * filtered by the hidden-columns option, and are rebuilt on every report-settings property change.
 * Each page load restarts a daemon timer that merges server and local viewed ids and applies them
 * on the event thread.
 */
package com.taltalix.headrpt;

import com.taltalix.BasicTableModel;
import com.taltalix.OptionKey;
import com.taltalix.ReportsSettingsPanel;
import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.record.RecordType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Paged table model for the headings report; rows are loaded a page at a time
 * through the Updater and the viewed flags are refreshed periodically.
 */
public class HeadingsReportTableModel
	extends BasicTableModel
	implements PropertyChangeListener
{
	private static Logger logger = Logger.getLogger(HeadingsReportTableModel.class);

	/**
	 * Rows per page: getPage(450) is 450 / 200 = 2, a page covering rows 400 to 599.
	 */
	public static final int PAGE_SIZE = 200;
	/**
	 * updatePage evicts only when more than 30 pages are recorded, and it checks before adding, so
	 * up to 31 pages can be held at once.
	 */
	private static final int MAX_PAGES = 30;

	public static final int INDEX_COL = 0;
	public static final int VIEWED_COL = 1;
	public static final int TYPE_COL = 2;
	public static final int ENTRY_COL = 3;
	public static final int CATDATE_COL = 4;
	public static final int PROGRAM_COL = 5;
 	public static final int TERMINAL_COL = 6;
	public static final int USER_COL = 7;
	public static final int ENTRYDATE_COL = 8;

	public static final int MAX_ROWS = 20000;

	/**
	 * Period in milliseconds of the viewed-flag refresh, so it runs every 20 seconds.
	 */
	private static final int REFRESH_VIEWED_TIMER_INTERVAL = 20000;


	//Get an instance for message text so we don't need to keep reference to every instance
	public static final milstring ms = milstring.getInstance();

	/**
	 * One shared comparator that sortModel reconfigures with column and direction before each
	 * sort.
	 */
	public HeadingsReportModelComparator entryCompartor = new HeadingsReportModelComparator();
	/**
	 * Row cache indexed by row number; slots not loaded hold the BlankEntry placeholder, and it
	 * can be shorter than the key list until getActualEntry pads it.
	 */
	private Vector<HeadingsReportEntry> m_vData;
	/**
	 * Visible columns in view order; each element's getIndex gives the model column.
	 */
	private Vector m_vColData = new Vector();

	private String m_sReportTitle;
	private Timer m_refreshTimer;
	private TimerTask m_refreshTask;

	private int m_nSize = 0;

	private HeadingsLimit m_Limit = null;
	/**
	 * Page numbers in first-load order; the head is the oldest and is evicted first.
	 */
	private LinkedList m_lLoadedPages = new LinkedList();

	private Updater m_updater;
	public static milstring m_string = milstring.getInstance();

	/**
	 * Ids of every report row; its size is the table's row count and each loaded entry's id is
	 * checked against the key at the same row.
	 */
	private List<Long> m_lKeys = new ArrayList<Long>();
	/**
	 * When false, placeholder rows are shown as they are and no page load is requested.
	 */
	private boolean m_bUpdate = true;
	// Constructor
	public HeadingsReportTableModel(Updater updater) {
		m_vData = new Vector<HeadingsReportEntry>();
		m_updater = updater;
		ReportsSettingsPanel.reportPropertyChangeSupport.addPropertyChangeListener(this);
		m_refreshTimer = new Timer(true);
		// Created unscheduled, so the first updatePage can cancel it safely; polling only starts
		// once a page is loaded.
		m_refreshTask = new RefreshViewedTask();
	}

	public boolean isSortable()
	{
		return true;
	}
		
	private class HeadingsReportModelComparator implements Comparator<HeadingsReportEntry>
	{
		private int m_column;
		private boolean m_isAscending;

		public HeadingsReportModelComparator() { }
		public HeadingsReportModelComparator(int column, boolean asc)
		{
			m_column = column;
			m_isAscending = asc;
		}

		public void setColumn(int column)
		{
			m_column = column;
		}
		public void setIsAscending(boolean isAscending)
		{
			m_isAscending = isAscending;
		}

		public int getColumn()
		{
			return m_column;
		}
		public boolean isAscending()
		{
			return m_isAscending;
		}

		/**
		 * Descending order swaps the operands instead of negating the result. Null fields become
		 * an empty string or the epoch date, so they sort first when ascending. Entry dates are
		 * parsed with the default date format, and a parse failure surfaces as
		 * UnsupportedOperationException, which sortModel turns into a false return.
		 */
		public int compare(HeadingsReportEntry o1, HeadingsReportEntry o2)
		{
			HeadingsReportEntry left = null;
			HeadingsReportEntry right = null;

			if (m_isAscending)
			{
				left = o1;
				right = o2;
			}
			else
			{
				left = o2;
				right = o1;
			}
			switch (m_column)
			{
				case VIEWED_COL:
					 return ((Boolean) (left.isViewed())).compareTo((Boolean) (right.isViewed()));
				case TYPE_COL:
					 return (left.getType() != null ? left.getType() : "")
						 .compareTo(right.getType() != null ? right.getType() : "");
				case ENTRY_COL:
					return (left.getEntryDisplay() != null ? left.getEntryDisplay() : "")
					.compareTo(right.getEntryDisplay() != null ? right.getEntryDisplay() : "");
				case CATDATE_COL:
					return (left.getCatDate() != null ? left.getCatDate() : new Date(0))
					.compareTo(right.getCatDate() != null ? right.getCatDate() : new Date(0));
				case PROGRAM_COL:
					return (left.getProgramCode() != null ? left.getProgramCode() : "")
					.compareTo(right.getProgramCode() != null ? right.getProgramCode() : "");
				case TERMINAL_COL:
					return ((Integer) (left.getTerminal())).compareTo((Integer) (right.getTerminal()));
				case USER_COL:
					return (left.getUserCode() != null ? left.getUserCode() : "")
					.compareTo(right.getUserCode() != null ? right.getUserCode() : "");
				case ENTRYDATE_COL:
					try {
						return (left.getEntryDate() != null ? DateFormat.getDateInstance().parse(left.getEntryDate()) : new Date(0))
				 		 	.compareTo(right.getEntryDate() != null ? DateFormat.getDateInstance().parse(right.getEntryDate()) : new Date(0)); 
					} catch (ParseException e) {
						throw new UnsupportedOperationException("Cannot sort on column " + m_column, e);
					}

				default:
					throw new UnsupportedOperationException("Cannot sort on column " + m_column);
			}
		}
	}

	/**
	 * Sorting rearranges only the cached rows in m_vData, placeholders included. The index column
	 * just reverses the current order whatever the ascending flag is, and any exception from the
	 * comparator makes this return false.
	 */
	protected boolean sortModel(int column, boolean ascending)
	{
		if (column == INDEX_COL)
		{
			Collections.reverse(m_vData);
		}
		else
		{
			try
			{
				entryCompartor.setColumn(column);
				entryCompartor.setIsAscending(ascending);
				Collections.sort(m_vData, entryCompartor);
			}
			catch (Exception e)
			{
				System.err.println(e);
				return false;
			}
		}
		return true;
	}

	/**
	 * The hidden option is matched by substring against each column code, so an option value such
	 * as "TYPE,LOGIN" drops those two columns. The structure-changed event makes the table rebuild
	 * its columns.
	 */
	public void initColData()
	{
		m_vColData = new Vector();

		//Skip columns listed in the hidden columns option
		loginOptions opt = optionscache.getInstance();
		String sHidden = opt.getValue(OptionKey.HEADRPT_HIDE_COLUMNS);

		for (int i=0; i< ColumnData.data.length; i++)
		{
			if (sHidden.indexOf(ColumnData.data[i].getCode()) < 0)
			{
				m_vColData.add(ColumnData.data[i]);
			}
		}

		fireTableStructureChanged();
	}

	public void setLimit(HeadingsLimit limit) {
		m_Limit = limit;
	}

	public HeadingsLimit getLimit() {
		return m_Limit;
	}
	/**
	 * Replaces the ids and discards every cached row and page record, so all rows reload from
	 * placeholders; no table event is fired here.
	 */
	public void setKeys(List<Long> lKeys) {
		m_lKeys = lKeys;
		m_vData.removeAllElements();
		m_lLoadedPages.clear();
	}

	public List<Long> getKeys() {
		return m_lKeys;
	}

	/**
	 * Maps a view column to a model column: with TYPE hidden, view column 2 maps to ENTRY_COL (3).
	 * getColumnData then indexes ColumnData.data directly, which works because the array order
	 * matches the column constants.
	 */
	public int viewToModel(int col) {
		return ((ColumnData)m_vColData.get(col)).getIndex();
	}

	public ColumnData getColumnData(int col) {
		return ColumnData.data[viewToModel(col)];
	}

	public Class getColumnClass(int col)	{
		return getColumnData(col).getClassType() ;
	}

	public float getColumnWeight(int col) {
		return getColumnData(col).getWeight();
	}

	public int getPage(int nRow) {
		return nRow / PAGE_SIZE;
	}

	/**
	 * Rows at or past the key count read as an empty string. For a placeholder, the updater is
	 * asked to load its page and the row is read again. If the loaded id differs from the key at
	 * that row, the keys are refreshed and the cell is read again through getValueAt, or an empty
	 * string is returned when there is no updater. View column 0 is shown as the 1-based row
	 * number.
	 */
	public Object getActualValueAt(int row, int col)
	{

		if (getActualRowCount() == 0 || row >= getActualRowCount())
			return "";

		HeadingsReportEntry entry = getActualEntry(row);
		if (entry == null)
			return null;

		if (entry == HeadingsReportEntry.BlankEntry)
		{
			int nPage = getPage(row);
			if (isUpdate())
			{
				if (m_updater != null)
					m_updater.updatePage(m_Limit, nPage, row);
				entry = getActualEntry(row);
				if (entry.getId() != ( getKeys().get(row)).longValue() )
				{
					logger.info("row id = " + entry.getId());
					logger.info("key id = " + getKeys().get(row));
					if (m_updater != null)
					{
						m_updater.updateKeys();
						return getValueAt(row, col);
					}
					else
					{
						return "";
					}
				}
			}
		}

		switch (col)
		{
			case INDEX_COL:
				return String.valueOf(row + 1);

			default:
				return ColumnData.getData(viewToModel(col), entry);
		}
	}

	/**
	 * The incoming value is ignored: an edit on column VIEWED_COL flips the viewed flag and
	 * repaints that row, and other columns do nothing.
	 */
	public void setValueAtActualCell(Object value, int row, int col)
	{
		HeadingsReportEntry entry = getActualEntry(row);

		logger.debug("called setValueAtActualCell()");

		switch(col)
		{
			case VIEWED_COL:
				entry.setViewed(!entry.isViewed());
				fireTableRowsUpdated(row, row);
				break;
			default:
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		// Return true only for columns marked editable
		return getColumnData(col).isEditable();

	}

	public int getColumnCount()
	{
		return m_vColData.size();
	}

	/**
	 * Counted from the keys rather than the cache, so the table shows every row even when most
	 * pages are not loaded.
	 */
	public int getActualRowCount()
	{
		if (m_lKeys == null)
			return 0;
		return m_lKeys.size();
	}

	public String getColumnName(int col)
	{
		return getColumnData(col).getName();
	}

	/**
	 * Pads the cache with placeholders up to the requested row, so reading row 450 on an empty
	 * cache adds 451 entries.
	 */
	public HeadingsReportEntry getActualEntry(int nRow) {
		while (nRow >= m_vData.size()) {
			m_vData.add(HeadingsReportEntry.BlankEntry);
		}

		return m_vData.elementAt(nRow);
	}

	public void removeEntry(int nRow) {
		removeEntry(nRow, true);
	}
	/**
	 * Removes the row from the cache only, so later cached rows shift up by one while the keys
	 * stay as they were. Passing false lets the caller fire its own event.
	 */
	public void removeEntry(int nRow, boolean bFire) {
		m_vData.removeElementAt(nRow);
		if (bFire)
			fireTableRowsDeleted(nRow, nRow);
	}

	public boolean isUpdate() {
		return m_bUpdate;
	}

	public void setUpdate(boolean b) {
		m_bUpdate = b;
	}

	public boolean isLoaded(int nPage) {
		return m_lLoadedPages.contains(new Integer(nPage));
	}

	/**
	 * Restores placeholders over the page's slots without shrinking the cache, clipped to its
	 * size, so page 2 covers rows 400 to 599. The caller has already taken the page out of
	 * m_lLoadedPages.
	 */
	public void unloadPage(int nPage) {
		System.out.println("Unloading " + nPage);
		int nStart = nPage * PAGE_SIZE;
		for (int i = nStart; i < nStart + PAGE_SIZE && i < m_vData.size(); i++)
			m_vData.set(i, HeadingsReportEntry.BlankEntry);
	}

	/**
	 * Synchronized, so two page loads never interleave their writes. The refresh task is cancelled
	 * first so it does not run while rows change.
	 */
	public synchronized void updatePage(Collection<CatmaintEntry> rSet, int nPage) {
		m_refreshTask.cancel();

		CatmaintEntry entry;

		int rows_processed = 0;

			//Remove a page if we got too many

			if (m_lLoadedPages.size() > MAX_PAGES)
			{
				// When the evicted page is the one being loaded it is kept, and since it is no
				// longer listed, the isLoaded check below re-adds it at the tail.
				int nRemovePage = ((Integer)m_lLoadedPages.removeFirst()).intValue();
				if (nPage != nRemovePage)  //we may have just loaded this page
					unloadPage(nRemovePage);
			}
			if (!isLoaded(nPage))
				m_lLoadedPages.add(new Integer(nPage));
			int nStart = nPage * PAGE_SIZE;
			Iterator<CatmaintEntry> iter = rSet.iterator();
			while (iter.hasNext()) {
				entry = iter.next();
				// Pads only up to the page start: loading page 3 with 100 cached rows adds 500
				// placeholders, so the first entry is appended at index 600.
				while (nStart > m_vData.size())
					m_vData.add(HeadingsReportEntry.BlankEntry);
				if ((nStart + rows_processed) < m_vData.size())
					m_vData.set(nStart + rows_processed, HeadingsReportEntry.getEntry(entry));
				else
					m_vData.add(HeadingsReportEntry.getEntry(entry));
				rows_processed++;
			}

			// A cancelled TimerTask cannot be scheduled again, so a new instance is created,
			// starting at once and repeating every interval.
			m_refreshTask = new RefreshViewedTask();
			m_refreshTimer.schedule(m_refreshTask, 0, REFRESH_VIEWED_TIMER_INTERVAL);
	}

	/**
	 * Every key row goes through getActualEntry, which pads the cache; rows not yet loaded are
	 * tested as the placeholder and never trigger a page load.
	 */
	public boolean hasRectype(RecordType rectype)
	{
		// Go through our entire table and find out if there is a rectype //
		for (int i=0;i<getActualRowCount();i++)
		{
			HeadingsReportEntry entry = getActualEntry(i);
			if (entry.getRectype().equals(rectype))
			{
				// Yes we have something with that rectype //
				return true;
			}
		}
		return false;
	}

	/**
	 * Any report-settings property change rebuilds the visible columns.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		initColData();
	}

	//Iterate through the tableModel, updating the viewed flag from the
	//Collection of viewedIds and notifying for each row that changed
	private void refreshViewed(Collection<Long> viewedIds) {
		if (viewedIds == null)
			return;

		HeadingsReportEntry entry;
		// The size is read once but checked again each pass, since the cache can shrink while the
		// loop runs. The caller's set is emptied at the end.
		int cnt = m_vData.size();

		for (int row = 0; row < cnt; row++) {
			if (row < m_vData.size()) {
				entry = m_vData.get(row);
				if (entry == null) {
					continue;
				}
				if (entry.refreshViewed(viewedIds))
					fireTableRowsUpdated(row, row);
			}
		}
		//Empty out the collection
		viewedIds.clear();
	}

	//Go fetch the list of viewed ids, adding those marked viewed locally
	private Collection<Long> getViewedIds() {
		// Rows flagged viewed locally are added to the server's ids, so they are part of the set
		// handed to refreshViewed. The loop holds the vector's own monitor, which its synchronized
		// methods also use.
		Collection<Long> viewedIds = HeadingsReportSQL.getInstance().getViewedIds();
		synchronized (m_vData) {
			for (HeadingsReportEntry hre : m_vData) {
				if (hre.isViewed())
					if (!viewedIds.contains(hre.getId()))
						viewedIds.add(hre.getId());
			}
		}

		return viewedIds;
	}

	/**
	 * The ids are fetched on the timer thread and applied on the event thread. invokeAndWait makes
	 * the timer thread wait until the update is done, and an empty cache skips both steps.
	 */
	private class RefreshViewedTask extends TimerTask {
		public void run() {
			if (m_vData.isEmpty())
				return;

			final Collection<Long> viewedIds = getViewedIds();
			if (SwingUtilities.isEventDispatchThread()) {
				refreshViewed(viewedIds);
			} else {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							refreshViewed(viewedIds);
						}
					});
				} catch (Exception e) {
					System.out.println("Couldn't refresh:" + e);
					e.printStackTrace(System.out);
				}
			}
		} 
	}	

	/**
	 * Describes one column: its code for the hidden option, localized header, value class, width
	 * weight and editability.
	 */
	public static class ColumnData 
	{
		private int im_nIndex;
		private String im_sCode;
		private String im_sName;
		private String im_sDescription;
		private Class im_classType;
		private boolean im_bIsVisible;
		private float im_fWeight;
		private boolean im_bOptional;
		private boolean im_bEditable;

	   	/**
	   	 * Ordered by column constant; only the viewed column is editable, and the number and
	   	 * viewed columns are the only ones not optional.
	   	 */
	   	public static final ColumnData data[] = {
			new ColumnData(INDEX_COL, "NUM", "#", "", Integer.class, 2, false, false),
			new ColumnData(VIEWED_COL, "VIEW", "", "", Boolean.class, 1, false, true),
			new ColumnData(TYPE_COL, "TYPE", ms.getString("Type"), ms.getString("Type of Report"), String.class, 5, true, false),
			new ColumnData(ENTRY_COL, "ENTRY", ms.getString("Entry"), ms.getString("Entry"), HeadingsReportEntry.class, 15, true, false),
			new ColumnData(CATDATE_COL, "CDATE", ms.getString("Cat Date"), ms.getString("Cataloging Date"), String.class, 5, true, false),
			new ColumnData(PROGRAM_COL, "FUNC", ms.getString("Function"), ms.getString("Function"), String.class, 3, true, false),
			new ColumnData(TERMINAL_COL, "GROUP", ms.getString("Group"), ms.getString("Group"), String.class, 3, true, false),
			new ColumnData(USER_COL, "LOGIN", ms.getString("Login"), ms.getString("Login"), String.class, 3, true, false),
			new ColumnData(ENTRYDATE_COL, "EDATE", ms.getString("Entry Date"), ms.getString("Date of Entry"), String.class, 5, true, false)
	   	};

		public ColumnData(
			int nIndex,
			String sCode,
			String sName,
			String sDescription,
			Class classType,
			float weight,
			boolean optional,
			boolean bEditable)
		{
			im_nIndex = nIndex;
			im_sCode = sCode;
			im_sName = sName;
			im_sDescription = sDescription;
			im_classType = classType;
			im_fWeight = weight;
			im_bOptional = optional;
			im_bEditable = bEditable;
		}

		public int getIndex() { return im_nIndex; }
		public boolean isOptional() { return im_bOptional; }
		public float getWeight() { return im_fWeight; }
		public String getCode() { return im_sCode; }
		public String getName() { return im_sName; }
		public String getDescription() { return im_sDescription; }
		public Class getClassType() { return im_classType; }
		public boolean isEditable()
		{
			return im_bEditable;
		}

		/**
		 * Takes a model column. A cataloging date that is null or not after the epoch shows as
		 * empty, matching the epoch default used when sorting. The terminal value is converted to
		 * text.
		 */
		public static Object getData(int nCol, HeadingsReportEntry entry)
		{
			switch (nCol)
			{
				case VIEWED_COL:
					return entry.isViewed();
				case TYPE_COL:
					return entry.getType();
				case ENTRY_COL:
					return entry.getEntryDisplay();
				case CATDATE_COL:
					Date catDate = entry.getCatDate();
					if (catDate != null && catDate.getTime() > 0)
					{
						return entry.getCatDateFormatted();
					}
					else
					{
						return "";
					}
				case PROGRAM_COL:
					return entry.getProgramCode();
				case TERMINAL_COL:
					return String.valueOf(entry.getTerminal());
				case USER_COL:
					return String.valueOf(entry.getUserCode());
				case ENTRYDATE_COL:
					return entry.getEntryDate();
				default:
					return "";
			}
		}
	}
	/**
	 * Callback the model uses to load a page for a given limit, page and triggering row, and to
	 * reload the keys when a loaded id does not match its key.
	 */
	public static interface Updater
	{
		void updatePage(HeadingsLimit limit, int page, int row);
		void updateKeys();
	}
}
