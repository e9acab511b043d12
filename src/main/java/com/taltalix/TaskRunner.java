/*
 * Runs queued subtasks one after another on a SwingWorker while a modal, undecorated status dialog
 * is shown. Callers queue subtasks with processSubtaskLater and then call runWithStatusDialog; the
 * worker starts once the dialog window opens, and for each subtask posts markSubtaskBegin to the
 * event thread, calls processSubtask and publishes the subtask. Published subtasks reach
 * processSubtaskResult on the event queue, and on completion the status panel is stopped, the
 * dialog disposed and processResults called.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class TaskRunner<T extends com.taltalix.TaskRunner.SubTask> {

    private javax.swing.SwingWorker<Void, T> worker;
    private JDialog dialog;
    private List<T> subtasks;
    /**
     * Time the first subtask was queued; null until then, and used to shorten the delay before the
     * dialog is packed.
     */
    private Long startedTimeMs = null;

    public TaskRunner(){
        this.subtasks = new ArrayList<T>();
    }

    public static abstract class SubTask {

        public final static int ACTION_DONE = 0;
        public final static int ACTION_CANCEL = 1;
        public final static int ACTION_FAILED = 2;
        public final static int ACTION_TIMED_OUT = 3;

        private String errorMessage;
        /**
         * Starts at ACTION_DONE (0); the worker changes it only when processSubtask throws, other
         * outcomes being left to the subclass.
         */
        private int result = 0;
                
        public int getTaskNumber(){ return 0; }

        public void setTaskFailed(String message){
            result = ACTION_FAILED;
            setErrorMessage(message);
        }

        public void setTaskTimedout(String message){
            result = ACTION_TIMED_OUT;
            setErrorMessage(message);
        }      

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }
    public abstract void markSubtaskBegin(int taskNumber);

    public abstract int processSubtask(T subtask);

    protected abstract int processSubtaskResult(T subtask);
    
    protected abstract void processSubtaskException(T subtask, String message);
    
    protected abstract void processResults();

    public void processSubtaskLater(T singleModTask) {
        if (startedTimeMs == null)
            startedTimeMs = System.currentTimeMillis();

        subtasks.add(singleModTask);

    }
    
    /**
     * The dialog has not been packed yet, so the location from setLocationRelativeTo is shifted
     * back by half the panel's preferred size; (500, 400) with a 300x100 panel becomes (350, 350).
     */
    private void positionDialog(JDialog dialog, Component component, JPanel panel)
    {
       dialog.setLocationRelativeTo(component);

       Point loc = dialog.getLocation();
       int x = Double.valueOf(loc.getX()).intValue();
       int y = Double.valueOf(loc.getY()).intValue();

       Dimension dialogSize = panel.getPreferredSize();
       
       // have to manually center the dialog
       x -= (dialogSize.width / 2);
       y -= (dialogSize.height / 2);
       
       dialog.setLocation(x, y);
    } 

    /**
     * Queues the task and shows the dialog over the main frame with a BusyStatusPanel and a 2000
     * ms pack delay.
     */
    public void runWithStatusDialog( Component container, String initialStatus, T task) { 
        processSubtaskLater(task);  
        milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
        runWithStatusDialog(mainPanel.m_Frame, container, new BusyStatusPanel(initialStatus, 20), 2000);
    }

     private static final int defaultStatusDisplayDelay = 2000 /* millis */;

    public void runWithStatusDialog( JFrame frame, Component container, BusyStatusPanel statusPanel, int delayMs) {

        final BusyStatusPanel theStatusPanel = statusPanel;

        worker = new javax.swing.SwingWorker<Void, T>() {

            @Override
            public Void doInBackground() {

                // The count is read once, so subtasks queued after the loop starts are not run by
                // this worker.
                int numSubtasks = subtasks.size();
                for (int i = 0; i < numSubtasks; i++) {
                    final T subtask = subtasks.get(i);
                    try {
                        // markSubtaskBegin is posted, not awaited, so it may run on the event
                        // thread after processSubtask has started or finished.
                        SwingUtilities.invokeLater ( new Runnable () {   
                            public void run ( ) {
                                markSubtaskBegin(subtask.getTaskNumber());     
                            }                                                   
                        } ); 
                        // The return value is ignored; an exception marks the subtask
                        // ACTION_FAILED with its message and the loop goes on, and every subtask
                        // is published either way.
                        processSubtask(subtask);
                    } catch (Exception ex) {
                        subtask.setTaskFailed(ex.getMessage());
                    }
                    publish(subtask);
                }

                return null;
            }

            @Override
            protected void process(final List<T> completedSubtasks) {
                AppContext.routeToEventQueue(new Runnable() {                   
                    public void run() {
                        _process(completedSubtasks);
                    }
                });
            }
            
            protected void _process(final List<T> completedSubtasks) {
                for (T subtask : completedSubtasks) {
                    // Only a RuntimeException is caught and printed, so one failing result handler
                    // does not stop the rest of the batch.
                    try {
                        processSubtaskResult(subtask);
                    } catch(RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            }  

            @Override
            public void done() {       
                AppContext.routeToEventQueue(new Runnable() {                   
                    public void run() {
                        _done();
                    }
                }); 
            }
            
            // dispose ends the modal wait and fires windowClosed, which stops the pack timer;
            // dialog is then nulled so a late timer tick skips pack, and processResults runs last.
            public void _done() {
                theStatusPanel.stop();      
                dialog.dispose();               
                dialog = null;                  
                processResults();
            }
            
        };
                   
        
        // The decoration flag is static, so it is off only while this dialog is constructed and is
        // then left true for windows made later.
        JDialog.setDefaultLookAndFeelDecorated(false);
        dialog = new JDialog(frame, true);
        JDialog.setDefaultLookAndFeelDecorated(true);       
        dialog.setUndecorated(true);
        Container contentPane = dialog.getContentPane();              
        contentPane.setLayout(new java.awt.BorderLayout());
        contentPane.add(statusPanel, BorderLayout.CENTER);
        positionDialog(dialog, container, statusPanel);
        
        dialog.addWindowListener(new WindowAdapter() {

            private Timer clockTimer = null;

            private void sizeToPanel() {
                if( dialog != null) {
                    dialog.pack();
                }
            }

            private void stop() {
                if (clockTimer != null) { 
                    if ( clockTimer.isRunning()) 
                        clockTimer.stop();
                    clockTimer = null;
                }            
            }

            // Starts the worker only once the dialog is showing, through the application executor
            // under the web skin and with execute otherwise, then schedules the one-time pack.
            @Override
            public void windowOpened(WindowEvent arg0) {
                // open worker and clock timer once window is visible
                if ( AppContext.isWebSkin()) { 
                    AppContext.getExecutor().submit(worker); 
                } else {
                    worker.execute();
                }
                if (clockTimer == null) {
                    // Pack the dialog once delayMs has passed since the first
                    // subtask was queued; if that time has already passed,
                    // pack it right away.
                    int realDelayMs = delayMs;
                    // With delayMs 2000, a subtask queued 500 ms ago gives a 1500 ms timer, and
                    // one queued 2500 ms ago gives 0, so the pack happens at once.
                    if (startedTimeMs != null) { // if a subtask was queued...                       
                        int elapsedTimeMs = (int)(System.currentTimeMillis() - startedTimeMs);
                        if (elapsedTimeMs > realDelayMs) { 
                            realDelayMs = 0;
                        } else {
                            realDelayMs -= elapsedTimeMs;
                        }                      
                    }
                        
                    // Single-shot; sizeToPanel packs the dialog around the status panel and does
                    // nothing once _done has cleared the dialog.
                    clockTimer = new Timer(realDelayMs, null);
                    clockTimer.setRepeats(false);
                    clockTimer.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent arg0) {                         
                            sizeToPanel();
                            clockTimer = null;
                        }
                    });
                    clockTimer.start();
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                stop();
            }
        });
        
        dialog.setVisible(true);
        
    }

}
