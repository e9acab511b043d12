package com.taltalix.scheduler;

import com.taltalix.BasicTableModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a table model for job history.
 */
class SchedulerHistoryModel extends BasicTableModel {

	// =================================== DATA MEMBERS ===================================

	private static final int PAGE_SIZE = 64;	// number of job runs loaded per page

	private SchedulerDatabase m_database;	// the database we get job run data from
	private SchedulerJob m_job;				// the job we display history for (null for "all histories")

	private ColumnType[] m_columnTypes;		// the column types for this model

	private int m_nRowCount;				// number rows
	private Map m_pages;					// cached pages of job-run data

	// ================================== STATIC INSTANCES ==================================

	private static final ColumnType[] DFLT_COLUMN_TYPES = new ColumnType[] {
		ColumnType.INDEX, ColumnType.NAME, ColumnType.STARTED, ColumnType.FINISHED,
		ColumnType.STATUS, ColumnType.EXIT_STATUS
		};

	/**
	 * This shared model has no database, so it overrides every method that would reach one. Its
	 * row count stays 0.
	 */
	static SchedulerHistoryModel EMPTY_MODEL = new SchedulerHistoryModel(null, null, DFLT_COLUMN_TYPES) {
			protected ApplicationContext getContext() {return ApplicationContext.Registry.lookup();}
			SchedulerJobRun getJobRunAt(int row) {return null;}
			void updateModel() {/* Nothing to do */}
			};

	// =================================== CONSTRUCTOR ===================================

	SchedulerHistoryModel(SchedulerDatabase database, SchedulerJob job, ColumnType[] columnTypes) {
		m_database = database;
		m_job = job;
		m_columnTypes = columnTypes;
		m_pages = new HashMap();
		}

	// ============================== PUBLIC INSTANCE CREATORS ==============================

	static SchedulerHistoryModel create(SchedulerDatabase database) {
		return new SchedulerHistoryModel(database, null, DFLT_COLUMN_TYPES);
		}

	static SchedulerHistoryModel create(SchedulerJob job) {
		ColumnType[] columnTypes = new ColumnType[] {
			ColumnType.INDEX, ColumnType.STARTED, ColumnType.FINISHED,
			ColumnType.STATUS, ColumnType.EXIT_STATUS
			};
		// The NAME column is left out because every row belongs to the same job.
		return new SchedulerHistoryModel(job.getDatabase(), job, columnTypes);
		}

	// =============================== ACCESS HELPER METHODS ===============================

	protected SchedulerDatabase getDatabase() {return m_database;}
	private SchedulerJob getJob() {return m_job;}

	protected ApplicationContext getContext() {return getDatabase().getContext();}

	private ColumnType getColumnType(int column) {
		// An out-of-range column index gives null, which callers treat as no value.
		return ((column >= 0) && (column < m_columnTypes.length)) ? m_columnTypes[column] : null;
		}

	// ============================ STRATEGIC ACCESSOR: getJobRunAt() ============================

	SchedulerJobRun getJobRunAt(int row) {
		// Rows are fetched in pages of PAGE_SIZE and cached by page index. For example, row 130 is
		// in page 2 (130 / 64) at offset 2 (130 % 64); that page covers rows 128 to 191.
		int pageIndex = row / PAGE_SIZE;
		Page page = (Page)m_pages.get(new Integer(pageIndex));			// NOTE: mapped by page index
		if (page == null) {

			// Load it from the DB. On error, just create an empty page.
			try {
				page = loadPage(pageIndex);
			} catch (SchedulerDatabase.Exception e) {
				System.err.println("Error loading page " + pageIndex + ":" + e);
				// A failed page is cached as empty, so its rows show null rather than re-querying
				// on every repaint. The page is fetched again only after updateModel() or a sort
				// clears the cache.
				page = new Page(Collections.EMPTY_LIST);
				}
			m_pages.put(new Integer(pageIndex), page);
			}
		return page.getJobRunAt(row % PAGE_SIZE);
		}

	// =============================== UPDATER: updateModel() ===============================

	void updateModel() throws SchedulerDatabase.Exception {
		// Discard the pages which are no longer valid.
		m_pages.clear();
		// The row count comes from a separate count query. A page may return fewer rows than the
		// count implies, and those rows then read as null.
		m_nRowCount = getDatabase().getJobRunCount(getJob());
		fireTableDataChanged();
		}

	private Page loadPage(int pageIndex) throws SchedulerDatabase.Exception {

		// Determine query info.
		SchedulerJobRun.Field sortField = null;
		// The INDEX column has no field, so sorting on it leaves sortField null.
		if (getSortedColumn() > -1) {
			ColumnType colType = getColumnType(getSortedColumn());
			if (colType != null) sortField = colType.getField();
			}
		boolean ascending = isSortAscending();
		// For example, page 3 skips 3 * 64 = 192 runs.
		int skip = pageIndex * PAGE_SIZE;

		// Execute the query in the database.
		List pageEntries = getDatabase().findJobRuns(getJob(), sortField, ascending, skip, PAGE_SIZE);
		return new Page(pageEntries);
		}

	// ================================= INTERNAL CLASS: Page =================================

	private class Page {

		private List im_entries;

		private Page(List entries) {
			im_entries = entries;
			}

		private SchedulerJobRun getJobRunAt(int i) {
			// Offsets past the end of a short or empty page give null.
			return ((i >= 0) && (i < im_entries.size())) ? (SchedulerJobRun)im_entries.get(i) : null;
			}

		}

	// ====================== OVERRIDES: Default Table Model Implementation ======================

	public int getActualRowCount() {return m_nRowCount;}

	public int getColumnCount() {return m_columnTypes.length;}

	public String getColumnName(int column) {
		ColumnType colType = getColumnType(column);
		return (colType != null) ? colType.getName() : null;
		}

	public Class getColumnClass(int column) {
		ColumnType colType = getColumnType(column);
		if (colType == ColumnType.INDEX) return Number.class;
		if ((colType == ColumnType.STARTED) || (colType == ColumnType.FINISHED)) return Date.class;
		return super.getColumnClass(column);
		}

	public Object getActualValueAt(int row, int column) {
		ColumnType colType = getColumnType(column);
		if (colType == null) return null;
		// The row number comes from the row's position, not the database, so it reads 1..n under
		// any sort order.
		if (colType == ColumnType.INDEX) return String.valueOf(row + 1);		// 1-based
		SchedulerJobRun jobRun = getJobRunAt(row);
		return (jobRun != null) ? jobRun.getValue(colType.getField()) : null;
		}

	public boolean isCellEditable(int row, int column) {
		return false;
		}

	/**
	 * Sorting does not reorder rows in memory. Clearing the cache makes later pages load again
	 * from the database in the new order.
	 */
	protected boolean sortModel(int column, boolean ascending) {

		// Discard all of the cached pages, since we have new sorting characteristics.
		m_pages.clear();
		return true;
		}

	// ==================================== CLASS: ColumnType ====================================

	public static class ColumnType {

		// Column type instances.
		public static final ColumnType INDEX = new ColumnType(null, "#");
		public static final ColumnType NAME = new ColumnType(SchedulerJobRun.JOB_NAME, "Job Name");

		public static final ColumnType STARTED = new ColumnType(SchedulerJobRun.STARTED, "Started");
		public static final ColumnType FINISHED = new ColumnType(SchedulerJobRun.FINISHED, "Finished");
		public static final ColumnType STATUS = new ColumnType(SchedulerJobRun.STATUS, "Status");
		public static final ColumnType EXIT_STATUS = new ColumnType(SchedulerJobRun.EXIT_STATUS, "Exit Status");

		private SchedulerJobRun.Field im_field;
		private String im_sNameKey;
		private String im_sName;

		private ColumnType(SchedulerJobRun.Field field, String nameKey) {
			im_field = field;
			im_sNameKey = nameKey;
			}

		public SchedulerJobRun.Field getField() {return im_field;}

		/**
		 * Translated on first use and then cached in the shared static instance, so
		 * ApplicationContext must be registered by then.
		 */
		public String getName() {
			if (im_sName == null) {
				im_sName = StringsResource.Utils.translate(ApplicationContext.Registry.lookup(), im_sNameKey);
				}
			return im_sName;
			}

		}	// end, class ColumnType

	}	// end, class SchedulerHistoryModel
