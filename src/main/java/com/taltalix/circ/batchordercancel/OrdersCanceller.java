/*
 * Cancels, one by one on a background thread, each order row in a batch-cancel table whose status
 * allows it, while a wait dialog blocks the user and the status bar shows progress. start opens
 * the wait dialog and launches the worker. doInBackground walks the rows, calls
 * OrderCanceller.cancelOrder and marks each row in the model. process runs on the event thread,
 * moves the selection and repaints changed status cells. done closes the dialog and tells the
 * listener the run is over. The row count is fixed when the object is built.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.AppContext;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.statusbar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class OrdersCanceller extends SwingWorker<Void, OrdersCanceller.OrderCancellationReport> {

  private static final Logger logger = Logger.getLogger(OrdersCanceller.class);
  private static final milstring m_String = milstring.getInstance();
  static final String ORDERS_CANCELLATION_COMPLETE_COMMAND = "OrdersCancellationComplete";


  private final ActionListener listener;
  private final BatchCancelDialogs.CancellerParameters cancellerParameters;
  private final Component parentForDialogs;
  private final BatchOrderCancelTableModel tableModel;
  private final BatchCancelTable ordersTable;
  /**
   * Captured once in the constructor; the loop bound in doInBackground, the final report's row
   * number and the "of N" count in the status bar all use this value.
   */
  private final int totalOrdersInTable;
  private final statusbar statusBar;
  /**
   * Created in start, then hidden, cleaned up and set to null in done, which only touches it while
   * it is still set.
   */
  private milmsgbox msgbox;


  OrdersCanceller(ActionListener listener, BatchCancelDialogs.CancellerParameters cancellerParameters,
      Component parentForDialogs,
      BatchOrderCancelTableModel tableModel, BatchCancelTable ordersTable, statusbar statusBar) {
    this.listener = listener;
    this.cancellerParameters = cancellerParameters;
    this.parentForDialogs = parentForDialogs;
    this.tableModel = tableModel;
    this.ordersTable = ordersTable;
    this.statusBar = statusBar;
    totalOrdersInTable = tableModel.getActualRowCount();
  }


  public void start() {
    msgbox = BatchCancelDialogs.createUnclosableWaitDialog(
        new MessageKey("Cancelling orders"),
        new MessageKey("Please wait ..."));
    if (AppContext.isWebSkin()) {
      AppContext.getExecutor().submit(this);
    } else {
      execute();
    }
    // The worker is already running while the dialog is shown. If the dialog returns 0 before the
    // worker has finished, the run is cancelled with interruption, which still leads to done.
    Integer response = (Integer) msgbox.showDialog(parentForDialogs);
    if (response.intValue() == 0 && !isDone()) {
      cancel(true);
    }
  }


  /**
   * Rows with status "z", "2", "1" or ALMOST_CANCELLED are skipped; any other value, including
   * null, lets the row be tried.
   */
  private boolean isCancellationPossible(final int currentRow) {
    // column 10 holds the order status
    final String orderStatus = (String) tableModel.getActualValueAt(currentRow, 10);
    final boolean skipThisOrder = "z".equals(orderStatus) || "2".equals(orderStatus)
        || "1".equals(orderStatus)
        || BatchOrderCancelTableModel.ALMOST_CANCELLED.equals(orderStatus);
    return !skipThisOrder;
  }



  @Override
  public Void doInBackground() throws Exception {
    OrderCanceller.OrderCancellationStatus status =
        OrderCanceller.OrderCancellationStatus.UNDEFINED_STATUS;
    for (int currentRow = 0; currentRow < totalOrdersInTable; currentRow++) {
      final String sRecID = (String) tableModel.getActualValueAt(currentRow, 1);
      // The report for row N is published before row N is handled, so it carries the outcome of
      // row N-1; the first report carries UNDEFINED_STATUS.
      publish(new OrderCancellationReport(status, currentRow, sRecID));
      if (isCancellationPossible(currentRow)) {
        /*
         * try to cancel and remember new row status
         */
        status = OrderCanceller.cancelOrder(cancellerParameters, sRecID, parentForDialogs,
            ordersTable.getOrderTitle(currentRow));
        // Only SUCCESS and FAILURE change the model; any other status returned by cancelOrder
        // leaves the row as it was.
        if (status == OrderCanceller.OrderCancellationStatus.SUCCESS) {
          tableModel.setAlmostCancelled(currentRow);
        } else if (status == OrderCanceller.OrderCancellationStatus.FAILURE) {
          tableModel.setValueAtActualCell(BatchOrderCancelTableModel.CANCELLATION_FAILED,
              currentRow, 10);
        }
      } else {
        // Setting SKIP here keeps the next report from repainting a row that was not touched.
        status = OrderCanceller.OrderCancellationStatus.SKIP;
      }
    }
    // This last report has rowNumber equal to the total, so process skips its progress update and
    // only uses it to repaint the final row's status cell.
    publish(new OrderCancellationReport(status, totalOrdersInTable, ""));
    return null;
  }


  @Override
  protected void process(List<OrderCancellationReport> chunks) {
    for (final OrderCancellationReport report : chunks) {
      if (report.rowNumber < totalOrdersInTable) {
        // Shown as one-based: row 0 of 5 appears as record 1 of 5.
        updateToolbarInfo(report.sRecID, report.rowNumber + 1, totalOrdersInTable);
        ordersTable.getSelectionModel().setSelectionInterval(report.rowNumber, report.rowNumber);
      }
      // each report carries the status of the previous row
      if (report.status == OrderCanceller.OrderCancellationStatus.SUCCESS
          || report.status == OrderCanceller.OrderCancellationStatus.FAILURE) {
        // Example: the report for row 3 with status SUCCESS repaints row 2's status cell. The
        // first report has UNDEFINED_STATUS, so row -1 is never passed here.
        tableModel.fireTableCellUpdated(report.rowNumber - 1, 10);
      }
    }
  }


  @Override
  protected void done() {
    if (msgbox != null) {
      msgbox.setVisible(false);
      msgbox.cleanUp();
      msgbox = null;
      if (AppContext.isWebSkin()) {
        AppContext.refreshBrowser();
      }
    }
    // Sent after both finished and cancelled runs; the event source is Boolean false and the
    // command is ORDERS_CANCELLATION_COMPLETE_COMMAND.
    listener.actionPerformed(new ActionEvent(Boolean.valueOf(false), 0,
        ORDERS_CANCELLATION_COMPLETE_COMMAND));
  }


  private void updateToolbarInfo(final String sRecID, final int counter,
      final int totalOrdersInTable) {
    String trayMsgCurrRec =
        m_String.getMessage(new MessageKey("cancelling record %0")).format(sRecID);
    statusBar.setStateTray(trayMsgCurrRec);
    String trayMsgProgress =
        m_String.getMessage(new MessageKey("record %0 of %1")).format(counter, totalOrdersInTable);
    statusBar.setResultsTray(trayMsgProgress);
  }


  /**
   * Carries one progress step from the worker thread to process: the row about to be handled, its
   * record id and the outcome of the row before it.
   */
  static class OrderCancellationReport {
    private final OrderCanceller.OrderCancellationStatus status;
    private final int rowNumber;
    private final String sRecID;


    OrderCancellationReport(final OrderCanceller.OrderCancellationStatus status,
        final int rowNumber, final String sRecID) {
      this.status = status;
      this.rowNumber = rowNumber;
      this.sRecID = sRecID;
    }
  }

}
