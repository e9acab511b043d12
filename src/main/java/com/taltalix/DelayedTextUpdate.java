package com.taltalix;

import javax.swing.SwingUtilities;

// demonstrates how you can change the text displayed in the dialog after the dialog is instantiated
// and has been set visible.
class DelayedTextUpdate extends Thread {
    private final DancingBearDialog dancingBearDialog;

    DelayedTextUpdate(DancingBearDialog dancingBearDialog) {
        this.dancingBearDialog = dancingBearDialog;
    }

    public void run() {
        try {
            // Waits 3 seconds. An interrupt is swallowed and only makes the update happen sooner.
            Thread.sleep(3000);
        }
        catch (Exception e) {
        }

        // Swing components are touched only on the event dispatch thread, never on this thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String[] buf = {"a", "b", "c", "d"};
                dancingBearDialog.changeDialogText(buf);
                dancingBearDialog.showOkButton();
            }
        });
    }
}
