package com.taltalix.scheduler.task;

import com.taltalix.BasicTable;
import com.taltalix.SierraJToggleButton;
import com.taltalix.computil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table for displaying the tasks in a TaskBuilder
 * 
 */
class TaskBuilderTable extends BasicTable
{
    /**
     * Constructor.
     */
    TaskBuilderTable()
    {
        // The table starts on the empty model, so it always holds a TaskBuilderModel and never a
        // plain table model.
        super(TaskBuilderModel.EMPTY_MODEL);
    }/*TaskBuilderTable()*/

    /* Creates a selection model that allows only a single row to be
     * selected.
     */
    protected ListSelectionModel createDefaultSelectionModel()
    {
	ListSelectionModel model = super.createDefaultSelectionModel();
	// Only one row can be selected, so getSelectedRow() names the single selected task.
	model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	return(model);
    }/*createDefaultSelectionModel()*/

    /* Override the super-class version of this method, in order to provide a
     * renderer for the row header.
     */
    protected void createDefaultRenderers()
    {
        super.createDefaultRenderers();

        setDefaultRenderer(Number.class, new RowHeaderRenderer());
    }/*createDefaultRenderers()*/

    /**
     * Returns the TaskBuilderModel associated with the table.
     */
    private TaskBuilderModel getTaskModel()
    {
        return((TaskBuilderModel) getModel());
    }/*getTaskModel()*/

    /**
     * Returns the task currently selected in the table, or null if
     * no task is selected.
     */
    SchedulerTask getSelectedTask()
    {
        int row = getSelectedRow();
        if(row < 0) {
            return(null);
        }/*if*/
        return(getTaskModel().getTaskAt(row));
    }/*getSelectedTask()*/

    /**
     * If there is a task with the given ID, then this method
     * selects it in the table.  If not, and nothing is currently
     * selected in the table, then the selection does not change -
     * in other words, if no task with this ID is found, and
     * there is already something selected, then the selection
     * must not be cleared.
     */
    void setSelectedTaskByID(int taskID)
    {
        int row = findTaskByID(taskID);
        // If no row matches, the current selection is left as it was.
        if(row > -1) {
            setRowSelectionInterval(row, row);
            makeRowVisible(row);
        }/*if*/
    }/*setSelectedByID()*/

    /**
     * This method returns the row of the given task,
     * or -1 if the given task is not in the listed
     * of tasks in the table.
     */
    private int findTask(SchedulerTask task)
    {
        int row = -1;
        TaskBuilderModel model = getTaskModel();
        int cnt = model.getRowCount();
        for(int i = 0; i < cnt; ++i) {
            // This compares by identity, not by equals(), so it finds the same task object that
            // was selected before a sort.
            if(model.getTaskAt(i) == task) {
                row = i;
                break;
            }/*if*/
        }/*for*/
        return(row);
    }/*findTask()*/

    /**
     * Finds the task with the given ID, and returns its row,
     * or returns -1 if there is no item with this ID.
     */
    private int findTaskByID(int taskID)
    {
        int row = -1;
        TaskBuilderModel model = getTaskModel();
        int cnt = model.getRowCount();
        for(int i = 0; i < cnt; ++i) {
            SchedulerTask task = model.getTaskAt(i);
            // Null rows are skipped. If several tasks share an ID, the first one in view order
            // wins.
            if(task != null && task.getID() == taskID) {
                row = i;
                break;
            }/*if*/
        }/*for*/
        return(row);
    }/*findTaskByID()*/

    /**
     * Adds a task to the table.
     */
    void addTask(SchedulerTask task)
    {
        getTaskModel().addTask(task);
    }/*addTask()*/

    /**
     * There is no checkbox column in this table, so this method returns -1.
     */
    public int getCheckBoxColumn()
    {
        // -1 means this table has no checkbox column.
        return(-1);
    }/*getCheckBoxColumn()*/

    /**
     * Row numbers change when the table is sorted, so the selected task object is saved first and
     * its new row is looked up afterwards. If it cannot be found, the selection is whatever the
     * sort left.
     */
    public void sortTable(int column)
    {
        //  Keep the selection;  don't let the sort screw it up
        //------------------------------------------------
        int row = -1;
        SchedulerTask task = getSelectedTask();
        super.sortTable(column);
        if(task != null && (row = findTask(task)) > -1) {
            setRowSelectionInterval(row, row);
            makeRowVisible(row);
        }/*if*/
    }/*sortTable()*/

    /* Check that the TableModel is a TaskBuilderModel before passing it
     * off to the super-class version of this method.
     */
    public void setModel(TableModel model)
    {
        // This also rejects null, because instanceof is false for null. It keeps the cast in
        // getTaskModel() valid.
        if(!(model instanceof TaskBuilderModel)) {
            throw(new IllegalArgumentException(
                "must be a TaskBuilderModel"));
        }/*if*/
        super.setModel(model);
    }/*setModel()*/

    /**
     * Columns of class Number (the row-header column) get a narrow
     * width appropriate for row-header data.
     */
    public void addColumn(TableColumn aColumn)
    {
        super.addColumn(aColumn);

        int column = aColumn.getModelIndex();
        if(getColumnClass(column) == Number.class) {
            int width  = 30;
            int maxWidth = 30;
            TableCellRenderer r = aColumn.getCellRenderer();
            if(r == null) {
                //  Use the default
                //--------------------
                r = new RowHeaderRenderer();
            }/*if*/
            // The column is sized from the renderer's own text width. It fits four digits at the
            // preferred width and five at the maximum, with one extra pixel each.
            Component c = r.getTableCellRendererComponent(
                this, "9999", false, false, 0, column);
            width = c.getPreferredSize().width + 1;
            c = r.getTableCellRendererComponent(
                this, "99999", false, false, 0, column);
            maxWidth = c.getPreferredSize().width + 1;
            aColumn.setPreferredWidth(width);
            aColumn.setMaxWidth(maxWidth);
        }/*if*/
    }/*addColumn()*/

    /**
     * A renderer for the row-header column.  This displays the row number.
     */
    private static class RowHeaderRenderer extends SierraJToggleButton
        implements TableCellRenderer
    {
        /**
         * Constructor.
         */
        private RowHeaderRenderer()
        {
            setHorizontalAlignment(SwingConstants.CENTER);

            computil.installHeaderCellBorder(this);
        }/*RowHeaderRenderer()*/

        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            // A null value shows as empty text. The toggle button appears pressed for selected
            // rows.
            setText(value != null ? value.toString() : "");
            setSelected(isSelected);
            return(this);
        }/*getTableCellRendererComponent()*/
    }/*class RowHeaderRenderer*/
}/*class TaskBuilderTable*/
