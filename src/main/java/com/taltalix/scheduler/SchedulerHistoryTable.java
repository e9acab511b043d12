/*
 * Shows job-run history rows in a Swing table and hands back the run for the selected row. The
 * table starts on a shared empty model, and setModel accepts only a SchedulerHistoryModel, so
 * getHistoryModel can safely cast before getSelectedJobRun looks up a run. Columns of type Date
 * show formatted date-time text. Number columns act as a row header drawn as toggle buttons, and
 * addColumn sizes them from sample text.
 */
package com.taltalix.scheduler;

import com.taltalix.BasicTable;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJToggleButton;
import com.taltalix.computil;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table to display job run history
 */
class SchedulerHistoryTable extends BasicTable
{

    /**
     * Create a SchedulerHistoryTable.
     */
    SchedulerHistoryTable()
    {
        // The table starts with a shared empty model until a real history model is supplied
        // through setModel.
        super(SchedulerHistoryModel.EMPTY_MODEL);
    }

    /**
     * Override so that selection model has a single selection mode.
     */
    protected ListSelectionModel createDefaultSelectionModel()
    {
        ListSelectionModel model = super.createDefaultSelectionModel();
        // With single selection, getSelectedRow names the one row whose run getSelectedJobRun
        // returns.
        model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return model;
    }

    /**
     * Install default cell renderers.
     */
    protected void createDefaultRenderers()
    {
        super.createDefaultRenderers();
        setDefaultRenderer(Date.class, new DateTimeRenderer());
        // Number-typed columns are the row header, drawn as a button that shows pressed when its
        // row is selected.
        setDefaultRenderer(Number.class, new RowHeaderRenderer());
    }

    private SchedulerHistoryModel getHistoryModel()
    {
        return (SchedulerHistoryModel)getModel();
    }

    /**
     * Get the selected job-run.
     */
    SchedulerJobRun getSelectedJobRun()
    {
        int row = getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, which gives null here.
        if (row < 0)
            return null;
        return getHistoryModel().getJobRunAt(row);
    }

    /**
     * Override BasicTable to specify no check-box column.
     */
    public int getCheckBoxColumn() { return -1; }

    /**
     * Override so that only a SchedulerHistoryModel is acceptable.
     */
    public void setModel(TableModel model)
    {
        // A null model also fails this check, because instanceof is false for null.
        if (!(model instanceof SchedulerHistoryModel))
            throw new IllegalArgumentException("must be a SchedulerHistoryModel");
        super.setModel(model);
    }

    /**
     * Override to set optimal column width and renderers.
     */
    public void addColumn(TableColumn aColumn)
    {
        super.addColumn(aColumn);

        int column = aColumn.getModelIndex();

        // If this is the row-header column, set the optimal column width:
        if (getColumnClass(column) == Number.class)
        {
            int width = 30;
            int maxWidth = 30;
            TableCellRenderer renderer = aColumn.getCellRenderer();
            // A column with no renderer of its own is measured with a fresh row-header renderer,
            // so it matches the table default.
            if (renderer == null)
                renderer = new RowHeaderRenderer();
            // The preferred width fits a four-digit row number and the maximum fits five digits,
            // each plus one pixel. For example, if "9999" renders 28 pixels wide, the preferred
            // width is 29.
            Component component =
                    renderer.getTableCellRendererComponent(this, "9999", false, false, 0, column);
            width = component.getPreferredSize().width + 1;
            component = renderer.getTableCellRendererComponent(this, "99999", false, false, 0, column);
            maxWidth = component.getPreferredSize().width + 1;
            aColumn.setPreferredWidth(width);
            aColumn.setMaxWidth(maxWidth);
        }
    }

    /**
     * Render the row-header.
     */
    private static class RowHeaderRenderer extends SierraJToggleButton implements TableCellRenderer
    {
        private RowHeaderRenderer()
        {
            setHorizontalAlignment(SierraJToggleButton.CENTER);
            // Centered text and a header border make each cell look like a header cell.
            computil.installHeaderCellBorder(this);
        }

        public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus, final int row,
                                                       final int column)
        {
            setText(value != null ? value.toString() : "");
            // The button's pressed state follows the row's selection.
            setSelected(isSelected);
            return this;
        }

    }

    /**
     * Format a Date as an appropriate date time.
     */
    private static class DateTimeRenderer extends SierraDefaultTableCellRenderer
    {
        private DateFormat im_formatter;

        public void setValue(final Object value)
        {
            if (im_formatter == null)
                im_formatter = DateFormat.getDateTimeInstance();
            setText(value != null ? im_formatter.format(value) : "");
        }

    }

}
