/*
 * Displays hold report rows and picks a renderer by column: a number renderer for the index
 * column, a centered renderer for the holds-count column and a string renderer that sets tooltips
 * for all others. Row heights cannot be resized. Each renderer instance is shared by every cell of
 * its columns.
 */
package com.taltalix;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class HoldItemReportTable extends BasicTable {

    NumberRenderer m_NumberRenderer = new NumberRenderer();
    StringCellRenderer m_StringCellRenderer = new StringCellRenderer();
    CountCellRenderer m_CountCellRenderer = new CountCellRenderer();

    public HoldItemReportTable(TableModel newModel) {
        super(newModel);
        setRowHeightResizable(false);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

        if (column == 0) {
            return m_NumberRenderer;
        }
        // Column 6 is the holds count, which only the volume layout has; item tables have six
        // columns, so this branch applies only to volumes.
        if (column == 6) {
            return m_CountCellRenderer;
        }
        return m_StringCellRenderer;
    }

    private static class StringCellRenderer extends SierraDefaultTableCellRenderer {
        @Override
        public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                                    boolean hasFocus, int row, int column) {

            // The full cell text becomes the tooltip, so text cut off in a narrow column can still
            // be read.
            if (value instanceof String) {
                setToolTipText((String) value);
            }

            setVerticalAlignment(SwingConstants.CENTER);
            return (super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
        }
    }

    private static class CountCellRenderer extends SierraDefaultTableCellRenderer {

        @Override
        public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                                    boolean hasFocus, int row, int column) {
            setVerticalAlignment(SwingConstants.CENTER);
            setHorizontalAlignment(SwingConstants.CENTER);
            return (super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
        }
    }
}
