/*
 * Polls the URL report status on a fixed timer and turns each reply into progress for a progress
 * dialog, using counters it shares with the CreateInteractivePanel it was given. The doTask loop
 * sleeps for nPollingRate seconds and queries the status. It returns once the reply starts with
 * "ok: " or the task is interrupted. Otherwise it updates the status label, prints to standard
 * output, and advances the dialog.
 */
package com.taltalix.urlcheck;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.milcatprotocol;

import java.awt.Component;

import javax.swing.JLabel;

class ReportProgressTask extends ProgressDialog.Task {

    String previous_output;
    JLabel status_label;
    private final URLCheckResultsPanel.CreateInteractivePanel createPanel;

    ReportProgressTask( URLCheckResultsPanel.CreateInteractivePanel createPanel) {
        super();
        this.createPanel = createPanel;
        previous_output = "";
        status_label = computil.getJLabel( "Processing. Please Wait...");
    }

    /**
     * The dialog's range is the panel's nTotal, read on each call.
     */
    public int getMaximumValue() {
        return createPanel.nTotal;
    }

    public Component getComponent() {
        return status_label;
    }

    public void doTask() {

        do {
            try {
                // The rate is in seconds, so 5 sleeps 5000 ms; an InterruptedException is ignored
                // because stopping is decided by isInterrupted() below.
                Thread.sleep(createPanel.nPollingRate * 1000);
            } catch (InterruptedException e) {}

            boolean bInterrupted = isInterrupted();
            String sStatus = milcatprotocol.getURLReportStatus(null, false, bInterrupted);

            if (sStatus.startsWith("ok: ") || bInterrupted) {
                System.out.println("\nURL Checking Complete");
                System.out.flush();
                return;
            }

            if (createPanel.nPreviousPollingRate != createPanel.nPollingRate) {
                System.out.println(new StringBuffer().append("\nPolling rate set to ").append(createPanel.nPollingRate).append(" seconds.").toString());
                System.out.flush();
                createPanel.nPreviousPollingRate = createPanel.nPollingRate;
            }

            String sNewStatus = createPanel.parseStatus(sStatus);
            status_label.setText(new StringBuffer().append(sNewStatus).append(createPanel.repetitions(createPanel.nRepeats)).toString());

            // An unchanged status prints only a dot and counts a repeat, while a new status resets
            // the count and prints the full label on a fresh line.
            if (previous_output.equals(sNewStatus)) {
                System.out.write('.');

                createPanel.nRepeats++;

                // 70 = maximum repeats, 3 = sort phase
                if (createPanel.nRepeats > 70) {

                    if (3 == createPanel.nPhase)
                    {
                        // In that phase the dialog's maximum is reset to 70 each time the repeat
                        // count passes 70.
                        createPanel.progress_dialog.setMaximum(70);
                    }
                    createPanel.nRepeats = 0;
                }
            } else {
                createPanel.nRepeats = 0;
                System.out.print(new StringBuffer().append("\n").append(status_label.getText()).toString());
                previous_output = sNewStatus;
            }
            System.out.flush();

            // Phase 3 advances one step per poll; otherwise progress grows by the delta, e.g.
            // nPrevious 40 and nCurrent 55 add 15, then nPrevious becomes 55.
            if (3 == createPanel.nPhase) {

                incrementValue(1);

            } else {

                incrementValue(createPanel.nCurrent - createPanel.nPrevious);

                createPanel.nPrevious = createPanel.nCurrent;
            }
        } while(true);
    }
}
