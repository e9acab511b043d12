package com.taltalix;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header-style toggle button used as cell renderer of row-number (row header) columns: shows the
 * cell value as its text and is pressed while the row is selected. One instance paints every
 * cell, so each call resets the enabled, selected and text state.
 */
public class ToggleButtonCellRenderer extends SierraJToggleButton implements TableCellRenderer
{
    public ToggleButtonCellRenderer()
    {
        computil.installHeaderCellBorder(this);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        setEnabled(table == null || table.isEnabled());
        setSelected(isSelected);
        setText(value != null ? value.toString() : "");
        return this;
    }
}
