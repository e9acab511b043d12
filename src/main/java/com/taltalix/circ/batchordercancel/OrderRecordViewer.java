/*
 * Loads an order record off the event thread and then shows it read-only, with a wait dialog that
 * lets the user abandon the load. start opens the record, runs the worker (on the application
 * executor in the web skin) and waits for the dialog's answer. doInBackground loads the record and
 * prepares the view-only panel. done closes the dialog, shows either the record or the load error,
 * and drops the record, panel and parent references.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.AppContext;
import com.taltalix.ShowRecord;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.MessageKey;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

class OrderRecordViewer extends SwingWorker<RecordStatus, Void> {

    private WorkRec rec;
    private milmsgbox msgbox;
    private ShowRecord recordViewerPanel;
    private iiipanel topLevelPanel;

    OrderRecordViewer(iiipanel topLevelPanel) {
        this.topLevelPanel = topLevelPanel;
    }

    /**
     * Does nothing for a null id or a record that cannot be opened. If the dialog returns 0 before
     * the worker has finished, the worker is cancelled with interruption; done then shows nothing
     * but still closes the record.
     */
    public void start(RecordID recID) {
        if (recID != null) {
            rec = (WorkRec) RecordManager.Utils.openRecord(topLevelPanel, recID, RecordOp.READ);
            if (rec != null) {
                msgbox = BatchCancelDialogs.createUnclosableWaitDialog(new MessageKey("Loading order record ..."), new MessageKey("Please wait ..."));

                if (AppContext.isWebSkin()) {
                    /*
                     * in the web skin the worker runs on the application executor
                     */
                    AppContext.getExecutor().submit(this);
                } else {
                    this.execute();
                }
                final Integer response = (Integer) msgbox.showDialog(topLevelPanel);
                if ((response.intValue() == 0) && !this.isDone()) {
                    this.cancel(true);
                }
            }
        }
    }

    @Override
    public RecordStatus doInBackground() throws Exception {
        // The panel stays null after a load error or a cancellation, and done treats a null panel
        // as the error case.
        recordViewerPanel = null;
        final RecordStatus status = rec.load();
        if (!status.isError() && !this.isCancelled()) {
            recordViewerPanel = new ShowRecord();
            recordViewerPanel.setViewOnly(true);
        }
        return status;
    }

    /**
     * A second call finds msgbox null and does nothing, so calling it more than once is harmless.
     */
    void closeWaitDialog() {
        if (msgbox != null) {
            msgbox.setVisible(false);
            msgbox.cleanUp();
            msgbox = null;
            if (AppContext.isWebSkin()) {
                /*
                 * refresh the web client after closing the dialog
                 */
                AppContext.refreshBrowser();
            }
        }

    }

    @Override
    protected void done() {
        closeWaitDialog();
        if (!this.isCancelled()) {
            if (recordViewerPanel != null) {
                recordViewerPanel.showDialog(topLevelPanel, rec);
            } else {
                String message = "";
                try {
                    // Shows the returned status's message. If doInBackground threw, the text of
                    // the cause is shown instead.
                    message = this.get().getMessage();
                } catch (InterruptedException | ExecutionException e) {
                    message = e.getCause() != null ? e.getCause().toString() : e.toString();
                }
                final milmsgbox errorDlg = new milmsgbox(milmsgbox.Titles.ERROR);
                errorDlg.addMessageRaw(message);
                errorDlg.showDialog(topLevelPanel);
            }
        }
        // References are cleared once the work is finished. A SwingWorker runs only once, so this
        // instance is not reused.
        rec.close();
        rec = null;
        recordViewerPanel = null;
        topLevelPanel = null;
    }
}
