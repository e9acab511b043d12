package com.taltalix;

import com.taltalix.paging.PaginatedAbstractTableModel;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;

/**
 * Defines methods to query more information from model.
 * In additional to what TableModel and PaginatedAbstractTableModel can
 * already do, we can further query whether a column is visible and
 * a column is sortable.
 */
public abstract class BasicTableModel extends PaginatedAbstractTableModel {

    /**
     * This map is shared by all models. Models that return equal keys from getColumnWeightKey()
     * share one weight array.
     */
    private static final Map COLUMN_WEIGHTS = new Hashtable();
    public static final float DEFAULT_WEIGHT = 0.1F;

    public static final Icon ascendIcon = new iiiarrowicon(0, true, false);

    public static final Icon descendIcon = new iiiarrowicon(1, true, false);

    /**
     * Query whether a column is hidden by default.
     * @return true if the column with the model index is to be hidden by default
     */
    public boolean isColumnHidden(int modelIndex) {
        return false;
    }

    /**
     * Provide an unique key for storing and looking up column weights.
     */
    public Object getColumnWeightKey() {
        return null;
    }

    /**
     * Query the weight of a column.
     *
     * The weight is synonimous to its visible width. In other words,
     * a <code>BasicTableModal</code> can keep track of user preference
     * on the visible widths of its columns and communicate to
     * <code>BasicTable</code> such information.
     * <p>Note: Instead of overriding this method, it is encouraged
     * to override <code>getColumnWeightKey()</code> instead.</p>
     */
    public float getColumnWeight(int modelIndex) {
        // Lookup order: the stored weights for the key, then the defaults (which are then stored
        // under the key), then DEFAULT_WEIGHT. Only the upper bound of modelIndex is checked, so
        // it must not be negative.
        Object key = getColumnWeightKey();
        if (key != null) {
            float[] weights = (float[]) COLUMN_WEIGHTS.get(key);
            if (weights != null && modelIndex < weights.length) {
                return weights[modelIndex];
            }

            weights = getDefaultColumnWeights();
            if (weights != null && modelIndex < weights.length) {
                // The array returned by getDefaultColumnWeights() is stored as it is. It stays in
                // the map until updateColumnWeights replaces it.
                COLUMN_WEIGHTS.put(key, weights);
                return weights[modelIndex];
            }
        }
        // This is reached when there is no key, or when both arrays are too short for modelIndex.
        float[] weights = getDefaultColumnWeights();
        if (weights != null && modelIndex < weights.length) {
            return weights[modelIndex];
        }
        return DEFAULT_WEIGHT;
    }

    /**
     * Provides default column weights for this model.
     */
    public float[] getDefaultColumnWeights() {
        return null;
    }

    /**
     * updates the current weights
     * @param newweights the new weights for the table. It must be of the same
     * length as the column count.
     */
    public void updateColumnWeights(float[] newweights) {
        Object key = getColumnWeightKey();
        if (key == null) {
            return;
        }
        // An array of the wrong length is dropped without notice. For example, with 4 columns a
        // 3-element array is ignored and the old weights stay.
        if (newweights.length != getColumnCount()) {
            return;
        }
        COLUMN_WEIGHTS.put(key, newweights);
    }

    /**
     * Indicate whether entire model is sortable.
     */
    public boolean isSortable() {
        return true;
    }

    /**
     * Indicate whether a column in model is sortable.
     */
    public boolean isColumnSortable(int column) {
        return true;
    }

    /**
     * Query for the sorted column in this model.
     * return a positive value, indicating the column that's been
     * sorted return -1 if there's no sorted column
     */
    public int getSortedColumn() {
        return sortedColumn;
    }

    /**
     * Set the sorted column.
     */
    public void setSortedColumn(int sortedColumn) {
        this.sortedColumn = sortedColumn;
    }

    /**
     *
     * @return true if the last sort was in ascending order. This
     * is only meaningful when getSortedColumn() returns a
     * value greater than or equals to 0.
     */
    public boolean isSortAscending() {
        return lastSortWasAscending;
    }

    /**
     * Sort the model against the column specified and redraw
     * table.
     * @return the direction the sort was done. Return 0 if sorting
     * did not happen; it is possible for the table model to determine otherwise
     * during runtime due to some exceptions.
     * @see #sortModel(int,SortMode)
     */
    public int sortModel(int column) {
        return sortModel(column, SORT_INVERSE);
    }

    /**
     * Sort the model against the column specified and redraw
     * table when the sort happened.
     * @param mode the sort order; SORT_INVERSE flips the order of the
     * currently sorted column.
     * @return -1 is sort direction was ascending, 1 if descending, and 0 if
     * that sorting did not happen; it is possible for the table model to determine otherwise
     * during runtime due to some exceptions.
     */
    public int sortModel(int column, SortMode mode) {
        if (column < 0 || column >= getColumnCount()) {
            return 0;
        }
        boolean ascending;
        if (mode == SORT_INVERSE) {
            // With SORT_INVERSE, sorting the same column again flips the order, and sorting a
            // different column starts ascending. For example, column 2 sorted twice gives
            // ascending, then descending.
            if (column == sortedColumn) {
                ascending = !lastSortWasAscending;
            } else {
                ascending = true;
            }
        } else {
            ascending = (mode == SORT_ASCENDING);
        }
        // The sort state and the event change only when the subclass reports that a sort was done,
        // so a failed sort keeps the previous arrow.
        if (sortModel(column, ascending) == false) {
            return 0;
        }

        sortedColumn = column;
        lastSortWasAscending = ascending;
        // This is an UPDATE over rows 0 to rowCount-1 with column -1 (ALL_COLUMNS), which is the
        // shape isSortEvent tests for. With no rows, the last row is -1.
        fireTableChanged(new javax.swing.event.TableModelEvent(
                this, 0, getRowCount() - 1, -1));
        return ascending ? -1 : 1;
    }

    /**
     * Sort the model against the column specified asc will be
     * true for ascending.
     * @return true if the sort was done
     */
    protected boolean sortModel(int column, boolean asc) {
        return false;
    }

    public static final boolean isSortEvent(javax.swing.event.TableModelEvent e) {
        // Any full-table update of this shape matches, not only one fired by a sort. The event
        // source must be a TableModel, or the cast throws.
        return e.getType() == javax.swing.event.TableModelEvent.UPDATE
                && e.getColumn() == javax.swing.event.TableModelEvent.ALL_COLUMNS
                && e.getFirstRow() == 0
                && e.getLastRow() == ((javax.swing.table.TableModel) e.getSource()).getRowCount() - 1;
    }

    // we keep the last sort by default as ascending
    private boolean lastSortWasAscending = true;
    /**
     * -1 means no column is sorted.
     */
    private int sortedColumn = -1;

    public static class SortMode{

        /**
         * The constructor is private, so only the three constants below exist, and modes are
         * compared by identity.
         */
        private SortMode(String type) {
            im_sType = type;
        }
        
        public String toString() {
            return im_sType;
        }
        
        private String im_sType;
        
    }
    public static final SortMode SORT_INVERSE = new SortMode("inverse");
    public static final SortMode SORT_ASCENDING = new SortMode("ascending");
    public static final SortMode SORT_DESCENDING = new SortMode("descending");

    /**
     * used in table paging, keep sort order when page is swiching. 
     */
    private boolean lastSortWasAscendingInMultipage = true;
    private boolean multiPages = false;

    public boolean isLastSortWasAscendingInMultipage() {
        return lastSortWasAscendingInMultipage;
    }

    public void setLastSortWasAscendingInMultipage(boolean lastSortWasAscendingInMultipage) {
        this.lastSortWasAscendingInMultipage = lastSortWasAscendingInMultipage;
    }
    public boolean hasMultiPages() {
        return multiPages;
    }
    public void setMultiPages(boolean multiPages) {
        this.multiPages = multiPages;
    }
}
