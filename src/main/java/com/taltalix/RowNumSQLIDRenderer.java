/*
 * Shows a table's row-header cell as a toggle button whose text is the row number and whose
 * tooltip adds the id. One instance is returned for every cell, so each call resets the enabled,
 * selected, text and tooltip state before returning itself. The button is enabled only when the
 * table is enabled and, if the model is a RowSelector, the row is selectable.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class RowNumSQLIDRenderer extends SierraJToggleButton implements TableCellRenderer
{
    public RowNumSQLIDRenderer()
    {
        computil.installHeaderCellBorder(this);
    }

    /**
     * getPreferredSize
     * 
     * @return Dimension
     */
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // Only the width is fixed, at 70; the height still comes from the button's own layout.
        d.width = 70;
        return d;
    } 

	/**
	 * getTableCellRendererComponent
	 * 
	 * @param table
	 *            JTable
	 * @param value
	 *            Object
	 * @param isSelected
	 *            boolean
	 * @param hasFocus
	 *            boolean
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return Component
	 */
    public synchronized Component getTableCellRendererComponent(JTable table,
                                                                Object value,
                                                                boolean isSelected,
                                                                boolean hasFocus,
                                                                int row,
                                                                int column)
    {
        // Every cell shares this component, so enabled must be set again on each call, or a
        // disabled row would leave later rows disabled.
        setEnabled(table.isEnabled());
        if (isEnabled())
        {
            TableModel model = table.getModel();
            if (model instanceof RowSelector)
            {
                setEnabled(((RowSelector) model).isRowSelectable(row));
            }
        }
        setSelected(isSelected);
        // value is "<row number>|<id>"
        if (value != null && value.toString().indexOf('|') != -1)
        {
            String sVal = value.toString();
            // Splits at the first '|': "12|3456" gives text "12" and tooltip "12 ID #3456"; any
            // later '|' stays in the id.
            int i = sVal.indexOf('|');
            setText(sVal.substring(0, i));
            setToolTipText(sVal.substring(0, i) + " ID #" + sVal.substring(i + 1, sVal.length()));
        }
        else
        {
            // Clears text and tooltip so values from the last rendered row do not show on this
            // one.
            setText("");
            setToolTipText(null);
        }
        return this;
    } 
}
