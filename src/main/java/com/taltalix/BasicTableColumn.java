package com.taltalix;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * TableColumn with weighting for resizing.
 *
 * The weight of a column represents how its width is affected when
 * the component containing the table is resized. A weight of 0.0 means
 * that the width of this column is not affected by resizing and the more
 * weight a column has, the more its width is affected.
 * The weight is never negative.
 * Use setWeight to change the value.
 */
public class BasicTableColumn extends TableColumn {

    /**
     * Creates a BasicTableColumn.
     * This constructor will set the weight and
     * set a sort-aware header renderer for the column.
     */
    public BasicTableColumn(
            int modelIndex,
            float iniweight) {
        super(modelIndex);
        // setWeight turns a negative starting weight into 0, so a new column's weight is never
        // negative.
        setWeight(iniweight);
        setHeaderRenderer(createDefaultHeaderRenderer());
    }

    /**
     * Get the weight of this column.
     * Weight represents how its width is affected when component
     * containing this column is resized. A weight of 0.0 means
     * that the width of this column is not affected by resizing and
     * the more weight a column has, the more its width is affected.
     */
    public float getWeight() {
        return weight;
    }

    /**
     * Set a new weight for this column; negative values become 0. See getWeight()
     */
    public void setWeight(float newWeight) {
        if (newWeight < 0.0F) {
            newWeight = 0.0F;
        }
        weight = newWeight;
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own fields
     * are set.
     */
    protected TableCellRenderer createDefaultHeaderRenderer() {
        return new SortHeaderRenderer();
    }

    /**
     * One renderer instance paints every header cell of its column, so anything it sets for one
     * call stays set until the next call changes it.
     */
    private static class SortHeaderRenderer extends SierraDefaultTableCellRenderer {

        private SortHeaderRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
            computil.installHeaderCellBorder(this);
        }

        public java.awt.Component getTableCellRendererComponent(
                JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column) {
            if (table != null) {
                JTableHeader th = table.getTableHeader();
                if (th != null) {

                    // The header's colours and font are read again on every call, so the cell
                    // follows any later change to the table header.
                    setForeground(th.getForeground());
                    setBackground(th.getBackground());
                    setFont(th.getFont());
                }
                if (table.getModel() instanceof BasicTableModel) {
                    BasicTableModel btm = (BasicTableModel) table.getModel();
                    // The model's sorted column is a model index, so the view index is converted
                    // first; otherwise a moved column would show the arrow on the wrong header.
                    int mcolumn = table.convertColumnIndexToModel(column);
                    // No arrow is drawn when the table has no rows, even if a sorted column is
                    // recorded.
                    if (btm.getSortedColumn() == mcolumn && btm.getRowCount() > 0) {
                        setIcon(btm.isSortAscending()
                                ? BasicTableModel.ascendIcon : BasicTableModel.descendIcon);
                    } else {
                        // The icon must be cleared here because the same renderer is reused for
                        // the next paint.
                        setIcon(null);
                    }
                }
            }
            setValue(value);
            return this;
        }
    }

    private float weight;
}
