/*
 * Renders each fund adjustment cell. Money values go into one shared label, and other values go to
 * the table's default renderer for their class. Colors are then set from the selection state and
 * from two per-cell queries on the model.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.FundAdjustTableModel;
import com.taltalix.connect.money;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a single cell in the fund adjustment table.
 * It is either a money label, or the default rendering
 * of the value.
 */
public class SWFundAdjustTableCellRenderer implements TableCellRenderer { 
    
    private FundAdjustTableModel model;
    /**
     * One label is reused for every money cell, and its text is overwritten on each call.
     */
    private JLabel field;
    
    public SWFundAdjustTableCellRenderer(FundAdjustTableModel model) {
        this.model = model;
        field = new SWJustifiedLabel(1);
    }
    
    private Component getBaseComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
                                       final int row, int column) {
        if (value instanceof money) {
            field.setFocusable(true);
            field.setOpaque(true);
            field.setText(value.toString());
            return field;
        } else {
            // The default renderer is chosen by the value's runtime class, not by the column
            // class.
            return table.getDefaultRenderer(value.getClass()).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value, 
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = getBaseComponent(table, value, isSelected, hasFocus, row, column);
        if (isSelected) {
            c.setForeground(table.getSelectionForeground());
            c.setBackground(table.getSelectionBackground());
        } else {
            c.setForeground(table.getForeground());
            // Unselected cells that cannot take a fund delta are shaded light gray.
            if (model.cellCanHaveFundDelta(row, column)) {
                c.setBackground(table.getBackground());
            } else {
                c.setBackground(Color.lightGray);
            }
        }
        
        // This runs after the selection colors, so a cell with a delta shows blue text even when
        // selected.
        if (model.hasDelta(row, column)) {
            ((JComponent)c).setForeground(Color.blue);
        }

        return c;
    }
    
    /**
     * Returns the same shared label that money cells use.
     */
    public Component getLabelComponent() {
        return field;
    }
}
