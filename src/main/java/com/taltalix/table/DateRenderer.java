/*
 * Renders date-like cell values as text in a table, formatting them through MilDenseTimestamp with
 * the date format that envvariables supplies. One label is reused for every cell, so each call
 * resets the enabled state, colours, text and tooltip before returning itself.
 */
package com.taltalix.table;

import com.taltalix.RowSelector;
import com.taltalix.SierraJLabel;
import com.taltalix.connect.envvariables;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Renderer for Date in tables and trees.
 *
 */

public class DateRenderer extends SierraJLabel implements TableCellRenderer
{
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // The width is fixed at 30 whatever the text, while the height still comes from the
        // label's own measurement.
        d.width = 30;
        return d;
    }

    public synchronized Component getTableCellRendererComponent
        (
        JTable table,
        Object value,  
        boolean isSelected,
        boolean hasFocus,
         int row,
         int column
        ) 
    {
        setEnabled(table.isEnabled());
        // Row selectability is only consulted when the table itself is enabled, so a disabled
        // table disables every cell.
        if(isEnabled())
        {
            TableModel model = table.getModel();
            if(model instanceof RowSelector)
            {
                setEnabled(((RowSelector)model).isRowSelectable(row));
            }
        }
        setOpaque(true);
        if(isSelected)
        {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
        }
        else
        {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
        }
        if (value == null)
        {
            setText("");
            return this;
        }
        // The format is read on each call, so a changed setting shows on the next repaint.
        envvariables envvar = new envvariables();
        String format = envvar.getDateFmt();
        MilDenseTimestamp mdt;
        // A Date is first wrapped in a Calendar, a Calendar is used directly, and any other value
        // is parsed from its toString text.
        if(value instanceof Date)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)value);
            mdt = new MilDenseTimestamp(cal);
        }
        else if(value instanceof Calendar)
        {
            mdt = new MilDenseTimestamp((Calendar)value);
        }
        else
        {
            String sVal = value.toString();
            mdt = new MilDenseTimestamp(sVal);
        }
        String formattedVal = mdt.toIIIFormat(format);
        setText(formattedVal);
        setToolTipText(formattedVal);
        return this;
    }
}
