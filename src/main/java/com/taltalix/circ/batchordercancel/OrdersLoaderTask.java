/*
 * Loads the orders of one review file on a background thread while an unclosable wait dialog is
 * shown, and publishes "Loading record x of y" messages to the status bar. start shows the dialog
 * and launches the worker. doInBackground fetches the orders one index at a time through a
 * DebugTableDataProvider. done closes the dialog and reports errors. It then hands the resulting
 * list, or an empty list, to the listener as the source of an ORDERS_LOADED_COMMAND event.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.AppContext;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.statusbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class OrdersLoaderTask extends SwingWorker<List<Order>, String> {

  private static final Logger logger = Logger.getLogger(OrdersLoaderTask.class);
  private static final milstring m_String = milstring.getInstance();
  static final String ORDERS_LOADED_COMMAND = "tableDataReady";

  private final ActionListener listener;
  private final int reviewFileId;
  private milmsgbox msgbox;
  private final statusbar statusBar;
  /**
   * Written on the worker thread when the session cannot be started and read in done on the event
   * thread, hence volatile.
   */
  private volatile String sessionErrorMessage;
  private iiipanel topLevelPanel;


  OrdersLoaderTask(ActionListener listener, int reviewFileId, statusbar statusBar,
      iiipanel topLevelPanel) {
    this.listener = listener;
    this.reviewFileId = reviewFileId;
    this.statusBar = statusBar;
    this.topLevelPanel = topLevelPanel;
  }


  public void start() {
    msgbox = BatchCancelDialogs.createUnclosableWaitDialog(
        new MessageKey("Loading orders"),
        new MessageKey("Please wait ..."));
    if (AppContext.isWebSkin()) {
      AppContext.getExecutor().submit(this);
    } else {
      execute();
    }
    Integer response = (Integer) msgbox.showDialog(topLevelPanel);
    // A return of 0 before the worker finishes cancels it; doInBackground sees this at its next
    // loop check.
    if (response.intValue() == 0 && !isDone()) {
      cancel(true);
    }
  }


  @Override
  protected void process(List<String> chunks) {
    // Messages can arrive in batches; only the newest is shown because each one replaces the
    // previous text in the tray.
    String lastMgs = chunks.get(chunks.size() - 1);
    statusBar.setResultsTray(lastMgs);
  }


  @Override
  public List<Order> doInBackground() throws Exception {
    String trayMsgProgress = m_String.getMessage(new MessageKey("Preparing ...")).value();
    publish(trayMsgProgress);
    DebugTableDataProvider debugTableDataProvider = new DebugTableDataProvider();
    List<Order> serverData = null;
    int orderCount = debugTableDataProvider.initDataRetrieval(reviewFileId);
    // -1 marks a failed session start. Returning null rather than an empty list lets done tell
    // this case apart and show sessionErrorMessage.
    if (orderCount == -1) {
      sessionErrorMessage = debugTableDataProvider.getSessionErrorMessage();
      return null;
    }

    serverData = new ArrayList<Order>();
    int currOrderIndex = 0;
    while (currOrderIndex < orderCount && !isCancelled()) {
      trayMsgProgress =
          m_String.getMessage(new MessageKey("Loading record %0 of %1")).format(currOrderIndex + 1,
              orderCount);
      publish(trayMsgProgress);
      Order currentOrder = debugTableDataProvider.getNextOrder(currOrderIndex);
      // Null orders are dropped, so the list can be shorter than orderCount: with 5 orders of
      // which one is null, 4 are returned.
      if (currentOrder != null) {
        serverData.add(currentOrder);
      }
      currOrderIndex++;
    }
    return serverData;
  }


  @Override
  protected void done() {
    // Clears the progress text in every outcome.
    statusBar.setResultsTray("");
    if (msgbox != null) {
      msgbox.setVisible(false);
      msgbox.cleanUp();
      msgbox = null;
      if (AppContext.isWebSkin()) {
        AppContext.refreshBrowser();
      }
    }

    // Stays empty when the task was cancelled or get() threw, so in those cases no session error
    // dialog follows.
    List<Order> reviewFileList = Collections.emptyList();
    if (!isCancelled()) {
      try {
        reviewFileList = get();
      } catch (Exception e) {
        logger.error("OrdersLoaderTask failed, " + e.toString() + "///" + e.getCause().toString());
        milmsgbox errMsgBox =
            new milmsgbox(new MessageKey("$SYSTEM_TYPE Acquisitions Error"));
        errMsgBox.addMessageRaw(e.toString());
        errMsgBox.showDialog(topLevelPanel);
      }
    }

    // null means the server session could not be initialised
    if (reviewFileList == null) {
      reviewFileList = Collections.emptyList();
      milmsgbox errMsgBox =
          new milmsgbox(new MessageKey("$SYSTEM_TYPE Acquisitions Error"));
      errMsgBox.addMessageRaw(sessionErrorMessage);
      errMsgBox.showDialog(topLevelPanel);
    }
    listener.actionPerformed(new ActionEvent(reviewFileList, 0, ORDERS_LOADED_COMMAND));
  }

}
