package com.taltalix.table;

import com.taltalix.BasicTableColumn;
import com.taltalix.BasicTableModel;
import com.taltalix.SortableTableHeaderUI;

import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A header for BasicTable that supports assigning weight
 * to each column.
 *
 *
 */

public class BasicTableHeader extends JTableHeader
{
    public BasicTableHeader(TableColumnModel cm)
    {
        super(cm);
    }

    /**
     * Ignores the UI passed in and always installs a SortableTableHeaderUI, including on
     * look-and-feel updates.
     */
    public void setUI(TableHeaderUI ui)
    {
        super.setUI(new SortableTableHeaderUI());
    }

    /**
     * When the user resizes a column, the table wants to
     * keep its current width, so it resizes an adjacent
     * column. This method keeps the weights model
     * and gives the user the control to tell us
     * how big each column should be - by adjusting
     * its weight.
     */
    public void adjustColumnWeights()
    {
        // Only acts while a column is being resized by dragging.
        if(getResizingColumn() == null)
        {
            return;
        }
        TableColumnModel cm = getColumnModel();
        if(cm == null)
        {
            return;
        }
        TableModel tm = (getTable() != null ? getTable().getModel() : null);
        BasicTableModel model = tm instanceof BasicTableModel ? (BasicTableModel)tm : null;
        if(model == null)
        {
            return;
        }
        int columnCnt = cm.getColumnCount();
        float[] columnWidths = new float[columnCnt];
        float totalWidth = 0;
        for(int i=0;i<columnCnt;i++)
        {
            TableColumn column = cm.getColumn(i);
            // Columns that are not BasicTableColumn, or whose weight is zero or less, keep width 0
            // here. They are left out of the total and end with weight 0.
            if(column instanceof BasicTableColumn
                    && ((BasicTableColumn)column).getWeight() > 0)
            {
                columnWidths[i] = column.getWidth();
                totalWidth+= columnWidths[i];
            }
        }
        float[] columnWeights = new float[model.getColumnCount()];
        for(int i=0;i<columnCnt;i++)
        {
            // Skipping zero widths also means a zero total is never divided by.
            if(columnWidths[i] <= 0)// SKIP
            {
                continue;
            }
            int index = cm.getColumn(i).getModelIndex();
            if(index < 0
                || index >= columnWeights.length)
            {
                continue;
            }
            // The weight is the column's share of the weighted total, stored by model index.
            // Example: widths 100 and 300 give weights 0.25 and 0.75. Model columns not in the
            // view get 0.
            columnWeights[index] = columnWidths[i]/totalWidth;
        }
        model.updateColumnWeights(columnWeights);
    }
}
