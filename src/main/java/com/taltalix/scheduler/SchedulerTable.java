/*
 * A single-selection JTable that requires a SchedulerModel and maps the selected row to its job.
 * Number-typed columns are drawn with a header-like toggle button and sized narrow, from the width
 * of rendered sample digits. Sorting keeps the same job selected by finding it again by identity
 * once the rows are reordered.
 */
package com.taltalix.scheduler;

import com.taltalix.BasicTable;
import com.taltalix.SierraJToggleButton;
import com.taltalix.computil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class SchedulerTable extends BasicTable
{
    /**
     * One instance renders every cell of a column, so each call resets the text and sets the
     * pressed state to match the row's selection.
     */
    private static class RowHeaderRenderer extends SierraJToggleButton implements TableCellRenderer
	{
	private
	RowHeaderRenderer()
	    {
	    setHorizontalAlignment(CENTER);
	    computil.installHeaderCellBorder(this);
	    }

	//
	//  TableCellRenderer interface method.
	//
	public Component
	getTableCellRendererComponent(
	    JTable	table,
	    Object	value,
	    boolean	isSelected,
	    boolean	hasFocus,
	    int		row,
	    int		column
	    )
	    {
	    setText((value != null)  ?  value.toString()
				     :  "");
	    setSelected(isSelected);

	    return this;
	    }
	}

    SchedulerTable()
	{
	// Starts with the shared empty model, which the setModel override accepts.
	super(SchedulerModel.EMPTY_MODEL);
	}

    protected ListSelectionModel
    createDefaultSelectionModel()
	{
	ListSelectionModel  model = super.createDefaultSelectionModel();
	// Single selection makes getSelectedRow the only selected row, and so the only job the panel
	// acts on.
	model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	return model;
	}

    protected void
    createDefaultRenderers()
	{
	super.createDefaultRenderers();
	setDefaultRenderer(Number.class, new RowHeaderRenderer());
	}

    private SchedulerModel
    getSchedulerModel()
	{
	return (SchedulerModel)getModel();
	}

    SchedulerJob
    getSelectedJob()
	{
	int row = getSelectedRow();
	// A row of -1 means nothing is selected, and null is returned.
	if (row < 0)
	    return null;
	return getSchedulerModel().getJobAt(row);
	}

    /*
     *  findJob
     *  returns the row number for the job
     */
    private int
    findJob(SchedulerJob job)
	{
	int row = -1;
	SchedulerModel  model = getSchedulerModel();
	int cnt = model.getRowCount();
	for (int i = 0;  i < cnt;  i++)
	    {
	    // Jobs are matched by reference, not by equals.
	    if (model.getJobAt(i) == job)
		{
		row = i;
		break;
		}
	    }
	return row;
	}

    void
    addJob(SchedulerJob job)
	{
	getSchedulerModel().addJob(job);
	}

    //
    //  BasicTable methods.
    //
    public int
    getCheckBoxColumn()
	{
	return -1;
	}

    public void
    sortTable(int column)
	{
	// The job is captured before sorting because row indices change. It is then found again,
	// reselected and scrolled into view; if it can't be found, the selection stays as the sort
	// left it.
	SchedulerJob  job = getSelectedJob();

	super.sortTable(column);

	if (job != null)
	    {
	    int row = findJob(job);
	    if (row > -1)
		{
		setRowSelectionInterval(row, row);
		makeRowVisible(row);
		}
	    }
	}

    //
    //  JTable method.
    //
    public void
    setModel(TableModel model)
	{
	// Rejecting other models keeps the casts in getSchedulerModel from failing.
	if (! (model instanceof SchedulerModel))
	    throw new IllegalArgumentException("must be a SchedulerModel");

	super.setModel(model);
	}

    //
    //  JTable method.
    //
    public void
    addColumn(TableColumn aColumn)
	{
	super.addColumn(aColumn);

	int column = aColumn.getModelIndex();

	// Number columns get a preferred width that fits "9999" and a maximum that fits "99999", each
	// the rendered width plus 1 pixel; a fresh RowHeaderRenderer is used for measuring when the
	// column has none of its own.
	if (getColumnClass(column) == Number.class)
	    {
	    int width = 30;
	    int maxWidth = 30;

	    TableCellRenderer  r = aColumn.getCellRenderer();
	    if (r == null)
		r = new RowHeaderRenderer();

	    Component  c = r.getTableCellRendererComponent(this, "9999", false, false, 0, column);
	    width = c.getPreferredSize().width + 1;
	    c = r.getTableCellRendererComponent(this, "99999", false, false, 0, column);
	    maxWidth = c.getPreferredSize().width + 1;

	    aColumn.setPreferredWidth(width);
	    aColumn.setMaxWidth(maxWidth);
	    }
	}
}
