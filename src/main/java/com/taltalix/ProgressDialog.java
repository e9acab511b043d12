package com.taltalix;

import com.taltalix.myselfcheck.MySelfCheckApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This class is a utility for displaying a progress bar while a given task is
 * completed. To use a ProgressDialog, you must first define a task. The task
 * will usually just extend the Task class, and implement the doTask() method.
 * Make sure you check for interruptions, and periodically increment the
 * progress bar. Once the task is defined, you can instantiate the progress
 * dialog, and call setTask(). Then, you call getValue(). Calling getValue()
 * will cause the progress dialog to become visible, and the task to be
 * performed. At the end, getValue() will return a value. The value is defined
 * in the doTask method. Typically, its value explains whether the task
 * successfully completed, or if there was an error.
 * 
 * <p>
 * This creates a modal dialog. The finishTask() method allows you to define
 * what happens when the task is completed. Note, this is only executed when
 * the task completes successfully (and is NOT interrupted).
 * 
 */
public class ProgressDialog extends JDialog {
    // Constants and Instance Variables
    private Task task;
    private JProgressBar progressBar;
    private JButton cancelBtn;
    private JButton finishBtn;
    private WindowListener windowListener;
    private boolean m_bCancelEnabled = true;
    private boolean m_bShowProgressBar = true;
    private boolean m_bShowFinishButton = true;

    /**
     * Readable names for the bCancelEnabled constructor argument.
     */
    public static final boolean CANCEL_ENABLED = true;
    public static final boolean CANCEL_DISABLED = false;
    private static final milstring m_String = milstring.getInstance();

    /**
     * A progress dialog (cancel button set) owned by the given window: a dialog, or else the
     * frame of the window (null when it has none).
     */
    public static ProgressDialog forWindow(Window owner, String title) {
        if (owner instanceof Dialog)
            return new ProgressDialog((Dialog)owner, title);
        Frame frame = (owner instanceof Frame) ? (Frame)owner
            : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, owner);
        return new ProgressDialog(frame, title);
    }

    /**
     * Instantiate a new progress dialog. Cancel button is set.
     * 
     * @param owner the Frame from which the dialog is displayed
     * @param title the title to be used for the box
     */
    public ProgressDialog(Frame owner, String title) {
        this(owner, title, CANCEL_ENABLED);
    }

    /**
     * Instantiate a new progress dialog.
     * 
     * @param owner the Dialog from which the dialog is displayed
     * @param title the title to be used for the box
     */
    public ProgressDialog(Dialog owner, String title) {
        this(owner, title, CANCEL_ENABLED);
    }

    /**
     * Instantiate a new progress dialog.
     * 
     * @param owner the Frame from which the dialog is displayed
     * @param title the title to be used for the dialog
     * @param bCancelEnabled true to allow the cancel button
     */
    public ProgressDialog(Frame owner, String title, boolean bCancelEnabled) {
        this(owner, title, bCancelEnabled, true);
    }

    /**
     * Instantiate a new progress dialog.
     * 
     * @param owner the Dialog from which the dialog is displayed
     * @param title the title to be used for the box
     * @param bCancelEnabled true to allow the cancel button
     */
    public ProgressDialog(Dialog owner, String title, boolean bCancelEnabled) {
        this(owner, title, bCancelEnabled, true);
    }

    /**
     * This constructor allows one to set a title, decide if cancel is enabled,
     * and to hide or show the progress bar.
     * 
     * @param owner the Frame from which the dialog is displayed
     * @param title the title to be used for the box
     * @param bCancelEnabled true to allow the cancel button
     * @param bShowProgressBar true to display the progress bar
     */
    public ProgressDialog(Frame owner, String title, boolean bCancelEnabled, boolean bShowProgressBar) {
        // Modal: setVisible(true) in getValue blocks the caller until endTask or a finished task
        // hides the dialog. The title is translated before use.
        super(owner, m_String.getString(title), true);
        computil.applyComponentOrientation(this);
        initialize(bCancelEnabled, bShowProgressBar, false);
    }

    /**
     * This constructor allows one to set a title, decide if cancel is enabled,
     * and to hide or show the progress bar.
     * 
     * @param owner the Frame from which the dialog is displayed
     * @param title the title to be used for the box
     * @param bCancelEnabled true to allow the cancel button
     * @param bShowProgressBar true to display the progress bar
     * @param bFinishEnabled - User clicks and finish when task is complete.
     */
    public ProgressDialog(Frame owner, String title, boolean bCancelEnabled, boolean bShowProgressBar, boolean bFinishEnabled) {
        super(owner, m_String.getString(title), true);
        computil.applyComponentOrientation(this);
        initialize(bCancelEnabled, bShowProgressBar, bFinishEnabled);
    }

    /**
     * This constructor allows one to set a title, decide if cancel is enabled,
     * and to hide or show the progress bar.
     * 
     * @param owner the Dialog from which the dialog is displayed
     * @param title the title to use for the progress bar dialog box
     * @param bCancelEnabled a flag to enable or disable the cancel button
     * @param bShowProgressBar a flag to enable or disable the progress bar
     */
    public ProgressDialog(Dialog owner, String title, boolean bCancelEnabled, boolean bShowProgressBar) {
        super(owner, m_String.getString(title), true);
        initialize(bCancelEnabled, bShowProgressBar, false);
    }

    /**
     * Single exit for Cancel, Finish, Escape and window close. A task that already completed is
     * not interrupted, so its result stands. A Cancel click runs this twice (its own listener plus
     * EscapeAction), so it must tolerate repeats.
     */
    private void endTask() {
        if (task != null && task.hasCompleted() == false) {
            task.interrupt();
        }

        // Re-enable all browse screen commands.
        AppContext.getAppContext().getMainPanel().suspendTimeout(false);
        // Hiding the modal dialog releases setVisible(true) in getValue.
        setVisible(false);
    }

    /**
     * Places the ProgressDialog into indeterminate mode if indeterminate = true
     * and if the task does not explicitly set the value.
     * 
     * @param bIndeterminate the value to use when setting the indeterminate
     *            mode, true if in indeterminate mode
     */
    public void setIndeterminate(boolean bIndeterminate) {
        progressBar.setIndeterminate(bIndeterminate);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void setValue(int iValue) {
        progressBar.setValue(iValue);
    }

    private void initialize(boolean bCancelEnabled, boolean bShowProgressBar, boolean bShowFinishButton) {
        computil.applyComponentOrientation(this);
        m_bCancelEnabled = bCancelEnabled;
        m_bShowProgressBar = bShowProgressBar;
        m_bShowFinishButton = bShowFinishButton;

        // Initialize the progress bar
        progressBar = new JProgressBar();
        progressBar.setBackground(Color.lightGray);

        // Initialize the Cancel Button
        cancelBtn = computil.getJButton(milstring.getInstance().getString("&Cancel"));
        cancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                endTask();
            }
        });

        // Initialize the Finish Button
        finishBtn = computil.getJButton(milstring.getInstance().getString("&Finish"));
        finishBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                endTask();
            }
        });

        // Initialize the content pane
        JPanel panel = new JPanel(new BorderLayout());

        // Add the progress bar to the center of the content pane
        if (m_bShowProgressBar) {
            panel.add(progressBar, BorderLayout.CENTER);
        }
        JPanel buttonPanel = new JPanel();
        if (m_bShowFinishButton) {
            buttonPanel.add(finishBtn);
            // Finish starts disabled. Task.run enables it only after an uninterrupted doTask.
            finishBtn.setEnabled(false);
        }

        // Disable the close button?
        if (m_bCancelEnabled) {
            buttonPanel.add(cancelBtn);
        } else {
            // With cancel disabled there is no Cancel button and the close box does nothing. The
            // window listener also skips endTask.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
        panel.add(buttonPanel,BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        // Assign the dialog content pane
        setContentPane(panel);

        // Window Listener ends the task on close if cancel is enabled
        windowListener = new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                if (m_bCancelEnabled) {
                    endTask();
                }
            }
        };
        addWindowListener(windowListener);

        // Map the escape key to the cancel request.
        EscapeAction escapeAction = new EscapeAction();
        cancelBtn.addActionListener(escapeAction);
        // Bound at root pane level, so Escape works whichever child has focus.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = getRootPane().getActionMap();
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeProgressDialog");
        actionMap.put("EscapeProgressDialog", escapeAction);
    }

    private class EscapeAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            endTask();
        }
    }

    public void setTask(Task task) {
        // A null task interrupts any unfinished current task and detaches it. getValue then throws
        // until a new task is set.
        if (task == null) {
            if (this.task != null && this.task.hasCompleted() == false) {
                this.task.interrupt();
            }
            this.task = null;
            return;
        }

        this.task = task;
        // The back-reference lets Task.run enable Finish or hide this dialog when doTask returns.
        task.dialog = this;
        // Sharing the task's model lets its setValue calls move this bar directly.
        progressBar.setModel(task.getModel());

        // Retrieve the component and put it on the dialog
        Component c = task.getComponent();
        if (c != null) {
            JPanel labelPanel = new JPanel(new BorderLayout());
            computil.applyComponentOrientation(labelPanel);
            labelPanel.add(c, BorderLayout.BEFORE_LINE_BEGINS);
            // The task's component goes above the bar, at the leading edge for the current
            // orientation.
            getContentPane().add(labelPanel, BorderLayout.NORTH);
        }

    }

    public int getValue() {
        if (task == null) {
            throw new NullPointerException("task is null");
        }

        // Since the self-check buttons are not in the action
        // manager, do not disable them.
        if (!(AppContext.getAppContext().getApp() instanceof MySelfCheckApp)) {
            // Turn off all browse screen commands until done.
            AppContext.getAppContext().getMainPanel().suspendTimeout(true);
        }

        // The worker starts before the dialog is shown, so a short task can finish first. In that
        // case the dialog is never shown.
        new Thread(task, "progress-dialog").start();
        if (getOwner() != null) {
        	// Center the dialog over its owner
        	Dimension ownerSize = getOwner().getSize();
        	Dimension dlgSize = getSize();
        	// Centers within the owner. Example: an 800x600 owner and a 300x100 dialog give
        	// (250,250) relative to the owner. A dialog larger than its owner is clamped to the
        	// owner's top-left corner instead of going negative.
        	Point p = new Point((ownerSize.width - dlgSize.width) / 2, (ownerSize.height - dlgSize.height) / 2);
			if (p.x < 0) p.x = 0;
			if (p.y < 0) p.y = 0;
			SwingUtilities.convertPointToScreen(p, getOwner());
			setLocation(p);
        }
        int rt;
        if (task.hasCompleted()) {
            rt = task.getValue();
        } else {
            setVisible(true);
            // Runs only after the modal dialog is hidden, and returns the model's value.
            rt = task.waitForValue();
        }

        if (!(AppContext.getAppContext().getApp() instanceof MySelfCheckApp)) {
            AppContext.getAppContext().getMainPanel().suspendTimeout(false);
        }

        return rt;
    }

    public void setMaximum(int max) {
        progressBar.setMaximum(max);
    }

    /**
     * Subclasses implement doTask, poll isInterrupted to stop early, and report progress through
     * setValue or incrementValue. The value handed back to getValue is the model's value, not a
     * separate result.
     */
    public abstract static class Task implements Runnable {
        private ProgressDialog dialog;
        private BoundedRangeModel model;
        protected boolean interrupted = false;
        protected boolean complete = false;

        public abstract Component getComponent();

        public abstract void doTask();

        public BoundedRangeModel getModel() {
            // The model is created once and shared with the progress bar, so the range is fixed on
            // first access.
            if (model == null) {
                model = createBoundedRangeModel();
            }
            return model;
        }

        protected BoundedRangeModel createBoundedRangeModel() {
            int min = getMinimumValue();
            int max = getMaximumValue();
            // The value starts at the minimum with zero extent. Example: a maximum of 100 gives
            // the range 0..100, starting at 0.
            return new DefaultBoundedRangeModel(min, 0, min, max);
        }

        public int getMinimumValue() {
            return 0;
        }

        public abstract int getMaximumValue();

        /**
         * This method blocks until the value is returned.
         */
        public synchronized int waitForValue() {
            // Returns at once when the task is complete or already interrupted. Otherwise it marks
            // the task interrupted and waits for run() to notify after doTask returns.
            if (complete) {
                return getModel().getValue();
            }

            if (isInterrupted() == false) {
                interrupt();
                try {
                    wait();
                } catch (InterruptedException e) {}
            }

            return getModel().getValue();
        }

        public int getValue() {
            return getModel().getValue();
        }

        public void incrementValue(int inc) {
            // Not atomic. This assumes only the worker thread updates progress.
            setValue(getValue() + inc);
        }

        public void setValue(final int val) {
            // Off the event thread, the update waits on invokeAndWait so the bar repaints in step.
            // Once the task is interrupted, the model is set directly so the final value is still
            // recorded for waitForValue. If invokeAndWait throws, that update is dropped.
            if (SwingUtilities.isEventDispatchThread() || isInterrupted()) {
                getModel().setValue(val);
            } else {
                if (!isInterrupted()) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {

                            public void run() {
                                getModel().setValue(val);
                            }
                        });
                    } catch (Exception ex) {
                        // no op
                    }
                }
            }
        }

        public synchronized void interrupt() {
            interrupted = true;
        }

        public synchronized boolean isInterrupted() {
            return interrupted;
        }

        public synchronized boolean hasCompleted() {
            return complete;
        }

        public void run() {
            // doTask runs without the lock, so interrupt and isInterrupted stay callable from
            // other threads meanwhile.
            doTask();
            synchronized (this) {
                // Wakes waitForValue whether or not the task was interrupted.
                notifyAll();

                // An interrupted task is never marked complete, and finishTask is skipped.
                if (interrupted == false) {
                    complete = true;
                    // With a Finish button, the dialog stays open until the user clicks it. Cancel
                    // is disabled, so Finish is the only way out.
                    if (dialog.m_bShowFinishButton) {
                        dialog.finishBtn.setEnabled(true);
                        if (AppContext.isWebSkin()) {
                            AppContext.refreshBrowser();
                        }
                        if (dialog.cancelBtn != null) dialog.cancelBtn.setEnabled(false);
                    } else if (!SwingUtilities.isEventDispatchThread()) {
                        if (dialog != null) {
                            try {
                                // Hiding is posted to the event thread, and the dialog reference
                                // is cleared there afterwards.
                                SwingUtilities.invokeLater(new Runnable() {

                                    public void run() {
                                        dialog.setVisible(false);
                                        dialog = null;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (dialog != null) dialog.setVisible(false);
                        dialog = null;
                    }
                    // Runs finishTask on the event thread. When called from the worker, it is
                    // queued behind the hide.
                    _finishTask(); // Sync method
                }
            }
        }

        private synchronized void _finishTask() {
            if (SwingUtilities.isEventDispatchThread()) finishTask();
            else {
                try {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            finishTask();
                        }
                    });
                } catch (Exception ex) {
                    // no op
                }
            }
        }

        /**
         * Hook for subclasses. The default does nothing.
         */
        public void finishTask() {}
    }

    public void setCancelText(String sText) {
        if (cancelBtn != null) {
            cancelBtn.setText(milstring.getInstance().getString(sText));
            cancelBtn.setToolTipText(milstring.getInstance().getString(sText));
        }
    }

    public void setFinishText(String sText) {
        if (cancelBtn != null) {
            finishBtn.setText(milstring.getInstance().getString(sText));
            finishBtn.setToolTipText(milstring.getInstance().getString(sText));
        }
    }
}
