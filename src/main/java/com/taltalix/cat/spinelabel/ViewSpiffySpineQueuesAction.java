/*
 * Opens the spine label queues dialog from a menu or the Ctrl+Shift+0 shortcut. The dialog is
 * built once, on first use, and kept for later calls. Each call reloads it, centers it and then
 * shows it.
 */
package com.taltalix.cat.spinelabel;

import com.taltalix.iiiaction;
import com.taltalix.milstring;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Action to open view queues dialog
 */
public class ViewSpiffySpineQueuesAction extends iiiaction {

    private Container parent;
    private SpiffySpineQueuesDialog dialog;
    private SpiffySpineQueuesPanel panel;

    public ViewSpiffySpineQueuesAction(Container parent) {
        super("ViewSpiffySpineQueues", milstring.getInstance().getString("View Spine Label Queues"));
        this.parent = parent;
        // cntrl-shift-0
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
    }

    public void actionPerformed(ActionEvent e) {
        showQueues();
    }

    /**
     * Does nothing unless SpiffySpineUtils.usesSpiffySpine() returns true.
     */
    private void showQueues(){
        // don't do anything if didn't qualify to be displayed
        if (!SpiffySpineUtils.usesSpiffySpine()){
            return;
        }
        Window w = null;
        if (dialog == null){
            // The dialog needs a Frame or JDialog owner, so the window holding parent is used.
            w = SwingUtilities.getWindowAncestor(parent);
            if (w instanceof Frame){
                dialog = new SpiffySpineQueuesDialog((Frame)w);
            } else if (w instanceof JDialog) {
                dialog = new SpiffySpineQueuesDialog((JDialog)w);
            } else {
                // No dialog is built here, so dialog stays null and the next call tries again.
                return;
            }
            // The dialog is packed only when first built, but it is reloaded each time so it shows
            // the queues' current contents.
            dialog.pack();
        }
        dialog.reload();
        dialog.centerDisplay();
        dialog.setVisible(true);
    }// end  showQueues

}// end class ViewSpiffySpineQueuesAction
