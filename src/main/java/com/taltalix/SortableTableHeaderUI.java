/*
 * Replaces the table header's mouse handling so that a left click on a column header sorts a
 * BasicTable by that column. The click handler drops clicks on tables that are not sortable or
 * have no rows, clicks with other buttons, and clicks outside a sortable column. It then wraps the
 * sort in a SortTask and shows it in a ProgressDialog owned by the header's window. The task
 * always performs the sort on the event dispatch thread, and the header is repainted once the
 * dialog is disposed.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class SortableTableHeaderUI extends BasicTableHeaderUI
{
    /**
     * Swing's UI lookup calls this static factory by reflection, and each header gets its own
     * instance.
     */
    public static ComponentUI createUI(JComponent c) { return new SortableTableHeaderUI(); }
    /**
     * BasicTableHeaderUI installs the listener returned here on the header, so overriding it swaps
     * in the sorting handler.
     */
    protected MouseInputListener createMouseInputListener() { return new SortableMouseInputHandler(); }
    private JTableHeader getHeader() { return header; }

    public class SortableMouseInputHandler extends BasicTableHeaderUI.MouseInputHandler
    {
        public void mouseClicked(MouseEvent e)
        {
            // The base handling runs first, so sorting is added to it rather than replacing it.
            super.mouseClicked(e);

            JTableHeader tableHeader = SortableTableHeaderUI.this.getHeader();
            BasicTable table = tableHeader.getTable() instanceof BasicTable ? (BasicTable)tableHeader.getTable() : null;
            if ((table == null) || (table.isSortable() == false) || (table.getRowCount() == 0))
                return;

            // Only clicks with the left button sort; right and middle clicks fall through.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
                return;

            // columnAtPoint gives -1 when the click lies to the right of the last column.
            int index = tableHeader.columnAtPoint(e.getPoint());

            if (table.isColumnSortable(index) == false)
                return;

            if (index < 0)
                return;

			// Under the web skin, a click within 3 pixels of a border shared with another column
			// is ignored. For example, if column 2 spans x 100–199, a click at x=101 probes x=98,
			// which is in column 1, so it returns; a click at x=150 passes both probes. The outer
			// edges of the first and last columns are exempt.
			if (AppContext.isWebSkin())
			{
				Point shifted = new Point(e.getPoint());
				shifted.translate(-3, 0);
				if ((index != 0) && (tableHeader.columnAtPoint(shifted) != index))
					return;

				shifted.translate(6, 0);
				if ((index != (table.getColumnCount() - 1)) && (tableHeader.columnAtPoint(shifted) != index))
					return;
			}

            TableColumnModel columnModel = tableHeader.getColumnModel();
            // Sorting uses the model index because columns can be reordered on screen, so view
            // column 0 may show model column 3.
            int modelIndex = columnModel.getColumn(index).getModelIndex();

            ProgressDialog.Task task = new SortTask(table, modelIndex);

            ProgressDialog dlg; 
            // The progress dialog is owned by the header's own window, using the Dialog or the
            // Frame constructor to match the window's type.
            Window win = SwingUtilities.getWindowAncestor(tableHeader);
            if (win instanceof Dialog)
                dlg = new ProgressDialog((Dialog)win, "Processing...", false, false);
            else
                dlg = new ProgressDialog((Frame)win, "Processing...", false, false);
            
            dlg.setTask(task);
            dlg.pack();
            dlg.getValue();
            dlg.dispose();
            // The header is redrawn only after the sort has finished and the dialog is gone.
            tableHeader.repaint();
        }
    }

    /**
     * Carries the table and the model column from the click to the moment the dialog runs the
     * task.
     */
    private class SortTask extends ProgressDialog.Task
    {
        private BasicTable im_table;
        private int im_nColumn;

        private SortTask(BasicTable table, int column)
        {
            im_table = table;
            im_nColumn = column;
        }

        public int getMaximumValue() { return 0; }
        public Component getComponent() { return computil.getJLabel("Sorting. Please Wait..."); }
        public void doTask()
        {
            // sortTable changes Swing state, so off the event thread invokeAndWait blocks until
            // the sort has run there. On the event thread the sort is called directly, because
            // invokeAndWait throws when called from that thread. An interruption or an exception
            // raised by the sort ends the task without any report.
            if (SwingUtilities.isEventDispatchThread() == false)
            {
                try
                { 
                    SwingUtilities.invokeAndWait(new Runnable()
                    { 
                        public void run() { im_table.sortTable(im_nColumn); } 
                    });
                }
                catch (Exception e)
                {
                }
            }
            else
                im_table.sortTable(im_nColumn);
        }
    }
}
