package com.taltalix;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Sorted view of another table model. The rows of the wrapped model are shown in the order
 * of the last sorted column; translate maps a row of this model to the row of the wrapped
 * model, reverseTranslate maps back. Changes of the wrapped model are passed on, keeping the
 * current sort.
 */
public class DefaultSortTableModel extends BasicTableModel implements TableModelListener
{
    private TableModel m_model;
    private Integer[] m_index = new Integer[0];

    public DefaultSortTableModel(TableModel model)
    {
        m_model = model;
        m_model.addTableModelListener(this);
        reindex();
    }

    /**
     * The wrapped model.
     */
    public TableModel getModel()
    {
        return m_model;
    }

    /**
     * Returns the row of the wrapped model shown at the given row of this model.
     */
    public int translate(int row)
    {
        if (row < 0 || row >= m_index.length)
            return row;
        return m_index[row].intValue();
    }

    /**
     * Returns the row of this model that shows the given row of the wrapped model, or -1.
     */
    public int reverseTranslate(int modelRow)
    {
        for (int i = 0; i < m_index.length; i++) {
            if (m_index[i].intValue() == modelRow)
                return i;
        }
        return -1;
    }

    public int getActualRowCount()
    {
        return m_index.length;
    }

    public int getColumnCount()
    {
        return m_model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return m_model.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return m_model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return m_model.isCellEditable(translate(getActualRow(row)), column);
    }

    public Object getActualValueAt(int row, int column)
    {
        return m_model.getValueAt(translate(row), column);
    }

    public void setValueAtActualCell(Object value, int row, int column)
    {
        m_model.setValueAt(value, translate(row), column);
    }

    public boolean isSortable()
    {
        return !(m_model instanceof BasicTableModel) || ((BasicTableModel) m_model).isSortable();
    }

    public boolean isColumnSortable(int column)
    {
        return !(m_model instanceof BasicTableModel) || ((BasicTableModel) m_model).isColumnSortable(column);
    }

    public boolean isColumnHidden(int modelIndex)
    {
        return (m_model instanceof BasicTableModel) && ((BasicTableModel) m_model).isColumnHidden(modelIndex);
    }

    public Object getColumnWeightKey()
    {
        return (m_model instanceof BasicTableModel) ? ((BasicTableModel) m_model).getColumnWeightKey() : null;
    }

    public float[] getDefaultColumnWeights()
    {
        return (m_model instanceof BasicTableModel) ? ((BasicTableModel) m_model).getDefaultColumnWeights() : null;
    }

    protected boolean sortModel(final int column, final boolean asc)
    {
        if (column < 0 || column >= m_model.getColumnCount())
            return false;
        sortIndex(column, asc);
        return true;
    }

    /**
     * The wrapped model changed: rebuild the row order, keeping the current sort.
     */
    public void tableChanged(TableModelEvent e)
    {
        reindex();
        fireTableDataChanged();
    }

    private void reindex()
    {
        int rows = m_model.getRowCount();
        m_index = new Integer[rows];
        for (int i = 0; i < rows; i++)
            m_index[i] = Integer.valueOf(i);
        int column = getSortedColumn();
        if (column >= 0 && column < m_model.getColumnCount())
            sortIndex(column, isSortAscending());
    }

    private void sortIndex(final int column, final boolean asc)
    {
        Arrays.sort(m_index, new Comparator<Integer>() {
            public int compare(Integer r1, Integer r2)
            {
                int result = compareValues(m_model.getValueAt(r1.intValue(), column),
                                           m_model.getValueAt(r2.intValue(), column));
                return asc ? result : -result;
            }
        });
    }

    private static int compareValues(Object o1, Object o2)
    {
        if (o1 == o2)
            return 0;
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        if (o1 instanceof String && o2 instanceof String)
            return ((String) o1).compareToIgnoreCase((String) o2);
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
            try {
                return ((Comparable) o1).compareTo(o2);
            }
            catch (ClassCastException e) {
                // fall through to comparing the text
            }
        }
        return o1.toString().compareToIgnoreCase(o2.toString());
    }
}
