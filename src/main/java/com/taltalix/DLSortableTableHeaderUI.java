package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A JTable sorts column if the user clicks on a column's header.
 * This class provides this functionality by subclassing
 * BasicTableHeaderUI's MouseInputHandler.
 */
public class DLSortableTableHeaderUI extends BasicTableHeaderUI {

    /**
     * Swing UI factory. Each header gets its own instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new DLSortableTableHeaderUI();
    }

    /**
     * Replaces the default header mouse handler so clicks can sort.
     */
    protected MouseInputListener createMouseInputListener() {
        return new DLSortableMouseInputHandler();
    }

    /**
     * Gives DLSortableMouseInputHandler access to the BasicTableHeaderUI's
     * header variable
     */
    JTableHeader getHeader() {
        return header;
    }

    public class DLSortableMouseInputHandler extends BasicTableHeaderUI.MouseInputHandler {

        // Localized strings
        private final milstring m_String = milstring.getInstance();

        // To display animation while processing task
        DancingBearDialog m_DancingBearDialog;

        /**
         * Sorts the table by the clicked column
         */
        public void mouseClicked(MouseEvent e) {
            // The default header handling runs first.
            super.mouseClicked(e);

            // Only a BasicTable can be sorted
            if( !(getHeader().getTable() instanceof BasicTable) ){
                return;
            }
            BasicTable table = (BasicTable) getHeader().getTable();

            // Left button sorts
            if( 0 != (e.getModifiers() &  MouseEvent.BUTTON1_MASK) ){
                handleClick( e, table);
            }
        }

        /**
         * Finds the column at the click point and sorts by it
         * if a column is found
         * @param e the click, used for its location
         * @param table the table whose header was clicked
         */
        private void handleClick(MouseEvent e, BasicTable table) {
            Point p = e.getPoint();
            TableColumnModel cm = getHeader().getColumnModel();
            // The result is -1 when the point is outside every column.
            int index = table.columnAtPoint( p );
            if( -1 < index ){
                showSortDialog(table, cm, index);
            }
        }

        /**
         * Shows a progress dialog while the table is sorted by the given column.
         */
        private void showSortDialog(BasicTable table, TableColumnModel cm, int index) {
            // Assumes the table model is a BasicTableModel.
            final BasicTableModel currentTableModel = (BasicTableModel)getHeader().getTable().getModel();

            initializeDialog(currentTableModel);

            // Sort once the modal dialog is showing
            EventQueue.invokeLater( new Runnable() {
                public void run() {
                    TableColumn tc = cm.getColumn(index);
                    // Sorts by model index, so the sort stays correct after columns are dragged
                    // into a new order.
                    table.sortTable(tc.getModelIndex());

                    // Server-sorted stat models must be polled until the sort finishes before the
                    // rows change.
                    if(currentTableModel instanceof DLStatTableModel) {
                        DLStatTableModel dlsm = (DLStatTableModel) currentTableModel;
                        // Polling runs in the background and closes the dialog when done.
                        statTableModelRun(dlsm);
                        return;
                    }

                    // Guards against the field having already been set to null after showDialog
                    // returned.
                    if (null != m_DancingBearDialog) {
                        m_DancingBearDialog.closeDialog();
                    }
                }
            });

            m_DancingBearDialog.showDialog();
            // Cleared so the next click builds a fresh dialog.
            m_DancingBearDialog = null;

            getHeader().repaint();
        }

        /**
         * Polls the model on a background thread until the sort is done, then fires a
         * table change and closes the dialog on the event thread.
         */
        private void statTableModelRun(final DLStatTableModel dlsm) {
            final DancingBearDialog dialog = m_DancingBearDialog;
            new Thread(new Runnable() {
                public void run() {
                    // A client-side sort is already done. Otherwise this polls every 100 ms until poll
                    // returns non-zero. Interruptions during the sleep are ignored.
                    int nPollStatus = dlsm.isClientSort() ? 1 : 0;
                    while (nPollStatus == 0) {
                        nPollStatus = dlsm.poll();
                        try {
                            Thread.sleep(100);
                        }
                        catch (Exception ignore) {
                        }
                    }
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            // Show the sorted rows
                            TableModelEvent tme = new TableModelEvent(dlsm, 0, dlsm.getRowCount()-1, TableModelEvent.ALL_COLUMNS);
                            dlsm.fireTableChanged(tme);
                            if (null != dialog) {
                                dialog.closeDialog();
                            }
                        }
                    });
                }
            }).start();
        }

        private void initializeDialog(BasicTableModel currentTableModel) {
            IconProxy proxy = IconProxy.getProxy("circdistlearnprogress.gif");
            String[] text = { m_String.getString("Please wait while sorting the entries...") };
            String sTitle = m_String.getString("In progress");

            // Only stat models get a cancellable dialog, whose cancel is forwarded to the model.
            if (currentTableModel instanceof DLStatTableModel) {
                initStatDialog(currentTableModel, proxy, text, sTitle);
            } else {
                final JTableHeader jth = getHeader();
                m_DancingBearDialog = new DancingBearDialog( jth, proxy, text, sTitle, false);
            }

        }

        private void initStatDialog(final BasicTableModel currentTableModel, IconProxy proxy, String[] text, String sTitle) {
            m_DancingBearDialog = new DancingBearDialog( getHeader(), proxy, text, sTitle, true);
            m_DancingBearDialog.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Reacts only to cancel events from this dialog.
                    if( (DancingBearDialog.CANCEL_DANCING_BEAR == ae.getID()) && (ae.getSource() == m_DancingBearDialog) ){
                        ((DLStatTableModel)currentTableModel).cancel();
                    }
                }
            });
        }
    }//inner class DLSortableMouseInputHandler
}
