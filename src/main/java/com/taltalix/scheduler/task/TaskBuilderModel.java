/*
 * Table model listing tasks in a row-number column, a name column and a type column. Tasks sit in
 * m_entries in the order they were loaded or added. When the model is sorted, m_sorted maps each
 * view row to an entry index, and every row lookup, insert, update and delete goes through that
 * mapping. The model listens to each task it holds, turns update and delete events into row events
 * at the task's current view position, and removes those listeners when it reloads from the
 * database.
 */
package com.taltalix.scheduler.task;

import com.taltalix.BasicTableModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;
import com.taltalix.scheduler.SchedulerDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The model used in the task builder to display the tasks
 */
class TaskBuilderModel extends BasicTableModel
	implements SchedulerTask.Listener
{
	/**
	 * Model with no database: column names are translated through the registry's context, and
	 * reloading or adding does nothing, so it holds no tasks.
	 */
	static TaskBuilderModel EMPTY_MODEL = new TaskBuilderModel(null) {
		protected ApplicationContext getContext() {
			return ApplicationContext.Registry.lookup();
		}
		void updateModel() {}
		void addTask(SchedulerTask task) {}
	};
	private static final int INDEX_COL = 0;
	private static final int NAME_COL = 1;
	private static final int TYPE_COL = 2;
	/**
	 * Three columns; MAX_COL is both the column count and the size of the column-name array.
	 */
	private static final int MAX_COL = TYPE_COL + 1;
	private SchedulerDatabase m_database;
	private String m_sEnvironment;
	private String[] m_columnNames;
	// model is composed of list of tasks, along with
	// an ordering on that list
	private List m_entries; // of SchedulerTask
	/**
	 * Null means unsorted, so a view row equals its entry index; otherwise element i names the
	 * entry shown at view row i.
	 */
	private List m_sorted; // of SortEntry
    
	TaskBuilderModel(SchedulerDatabase database) {
		this(database, null);
	}
    
	TaskBuilderModel(SchedulerDatabase database, String environment) {
		m_database = database;
		m_sEnvironment = environment;
		m_entries = new ArrayList();
	}
    
	protected SchedulerDatabase getDatabase() {
		return m_database;
	}
    
	protected String getEnvironment() {
		return m_sEnvironment;
	}
    
	protected ApplicationContext getContext() {
		return getDatabase().getContext();
	}
    
	SchedulerTask getTaskAt(int row) {
		if (row < 0)
			return null;
		if (m_sorted != null) {
			if (row >= m_sorted.size())
				return null;
			// Example: if m_sorted holds entries 2, 0, 1, view row 0 returns m_entries.get(2).
			row = ((SortEntry) m_sorted.get(row)).getEntryIndex();
		}
		return row < m_entries.size() ? (SchedulerTask) m_entries.get(row) : null;
	}
    
	private int entryToViewIndex(int entryIndex) {
		// When unsorted, or when no sort entry matches, the entry index is returned unchanged, so
		// -1 stays -1.
		int index = entryIndex;
		if (m_sorted != null) {
			int cnt = m_sorted.size();
			for (int i = 0; i < cnt; i++) {
				SortEntry entry = (SortEntry) m_sorted.get(i);
				if (entry.getEntryIndex() == entryIndex) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
    
	void updateModel() throws SchedulerDatabase.Exception {
		// Listeners are removed from the old tasks first so they stop reporting rows into this
		// model; any sort order is dropped.
		clearEntries();
		List tasks = getDatabase().findTasks();
		addEntries(tasks);
		fireTableDataChanged();
	}
    
	private void clearEntries() {
		int cnt = m_entries.size();
		for (int i = 0; i < cnt; i++) {
			SchedulerTask task = (SchedulerTask) m_entries.get(i);
			task.removeTaskListener(this);
		}
		m_entries.clear();
		m_sorted = null;
	}
    
	private void addEntries(List tasks) {
		m_entries.addAll(tasks);
		// New entries invalidate the old ordering, so the view reverts to entry order.
		m_sorted = null;
		int cnt = m_entries.size();
		for (int i = 0; i < cnt; i++) {
			SchedulerTask task = (SchedulerTask) m_entries.get(i);
			task.addTaskListener(this);
		}
	}
    
	void addTask(SchedulerTask task) {
		task.addTaskListener(this);
		m_entries.add(task);
		int entryIndex = m_entries.indexOf(task);
		int index = entryIndex;
		if (m_sorted != null) {
			Object value = getValueForColumn(task, getSortedColumn());
			SortEntry entry = new SortEntry(entryIndex, value);
			// binarySearch needs ascending order, so a descending list is flipped for the search
			// and flipped back after the insert.
			if (!isSortAscending())
				Collections.reverse(m_sorted);
			// an equal key is found at a non-negative position; insert there
			int searchIndex = Collections.binarySearch(m_sorted, entry);
			// A miss returns minus the insertion point minus one; for example, -3 gives addIndex
			// 2.
			int addIndex = searchIndex < 0 ? -1 - searchIndex : searchIndex;
			m_sorted.add(addIndex, entry);
			if (!isSortAscending())
				Collections.reverse(m_sorted);
			// SortEntry does not override equals, so indexOf finds this exact entry at its view
			// row after the list is flipped back.
			index = m_sorted.indexOf(entry);
		}
		if (index > -1)
			fireTableRowsInserted(index, index);
	}
    
	private Object getValueForColumn(SchedulerTask task, int column) {
		// Null for the row-number column and for any unknown column; SortEntry sorts a null as an
		// empty string.
		Object value = null;
		if (task != null) {
			switch (column) {
			case NAME_COL:
				value = task.getName();
				break;
			case TYPE_COL:
				value = task.getType().getName();
				break;
			}
		}
		return value;
	}
    
	public int getActualRowCount() {
		return m_entries.size();
	}
    
	public int getColumnCount() {
		return MAX_COL;
	}
    
	public String getColumnName(int column) {
		// Names are translated on the first request and cached.
		if (m_columnNames == null) {
			m_columnNames = new String[MAX_COL];
			m_columnNames[INDEX_COL] = StringsResource.Utils.translate(getContext(), "#");
			m_columnNames[NAME_COL] = StringsResource.Utils.translate(getContext(), "Name");
			m_columnNames[TYPE_COL] = StringsResource.Utils.translate(getContext(), "Type");
		}
		return column >= 0 && column < m_columnNames.length ? m_columnNames[column] : null;
	}
    
	public Class getColumnClass(int column) {
		if (column == INDEX_COL)
			return Number.class;
		return super.getColumnClass(column);
	}
    
	public Object getActualValueAt(int row, int column) {
		// Row 0 shows "1"; the number is the view position, not the task ID, so it runs 1 to n in
		// any sort order.
		if (column == INDEX_COL)
			return String.valueOf(row + 1);
		return getValueForColumn(getTaskAt(row), column);
	}
    
	public boolean isCellEditable(int row, int column) {
		return false;
	}
    
	protected boolean sortModel(int column, boolean ascending) {
		// Sorting by the row-number column restores entry order and reports that no sort took
		// place.
		if (column == INDEX_COL) {
			m_sorted = null;
			return false;
		}
		m_sorted = new ArrayList(m_entries.size());
		int cnt = m_entries.size();
		for (int i = 0; i < cnt; i++) {
			SchedulerTask task = (SchedulerTask) m_entries.get(i);
			Object value = getValueForColumn(task, column);
			m_sorted.add(new SortEntry(i, value));
		}
		// Always sorted ascending first; a descending request reverses the result, which also
		// reverses the order of equal keys.
		Collections.sort(m_sorted);
		if (!ascending)
			Collections.reverse(m_sorted);
		return true;
	}
    
	private static class SortEntry implements Comparable
	{
		private int im_nEntryIndex;
		private Comparable im_sortKey;
        
		private SortEntry(int entryIndex, Object value) {
			im_nEntryIndex = entryIndex;
			if (value instanceof String) {
				// Lowercased so names compare without regard to case; for example, "alpha" and
				// "Alpha" tie.
				im_sortKey = ((String) value).toLowerCase();
			}
			else if (value instanceof Comparable) {
				im_sortKey = (Comparable) value;
			}
			else {
				// A value that is neither a String nor Comparable is compared by its toString
				// text, and null becomes an empty string.
				im_sortKey = value != null ? value.toString() : "";
			}
		}
        
		private int getEntryIndex() {
			return im_nEntryIndex;
		}
        
		private void decrement(int entryIndex) {
			// Entries after a removed one shift down by one, so removing entry 1 turns 3 into 2;
			// the removed entry's own index is left alone.
			if (im_nEntryIndex > entryIndex)
				im_nEntryIndex -= 1;
		}
        
		private Comparable getSortKey() {
			return im_sortKey;
		}
        
		public int compareTo(Object o) {
			if (o instanceof SortEntry) {
				return im_sortKey.compareTo(((SortEntry) o).getSortKey());
			}
			return 0;
		}
	}
    
	/////////////////
	// Listener implementation
	/////////////////
	private void fireUpdate(SchedulerTask task) {
		int entryIndex = m_entries.indexOf(task);
		// A task that is not in the list gives -1, and no event fires.
		int index = entryToViewIndex(entryIndex);
		if (index > -1)
			fireTableRowsUpdated(index, index);
	}
    
	public void taskLoaded(SchedulerTask task) {
		fireUpdate(task);
	}
    
	public void taskCreated(SchedulerTask task) {
		fireUpdate(task);
	}
    
	public void taskUpdated(SchedulerTask task) {
		fireUpdate(task);
	}
    
	public void taskDeleted(SchedulerTask task) {
		task.removeTaskListener(this);
		int entryIndex = m_entries.indexOf(task);
		if (entryIndex > -1) {
			m_entries.remove(entryIndex);
		}
		// Looked up before any sort entry is decremented, because m_sorted still holds the removed
		// entry's old index.
		int index = entryToViewIndex(entryIndex);
		if (index > -1) {
			if (m_sorted != null) {
				int cnt = m_sorted.size();
				for (int i = 0; i < cnt; i++) {
					((SortEntry) m_sorted.get(i)).decrement(entryIndex);
				}
				// The remaining entries are renumbered first, then the removed row is dropped from
				// the ordering.
				m_sorted.remove(index);
			}
			fireTableRowsDeleted(index, index);
		}
	}
}
