/*
 * Action that asks the server to install the latest translation files and reports the outcome.
 * updateTranslations finds the window holding the parent component and runs an
 * UpdateTranslationsTask in an indeterminate ProgressDialog. It then shows a message box chosen by
 * the task's success flag. The task sends an updtrans request with action start, then polls every
 * five seconds using the returned filename. Polling stops when the server's file list shows a
 * Success or Failure line or the task is interrupted. A finish request follows only a success or
 * an interruption.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class UpdateTranslationsAction extends iiiaction {

    private Component m_parent;

    public UpdateTranslationsAction(Component parent) {
        super("UpdateTranslations", "&Install Latest Translation Files");
        m_parent = parent;
    }

    private void updateTranslations() {
        ProgressDialog progressDlg = null;
        Window win = SwingUtilities.getWindowAncestor(m_parent);
        String title = "Installing";
        // The progress dialog needs a Dialog or Frame owner. When the parent is in neither,
        // nothing is installed and no message is shown.
        if (win instanceof Dialog)
            progressDlg = new ProgressDialog((Dialog) win, title, false);
        else if (win instanceof Frame)
            progressDlg = new ProgressDialog((Frame) win, title, false);
        if (progressDlg == null)
            return;
        progressDlg.setIndeterminate(true);
        UpdateTranslationsTask task = new UpdateTranslationsTask();
        progressDlg.setTask(task);
        progressDlg.pack();
        // The message box reads m_bSuccess after getValue returns; the flag stays false unless the
        // task saw a Success line.
        progressDlg.getValue();
        milstring ms = milstring.getInstance();
        milmsgbox dlg = new milmsgbox("Installing");
        dlg.addMessage(
                ms.getString(
                        task.m_bSuccess
                                ? "Installing latest translation files: Success"
                                : "Installing latest translation files: Failure"));
        dlg.showDialog(m_parent);
    }

    public void actionPerformed(ActionEvent e) {
        updateTranslations();
    }

    private class UpdateTranslationsTask extends ProgressDialog.Task {

        private boolean m_bSuccess;

        public int getMaximumValue() {
            return Integer.MAX_VALUE;
        }

        public Component getComponent() {
            return new JLabel("Installing latest translation files");
        }

        public void doTask() {
            Response response;
            ApplicationContext context = ApplicationContext.Registry.lookup();

            Request req = new Request("updtrans");
            req.put("action", "start");
            response = context.sendRequest(req);
            if (!response.statusOK())
                return;
            String filename = response.getString("filename", "");
            // A missing or empty filename ends the task without polling and leaves m_bSuccess
            // false.
            if (filename.length() == 0)
                return;

            while (!isInterrupted()) {
                // pause for 5 seconds
                try {
                    // An interrupt during the sleep is swallowed here, so the loop stops only when
                    // isInterrupted reports true.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }

                req = new Request("updtrans");
                req.put("action", "poll");
                req.put("filename", filename);

                response = context.sendRequest(req);
                // A failed poll returns at once, with no finish request.
                if (!response.statusOK())
                    return;

                List file = response.getList("file");
                if (file == null)
                    return;

                // The list is scanned from its last line backwards, so the latest Success or
                // Failure line decides. For example, the lines [Failure, Success] count as
                // success.
                for (int i = file.size() - 1; i >= 0; --i) {
                    String s = (String) file.get(i);
                    if (s.startsWith("Success")) {
                        m_bSuccess = true;
                        break;
                    } else if (s.startsWith("Failure"))
                        return;
                }
                if (m_bSuccess)
                    break;
            }

            // Sent after a Success line or when the loop ends by interruption; its response is not
            // checked.
            req = new Request("updtrans");
            req.put("action", "finish");
            req.put("filename", filename);
            response = context.sendRequest(req);
        }
    }
}
