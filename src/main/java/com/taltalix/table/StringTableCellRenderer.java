package com.taltalix.table;

import com.taltalix.SierraDefaultTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders a cell's value as its string form. When the text is wider than the cell, the
 * whole text is shown as the tooltip.
 */
public class StringTableCellRenderer extends SierraDefaultTableCellRenderer
{
    public StringTableCellRenderer()
    {
        super();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String text = (value == null) ? "" : value.toString();
        setText(text);
        if (table != null && text.length() > 0
            && getPreferredSize().width > table.getColumnModel().getColumn(column).getWidth())
            setToolTipText(text);
        else
            setToolTipText(null);
        return this;
    }
}
