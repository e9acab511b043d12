/*
 * Draws a table cell as a header-styled toggle button showing the value's text, pressed when the
 * cell is selected and disabled when the table is disabled or a RowSelector model refuses the row.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class NumberRenderer extends SierraJToggleButton implements
    TableCellRenderer
{
    public NumberRenderer()
    {
        super();

        computil.installHeaderCellBorder(this);
    }


    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();

        // Only the width is fixed at 30; the height stays as the button computes it.
        d.width = 30;

        return d;
    }


    /**
     * Returns this one shared button, reconfigured for each cell it paints.
     */
    public synchronized Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        setEnabled(table.isEnabled());
        if (isEnabled())
        {
            TableModel model = table.getModel();

            // disable the rows where the model can't select
            if (model instanceof RowSelector)
                setEnabled(((RowSelector) model).isRowSelectable(row));
        }

        setSelected(isSelected);
        // A null value shows as blank text.
        setText(value != null ? value.toString() : "");

        return this;
    }
}
