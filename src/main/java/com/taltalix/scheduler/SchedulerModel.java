package com.taltalix.scheduler;

import com.taltalix.BasicTableModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table model that represents scheduler jobs.
 */
class SchedulerModel extends BasicTableModel implements SchedulerJob.Listener
{

    /**
     * The empty model has no database. getContext is overridden because the default would
     * dereference it, and updateModel and addJob do nothing.
     */
    static SchedulerModel EMPTY_MODEL = new SchedulerModel(null)
    {
        protected ApplicationContext getContext()
        {
            return ApplicationContext.Registry.lookup();
        }

        void updateModel() { }

        void addJob(SchedulerJob job) { }
    };

    private static final int INDEX_COL = 0;
    private static final int NAME_COL = 1;
    private static final int FREQUENCY_COL = 2;
    private static final int STATUS_COL = 3;

    /**
     * MAX_COL is 4, one past the last column index.
     */
    private static final int MAX_COL = STATUS_COL + 1;

    private String[] m_columnNames;
    private String m_sActive;
    private String m_sInactive;
    private SchedulerDatabase m_database;
    private List m_entries;
    private List m_sorted;

    /**
     * Construct a SchedulerModel.
     */
    SchedulerModel(SchedulerDatabase database)
    {
        m_database = database;
        m_entries = new ArrayList();
    }

    /**
     * Get the database that this component gets it information from.
     */
    protected SchedulerDatabase getDatabase()
    {
        return m_database;
    }

    /**
     * Get the application context.
     */
    protected ApplicationContext getContext()
    {
        return getDatabase().getContext();
    }

    /**
     * Get the scheduler job at a given index.
     */
    SchedulerJob getJobAt(final int viewIndex)
    {
        if (viewIndex < 0)
            return null;

        // map through sorted list
        int entryIndex = viewIndex;
        // While sorted, a view row is mapped through m_sorted to its position in m_entries.
        // Without a sort the two indexes are the same.
        if (m_sorted != null)
        {
            // view doesn't currently know about this index
            if (viewIndex >= m_sorted.size())
                return null;
            entryIndex = ((SortEntry)m_sorted.get(viewIndex)).getEntryIndex();
        }

        return (entryIndex < m_entries.size()
                ? (SchedulerJob)m_entries.get(entryIndex) : null);
    }

    /**
     * Convert an entry index into a view index. This method only handles
     * entries that are visible.
     */
    private int entryToViewIndex(int entryIndex)
    {
        int viewIndex = entryIndex;
        if (m_sorted != null)
        {
            int viewCount = m_sorted.size();
            for (int i = 0; i < viewCount; i++)
            {
                SortEntry entry = (SortEntry)m_sorted.get(i);
                if (entry.getEntryIndex() == entryIndex)
                {
                    viewIndex = i;
                    break;
                }
            }
        }
        return viewIndex;
    }

    /**
     * Update this model with the most up-to-date information available.
     *
     * @throws SchedulerDatabase.Exception if there was a problem contacting the
     * job database.
     */
    void updateModel() throws SchedulerDatabase.Exception
    {
        clearEntries();
        addEntries(getDatabase().findJobs());
        StringsResource strings = getContext().getResourceLookup().getStringsResource();
        m_sActive = strings.translate("Active");
        // The labels are set before fireTableDataChanged so the status column repaints translated.
        // Until the first update they are null.
        m_sInactive = strings.translate("Not Active");
        fireTableDataChanged();
    }

    /**
     * Clear the list of jobs that this model represents.
     */
    private void clearEntries()
    {
        // Listeners are detached before the list is cleared, so discarded jobs no longer fire
        // events into this model.
        int cnt = m_entries.size();
        for (int i = 0; i < cnt; i++)
        {
            SchedulerJob job = (SchedulerJob)m_entries.get(i);
            job.removeJobListener(this);
        }
        m_entries.clear();
        m_sorted = null;
    }

    /**
     * Add jobs to this model.
     */
    private void addEntries(List jobs)
    {
        m_entries.addAll(jobs);
        // Adding entries drops any sort, so the view returns to entry order until sortModel runs
        // again.
        m_sorted = null;
        int cnt = m_entries.size();
        for (int i = 0; i < cnt; i++)
        {
            SchedulerJob job = (SchedulerJob)m_entries.get(i);
            job.addJobListener(this);
        }
    }

    /**
     * Add a new job to the model.
     */
    void addJob(SchedulerJob job)
    {
        job.addJobListener(this);
        m_entries.add(job);
        int entryIndex = m_entries.indexOf(job);
        int viewIndex = entryIndex;
        if (m_sorted != null)
        {
            Object value = getValueForColumn(job, getSortedColumn());
            SortEntry sortEntry = new SortEntry(entryIndex, value);
            // A descending list is flipped back to ascending so binarySearch sees the order it
            // needs, then flipped again after the insert.
            if (!isSortAscending())
                Collections.reverse(m_sorted);
            int i = Collections.binarySearch(m_sorted, sortEntry);
            // an equal key was found: insert next to it
            if (i < 0)
                i = (-i - 1);
            m_sorted.add(i, sortEntry);
            if (!isSortAscending())
                Collections.reverse(m_sorted);
            viewIndex = m_sorted.indexOf(sortEntry);
        }
        // The row event uses the view position, which differs from the entry position while
        // sorted.
        if (viewIndex > -1)
            fireTableRowsInserted(viewIndex, viewIndex);
    }

    /**
     * Get the value of a field given a job and the column index.
     */
    private Object getValueForColumn(SchedulerJob job, int column)
    {
        Object value = null;
        if (job != null)
        {
            switch (column)
            {
                case NAME_COL:
                    value = job.getName();
                    break;
                case FREQUENCY_COL:
                    value = job.getFrequency();
                    break;
                case STATUS_COL:
                    value = (job.isActive() ? m_sActive : m_sInactive);
                    break;
                // no default, unknown column index...
            }
        }
        return (value);
    }

    /**
     * Get the actual row count supported by this model.
     */
    public int getActualRowCount()
    {
        return m_entries.size();
    }

    /**
     * Get the number of columns supported by this model.
     */
    public int getColumnCount()
    {
        return MAX_COL;
    }

    /**
     * Get a column name for a column value.
     */
    public String getColumnName(int col)
    {
        if (m_columnNames == null)
        {
            m_columnNames = new String[MAX_COL];
            m_columnNames[INDEX_COL] =
                    StringsResource.Utils.translate(getContext(), "#");
            m_columnNames[NAME_COL] =
                    StringsResource.Utils.translate(getContext(), "Name");
            m_columnNames[FREQUENCY_COL] =
                    StringsResource.Utils.translate(getContext(), "Frequency");
            m_columnNames[STATUS_COL] =
                    StringsResource.Utils.translate(getContext(), "Status");
        }
        return (col >= 0 && col < m_columnNames.length ? m_columnNames[col] : null);
    }

    /**
     * Get the class for a column.
     *
     * @param col the column we're interested in getting a class for.
     * @return the class representing the specified column.
     */
    public Class getColumnClass(int col)
    {
        // Column 0 reports Number even though its values are Strings, so a table keyed on
        // Number.class can give it a row-header renderer.
        if (col == 0)
            return Number.class;
        return super.getColumnClass(col);
    }

    /**
     * Get the value of a cell at a given row/column.
     *
     * @param row the row you want the value for.
     * @param col the column you want the value for.
     * @return the value of a cell at a given row/column.
     */
    public Object getActualValueAt(int row, int col)
    {
        // Hand back the index value
        if (col == MAX_COL - MAX_COL)
            return String.valueOf(row + 1);
        return getValueForColumn(getJobAt(row), col);
    }

    /**
     * Returns true if the cell at row and column is editable, false
     * otherwise.
     *
     * @param row the row to check the editable status of.
     * @param col the column to check the editable status of.
     * @return true if the cell is editable.
     */
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    /**
     * Re-order the model based by sorting on this column.
     *
     * @param col the column to sort on
     * @param bAscending true for sorting in increasing order.
     */
    protected boolean sortModel(int col, boolean bAscending)
    {
        // special case the index column
        if (col == INDEX_COL)
        {
            // Sorting on the index column simply drops the sort and shows entry order.
            m_sorted = null;
            return true;
        }

        m_sorted = new ArrayList(m_entries.size());
        int cnt = m_entries.size();
        for (int i = 0; i < cnt; i++)
        {
            SchedulerJob job = (SchedulerJob)m_entries.get(i);
            Object sortValue = getValueForColumn(job, col);
            m_sorted.add(new SortEntry(i, sortValue));
        }
        // Collections.sort is stable, so equal keys keep entry order ascending. The reverse for
        // descending flips them as well.
        Collections.sort(m_sorted);
        if (!bAscending)
            Collections.reverse(m_sorted);
        return true;
    }

    /**
     * A sortable entry reference that contains an entry index and a sort key.
     */
    private static class SortEntry implements Comparable
    {

        private int im_nEntryIndex;
        private Comparable im_sortKey;

        /**
         * Construct a SortEntry.
         */
        private SortEntry(int entryIndex, Object sortKey)
        {
            im_nEntryIndex = entryIndex;
            // Strings are lowercased so sorting ignores case. Other non-Comparable values sort by
            // toString, and null sorts as "".
            if (sortKey instanceof String)
                im_sortKey = ((String)sortKey).toLowerCase();
            else if (sortKey instanceof Comparable)
                im_sortKey = (Comparable)sortKey;
            else
                im_sortKey = (sortKey != null ? sortKey.toString() : "");
        }

        /**
         * Get this sort entry's entry index.
         */
        private int getEntryIndex()
        {
            return im_nEntryIndex;
        }

        /**
         * Decrement this sort entry's index if the given index is less than
         * it.
         */
        private void decrement(int entryIndex)
        {
            if (im_nEntryIndex > entryIndex)
                im_nEntryIndex--;
        }

        /**
         * Get this sort entry's sort key that should be used to sort items
         * in the model.
         */
        private Comparable getSortKey()
        {
            return im_sortKey;
        }

        /**
         * Compare this entry to another, only sort entries are supported.
         */
        public int compareTo(Object obj)
        {
            int cmp = 0;
            // Any object that is not a SortEntry compares as equal.
            if (obj instanceof SortEntry)
            {
                SortEntry that = (SortEntry)obj;
                cmp = this.im_sortKey.compareTo(that.getSortKey());
            }
            return cmp;
        }

    }

    /**
     * Fire an event updating the view of a scheduler job.
     */
    private void fireUpdate(SchedulerJob job)
    {
        int entryIndex = m_entries.indexOf(job);
        int viewIndex = entryToViewIndex(entryIndex);
        if (viewIndex > -1)
            fireTableRowsUpdated(viewIndex, viewIndex);
    }

    public void jobLoaded(SchedulerJob job)
    {
        fireUpdate(job);
    }

    public void jobCreated(SchedulerJob job)
    {
        fireUpdate(job);
    }

    public void jobUpdated(SchedulerJob job)
    {
        fireUpdate(job);
    }

    public void jobDeleted(SchedulerJob job)
    {
        job.removeJobListener(this);

        // find the target job and remove it
        int entryIndex = m_entries.indexOf(job);
        if (entryIndex > -1)
            m_entries.remove(entryIndex);

        // find view index of the entry we're deleting
        int viewIndex = entryToViewIndex(entryIndex);
        if (viewIndex > -1)
        {
            // remove from sorted list by decrementing indicies
            if (m_sorted != null)
            {
                int cnt = m_sorted.size();
                for (int i = 0; i < cnt; i++)
                {
                    SortEntry sortEntry = (SortEntry)m_sorted.get(i);
                    // Entries after the removed one shift down by one. With entries 0..4 and entry
                    // 2 deleted, 3 becomes 2 and 4 becomes 3.
                    sortEntry.decrement(entryIndex);
                }
                m_sorted.remove(viewIndex);
            }
            fireTableRowsDeleted(viewIndex, viewIndex);
        }
    }

}
